package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.utils.CommonUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A cover story's comments, paged, refreshed and posted to through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private static final String API = "http://www.carmagazine.example/api/";

	/** A POST to the stand-in as another reader of the same post would send it. */
	static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	/** One page as the stand-in serves it, each comment as a row shows it: "author: text". */
	static List<String> page(long postId, int page) throws Exception {
		JSONArray data = new JSONObject(post(API + "wp-getpinglun.php",
				"post_id=" + postId + "&page=" + page + "&pagesize=20")).getJSONArray("data");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			String author = data.getJSONObject(i).getString("comment_author");
			texts.add(shown(author.isEmpty() ? null : author, data.getJSONObject(i).getString("comment_content")));
		}
		return texts;
	}

	/** A row's text; a comment without an author shows the guest name. */
	static String shown(String author, String text) {
		return (author != null ? author : RuntimeEnvironment.getApplication().getString(R.string.list_guest_str))
				+ ": " + text;
	}

	static List<String> rows(ListView list) {
		// no adapter yet while the first reply is on its way
		ListAdapter rows = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			texts.add(((TextView) rows.getView(i, null, list).findViewById(R.id.comment_lvitem_content))
					.getText().toString());
		}
		return texts;
	}

	@Test
	public void coverStoryCommentsPageRefreshAndPost() throws Exception {
		TestSupport.online();
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, TestSupport.launch()).setup().get();
		ViewPager pager = (ViewPager) cover.findViewById(R.id.cover_viewpager);
		// the stand-in's first cover story has more comments than one page holds
		TestSupport.waitUntil("the stand-in's cover", () -> !Controller.getInstance().getEntitiesCover().isEmpty()
				&& Controller.getInstance().getEntitiesCover().get(0).getPostid() == 201
				&& pager.getChildCount() > 0);
		View firstPage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(0).equals(pager.getChildAt(i).findViewById(R.id.cover_vpitem_comment_btn).getTag())) {
				firstPage = pager.getChildAt(i);
			}
		}
		firstPage.findViewById(R.id.cover_vpitem_comment_btn).performClick();
		Intent open = TestSupport.nextStarted(cover, CoverCommentActivity.class);
		assertEquals(201, open.getLongExtra("post_id", -1));
		CoverCommentActivity comments = Robolectric.buildActivity(CoverCommentActivity.class, open).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		TextView hint = (TextView) list.findViewById(R.id.mlistview_header_hint_textview);
		View footer = list.findViewById(R.id.mlistview_footer_content);

		// the first page, newest first, with "more" below it
		List<String> first = page(201, 0);
		assertEquals(20, first.size());
		TestSupport.waitUntil("the first page", () -> rows(list).equals(first));
		assertEquals(View.VISIBLE, footer.getVisibility());

		// scrolled to the end, "more" adds the next page, which is the last
		List<String> both = new ArrayList<>(first);
		both.addAll(page(201, 1));
		assertTrue(both.size() > 20);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		((View) footer.getParent()).performClick();
		TestSupport.waitUntil("the next page", () -> rows(list).equals(both));
		assertEquals(View.GONE, footer.getVisibility());

		// another reader comments; pulling the list down shows it first
		assertEquals("0", post(API + "wp-forpinglun.php", "post_id=201&con="
				+ URLEncoder.encode("别人的新评论", "UTF-8")));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.drag(list, 20, 400, true);
		assertEquals(comments.getString(R.string.mlistview_header_hint_loading), hint.getText().toString());
		List<String> fresh = page(201, 0);
		TestSupport.waitUntil("the refresh", () -> rows(list).equals(fresh));
		assertEquals(shown(null, "别人的新评论"), rows(list).get(0));
		assertEquals(comments.getString(R.string.mlistview_header_hint_normal), hint.getText().toString());

		// blank input is refused on the spot
		EditText input = (EditText) comments.findViewById(R.id.comment_edt_content);
		input.setText("   ");
		comments.findViewById(R.id.comment_btn_postcmt).performClick();
		assertEquals(comments.getString(R.string.cmtlist_empty_edttext), ShadowToast.getTextOfLatestToast());

		// a posted comment is acknowledged and heads the reloaded list
		input.setText("这台车的B&O音响很赞，电耗=16度");
		comments.findViewById(R.id.comment_btn_postcmt).performClick();
		String ok = comments.getResources().getStringArray(R.array.comment_result_code_des)[0];
		TestSupport.waitUntil("the post's answer", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitUntil("the reload", () -> rows(list).size() == 20
				&& rows(list).get(0).equals(shown(null, "这台车的B&O音响很赞，电耗=16度")));
		assertEquals("", input.getText().toString());

		// the kept first page shows at once the next time the comments open
		List<String> kept = rows(list);
		List<List<String>> atOpen = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new TestSupport.ActivityCallbacks() {
			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				if (activity instanceof CoverCommentActivity) {
					atOpen.add(rows((ListView) activity.findViewById(R.id.comment_listview)));
				}
			}
		});
		Robolectric.buildActivity(CoverCommentActivity.class, open).create();
		assertEquals(List.of(kept), atOpen);
	}

	@Test
	public void aFailedRefreshWithoutAKeptPageStillEnds() throws Exception {
		TestSupport.online();
		CoverCommentActivity comments = Robolectric.buildActivity(CoverCommentActivity.class,
				new Intent().putExtra("post_id", 201L)).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		TextView hint = (TextView) list.findViewById(R.id.mlistview_header_hint_textview);
		List<String> first = page(201, 0);
		TestSupport.waitUntil("the first page", () -> rows(list).equals(first));

		// the kept first page is gone and the server fails: the pull's spinner stops all the same
		assertTrue(comments.deleteFile(CommonUtils.md5(API + "wp-getpinglun.php" + File.separator
				+ "post_id=201&page=0&pagesize=20.json")));
		System.setProperty("stubserver.fail", "/api/wp-getpinglun.php");
		try {
			TestSupport.drag(list, 20, 400, true);
			assertEquals(comments.getString(R.string.mlistview_header_hint_loading), hint.getText().toString());
			TestSupport.waitUntil("the pull to end", () -> hint.getText().toString()
					.equals(comments.getString(R.string.mlistview_header_hint_normal)));
		} finally {
			System.clearProperty("stubserver.fail");
		}
	}
}
