// Stand-in: a small replacement for the SlidingMenu library (ActionBarSherlock form); see below.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for SlidingMenu (com.slidingmenu.lib.SlidingMenu, the ActionBarSherlock-integrated
 * library): a small replacement with only the members the app calls. It holds the left menu, the
 * right (secondary) menu and the content. Showing a menu slides the content aside and reveals the
 * menu, which is as wide as the screen minus the behind offset. There is no animation; the closed
 * listener runs from the message queue, as the real menu calls it once its closing slide ends.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT_RIGHT = 2;

	private static final int NONE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryFrame;
	private final FrameLayout contentFrame;
	private View secondaryMenu;
	private int mode;
	private int behindOffset;
	private int showing = NONE;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		// The menus come before the content, so they are searched first and drawn below it.
		addView(menuFrame);
		addView(secondaryFrame);
		addView(contentFrame);
		updateVisibility();
	}

	/** Inflates the left menu (what the activity's setBehindContentView passes on). */
	public void setMenu(int res) {
		menuFrame.removeAllViews();
		View.inflate(getContext(), res, menuFrame);
	}

	/** Moves the activity's content views into this menu and puts the menu in their place. */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int res) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(res));
	}

	public void setSecondaryMenu(int res) {
		secondaryFrame.removeAllViews();
		View.inflate(getContext(), res, secondaryFrame);
		secondaryMenu = secondaryFrame.getChildAt(0);
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public boolean isMenuShowing() {
		return showing != NONE;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public void showMenu() {
		show(LEFT);
	}

	/** Shows the right menu; without LEFT_RIGHT mode or a secondary menu there is none to show. */
	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT && secondaryMenu != null) {
			show(RIGHT);
		}
	}

	public void showContent() {
		if (showing == NONE) {
			return;
		}
		show(NONE);
		post(new Runnable() {
			@Override
			public void run() {
				if (closedListener != null) {
					closedListener.onClosed();
				}
			}
		});
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void show(int which) {
		showing = which;
		updateVisibility();
		requestLayout();
	}

	private void updateVisibility() {
		menuFrame.setVisibility(showing == LEFT ? VISIBLE : GONE);
		secondaryFrame.setVisibility(showing == RIGHT ? VISIBLE : GONE);
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menuFrame.measure(menuSpec, heightSpec);
		secondaryFrame.measure(menuSpec, heightSpec);
		contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		menuFrame.layout(0, 0, menuWidth, height);
		secondaryFrame.layout(width - menuWidth, 0, width, height);
		int shift = showing == LEFT ? menuWidth : showing == RIGHT ? -menuWidth : 0;
		contentFrame.layout(shift, 0, shift + width, height);
	}

	/** While a menu shows, a touch on the visible strip of content closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing != NONE && ev.getX() >= contentFrame.getLeft() && ev.getX() < contentFrame.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showing == NONE) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
