// Stand-in for the device and its user, not part of the SDK: runs the real MainActivity under
// Robolectric as Android would (create, start, resume), performs the start command's steps
// ("type TEXT", "click LABEL", "click image", "back") and prints the screen after each. An
// activity that the app starts becomes the foreground until it finishes.
package com.games.gp.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.games.gp.sdks.Logger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Device {

	private static final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static Set<Thread> threadsAtStart;
	public static Intent lastIntent;

	/** The start command: steps come one a line in the property "steps" */
	@Test
	public void run() throws Exception {
		Logger.openLogging();
		ShadowLog.stream = System.out;
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process ended, last toast: " + ShadowToast.getTextOfLatestToast())));
		start();
		print();
		for (String step : System.getProperty("steps", "").split("\n")) {
			if (step.isEmpty()) continue;
			System.out.println("> " + step);
			step(step);
			print();
		}
	}

	/** Opens MainActivity as the launcher does */
	public static Activity start() throws InterruptedException {
		stack.clear();
		lastIntent = null;
		threadsAtStart = Thread.getAllStackTraces().keySet();
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
		return top();
	}

	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper until it and the threads that the app started (unnamed: "Thread-N") are quiet */
	public static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 2; ) {
			// Delayed work runs only as this advances the looper clock by 10 ms a round, not with
			// real time as on a device.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			follow();
			boolean busy = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().startsWith("Thread-") && !threadsAtStart.contains(t));
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Opens the app's activities that were started and closes the finished ones */
	private static void follow() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			lastIntent = intent;
			if (intent.getComponent() == null) continue;
			try {
				@SuppressWarnings("unchecked")
				Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				stack.get(stack.size() - 1).pause();
				stack.add(Robolectric.buildActivity(type, intent).setup());
			} catch (ClassNotFoundException e) {
				// An unknown activity class is only printed, whereas Android's startActivity
				// throws ActivityNotFoundException.
				System.out.println("no activity " + intent.getComponent());
			}
		}
		// The bottom activity is never removed even when it finishes, unlike Android, which also
		// destroys a finished root activity.
		while (stack.size() > 1 && top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			stack.get(stack.size() - 1).resume();
		}
	}

	public static void step(String step) throws InterruptedException {
		if (step.equals("back")) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("type ")) {
			((EditText) findOnScreen(step, v -> v instanceof EditText)).setText(step.substring(5));
		} else if (step.equals("click image")) {
			findOnScreen(step, v -> v instanceof ImageView).performClick();
		} else if (step.startsWith("click ")) {
			findOnScreen(step, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(step.substring(6))).performClick();
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
		settle();
	}

	/** On a showing dialog, else in the foreground activity's content */
	private static View findOnScreen(String step, Predicate<View> wanted) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().findViewById(android.R.id.content), wanted);
		if (view == null) throw new IllegalArgumentException("not on the screen: " + step);
		return view;
	}

	public static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) return found;
		}
		return null;
	}

	public static void print() {
		System.out.println("== " + top().getClass().getSimpleName());
		print(top().findViewById(android.R.id.content), "  ", false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ", true);
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		if (lastIntent != null) System.out.println("last intent: " + lastIntent.toUri(0));
	}

	private static void print(View view, String indent, boolean textsOnly) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		int gravity = view.getLayoutParams() instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity : -1;
		if (!textsOnly || text.length() > 3) {
			System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight()
					+ (gravity > 0 ? String.format(" gravity=0x%x", gravity) : "")
					+ " " + new String[] { "visible", "invisible", "gone" }[view.getVisibility() / 4]);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), textsOnly ? indent : indent + "  ", textsOnly);
		}
	}
}
