/*
 * Builds a floor-plan viewer from plain views: an outer frame holds a two-way scroll view, whose
 * single child is a tile layer of ImageViews placed by margins, plus a column of zoom buttons at
 * the top right. showLevel rebuilds the whole tile grid for one level and scrolls to a clamped
 * position. Every later scroll change calls loadVisibleTiles, which decodes bitmaps near the
 * viewport and releases the rest. Nothing is shown until a set for DEFAULT is added, since that
 * level starts current.
 */
package com.fendavan.tilingscrollview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.fendavan.PWApplication;
import com.fendavan.rew.R;

import java.io.File;
import java.util.EnumMap;

/**
 * A map made of image tiles at four zoom levels. Each level has a {@link ConfigurationSet}; its
 * tiles are read from {@link PWApplication#EVENT_FLOOR_PLAN_CURRENT_PATH} plus the set's file
 * pattern. The map scrolls both ways and zooms between levels by pinching or with the + and -
 * buttons; only the tiles near the visible area are kept in memory.
 */
public class TiledScrollView extends FrameLayout {

	public enum ZoomLevel {
		/**
		 * Ordinal order is zoom order: zoomBy and updateZoomButtons step by ordinal, so the
		 * constants must stay sorted by scale.
		 */
		DEFAULT(0.125), LEVEL_1(0.25), LEVEL_2(0.5), LEVEL_3(1.0);

		final double scale;

		ZoomLevel(double scale) {
			this.scale = scale;
		}
	}

	/** A pinch must change the size by this factor before the next level is shown. */
	private static final float PINCH_STEP = 1.5f;

	/**
	 * A level missing from this map stops zooming at its neighbour; zoomBy never jumps over a gap.
	 */
	private final EnumMap<ZoomLevel, ConfigurationSet> configurationSets = new EnumMap<ZoomLevel, ConfigurationSet>(
			ZoomLevel.class);
	private ZoomLevel currentLevel = ZoomLevel.DEFAULT;
	private View.OnTouchListener scrollViewOnTouchListener;
	private final TwoWayScrollView scrollView;
	private final FrameLayout tileLayer;
	private final Button zoomInButton;
	private final Button zoomOutButton;
	/**
	 * Tile size of the level on screen, copied in showLevel for loadVisibleTiles.
	 */
	private int tileWidth;
	private int tileHeight;

	public TiledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollView = new TwoWayScrollView(context);
		tileLayer = new FrameLayout(context);
		// Zero-size layout params keep the scroll range at 0 until showLevel sets the map size.
		scrollView.addView(tileLayer, new FrameLayout.LayoutParams(0, 0));
		addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		LinearLayout zoomButtons = new LinearLayout(context);
		zoomButtons.setOrientation(LinearLayout.VERTICAL);
		zoomInButton = new Button(context);
		zoomInButton.setText(R.string.floorplan_zoom_in);
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zooms about the centre of the visible area.
				zoomBy(1, scrollView.getWidth() / 2f, scrollView.getHeight() / 2f);
			}
		});
		zoomOutButton = new Button(context);
		zoomOutButton.setText(R.string.floorplan_zoom_out);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomBy(-1, scrollView.getWidth() / 2f, scrollView.getHeight() / 2f);
			}
		});
		zoomButtons.addView(zoomInButton);
		zoomButtons.addView(zoomOutButton);
		addView(zoomButtons, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// No sets exist yet, so both buttons start disabled.
		updateZoomButtons();
	}

	/**
	 * Sets the tiles of one level. A set for the level on screen replaces the tiles at once.
	 */
	public void addConfigurationSet(ZoomLevel level, ConfigurationSet set) {
		configurationSets.put(level, set);
		if (level == currentLevel) {
			// Replacing the current level's set resets the view to the top-left corner.
			showLevel(level, 0, 0);
		}
		updateZoomButtons();
	}

	/**
	 * The listener sees every touch on the scroll view, in its own coordinates (add the scroll
	 * view's scroll position for map coordinates). What it returns does not stop scrolling or
	 * zooming.
	 */
	public void setScrollViewOnTouchListener(View.OnTouchListener listener) {
		scrollViewOnTouchListener = listener;
	}

	/** The scale of the level on screen: 0.125, 0.25, 0.5 or 1. */
	public double getZoomLevel() {
		return currentLevel.scale;
	}

	public View getScrollView() {
		return scrollView;
	}

	/**
	 * Moves one level in or out, keeping the map point under (focusX, focusY) in place.
	 */
	private void zoomBy(int step, float focusX, float focusY) {
		int target = currentLevel.ordinal() + step;
		if (target < 0 || target >= ZoomLevel.values().length) {
			return;
		}
		ZoomLevel level = ZoomLevel.values()[target];
		if (!configurationSets.containsKey(level)) {
			return;
		}
		// Example: from DEFAULT (0.125) to LEVEL_1 (0.25) the factor is 2; with scrollX 100 and
		// focusX 200, the map point at view x 200 sits at 300, becomes 600, and scrollX 400 puts
		// it back at view x 200.
		double factor = level.scale / currentLevel.scale;
		int scrollX = (int) Math.round((scrollView.getScrollX() + focusX) * factor - focusX);
		int scrollY = (int) Math.round((scrollView.getScrollY() + focusY) * factor - focusY);
		showLevel(level, scrollX, scrollY);
	}

	private void showLevel(ZoomLevel level, int scrollX, int scrollY) {
		currentLevel = level;
		// The map must hold a set for level; both callers ensure this, one by putting it first and
		// the other by checking containsKey.
		ConfigurationSet set = configurationSets.get(level);
		// Old tiles and their bitmaps are dropped before the new grid is built.
		tileLayer.removeAllViews();
		tileWidth = set.tileWidth;
		tileHeight = set.tileHeight;
		int width = set.imageWidth;
		int height = set.imageHeight;
		// Without a stored size the map is as large as the tiles found in its first row and column.
		if (width <= 0) {
			// countTiles stops at the first missing file, so a gap in row 0 or column 0 shortens
			// the map.
			width = countTiles(set, true) * tileWidth;
		}
		if (height <= 0) {
			height = countTiles(set, false) * tileHeight;
		}
		// Ceiling division: a height of 1000 with 256-pixel tiles gives 4 rows, and the min below
		// makes the last row 1000 - 768 = 232 pixels tall.
		int rows = (height + tileHeight - 1) / tileHeight;
		int cols = (width + tileWidth - 1) / tileWidth;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				ImageView tile = new ImageView(getContext());
				tile.setScaleType(ImageView.ScaleType.MATRIX);
				// The tag holds the tile's File; loadVisibleTiles relies on every child being an
				// ImageView tagged this way.
				tile.setTag(tileFile(set, row, col));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						Math.min(tileWidth, width - col * tileWidth),
						Math.min(tileHeight, height - row * tileHeight));
				params.leftMargin = col * tileWidth;
				params.topMargin = row * tileHeight;
				tileLayer.addView(tile, params);
			}
		}
		// The map size lives in these layout params, which scrolling reads directly instead of the
		// measured size, so clamping works before the next layout.
		tileLayer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		scrollView.scrollToClamped(scrollX, scrollY, width, height);
		updateZoomButtons();
		// Called here because scrollTo reports no change when the position stays the same, so
		// onScrollChanged may not fire.
		loadVisibleTiles();
	}

	private File tileFile(ConfigurationSet set, int row, int col) {
		// Example: the pattern "tile_%row%_%col%.png" at row 2, column 3 gives "tile_2_3.png",
		// appended to the floor-plan path with no separator added.
		return new File(PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH
				+ set.filePattern.replace("%row%", Integer.toString(row)).replace("%col%",
						Integer.toString(col)));
	}

	private int countTiles(ConfigurationSet set, boolean alongRow) {
		int count = 0;
		// alongRow true counts files across row 0, giving columns; false counts down column 0,
		// giving rows.
		while (tileFile(set, alongRow ? 0 : count, alongRow ? count : 0).exists()) {
			count++;
		}
		return count;
	}

	private void updateZoomButtons() {
		int level = currentLevel.ordinal();
		ZoomLevel[] levels = ZoomLevel.values();
		// Each button is enabled only when the neighbouring level exists and has a set.
		zoomInButton.setEnabled(level + 1 < levels.length
				&& configurationSets.containsKey(levels[level + 1]));
		zoomOutButton.setEnabled(level > 0 && configurationSets.containsKey(levels[level - 1]));
	}

	/**
	 * Loads the tiles that touch the visible area or lie within one tile of it, and drops the
	 * others. Before the first layout the view size is unknown and one screen's worth is assumed.
	 */
	private void loadVisibleTiles() {
		int viewWidth = scrollView.getWidth() > 0 ? scrollView.getWidth()
				: getResources().getDisplayMetrics().widthPixels;
		int viewHeight = scrollView.getHeight() > 0 ? scrollView.getHeight()
				: getResources().getDisplayMetrics().heightPixels;
		// One tile of margin on each side, so tiles just outside the view are ready before they
		// scroll in.
		int left = scrollView.getScrollX() - tileWidth;
		int top = scrollView.getScrollY() - tileHeight;
		int right = scrollView.getScrollX() + viewWidth + tileWidth;
		int bottom = scrollView.getScrollY() + viewHeight + tileHeight;
		for (int i = 0; i < tileLayer.getChildCount(); i++) {
			ImageView tile = (ImageView) tileLayer.getChildAt(i);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
			// Overlap test of the tile's rectangle with the margin box; it uses the full tile size
			// even for narrower edge tiles.
			boolean near = params.leftMargin < right && params.leftMargin + tileWidth > left
					&& params.topMargin < bottom && params.topMargin + tileHeight > top;
			if (near && tile.getDrawable() == null) {
				Bitmap bitmap = BitmapFactory.decodeFile(((File) tile.getTag()).getPath());
				// A missing or undecodable file leaves the tile empty, and it is tried again on
				// the next scroll.
				if (bitmap != null) {
					tile.setImageBitmap(bitmap);
				}
			} else if (!near && tile.getDrawable() != null) {
				// Releasing far tiles keeps only about the viewport plus a one-tile ring in
				// memory.
				tile.setImageDrawable(null);
			}
		}
	}

	/**
	 * Scrolls in both directions. Dragging scrolls, a fling keeps scrolling, and a pinch changes
	 * the zoom level.
	 */
	private class TwoWayScrollView extends FrameLayout {

		private final OverScroller scroller;
		private final ScaleGestureDetector scaleDetector;
		private final int touchSlop;
		private final int minFlingVelocity;
		private final int maxFlingVelocity;
		private android.view.VelocityTracker velocityTracker;
		private float lastX;
		private float lastY;
		private boolean dragging;
		/**
		 * Scale change gathered since the pinch began or since the last level switch; 1 means no
		 * change.
		 */
		private float pinchScale = 1f;

		TwoWayScrollView(Context context) {
			super(context);
			scroller = new OverScroller(context);
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
			scaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScaleBegin(ScaleGestureDetector detector) {
							pinchScale = 1f;
							return true;
						}

						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							pinchScale *= detector.getScaleFactor();
							// Example: factors 1.2 then 1.3 give 1.56, above 1.5, so the view
							// moves one level in; after the reset, another 1.5 times is needed for
							// the next level.
							if (pinchScale > PINCH_STEP || pinchScale < 1f / PINCH_STEP) {
								zoomBy(pinchScale > 1f ? 1 : -1, detector.getFocusX(),
										detector.getFocusY());
								pinchScale = 1f;
							}
							return true;
						}
					});
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (scrollViewOnTouchListener != null) {
				scrollViewOnTouchListener.onTouch(this, ev);
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Always intercepting sends every touch to onTouchEvent below, so the tiles never
			// receive touches.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so pinches are tracked even while a drag
			// is running.
			scaleDetector.onTouchEvent(ev);
			if (velocityTracker == null) {
				velocityTracker = android.view.VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					// A touch stops a running fling where it is.
					scroller.abortAnimation();
				}
				lastX = ev.getX();
				lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (scaleDetector.isInProgress() || ev.getPointerCount() > 1) {
					// During a pinch only the last position is updated, so when one finger remains
					// the next drag step starts from there and does not jump.
					lastX = ev.getX();
					lastY = ev.getY();
					break;
				}
				float dx = lastX - ev.getX();
				float dy = lastY - ev.getY();
				// Until the slop is passed, lastX and lastY stay at the down point, so the test
				// measures total movement; once dragging starts, the first step scrolls by that
				// whole distance.
				if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// The content size comes from the tile layer's layout params, set in
					// showLevel.
					scrollToClamped(getScrollX() + (int) dx, getScrollY() + (int) dy,
							tileLayer.getLayoutParams().width, tileLayer.getLayoutParams().height);
					lastX = ev.getX();
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Velocity in pixels per second, capped at the system maximum.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int vx = (int) velocityTracker.getXVelocity();
					int vy = (int) velocityTracker.getYVelocity();
					if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
						// Velocities are negated because moving the finger right must lower the
						// scroll position; the bounds are 0 to maxScroll on each axis.
						scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0,
								maxScroll(tileLayer.getLayoutParams().width, getWidth()), 0,
								maxScroll(tileLayer.getLayoutParams().height, getHeight()));
						postInvalidateOnAnimation();
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// Also reached from ACTION_UP; the tracker is recycled here and obtained again on
				// the next event.
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				// scrollTo triggers onScrollChanged, which loads tiles as the fling moves.
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidateOnAnimation();
			}
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			loadVisibleTiles();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A size change alters the largest allowed scroll, so the position is clamped again.
			scrollToClamped(getScrollX(), getScrollY(), tileLayer.getLayoutParams().width,
					tileLayer.getLayoutParams().height);
			loadVisibleTiles();
		}

		void scrollToClamped(int x, int y, int contentWidth, int contentHeight) {
			// Example: content 1000 and view 400 give maxScroll 600, so x 700 becomes 600 and x
			// -20 becomes 0.
			scrollTo(Math.max(0, Math.min(x, maxScroll(contentWidth, getWidth()))),
					Math.max(0, Math.min(y, maxScroll(contentHeight, getHeight()))));
		}

		private int maxScroll(int content, int view) {
			// Content narrower than the view gives 0, so the map cannot scroll on that axis.
			return Math.max(0, content - view);
		}
	}
}
