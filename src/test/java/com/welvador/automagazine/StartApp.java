package com.welvador.automagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (left out of the default test run): `mvn -q test -Dtest=StartApp`.
 * It does a device's part: starts the server stand-in, gives the device a network, starts the
 * activity the manifest names as MAIN/LAUNCHER, runs the main looper with the clock moving, starts
 * each activity the app asks for over the one that asked, and closes the ones that finish. For each
 * screen it reaches it prints the texts on screen and writes target/screens/NN-<Activity>.png.
 * On the guide it turns the pages and taps the last page's button as a user does; it ends on the
 * cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
	private final File screens = new File("target/screens");
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int shot;

	@Test
	public void start() throws Exception {
		TestSupport.online();
		screens.mkdirs();
		for (File old : screens.listFiles()) {
			old.delete();
		}

		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		ResolveInfo info = found.get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(launcher);

		// the splash, then whatever it opens, until something else than the splash is on top
		for (int i = 0; i < 300 && top().get().getClass().getName().equals(info.activityInfo.name); i++) {
			run(100);
		}
		run(1000);
		if (top().get() instanceof GuiderActivity) {
			readGuide();
		}
		// the cover fetches its stories and pictures
		run(3000);
		capture(top().get());
		out.println("on screen now: " + top().get().getClass().getSimpleName());
	}

	/** The guide's pages one by one, as a user turns them, then its last page's button. */
	private void readGuide() throws Exception {
		Activity guide = top().get();
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guider_layout_points);
		for (int page = 1; page < dots.getChildCount(); page++) {
			capture(guide);
			dots.getChildAt(page).performClick();
			run(1000);
		}
		capture(guide);
		View button = visible(guide.getWindow().getDecorView(), R.id.guider_layout_item_btn);
		out.println("tap: the guide's last page button");
		button.performClick();
		run(500);
	}

	private static View visible(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = visible(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Starts the activity an intent names over the current top, which is paused under it. */
	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			top().pause();
		}
		out.println("start: " + type.getSimpleName());
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * Runs the main looper for ms of device time in small steps, giving the app's threads real
	 * time between them; starts what the activities ask for and closes those that finish.
	 */
	private void run(long ms) throws Exception {
		for (long done = 0; done < ms; done += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			for (int i = stack.size() - 1; i >= 0; i--) {
				Intent next = shadowOf(stack.get(i).get()).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					capture(top().get());
					open(next);
				} else if (next != null) {
					out.println("asked for (no screen here): " + next);
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					out.println("finish: " + c.get().getClass().getSimpleName());
					if (wasTop) {
						c.pause();
					}
					c.stop().destroy();
					stack.remove(i);
					if (wasTop && !stack.isEmpty()) {
						top().resume();
					}
				}
			}
		}
	}

	/** Writes the screen to target/screens/NN-<Activity>.png and prints the texts shown. */
	private void capture(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth(), height = decor.getHeight();
		if (width == 0 || height == 0) {
			width = activity.getResources().getDisplayMetrics().widthPixels;
			height = activity.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		decor.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		out.println("---- screen " + file.getPath());
		printTexts(decor);
	}

	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.println("  " + text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
