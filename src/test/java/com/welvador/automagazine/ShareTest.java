/*
 * Drives the app's share flow end to end under Robolectric, against the server that
 * TestSupport.online starts. setUp brings the device online, points Controller at the app's
 * preferences, prepares the image loader and digs the first news page out of the main tabs. Each
 * test clicks a row's share or comment button, picks a target by its BaseShareActivity position
 * constant, then checks the started intent, the toasts, the sign-in dialog or what the server now
 * holds. Sign-in is played by hand: the authorize URL the WebView loaded is fetched without
 * following redirects, and the returned callback is handed to the WebView's client as if the page
 * had navigated there. Tokens land in the shared preferences under spf_app_oauth_token_* keys,
 * which later steps read back or seed.
 */
package com.welvador.automagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a news row through the choice dialog, the sign-in dialog and the posting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The first tab's first news page; every share-choice click in these tests goes through its
	 * rows and its mShareChoiceDialog.
	 */
	private GroupNewsListActivity mNewsList;
	/**
	 * The same preferences object Controller hands the app, so tokens the app saves are visible
	 * here and tokens written here are read by the app.
	 */
	private SharedPreferences mSpf;

	@Before
	public void setUp() {
		// Must run before any activity is built, so the news rows the tests wait for can be
		// fetched over a typed WIFI network.
		TestSupport.online();
		// getAppSPF on the next line returns what this sets, so the order matters.
		Controller.getInstance().setAppSPF(RuntimeEnvironment.getApplication());
		mSpf = Controller.getInstance().getAppSPF();
		// The loader is a process-wide singleton, so it is configured only when no earlier test
		// has done so.
		if (!ImageLoader.getInstance().isInited()) {
			// as LauncherActivity.initImageLoader does
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(
					RuntimeEnvironment.getApplication()).build());
			Controller.getInstance().setImageOptions(new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_cover_imageview).showImageForEmptyUri(R.drawable.bg_cover_imageview)
					.showImageOnFail(R.drawable.bg_cover_imageview).bitmapConfig(Bitmap.Config.RGB_565).build());
		}
		// setup() takes the activity through create, start and resume; the tab "0" group then
		// holds the news group whose page is "news_activity0".
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabNewsActivity tab = (TabNewsActivity) main.getLocalActivityManager().getActivity("0");
		mNewsList = (GroupNewsListActivity) tab.getLocalActivityManager().getActivity("news_activity0");
	}

	/** Clicks the first news row's share button and returns the choice dialog it shows. */
	private GridView openShareChoice() {
		ListView list = (ListView) mNewsList.findViewById(R.id.newslist_listview);
		// Rows appear only after the feed loads on another thread, so the looper is run until one
		// exists; findViewById then returns the first row's button.
		TestSupport.waitUntil("a news row", () -> list.findViewById(R.id.newslist_lvitem_share) != null);
		list.findViewById(R.id.newslist_lvitem_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The identity check makes sure the dialog on screen is the list's own share choice, not
		// some other dialog shown later.
		assertTrue(dialog == mNewsList.mShareChoiceDialog && dialog.isShowing());
		return (GridView) dialog.findViewById(R.id.sharechoice_gridview);
	}

	private void choose(GridView grid, int position) {
		// A fresh item view is made for the position and clicked with position as both index and
		// id, which reaches the grid's item listener as a tap would.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String text(ShareEntity entity) {
		return entity.getTitle() + " " + entity.getLink();
	}

	/** The WebView showing the sign-in page, after checking it loads the given authorize URL. */
	private WebView oauthWebView(String authorizeUrl) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) dialog.findViewById(R.id.share_oauth_webview);
		// The loaded URL must be the authorize URL plus a query string, so a bare authorize URL
		// with no parameters fails here.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(authorizeUrl + "?"));
		return webView;
	}

	/** Follows the sign-in page as the WebView would: the stand-in answers with a redirect. */
	private static String redirectOf(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects stay unfollowed so the 302 and its Location header, the callback the WebView
		// would be sent to, can be read.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void waitForToast(int resId) {
		String text = RuntimeEnvironment.getApplication().getString(resId);
		// showedToast matches any toast since the last ShadowToast.reset, not only the latest,
		// which is why tests reset between steps.
		TestSupport.waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
	}

	@Test
	public void sharesNewsRowToSinaAfterSignIn() throws Exception {
		GridView grid = openShareChoice();
		// Nine targets, each with its title from share_choice_titles in the same order and a
		// non-null icon.
		assertEquals(9, grid.getAdapter().getCount());
		String[] titles = mNewsList.getResources().getStringArray(R.array.share_choice_titles);
		for (int i = 0; i < 9; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.sharechoice_gvitem_title)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.sharechoice_gvitem_icon)).getDrawable());
		}
		ShareEntity entity = Controller.getInstance().getEntityShare();
		assertFalse(entity.getTitle().isEmpty());

		// Sina Weibo without a token: the sign-in dialog opens on the stand-in's authorize page
		choose(grid, BaseShareActivity.SHARE_SINA);
		WebView webView = oauthWebView(BaseShareActivity.SINA_URL_AUTHORIZE);
		String callback = redirectOf(shadowOf(webView).getLastLoadedUrl());
		assertTrue(callback.startsWith(BaseShareActivity.OAUTH_CALLBACK));
		// A true return means the client took over the callback URL; it then closes the sign-in
		// dialog and stores the token.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitForToast(R.string.share_toast_oauth_success);
		String token = mSpf.getString("spf_app_oauth_token_sina", "");
		assertFalse(token.isEmpty());

		// The post goes out after sign-in with no further click; status 0 of the timeline is the
		// newest, and its one pic_ids entry means one picture was sent.
		waitForToast(R.string.share_toast_share_success);
		JSONObject status = new JSONObject(get("http://api.weibo.com/2/statuses/user_timeline.json?access_token="
				+ token)).getJSONArray("statuses").getJSONObject(0);
		assertEquals(text(entity), status.getString("text"));
		assertEquals(1, status.getJSONArray("pic_ids").length());

		// with the token kept, the next share posts at once
		ShadowToast.reset();
		choose(openShareChoice(), BaseShareActivity.SHARE_SINA);
		// With the Sina token kept, no sign-in dialog opens; the latest dialog is the dismissed
		// choice dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitForToast(R.string.share_toast_share_success);
	}

	@Test
	public void commentPostedAndSharedToSina() throws Exception {
		ListView list = (ListView) mNewsList.findViewById(R.id.newslist_listview);
		TestSupport.waitUntil("a news row", () -> list.findViewById(R.id.newslist_lvitem_comment) != null);
		list.findViewById(R.id.newslist_lvitem_comment).performClick();
		// The comment button starts CoverCommentActivity; its intent is used to build that screen
		// for real.
		Intent intent = shadowOf(mNewsList).getNextStartedActivity();
		CoverCommentActivity comments = Robolectric.buildActivity(CoverCommentActivity.class, intent).setup().get();
		String link = Controller.getInstance().getEntityShare().getLink();
		assertFalse(link.isEmpty());

		((EditText) comments.findViewById(R.id.comment_edt_content)).setText("动力不错 & 省油=好车");
		comments.findViewById(R.id.comment_btn_sharecmt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The comment screen has its own share dialog with one button per service instead of the
		// grid.
		assertTrue(dialog == comments.mShareChoiceDialog2 && dialog.isShowing());
		dialog.findViewById(R.id.dialog_shareby_sina).performClick();
		WebView webView = oauthWebView(BaseShareActivity.SINA_URL_AUTHORIZE);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				redirectOf(shadowOf(webView).getLastLoadedUrl()));
		waitForToast(R.string.share_toast_share_success);
		JSONObject status = new JSONObject(get("http://api.weibo.com/2/statuses/user_timeline.json?access_token="
				+ mSpf.getString("spf_app_oauth_token_sina", ""))).getJSONArray("statuses").getJSONObject(0);
		assertEquals("动力不错 & 省油=好车 " + link, status.getString("text"));
	}

	@Test
	public void smsEmailAndSavePicture() {
		GridView grid = openShareChoice();
		ShareEntity entity = Controller.getInstance().getEntityShare();

		choose(grid, BaseShareActivity.SHARE_SMS);
		Intent sms = shadowOf(mNewsList).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An empty smsto: address leaves the recipient open, with the text carried in sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text(entity), sms.getStringExtra("sms_body"));

		choose(grid, BaseShareActivity.SHARE_EMAIL);
		Intent email = shadowOf(mNewsList).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(entity.getTitle(), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text(entity), email.getStringExtra(Intent.EXTRA_TEXT));

		// no QQ installed here
		choose(grid, BaseShareActivity.SHARE_QQ);
		// Without QQ the failure toast shows at once, so the latest toast is read without waiting.
		assertEquals(mNewsList.getString(R.string.share_toast_share_failure), ShadowToast.getTextOfLatestToast());

		File dir = new File(FileUtils.getFilePath(FileUtils.DOWNLOADPATH));
		// The download folder may already hold files, so the count before lets the check require
		// exactly one more.
		int before = dir.list().length;
		// With storage removed the save fails at once with its failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(grid, BaseShareActivity.SHARE_SAVEPIC);
		assertEquals(mNewsList.getString(R.string.toast_str_save_picture_failure),
				ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(grid, BaseShareActivity.SHARE_SAVEPIC);
		waitForToast(R.string.toast_str_save_picture);
		File[] saved = dir.listFiles();
		assertEquals(before + 1, saved.length);
		for (File f : saved) {
			// Every file in the folder, not just the new one, must be a non-empty .jpg.
			assertTrue(f.getName().endsWith(".jpg") && f.length() > 0);
		}

		// a picture the server answers 404 for: not saved, and no error body kept as the picture
		entity.setImage("http://img.example/feed/gone.gif");
		ShadowToast.reset();
		choose(grid, BaseShareActivity.SHARE_SAVEPIC);
		// Success and failure both end in a toast, so any toast ends the wait; the failure text is
		// checked after.
		TestSupport.waitUntil("the save's toast", () -> ShadowToast.shownToastCount() > 0);
		assertFalse(new File(FileUtils.getFilePath(FileUtils.CACHEPATH),
				new Md5FileNameGenerator().generate(entity.getImage())).exists());
		assertEquals(mNewsList.getString(R.string.toast_str_save_picture_failure),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesToTencentWeiboAndQqZoneAfterSignIn() throws Exception {
		String[] authorize = { BaseShareActivity.TENCENT_URL_AUTHORIZE, BaseShareActivity.QQZONE_URL_AUTHORIZE };
		// authorize is indexed by target - 1, which holds only while SHARE_TENCENT and
		// SHARE_QQZONE are 1 and 2.
		for (int target = BaseShareActivity.SHARE_TENCENT; target <= BaseShareActivity.SHARE_QQZONE; target++) {
			ShadowToast.reset();
			choose(openShareChoice(), target);
			WebView webView = oauthWebView(authorize[target - 1]);
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
					redirectOf(shadowOf(webView).getLastLoadedUrl()));
			waitForToast(R.string.share_toast_share_success);
		}
		// a wifi-only tablet has no mobile network info
		shadowOf((ConnectivityManager) mNewsList.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowToast.reset();
		choose(openShareChoice(), BaseShareActivity.SHARE_TENCENT);
		waitForToast(R.string.share_toast_share_success);
	}

	@Test
	public void signInErrorsAndRejectedPost() throws Exception {
		// the user refuses on the sign-in page: the service redirects back with an error
		choose(openShareChoice(), BaseShareActivity.SHARE_SINA);
		WebView webView = oauthWebView(BaseShareActivity.SINA_URL_AUTHORIZE);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				BaseShareActivity.OAUTH_CALLBACK + "?error=access_denied&error_code=21330");
		waitForToast(R.string.share_toast_oauth_failure);
		// A refused sign-in stores no token.
		assertEquals("", mSpf.getString("spf_app_oauth_token_sina", ""));
		// the sign-in page does not load
		ShadowToast.reset();
		choose(openShareChoice(), BaseShareActivity.SHARE_SINA);
		webView = oauthWebView(BaseShareActivity.SINA_URL_AUTHORIZE);
		// Code -2 is WebViewClient.ERROR_HOST_LOOKUP; the client closes the sign-in dialog and
		// shows the failure toast.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED",
				shadowOf(webView).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitForToast(R.string.share_toast_oauth_failure);

		// back on the sign-in page
		choose(openShareChoice(), BaseShareActivity.SHARE_QQZONE);
		Dialog oauth = ShadowDialog.getLatestDialog();
		// The sign-in dialog's title names the chosen service.
		assertEquals(mNewsList.getString(R.string.share_oauth_title_qqzone),
				((TextView) oauth.findViewById(R.id.share_oauth_title)).getText().toString());
		oauthWebView(BaseShareActivity.QQZONE_URL_AUTHORIZE);
		// The dialog's back button cancels sign-in: the dialog closes and the cancel toast shows.
		oauth.findViewById(R.id.share_oauth_back).performClick();
		assertFalse(oauth.isShowing());
		waitForToast(R.string.share_toast_oauth_cancel);

		// a token the service never issued: the post is refused and the token forgotten
		mSpf.edit().putString("spf_app_oauth_token_tencentweibo", "not-issued").commit();
		choose(openShareChoice(), BaseShareActivity.SHARE_TENCENT);
		waitForToast(R.string.share_toast_share_failure);
		assertEquals("", mSpf.getString("spf_app_oauth_token_tencentweibo", ""));
	}
}
