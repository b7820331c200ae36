/*
 * Drives the cover screen under Robolectric with the network marked online. The cover is built
 * from the launch intent, and its first page is matched against the first item of the start feed,
 * which the test fetches itself. Clicking that page's driving button must start the main tabs with
 * tab index 1. A single back press on the cover must then only show the exit toast, and both the
 * cover and the main tabs must stay alive.
 */
package com.welvador.automagazine;

import static com.welvador.automagazine.TestSupport.firstItem;
import static com.welvador.automagazine.TestSupport.firstPage;
import static com.welvador.automagazine.TestSupport.nextStarted;
import static com.welvador.automagazine.TestSupport.text;
import static com.welvador.automagazine.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** The cover, opened by the splash, refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

	@Test
	public void coverShowsTheServersStoriesOpensATabAndAsksBeforeLeaving() throws Exception {
		TestSupport.online();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, TestSupport.launch()).setup().get();
		// The expected values come from the same feed the cover reads, so the assertions follow
		// whatever the server returns rather than fixed text.
		Element story = firstItem("http://magazine.example/data/start.xml");

		View page = firstPage(cover, text(story, "title"));
		// The page shows only the first 16 characters of pubDate, so the raw value is cut the same
		// way before comparing.
		assertEquals(text(story, "pubDate").substring(0, 16), textOf(page, R.id.cover_vpitem_pubdate));
		assertEquals(text(story, "description"), textOf(page, R.id.cover_vpitem_des));
		assertEquals(text(story, "comment_count"), textOf(page, R.id.cover_vpitem_comment_num));

		page.findViewById(R.id.cover_vpitem_btn_driving).performClick();
		Intent tabs = nextStarted(cover, MainTabActivity.class);
		assertEquals(1, tabs.getIntExtra("tabindex", -1));
		// The main tabs are built from the captured intent, so the back press below can be checked
		// against a second live activity.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();

		// one back press only asks, the main tabs stay: a second one would end the process (System.exit)
		cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(cover.getString(R.string.toast_str_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(cover.isFinishing());
		assertFalse(main.isFinishing());
	}
}
