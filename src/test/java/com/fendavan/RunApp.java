/*
 * Drives the real app by hand under Robolectric. main runs the single launch test through
 * JUnitCore, which opens the launcher activity, settles, performs each step from app.steps with
 * another settle after each, then prints the top screen. A stack of activity controllers acts as
 * the back stack: open pushes a new activity and pauses the previous top, settle pops finished
 * ones and resumes the one below, and doStep works on the top. settle also drains services the app
 * started, so screens, services and the main looper advance together in real time.
 */
package com.fendavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric (the host here), outside the test suite: starts the stand-in
 * server, launches the manifest's launcher activity and does the host's part: idles the main
 * looper in real time, runs each service the app started, follows each activity the app started,
 * and prints the activity showing and its visible texts. Not picked up by Surefire.
 *
 * Run: mvn -q test-compile exec:exec@run-app [-Dapp.seconds=N] [-Dapp.steps="STEP;STEP..."]
 * Steps, done in order once the launcher's chain has settled, each followed by the same settling:
 *   tap:TEXT (click the shown view, or list row, whose text is TEXT), menu:ID (an options menu
 *   item by id name), home (the action bar's home), back, wait:SECONDS, png:FILE (save the window),
 *   publish:N (the stand-in server publishes config and content version N), restart (start again).
 * -Dapp.qualifiers=xlarge-land runs on a landscape tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	/**
	 * The top is the activity showing; each controller below it was paused and stopped when the
	 * next one was pushed.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	public static void main(String[] args) {
		// The property is set only when absent, so a value given with -D on the command line still
		// wins.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result r = JUnitCore.runClasses(RunApp.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit code is 0 only if the launch test passed, so a failing step fails the exec run.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		String qualifiers = System.getProperty("app.qualifiers", "");
		if (!qualifiers.isEmpty()) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		com.fendavan.server.StandInServer.startForApp();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent);
		settle();
		// With no app.steps the split yields one empty string, which the isEmpty check skips;
		// spaces around a step are trimmed.
		for (String step : System.getProperty("app.steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("== step " + step);
			doStep(step);
			settle();
		}
		Activity shown = current();
		System.out.println("showing: " + shown.getClass().getName() + " title=" + shown.getTitle());
		print(root(shown), "  ");
	}

	/** The showing dialog's window, else the activity's. */
	private static View root(Activity a) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only while it is showing; a dismissed latest dialog falls back to the
		// activity's window.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
	}

	private Activity current() {
		return stack.peek().get();
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("launching " + cls.getName());
		if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Idles in real time, runs started services and follows started activities until quiet twice. */
	private void settle() throws Exception {
		// Each round sleeps and idles app.seconds in 100 ms ticks. With the default of 3, a round
		// takes 3 s, so settling lasts at least 6 s (two quiet rounds) and at most 60 s (20
		// rounds).
		long seconds = Long.getLong("app.seconds", 3);
		Application app = RuntimeEnvironment.getApplication();
		int quietRounds = 0;
		for (int round = 0; round < 20 && quietRounds < 2; round++) {
			for (long t = 0; t < seconds * 10; t++) {
				// The real sleep lets the app's worker threads and server calls progress while the
				// looper's clock moves by the same 100 ms, keeping timers and network in step.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			boolean busy = false;
			// Finishing activities are destroyed from the top down, and the one beneath is
			// restarted and resumed, as the back stack would do.
			while (!stack.isEmpty() && current().isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.peek().restart().resume();
				}
				busy = true;
			}
			// Activities started from the top activity are checked first, then those started
			// through the application context, such as by a service. At most one is opened per
			// round.
			Intent next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				open(next);
				busy = true;
			}
			// services run after the screens the app opened meanwhile, as they would in the background
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				System.out.println("running service " + service.getComponent().getClassName());
				Class<? extends IntentService> cls = Class.forName(service.getComponent().getClassName())
						.asSubclass(IntentService.class);
				// Each service runs to completion on this thread and is then destroyed. The idle
				// afterwards delivers what it posted to the main thread, such as broadcasts.
				Robolectric.buildIntentService(cls, service).create().handleIntent().destroy();
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			// Any work in a round resets the count, so settling ends only after two rounds in a
			// row with nothing to do.
			quietRounds = busy ? 0 : quietRounds + 1;
		}
	}

	private void doStep(String step) throws Exception {
		Activity a = current();
		// Everything after the first ':' is the argument, so "tap:Save: now" taps the text "Save:
		// now".
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("tap:")) {
			View v = find(root(a), arg);
			for (AbsListView list : lists(root(a), new ArrayList<AbsListView>())) {
				// a row further down a list shows once the list is scrolled to it
				for (int p = 0; v == null && p < list.getCount(); p++) {
					list.setSelection(p);
					shadowOf(Looper.getMainLooper()).idle();
					v = find(list, arg);
				}
			}
			if (v == null) {
				throw new IllegalStateException("nothing shows " + arg);
			}
			click(v);
		} else if (step.startsWith("menu:")) {
			// getIdentifier returns 0 for an unknown name, and that 0 is passed on as the item id.
			int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
			shadowOf(a).clickMenuItem(id);
		} else if (step.equals("home")) {
			shadowOf(a).clickMenuItem(android.R.id.home);
		} else if (step.startsWith("publish:")) {
			com.fendavan.server.StandInServer.startForApp().publish(Integer.parseInt(arg));
		} else if (step.equals("restart")) {
			while (!stack.isEmpty()) {
				stack.pop().pause().stop().destroy();
			}
			Application app = RuntimeEnvironment.getApplication();
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		} else if (step.equals("back")) {
			a.onBackPressed();
		} else if (step.startsWith("wait:")) {
			Thread.sleep(Long.parseLong(arg) * 1000);
		} else if (step.startsWith("png:")) {
			// Draws only the activity's window, so a showing dialog is not in the image.
			View root = a.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(arg)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + arg);
		} else {
			// An unknown step fails the test, so main prints the trace and exits with 1.
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private static void click(View v) {
		// as a touch would: the nearest view up to its list row with a click listener, else the list
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.hasOnClickListeners()) {
				child.performClick();
				return;
			}
			View parent = (View) child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				// INVALID_POSITION means the child is not one of the list's current rows, so the
				// walk goes on upward.
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(child, position, list.getItemIdAtPosition(position));
					return;
				}
			}
		}
		v.performClick();
	}

	private static List<AbsListView> lists(View v, List<AbsListView> found) {
		// A list is collected but not searched inside, and hidden subtrees are skipped entirely.
		if (v.isShown() && v instanceof AbsListView) {
			found.add((AbsListView) v);
		} else if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		// The whole text is compared exactly and case-sensitively; the first match in depth-first
		// child order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				System.out.println(indent + v.getClass().getSimpleName() + idName(v) + ": " + text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "";
		}
		try {
			// Ids without a resource entry, such as ones generated at runtime, throw here and
			// print no name.
			return " #" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
