/*
 * Drives the comment screen and the car series introduction screen against the local stub server,
 * which is started before each test with the wifi network info cleared. The comment tests open
 * comments for post 202 and wait for the list adapter to appear. They check rows by author, time
 * and content, post a comment and wait for the success toast and a new adapter, and check that
 * input too short is refused without a request. The series tests open the introduction for a known
 * and an unknown series id and check the header fields, the picture and each tab's list.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** CommentActivity and CarIntroductionActivity, the two screens of the older version. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	@Before
	public void startServer() {
		// The screens send their requests to this server in every test.
		StubServer.start();
		// a phone without wifi hardware: its lists build all the same
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/**
	 * The post id goes in as a long extra named postid.
	 */
	static CommentActivity openComments(long postId) {
		return Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("postid", postId)).setup().get();
	}

	/** The text of each of a row's views, in the order given. */
	static List<String> row(AdapterView<?> list, int position, int... ids) {
		// Rows are built through getView with no recycled view, so any position can be read
		// whether it is on screen or not.
		View view = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(((TextView) view.findViewById(id)).getText().toString());
		}
		return texts;
	}

	static List<List<String>> commentRows(ListView list) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(row(list, i, R.id.comment_item_name, R.id.comment_item_pubdate, R.id.comment_item_content));
		}
		return rows;
	}

	@Test
	public void listsThePostsCommentsAndShowsAPostedOneAfterTheReload() {
		CommentActivity screen = openComments(202);
		ListView list = (ListView) screen.findViewById(R.id.comment_listview);
		// The adapter is set only once the comments arrive, so its presence marks the end of
		// loading; at that point the loading view is INVISIBLE.
		TestSupport.waitUntil("the comments", () -> list.getAdapter() != null);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
		String guest = screen.getString(R.string.defaultname);
		List<List<String>> rows = commentRows(list);
		// These rows are fixed by the stub server's data for post 202.
		assertTrue(rows.toString(), rows.contains(List.of("省油达人", "2024-06-17 18:20:00", "胎压这条太对了")));
		// a comment without author shows the default name
		assertTrue(rows.toString(), rows.contains(List.of(guest, "2024-06-17 15:02:00", "学到了")));
		// each row's avatar is loaded from the URL the server gives
		ImageView avatar = (ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.comment_item_avatar);
		TestSupport.waitUntil("the avatar", () -> avatar.getDrawable() != null);

		// nanoTime makes the posted text unique, so it cannot match an existing comment.
		String text = "保养心得很实用 " + System.nanoTime();
		EditText edit = (EditText) screen.findViewById(R.id.comment_etxt_comment);
		edit.setText(text);
		// The old adapter is kept so the reload can be detected by the adapter being replaced.
		ListAdapter before = list.getAdapter();
		screen.findViewById(R.id.comment_ibtn_publish).performClick();
		TestSupport.waitUntil("the success toast",
				() -> screen.getString(R.string.comment_warn1).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitUntil("the reload", () -> list.getAdapter() != before);
		List<List<String>> after = commentRows(list);
		// After the reload the list has one more row, the new comment comes first under the
		// default name, and the input field is emptied.
		assertEquals(rows.size() + 1, after.size());
		assertEquals(List.of(guest, text), List.of(after.get(0).get(0), after.get(0).get(2)));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void inputShorterThanFiveCharactersOnceTrimmedIsRefused() {
		CommentActivity screen = openComments(202);
		ListView list = (ListView) screen.findViewById(R.id.comment_listview);
		TestSupport.waitUntil("the comments", () -> list.getAdapter() != null);
		ListAdapter shown = list.getAdapter();
		int count = shown.getCount();

		((EditText) screen.findViewById(R.id.comment_etxt_comment)).setText("  好文章   ");
		// Trimmed, the text is shorter than five characters, so publishing shows the warning and
		// the same adapter stays in place.
		screen.findViewById(R.id.comment_ibtn_publish).performClick();
		TestSupport.waitUntil("the warning",
				() -> screen.getString(R.string.comment_warn).equals(ShadowToast.getTextOfLatestToast()));
		assertSame(shown, list.getAdapter());

		// nothing reached the server: a fresh screen lists as many comments
		CommentActivity again = openComments(202);
		ListView list2 = (ListView) again.findViewById(R.id.comment_listview);
		TestSupport.waitUntil("the comments", () -> list2.getAdapter() != null);
		assertEquals(count, list2.getAdapter().getCount());
	}

	@Test
	public void seriesIntroductionShowsTheSeriesAndItsFourTabs() {
		// SeriesId and SeriesName are both String extras, and the name shows in the nav bar.
		CarIntroductionActivity screen = Robolectric.buildActivity(CarIntroductionActivity.class,
				new Intent().putExtra("SeriesId", "611").putExtra("SeriesName", "奥迪A4L")).setup().get();
		assertEquals("奥迪A4L", text(screen, R.id.navbar_title));
		TabWidget tabs = screen.getTabHost().getTabWidget();
		// The four tabs appear only after the series data arrives, so the tab count marks the end
		// of loading.
		TestSupport.waitUntil("the series", () -> tabs.getTabCount() == 4);

		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressbar_layout).getVisibility());
		assertEquals("奥迪A4L", text(screen, R.id.series_name));
		// Each field shows its label string followed by the server's value.
		assertEquals(screen.getString(R.string.series_jb) + "中型车", text(screen, R.id.series_jb));
		assertEquals(screen.getString(R.string.series_pailiang) + "2.0T", text(screen, R.id.series_pailiang));
		assertEquals(screen.getString(R.string.series_youhao) + "6.8-7.4L", text(screen, R.id.series_youhao));
		assertEquals(screen.getString(R.string.series_brand) + "奥迪", text(screen, R.id.series_brand));
		assertEquals(screen.getString(R.string.series_size) + "4858×1847×1439mm", text(screen, R.id.series_size));
		assertEquals(screen.getString(R.string.series_price) + "32.18-40.18万", text(screen, R.id.series_price));
		ImageView image = (ImageView) screen.findViewById(R.id.car_img);
		assertEquals(View.VISIBLE, image.getVisibility());
		TestSupport.waitUntil("the series picture", () -> image.getDrawable() != null);

		// the first tab opens by itself with the description
		Activity desc = screen.getLocalActivityManager().getActivity("1");
		// Tab activities are registered under ids one above their tab index, starting at "1", and
		// the first opens without a touch.
		assertTrue(desc instanceof SeriesTab1Activity);
		assertEquals("加长轴距的中型豪华轿车，后排宽敞。", text(desc, R.id.series_desc_text));

		AdapterView<?> cars = openTab(screen, 1, SeriesTab2Activity.class);
		assertEquals(2, cars.getAdapter().getCount());
		// Each price shows the server's number followed by the wan string.
		assertEquals(List.of("奥迪A4L 2024款 40 TFSI 时尚动感型", "32.18" + screen.getString(R.string.wan)),
				row(cars, 0, R.id.car_name, R.id.car_price));
		assertEquals(List.of("奥迪A4L 2024款 45 TFSI quattro 臻选型", "40.18" + screen.getString(R.string.wan)),
				row(cars, 1, R.id.car_name, R.id.car_price));

		AdapterView<?> photos = openTab(screen, 2, SeriesTab3Activity.class);
		assertEquals(2, photos.getAdapter().getCount());
		ImageView photo = (ImageView) photos.getAdapter().getView(1, null, photos).findViewById(R.id.grid_pic);
		// The photo view's tag holds the image URL set from the server's data for the second
		// photo.
		assertEquals("http://img.example/photo/6112_2_m.jpg", photo.getTag());
		TestSupport.waitUntil("the photo", () -> photo.getDrawable() != null);

		AdapterView<?> dealers = openTab(screen, 3, SeriesTab4Activity.class);
		assertEquals(2, dealers.getAdapter().getCount());
		assertEquals(List.of("北京奥吉通奥迪4S店", "北京市朝阳区东四环北路6号", "010-84561234"),
				row(dealers, 0, R.id.itemview_saler_name, R.id.itemview_saler_address, R.id.itemview_saler_telphone));
		assertEquals("上海永达奥迪4S店", row(dealers, 1, R.id.itemview_saler_name).get(0));
	}

	@Test
	public void aSeriesTheServerDoesNotKnowFillsNoFieldsAndNoTabs() {
		CarIntroductionActivity screen = Robolectric.buildActivity(CarIntroductionActivity.class,
				new Intent().putExtra("SeriesId", "999").putExtra("SeriesName", "未知车系")).setup().get();
		// For an unknown id the progress bar still hides once the request ends, but the fields
		// stay empty and no tabs are added.
		TestSupport.waitUntil("the request's end",
				() -> screen.findViewById(R.id.progressbar_layout).getVisibility() == View.INVISIBLE);
		assertEquals("", text(screen, R.id.series_jb));
		assertEquals(0, screen.getTabHost().getTabWidget().getTabCount());
	}

	/** Touches the tab's indicator and waits for the list its activity loads. */
	static AdapterView<?> openTab(CarIntroductionActivity screen, int index, Class<?> activity) {
		// Clicking the indicator switches the current tab, which creates that tab's activity under
		// id index + 1.
		screen.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		assertEquals(index, screen.getTabHost().getCurrentTab());
		Activity tab = screen.getLocalActivityManager().getActivity(String.valueOf(index + 1));
		assertTrue(String.valueOf(tab), activity.isInstance(tab));
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(
				index == 2 ? R.id.series_tab_gridview : R.id.series_tab_listview);
		TestSupport.waitUntil(activity.getSimpleName() + "'s list", () -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Used both for the introduction screen and for its tab activities.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
