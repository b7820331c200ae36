package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** J3: the cover, opened by the splash, refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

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

	/** The cover page at position 0 once it shows the given title. */
	static View firstPage(CoverActivity cover, String title) {
		ViewGroup pager = (ViewGroup) cover.findViewById(R.id.cover_viewpager);
		View[] page = new View[1];
		TestSupport.waitUntil("the cover page of " + title, () -> {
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

	/** The next activity started by from of the wanted class, passing the guide by. */
	static Intent started(Activity from, Class<?> wanted) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent != null && intent.getComponent().getClassName().equals(GuiderActivity.class.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(wanted.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void coverShowsTheServersStoriesOpensATabAndAsksBeforeLeaving() throws Exception {
		LaunchTest.online();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, LaunchTest.launch()).setup().get();
		Element story = firstItem("http://magazine.example/data/start.xml");

		View page = firstPage(cover, text(story, "title"));
		assertEquals(text(story, "pubDate").substring(0, 16), textOf(page, R.id.cover_vpitem_pubdate));
		assertEquals(text(story, "description"), textOf(page, R.id.cover_vpitem_des));
		assertEquals(text(story, "comment_count"), textOf(page, R.id.cover_vpitem_comment_num));

		page.findViewById(R.id.cover_vpitem_btn_driving).performClick();
		assertEquals(1, started(cover, MainTabActivity.class).getIntExtra("tabindex", -1));

		// one back press only asks: a second one would end the process (System.exit)
		cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(cover.getString(R.string.toast_str_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(cover.isFinishing());
	}
}
