package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubserver.StubServer;

/** What several tests share: the device's part (looper, network, touches), the app's start and the server's answers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs due main-looper messages until done holds; fails after ten seconds of real time. */
	public static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the server stand-in and gives the device a network as a device has it: Robolectric's
	 * default active network has no type name, which NetAccessUtil reads on every request.
	 */
	static void online() {
		StubServer.start();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Starts the app from its splash and runs the clock until the splash opens the cover. */
	static Intent launch() {
		return untilCover(Robolectric.buildActivity(LauncherActivity.class).setup().get());
	}

	/** Advances the clock (the splash waits up to 10 s) until the splash has started the cover. */
	static Intent untilCover(LauncherActivity launcher) {
		for (int i = 0; i < 120 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// the splash's wait thread hands over through a message
		waitUntil("the splash to leave", () -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Starts the app as a user does: the splash (which copies the shipped defaults) opens the
	 * cover, and the cover's tab button (cover_vpitem_btn_*) opens the main tabs.
	 */
	static MainTabActivity openFromCover(int coverButtonId) {
		online();
		Intent cover = launch();
		CoverActivity coverActivity = Robolectric.buildActivity(CoverActivity.class, cover).setup().get();
		waitUntil("the cover's tab buttons", () -> coverActivity.findViewById(coverButtonId) != null);
		coverActivity.findViewById(coverButtonId).performClick();
		Intent tabs = nextStarted(coverActivity, MainTabActivity.class);
		return Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
	}

	/**
	 * The next activity started by from, which must be of the wanted class; a guide started first
	 * (the cover opens it over itself) is passed by. Runs the looper until one is started.
	 */
	static Intent nextStarted(Activity from, Class<?> wanted) {
		String guide = GuiderActivity.class.getName();
		List<Intent> seen = new ArrayList<>();
		waitUntil(wanted.getSimpleName() + " started", () -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				seen.add(intent);
			}
			return seen.size() == 2 || seen.size() == 1 && !guide.equals(seen.get(0).getComponent().getClassName());
		});
		Intent intent = seen.get(seen.size() - 1);
		assertEquals(wanted.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The page (child activity) id of a tab's activity group. */
	static Activity page(Activity tab, String id) {
		return ((ActivityGroup) tab).getLocalActivityManager().getActivity(id);
	}

	/** The tab's page shown now is the given activity's window. */
	static void assertShows(Activity tab, int containId, Activity page) {
		ViewGroup contain = (ViewGroup) tab.findViewById(containId);
		assertEquals(1, contain.getChildCount());
		assertSame(page.getWindow().getDecorView(), contain.getChildAt(0));
	}

	/** The cover page at position 0 once it shows the given title. */
	static View firstPage(CoverActivity cover, String title) {
		ViewGroup pager = (ViewGroup) cover.findViewById(R.id.cover_viewpager);
		View[] page = new View[1];
		waitUntil("the cover page of " + title, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (Integer.valueOf(0).equals(child.findViewById(R.id.cover_vpitem_image).getTag())
						&& title.equals(textOf(child, R.id.cover_vpitem_title))) {
					page[0] = child;
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	static String textOf(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** What the server stand-in answers for a URL ("" for a 404). */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The first item of a feed the server serves. */
	static Element firstItem(String feedUrl) throws Exception {
		return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(fetch(feedUrl).getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("item").item(0);
	}

	static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** Item titles of a feed, read as the lists read them. */
	static List<String> titles(InputStream in) {
		List<String> titles = new ArrayList<>();
		try (in) {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement().getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				titles.add(((Element) items.item(i)).getElementsByTagName("title").item(0).getTextContent());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return titles;
	}

	/** A finger drag by dy pixels in small steps, lifted at the end when release is true; the looper is not run. */
	static void drag(View view, float fromY, float dy, boolean release) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + dy * i / steps, 0));
		}
		if (release) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, fromY + dy, 0));
		}
	}

	static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 5, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lifecycle callbacks with nothing to do by default. */
	abstract static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	}
}
