/*
 * Robolectric tests for car comments: they walk from the cover through the car tab to series 611,
 * open its comments from the series page and from a car's page, and check the intent extras. They
 * also check posting, refusal, empty input, paging and offline use. The helpers find cells by
 * their shown text, read comment rows through the list's wrapped adapter, and detect a reload by a
 * new adapter instance. The live comment endpoint is the source of truth for every row checked.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvador.automagazine.controller.Controller;
import com.welvador.component.pulllistview.MListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Car comments, opened from a series page and a car's page. */
@RunWith(RobolectricTestRunner.class)
public class CarCommentTest {

	/**
	 * Posted to directly when a test needs more comments than one page.
	 */
	static final String API = "http://autolib.example/api/car_comment_interface.php";

	@Before
	public void online() {
		TestSupport.online();
	}

	/** Clicks the cell (of an adapter view) whose text view shows the given text. */
	static void clickCell(AdapterView<?> cells, int textId, String text) {
		TestSupport.waitUntil(text, () -> position(cells, textId, text) >= 0);
		int i = position(cells, textId, text);
		// getView with a null convert view builds a fresh cell; when it has no click listener,
		// performClick returns false and the adapter view's item click runs instead, with i as the
		// id.
		View cell = cells.getAdapter().getView(i, null, cells);
		if (!cell.performClick()) {
			cells.performItemClick(cell, i, i);
		}
		// Runs the tasks the click posted to the main looper, so its effects exist when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(AdapterView<?> cells, int textId, String text) {
		// A null adapter ends the loop with -1, so waitUntil keeps polling until the adapter is
		// set.
		for (int i = 0; cells.getAdapter() != null && i < cells.getAdapter().getCount(); i++) {
			View cell = cells.getAdapter().getView(i, null, cells);
			// Cells without that text view are skipped.
			if (cell.findViewById(textId) != null
					&& text.equals(((TextView) cell.findViewById(textId)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The car tab as the user gets there: cover, car tab, brand 奥迪, series 奥迪A4L. */
	static TabCarBrandActivity openSeries611() {
		MainTabActivity main = TestSupport.openFromCover(R.id.cover_vpitem_btn_carmodel);
		// The car tab is local activity 3; its own group holds the brand, series, series-page and
		// car-page screens as carmodel_activity0 to 3.
		TabCarBrandActivity tab = (TabCarBrandActivity) main.getLocalActivityManager().getActivity("3");
		Activity brands = tab.getLocalActivityManager().getActivity("carmodel_activity0");
		AdapterView<?> letters = (AdapterView<?>) brands.findViewById(R.id.carmodellist_listview);
		// 大众 is only in the stand-in's library: its list has replaced the shipped one
		TestSupport.waitUntil("the brands", () -> letters.getAdapter() != null && rowOf(letters, "大众") != null);
		View rowA = rowOf(letters, "奥迪");
		// The brand cell lives in a grid nested inside the letter row, so the row's own grid is
		// searched.
		clickCell((AdapterView<?>) rowA.findViewById(R.id.carmodellist_lvitem_gridview), R.id.carmodellist_gvitem_name, "奥迪");
		Activity series = tab.getLocalActivityManager().getActivity("carmodel_activity1");
		clickCell((AdapterView<?>) series.findViewById(R.id.carmodel_infolist_gridview), R.id.carseries_gvitem_name, "奥迪A4L");
		return tab;
	}

	static View rowOf(AdapterView<?> letters, String brand) {
		for (int i = 0; i < letters.getAdapter().getCount(); i++) {
			View row = letters.getAdapter().getView(i, null, letters);
			if (position((AdapterView<?>) row.findViewById(R.id.carmodellist_lvitem_gridview),
					R.id.carmodellist_gvitem_name, brand) >= 0) {
				return row;
			}
		}
		// Null when no letter row has that brand.
		return null;
	}

	static CarCommentActivity open(Intent intent) {
		// The launch sets up the image loader the comment screen uses; it runs only when that
		// hasn't happened yet.
		if (!ImageLoader.getInstance().isInited()) {
			TestSupport.launch();
		}
		CarCommentActivity screen = Robolectric.buildActivity(CarCommentActivity.class, intent).setup().get();
		// rows stays null until the list has an adapter.
		TestSupport.waitUntil("the comments", () -> rows(screen) != null);
		return screen;
	}

	/** "name: text" of each comment row shown, null until the list has its adapter. */
	static List<String> rows(CarCommentActivity screen) {
		MListView list = (MListView) screen.findViewById(R.id.comment_listview);
		if (list.getAdapter() == null) {
			return null;
		}
		// Unwrapping leaves out the pull header and footer rows, so index 0 is the first comment.
		ListAdapter cmts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < cmts.getCount(); i++) {
			rows.add(((TextView) cmts.getView(i, null, list).findViewById(R.id.comment_lvitem_content)).getText().toString());
		}
		return rows;
	}

	static ListAdapter shown(CarCommentActivity screen) {
		// This is the wrapper adapter; a reload sets a new one, so tests compare it by identity.
		return ((MListView) screen.findViewById(R.id.comment_listview)).getAdapter();
	}

	static void post(CarCommentActivity screen, String text, int button) {
		((EditText) screen.findViewById(R.id.comment_edt_content)).setText(text);
		// Cleared first so the wait sees only the toast from this post.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		TestSupport.waitUntil("the post's toast", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void seriesPageOpensItsCommentsWhereAPostShowsAndEmptyInputIsRefused() {
		TabCarBrandActivity tab = openSeries611();
		Activity seriesPage = tab.getLocalActivityManager().getActivity("carmodel_activity2");
		seriesPage.findViewById(R.id.topbar_btn_comment_help).performClick();
		Intent intent = TestSupport.nextStarted(seriesPage, CarCommentActivity.class);
		// A series page sends sid with the series id; a car page sends cid with the car id.
		assertEquals("sid", intent.getStringExtra("type"));
		assertEquals(611L, intent.getLongExtra("id", 0));

		CarCommentActivity screen = open(intent);
		String guest = screen.getString(R.string.list_guest_str);
		List<String> before = rows(screen);
		assertTrue(before.toString(), before.contains("A4L车主: 开了两年，油耗七个左右，很满意。"));
		assertTrue(before.toString(), before.contains(guest + ": 后排中间地台有点高。"));

		// Only spaces count as empty and are refused with a toast.
		post(screen, "   ", R.id.comment_btn_postcmt);
		assertEquals(screen.getString(R.string.cmtlist_empty_edttext), ShadowToast.getTextOfLatestToast());

		// post and share: the comment is kept, the list reloads with it on top, the share dialog
		// offers it
		String text = "家里装了慢充桩&电价=0.3元 " + System.nanoTime();
		ListAdapter old = shown(screen);
		post(screen, text, R.id.comment_btn_sharecmt);
		// The text at index 0 of the result array is the one shown on success.
		assertEquals(screen.getResources().getStringArray(R.array.carcomment_result_code_des)[0],
				ShadowToast.getTextOfLatestToast());
		assertTrue(screen.mShareChoiceDialog2.isShowing());
		assertEquals(text, Controller.getInstance().getEntityShare().getTitle());
		assertTrue(Controller.getInstance().getEntityShare().getLink().contains("611"));
		// A new adapter instance shows the list has reloaded.
		TestSupport.waitUntil("the reload", () -> shown(screen) != old);
		List<String> after = rows(screen);
		// The new comment is first, the list has grown by one, and the input is cleared.
		assertEquals(guest + ": " + text, after.get(0));
		assertEquals(before.size() + 1, after.size());
		assertEquals("", ((EditText) screen.findViewById(R.id.comment_edt_content)).getText().toString());
	}

	@Test
	public void carPageOpensTheCarsComments() {
		TabCarBrandActivity tab = openSeries611();
		Activity seriesPage = tab.getLocalActivityManager().getActivity("carmodel_activity2");
		clickCell((AdapterView<?>) seriesPage.findViewById(R.id.itemview_carmodel_listview),
				R.id.itemview_carmodelitem_name, "奥迪A4L 2024款 40 TFSI 时尚动感型");
		Activity carPage = tab.getLocalActivityManager().getActivity("carmodel_activity3");
		carPage.findViewById(R.id.topbar_btn_comment_help).performClick();
		Intent intent = TestSupport.nextStarted(carPage, CarCommentActivity.class);
		assertEquals("cid", intent.getStringExtra("type"));
		// The car's id differs from the series' 611.
		assertEquals(6111L, intent.getLongExtra("id", 0));
		assertTrue(rows(open(intent)).contains("时尚动感: 入门版配置够用。"));
	}

	/**
	 * The stand-in refuses a post for a type it doesn't know with -2: the screen shows that code's
	 * text and keeps the input and the list.
	 */
	@Test
	public void refusedPostShowsItsResultTextAndKeepsTheInput() {
		// Opened directly with an intent, without walking the car tab.
		CarCommentActivity screen = open(new Intent().putExtra("type", "xid").putExtra("id", 621L));
		ListAdapter list = shown(screen);
		post(screen, "百公里油耗=7L", R.id.comment_btn_postcmt);
		assertEquals(screen.getResources().getStringArray(R.array.carcomment_result_code_des)[2],
				ShadowToast.getTextOfLatestToast());
		assertEquals("百公里油耗=7L", ((EditText) screen.findViewById(R.id.comment_edt_content)).getText().toString());
		// The same adapter instance means the list was not reloaded.
		assertEquals(list, shown(screen));
	}

	/** More than a page: load more brings the next page once, oldest last. */
	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		// Posts 21 comments straight to the endpoint as a form body, each expected to answer 200.
		for (int i = 0; i < 21; i++) {
			String body = "type=cid&id=6122&content=" + URLEncoder.encode("第" + i + "条", "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(API).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, c.getResponseCode());
		}
		CarCommentActivity screen = open(new Intent().putExtra("type", "cid").putExtra("id", 6122L));
		String guest = screen.getString(R.string.list_guest_str);
		List<String> first = rows(screen);
		// The first page holds 20, newest first, so 第20条 leads and 第0条 waits for the next page.
		assertEquals(20, first.size());
		assertEquals(guest + ": 第20条", first.get(0));
		MListView list = (MListView) screen.findViewById(R.id.comment_listview);
		// The last adapter position is the pull list's footer; clicking it runs the load more its
		// click listener starts.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		TestSupport.waitUntil("the next page", () -> rows(screen).size() > 20);
		// Exactly 21 means the page was appended once, with the oldest comment last.
		assertEquals(21, rows(screen).size());
		assertEquals(guest + ": 第0条", rows(screen).get(20));
	}

	/** Offline: the last list comes from its cache file, and posting or refreshing says so. */
	@Test
	public void offlineShowsTheCachedListAndRefusesToPost() {
		// The online open writes the cache file; clearing the active network then makes the app
		// see no connection.
		List<String> online = rows(open(new Intent().putExtra("type", "sid").putExtra("id", 611L)));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CarCommentActivity screen = open(new Intent().putExtra("type", "sid").putExtra("id", 611L));
		assertEquals(online, rows(screen));
		String noNetwork = screen.getString(R.string.toast_str_network_notforce);
		post(screen, "离线也想说两句", R.id.comment_btn_postcmt);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.mShareChoiceDialog2.isShowing());
		ShadowToast.reset();
		// Called directly, as the pull list's listener would be.
		screen.onRefresh();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		// The refused refresh leaves the cached rows in place.
		assertEquals(online, rows(screen));
	}
}
