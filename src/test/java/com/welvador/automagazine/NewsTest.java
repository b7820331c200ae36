/*
 * Checks the three list screens that live inside the main tabs: news, driving and stories. Each
 * screen is reached by opening the main tabs from a cover button and then looking up the tab's
 * inner page by id. Its rows are compared with the titles of the feed the app keeps in internal
 * storage under md5(url).xml. The news test records what the list and banner hold when the screen
 * is created. It then waits for the server's feed to replace them, pulls to refresh once after
 * deleting the kept copy and once while the server fails that path, and finally opens a row's
 * detail.
 */
package com.welvador.automagazine;

import static com.welvador.automagazine.TestSupport.assertShows;
import static com.welvador.automagazine.TestSupport.page;
import static com.welvador.automagazine.TestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.utils.CommonUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news list, driving list and story pager, each inside its tab of the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Feed URLs whose md5 names the kept copies that cached reads.
	 */
	private static final String NEWS = "http://www.news.example/data/newcars.xml";
	private static final String DRIVING = "http://www.carnews.example/data/try.xml";
	private static final String STORY = "http://www.magazine-feed.example/data/story.xml";

	/** The titles of the feed the app keeps for url, which is what its list shows. */
	static List<String> cached(Context context, String url) {
		try {
			// Titles are read from the file the list screen reads, so the comparison follows
			// whatever the server last sent.
			return titles(context.openFileInput(CommonUtils.md5(url) + ".xml"));
		} catch (FileNotFoundException e) {
			// A missing kept file fails the test instead of giving an empty list.
			throw new AssertionError(e);
		}
	}

	static List<String> newsRows(ListView list) {
		// The list's adapter wraps the row adapter with header and footer views. Unwrapping it
		// counts only the news rows, so index 0 is the first item.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so rows off screen
			// are read too.
			View row = rows.getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.newslist_lvitem_title)).getText().toString());
		}
		return titles;
	}

	static void click(ListView list, int position) {
		// performItemClick needs the on-screen child, found by subtracting the first visible
		// position; the position passed is the list's own, with headers included.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.performItemClick(row, position, 0));
	}

	@Test
	public void newsShowsDefaultsThenFreshRowsAfterPullAndOpensDetail() throws Exception {
		// what the list and banner hold when the list screen is made, before any reply
		List<List<String>> atStart = new ArrayList<>();
		// A one-element array so the callback can write to it; -1 means the callback never ran.
		int[] bannerAtStart = { -1 };
		Application app = RuntimeEnvironment.getApplication();
		// The callback fires right after the news list's onCreate and before any network reply, so
		// it captures the starting state.
		app.registerActivityLifecycleCallbacks(new TestSupport.ActivityCallbacks() {
			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				if (activity instanceof GroupNewsListActivity) {
					atStart.add(newsRows((ListView) activity.findViewById(R.id.newslist_listview)));
					ViewPager banner = (ViewPager) ((ListView) activity.findViewById(R.id.newslist_listview))
							.findViewById(R.id.newslist_banner_viewpager);
					bannerAtStart[0] = banner.getAdapter().getCount();
				}
			}
		});
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_news);
		Activity tab = main.getLocalActivityManager().getActivity("0");
		GroupNewsListActivity news = (GroupNewsListActivity) page(tab, "news_activity0");
		ListView list = (ListView) news.findViewById(R.id.newslist_listview);

		List<String> shipped = titles(app.getResources().openRawResource(R.raw.defaultdata_news));
		assertFalse(shipped.isEmpty());
		// Exactly one news list was created, and it showed the bundled titles.
		assertEquals(List.of(shipped), atStart);
		String banners = new String(app.getResources().openRawResource(R.raw.defaultdata_ad_news).readAllBytes(), "UTF-8");
		// The banner starts with one page per entry of the bundled banner JSON array.
		assertEquals(new JSONArray(banners).length(), bannerAtStart[0]);

		// the stand-in's feed replaces them
		TestSupport.waitUntil("the stand-in's news", () -> !cached(news, NEWS).equals(shipped)
				&& newsRows(list).equals(cached(news, NEWS)));
		// The wait above requires the kept file to differ from the bundled data and the rows to
		// match it, so fresh holds the server's feed.
		List<String> fresh = newsRows(list);
		assertFalse(fresh.isEmpty());

		// pull to refresh fetches the feed again (the kept copy is gone until then)
		assertTrue(news.deleteFile(CommonUtils.md5(NEWS) + ".xml"));
		// Dragging 400 pixels down from y=20 passes the header threshold, so releasing starts a
		// refresh and the hint turns to loading.
		TestSupport.drag(list, 20, 400, true);
		TextView hint = (TextView) list.findViewById(R.id.mlistview_header_hint_textview);
		assertEquals(news.getString(R.string.mlistview_header_hint_loading), hint.getText().toString());
		TestSupport.waitUntil("the refresh ends",
				() -> hint.getText().toString().equals(news.getString(R.string.mlistview_header_hint_normal)));
		// The kept copy exists again and equals what the list shows, so the refresh wrote it from
		// the server's reply.
		assertEquals(fresh, cached(news, NEWS));
		assertEquals(fresh, newsRows(list));

		// a pull the server fails (500, no body) keeps the kept feed and its rows
		System.setProperty("stubserver.fail", "/data/newcars.xml");
		// The property is cleared in finally, so a failing wait cannot leave the path failing for
		// later tests.
		try {
			TestSupport.drag(list, 20, 400, true);
			assertEquals(news.getString(R.string.mlistview_header_hint_loading), hint.getText().toString());
			TestSupport.waitUntil("the failed refresh ends",
					() -> hint.getText().toString().equals(news.getString(R.string.mlistview_header_hint_normal)));
		} finally {
			System.clearProperty("stubserver.fail");
		}
		// A failed refresh leaves both the kept file and the rows unchanged.
		assertEquals(fresh, cached(news, NEWS));
		assertEquals(fresh, newsRows(list));

		// a row opens the news detail in the same tab; header and banner come first
		click(list, 2);
		// Position 2 is the first news row because the pull header and the banner take positions 0
		// and 1. The controller's news entity therefore carries the first fresh title.
		assertEquals(fresh.get(0), Controller.getInstance().getEntityNews().getTitle());
		Activity detail = page(tab, "news_activity1");
		assertTrue(detail instanceof GroupNewsDetailActivity);
		// The detail is shown in the tab's container, replacing the list within the same tab.
		assertShows(tab, R.id.news_layout_contain, detail);
	}

	@Test
	public void drivingRowsAndStoryPagesOpenTheirDetails() throws Exception {
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_driving);
		TabWidget tabs = main.getTabHost().getTabWidget();

		// driving: one picture row per item after the pull header; a row opens its detail
		Activity driving = main.getLocalActivityManager().getActivity("1");
		Activity drivingList = page(driving, "driving_activity0");
		ListView list = (ListView) drivingList.findViewById(R.id.drivinglist_listview);
		// More than one child means rows have appeared after the pull header.
		TestSupport.waitUntil("driving rows", () -> list.getChildCount() > 1);
		List<String> items = cached(drivingList, DRIVING);
		// The count adds 2 for the header and footer around one row per kept item.
		assertEquals(items.size() + 2, list.getAdapter().getCount());
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.drivinglist_lvitem_pic)).getDrawable());
		// Position 1 is the first item, right after the pull header.
		click(list, 1);
		assertEquals(items.get(0), Controller.getInstance().getEntityDriving().getTitle());
		Activity drivingDetail = page(driving, "driving_activity1");
		assertTrue(drivingDetail instanceof GroupDrivingDetailActivity);
		assertShows(driving, R.id.driving_layout_contain, drivingDetail);

		// the story tab pages through the stories; a page's detail button opens it
		tabs.getChildTabViewAt(2).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		Activity story = main.getLocalActivityManager().getActivity("2");
		Activity storyList = page(story, "story_activity0");
		ViewPager pager = (ViewPager) storyList.findViewById(R.id.storylist_viewpager);
		// ViewPager attaches only some pages at a time. Only attached children are checked, each
		// must be a kept story, and the first story's page must be among them.
		TestSupport.waitUntil("story pages", () -> pager.getChildCount() > 0);
		List<String> stories = cached(storyList, STORY);
		assertEquals(stories.size(), pager.getAdapter().getCount());
		View first = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			String title = ((TextView) child.findViewById(R.id.storylist_vpitem_title)).getText().toString();
			assertTrue(title, stories.contains(title));
			if (title.equals(stories.get(0))) first = child;
		}
		// Comparing against null asserts that the first story's page was found among the attached
		// pages.
		assertNotEquals(null, first);
		first.findViewById(R.id.storylist_vpitem_detail).performClick();
		assertEquals(stories.get(0), Controller.getInstance().getEntityStory().getTitle());
		Activity storyDetail = page(story, "story_activity1");
		assertTrue(storyDetail instanceof GroupStoryDetailActivity);
		assertShows(story, R.id.story_layout_contain, storyDetail);
	}
}
