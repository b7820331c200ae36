/*
 * Robolectric tests that reach each article page the way a user does, through the cover and the
 * tabs, and check that its web view shows the article the server returns for the chosen entity's
 * link. The Controller singleton holds the entity each list or cover passes to its detail page, so
 * every test compares against that entity. Each list must first show the live feed, which is
 * checked through the list's cache file.
 */
package com.welvador.automagazine;

import static com.welvador.automagazine.TestSupport.fetch;
import static com.welvador.automagazine.TestSupport.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cover story, news, driving and story detail pages: the article from the item's link in the template. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagesTest {

	/** Waits for the page's web view and checks that it holds the entity's article body. */
	static String article(Activity page) {
		// Polls until the page has called loadDataWithBaseURL; the shadow records the last call.
		WebView web = (WebView) page.findViewById(R.id.news_detail_webview);
		TestSupport.waitUntil("the article in " + page.getClass().getSimpleName(),
				() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The template's #content# and #title# markers must all be replaced.
		assertFalse(html, html.contains("#content#") || html.contains("#title#"));
		return html;
	}

	static void assertArticleOf(Activity page, NewsEntity entity) throws Exception {
		String body = fetch(entity.getLink());
		// An empty body would pass any contains check, so it is refused first.
		assertFalse("the server has the article of " + entity.getLink(), body.trim().isEmpty());
		String html = article(page);
		assertTrue(html, html.contains(body));
	}

	@Test
	public void coverStoryShowsItsArticle() throws Exception {
		TestSupport.online();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, TestSupport.launch()).setup().get();
		// The cover page showing the first item's title is the one whose image is clicked.
		String title = text(TestSupport.firstItem("http://magazine.example/data/start.xml"), "title");
		TestSupport.firstPage(cover, title).findViewById(R.id.cover_vpitem_image).performClick();
		// Built from the intent the cover started, so the page gets the same extras.
		Activity page = Robolectric.buildActivity(CoverNewsDetailActivity.class,
				TestSupport.nextStarted(cover, CoverNewsDetailActivity.class)).setup().get();
		assertArticleOf(page, Controller.getInstance().getEntityCover());
	}

	@Test
	public void anArticleWithoutBodyShowsTheErrorText() {
		TestSupport.online();
		// The test expects the error text rather than an article body for this link.
		NewsEntity gone = new NewsEntity();
		gone.setTitle("已删除的文章");
		gone.setLink("http://magazine.example/archives/1.html");
		Controller.getInstance().setEntityCover(gone);
		// Built without an intent, the page reads its entity from the Controller set just above.
		Activity page = Robolectric.buildActivity(CoverNewsDetailActivity.class).setup().get();
		String html = article(page);
		assertTrue(html, html.contains(page.getString(R.string.webview_error)));
	}

	/** Waits until a list screen has shown the server's feed, which it caches under md5(url). */
	static void untilRefreshed(Activity list, String feedUrl) throws Exception {
		// The list is shown once its cache file holds byte for byte what the server returns now; a
		// missing file counts as not yet.
		byte[] feed = fetch(feedUrl).getBytes(StandardCharsets.UTF_8);
		TestSupport.waitUntil("the list of " + feedUrl, () -> {
			try {
				return java.util.Arrays.equals(feed, Files.readAllBytes(
						list.getFileStreamPath(CommonUtils.md5(feedUrl) + ".xml").toPath()));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void newsDrivingAndStoryArticlesOpenFromTheirListsInTheTabs() throws Exception {
		TestSupport.online();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, TestSupport.launch()).setup().get();
		TestSupport.waitUntil("the cover page", () -> cover.findViewById(R.id.cover_vpitem_btn_news) != null);
		cover.findViewById(R.id.cover_vpitem_btn_news).performClick();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
				TestSupport.nextStarted(cover, MainTabActivity.class)).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);

		// news: a row of the list; rows start after the pull header and the banner
		ActivityGroup news = (ActivityGroup) main.getLocalActivityManager().getActivity("0");
		Activity newsList = news.getLocalActivityManager().getActivity("news_activity0");
		untilRefreshed(newsList, "http://www.news.example/data/newcars.xml");
		// Position 2: the pull header is 0 and the banner 1, so the first row is 2.
		clickRow((ListView) newsList.findViewById(R.id.newslist_listview), 2);
		assertArticleOf(news.getLocalActivityManager().getActivity("news_activity1"),
				Controller.getInstance().getEntityNews());

		// driving: a row after the pull header
		host.setCurrentTab(1);
		ActivityGroup driving = (ActivityGroup) main.getLocalActivityManager().getActivity("1");
		Activity drivingList = driving.getLocalActivityManager().getActivity("driving_activity0");
		untilRefreshed(drivingList, "http://www.carnews.example/data/try.xml");
		// Only the pull header precedes the rows here, so the first row is 1.
		clickRow((ListView) drivingList.findViewById(R.id.drivinglist_listview), 1);
		assertArticleOf(driving.getLocalActivityManager().getActivity("driving_activity1"),
				Controller.getInstance().getEntityDriving());

		// story: the detail button of the first story page
		host.setCurrentTab(2);
		ActivityGroup story = (ActivityGroup) main.getLocalActivityManager().getActivity("2");
		Activity storyList = story.getLocalActivityManager().getActivity("story_activity0");
		untilRefreshed(storyList, "http://www.magazine-feed.example/data/story.xml");
		ViewGroup pager = (ViewGroup) storyList.findViewById(R.id.storylist_viewpager);
		// The pager holds only built pages, in no set order; the page whose detail button has tag
		// 0 is the first story, and a null tag fails equals.
		Supplier<View> detail = () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View button = pager.getChildAt(i).findViewById(R.id.storylist_vpitem_detail);
				if (Integer.valueOf(0).equals(button.getTag())) {
					return button;
				}
			}
			return null;
		};
		TestSupport.waitUntil("the first story page", () -> detail.get() != null);
		detail.get().performClick();
		assertArticleOf(story.getLocalActivityManager().getActivity("story_activity1"),
				Controller.getInstance().getEntityStory());
	}

	static void clickRow(ListView list, int position) {
		// Child indexes count from the first visible row, so the row is looked up at position
		// minus that; the wait lasts until that row is laid out.
		TestSupport.waitUntil("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
