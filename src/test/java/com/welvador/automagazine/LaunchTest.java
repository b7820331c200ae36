/*
 * Checks the app's first run from a clean install. One test advances the main looper in steps to
 * pin down the splash timing. Nothing starts before 1200 ms; the launch ad is then fetched and
 * shown, and the cover opens with the titles of the bundled cover data. The splash finishes 800 ms
 * later, and each bundled default file is copied to internal storage under the md5 of its feed URL
 * plus an extension. The other test walks the guide to its last poster, leaves it, and checks that
 * a later cover start no longer opens the guide.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch and guide, from a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The test fetches this list itself to learn the title that the app's ad entity must end up
	 * with.
	 */
	static final String AD_LIST = "http://ads.example/plugin/ads_list_get.php?type=launch_ad_iph";

	@Test
	public void freshStartShowsTheSplashAndDownloadedAdThenTheShippedCover() throws Exception {
		TestSupport.online();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ImageView ad = (ImageView) launcher.findViewById(R.id.launcher_ad);

		// the splash holds for 1200 ms at least
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// At 1100 ms the splash has not started anything, so the hold is longer than that.
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		// at 1200 ms the ad list is fetched and its image downloaded and shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The expected title is that of the first entry in the list's data array.
		String adTitle = new JSONObject(TestSupport.fetch(AD_LIST)).getJSONArray("data")
				.getJSONObject(0).getString("title");
		// The ad list and image download asynchronously. The test therefore polls until the view
		// is visible, holds a decoded bitmap, and the controller's ad entity carries the expected
		// title.
		TestSupport.waitUntil("the downloaded ad", () -> ad.getVisibility() == View.VISIBLE
				&& ad.getDrawable() instanceof BitmapDrawable
				&& adTitle.equals(Controller.getInstance().getEntityLauncherAd().getTitle()));

		TestSupport.untilCover(launcher);
		List<String> titles = new ArrayList<>();
		for (NewsEntity entity : Controller.getInstance().getEntitiesCover()) {
			titles.add(entity.getTitle());
		}
		assertFalse(titles.isEmpty());
		// The cover starts from the bundled raw defaults, not from a network reply, so its titles
		// equal those of the raw resource in the same order.
		assertEquals(TestSupport.titles(launcher.getResources().openRawResource(R.raw.defaultdata_cover)), titles);
		// the splash closes 800 ms after the cover starts
		assertFalse(launcher.isFinishing());
		// The splash must still be alive before these 800 ms pass and finishing once they have.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(launcher.isFinishing());

		// the shipped defaults sit under the names the list screens read
		Object[][] copies = {
				{ R.raw.defaultdata_news, "http://www.news.example/data/newcars.xml", ".xml" },
				{ R.raw.defaultdata_ad_news, "http://www.banner.example/data/applestore/store_1.xml", ".json" },
				{ R.raw.defaultdata_driving, "http://www.carnews.example/data/try.xml", ".xml" },
				{ R.raw.defaultdata_story, "http://www.magazine-feed.example/data/story.xml", ".xml" },
				{ R.raw.defaultdata_carlibrary, "http://car-api.example/api/car_library_interface.php", ".json" } };
		// Each row pairs a raw resource with the URL whose md5 names the copy, plus the suffix
		// used: .xml for the feeds, .json for the banner and car library data. Each copy must
		// match the raw resource byte for byte.
		for (Object[] copy : copies) {
			try (InputStream raw = launcher.getResources().openRawResource((Integer) copy[0])) {
				assertTrue(copy[1] + " copied", java.util.Arrays.equals(raw.readAllBytes(), Files.readAllBytes(
						launcher.getFileStreamPath(CommonUtils.md5((String) copy[1]) + copy[2]).toPath())));
			}
		}
	}

	@Test
	public void guideShowsOverTheFirstCoverAndStaysClosedOnceLeft() {
		// This intent is reused for both cover starts; the result of the second launch() call
		// below is not kept.
		Intent toCover = TestSupport.launch();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, toCover).setup().get();
		// On the first start the cover opens the guide itself, so the next started activity must
		// be GuiderActivity.
		Intent toGuide = shadowOf(cover).getNextStartedActivity();
		assertEquals(GuiderActivity.class.getName(), toGuide.getComponent().getClassName());
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class, toGuide).setup().get();

		// the last dot turns to the last poster, where the dots hide and the button shows
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guider_layout_points);
		// Index 2 takes the third dot as the last one. The one-second idle lets the page change
		// settle before the strip's visibility is read.
		dots.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, dots.getVisibility());
		ViewGroup pager = (ViewGroup) guide.findViewById(R.id.guider_layout_viewpager);
		View button = null;
		// The pager can keep several poster views attached, so every child is scanned for the one
		// whose button is visible.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.guider_layout_item_btn);
			if (b.getVisibility() == View.VISIBLE) {
				button = b;
			}
		}
		button.performClick();
		assertTrue(guide.isFinishing());

		// the next start of the app opens the cover without the guide
		TestSupport.launch();
		// Rebuilding the cover from the same intent now starts nothing, which shows that leaving
		// the guide is remembered across starts.
		CoverActivity again = Robolectric.buildActivity(CoverActivity.class, toCover).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
