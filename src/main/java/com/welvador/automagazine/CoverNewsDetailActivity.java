/*
 * Displays the current cover article inside a WebView and lets the user share it or open its
 * comments. A background thread downloads the article body from the link of the cover entity held
 * by the Controller singleton, then hands the text to mHandlerHtml on the main thread. That
 * handler fills a raw HTML template with the entity's title, creator, date and the downloaded
 * body, and loads the result. The cover entity must already be set on the Controller before this
 * screen starts, because the loader, both click branches and the handler all read it.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.FileUtils;
import com.welvador.automagazine.utils.NetAccessUtil;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class CoverNewsDetailActivity extends BaseShareActivity implements
		View.OnClickListener {
	private ImageView mBtnCmt;
	private ImageView mBtnShare;
	private RelativeLayout mLayoutCmt;
	private TextView mTvArtCmt;
	private WebView mWebView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);

		buildComponents();
		prepareShareChoiceDialog(this);
		prepareOauth();
	}

	@SuppressWarnings("deprecation")
	private void buildComponents() {
		ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
		topbarLeft.setVisibility(View.VISIBLE);
		topbarLeft.setOnClickListener(this);

		mBtnCmt = (ImageView) findViewById(R.id.topbar_btn_comment);
		mBtnShare = (ImageView) findViewById(R.id.topbar_btn_share);
		mTvArtCmt = (TextView) findViewById(R.id.topbar_comment_num);
		mLayoutCmt = (RelativeLayout) findViewById(R.id.topbar_comment_num_layout);
		mBtnCmt.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mTvArtCmt.setOnClickListener(this);

		mBtnCmt.setVisibility(View.VISIBLE);
		mBtnShare.setVisibility(View.VISIBLE);
		mTvArtCmt.setVisibility(View.VISIBLE);
		mLayoutCmt.setVisibility(View.VISIBLE);

		mWebView = (WebView) findViewById(R.id.news_detail_webview);

		// JavaScript and single-column layout apply to the template page built by mHandlerHtml,
		// which is loaded as UTF-8 text.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);

		// Returning true claims every navigation, so tapping a link inside the article leaves the
		// WebView on the current page instead of loading the target.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		// The download runs off the main thread; its result is delivered through mHandlerHtml so
		// that the WebView is touched only on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetAccessUtil mNetAccessUtil = new NetAccessUtil(
						CoverNewsDetailActivity.this);
				String result = mNetAccessUtil.HttpGet(Controller.getInstance()
						.getEntityCover().getLink());

				Message msg = mHandlerHtml.obtainMessage();
				msg.obj = result;
				mHandlerHtml.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.topbar_btn_share:
			// The share dialog reads its data from the Controller, so the ShareEntity has to be
			// stored there before show() is called.
			NewsEntity newsEntity = Controller.getInstance().getEntityCover();
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setTitle(newsEntity.getTitle());
			shareEntity.setLink(newsEntity.getPost_link());
			shareEntity.setImage(newsEntity.getImage());
			Controller.getInstance().setEntityShare(shareEntity);

			mShareChoiceDialog.show();
			break;
		case R.id.topbar_btn_comment:
		case R.id.topbar_comment_num:
			// Only link and image are copied here, unlike the share branch which also sets the
			// title; the comment screen receives the post id separately as an extra.
			ShareEntity mShareEntity = new ShareEntity();
			mShareEntity.setLink(Controller.getInstance().getEntityCover()
					.getPost_link());
			mShareEntity.setImage(Controller.getInstance().getEntityCover()
					.getImage());
			Controller.getInstance().setEntityShare(mShareEntity);

			Intent intent = new Intent(this, CoverCommentActivity.class);
			intent.putExtra("post_id", Controller.getInstance()
					.getEntityCover().getPostid());
			startActivity(intent);
			break;
		}
	}

	private Handler mHandlerHtml = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String html_content = "";
			try {
				// A null result from HttpGet makes toString() throw; the catch turns that into an
				// empty body, which later selects the webview_error text.
				html_content = msg.obj.toString();
			} catch (Exception e) {
				html_content = "";
			} finally {
				NewsEntity mNewsEntity = Controller.getInstance()
						.getEntityCover();
				String strHtmlTemple = FileUtils.GetFromFile(
						CoverNewsDetailActivity.this, R.raw.temple_article);
				// Each metadata field is HTML-escaped and replaced by "-" when it is blank after
				// trimming, so an entity with title "  " shows "-".
				strHtmlTemple = strHtmlTemple.replace("#title#",
						mNewsEntity.getTitle().trim().length() > 0 ? TextUtils
								.htmlEncode(mNewsEntity.getTitle()) : "-");
				strHtmlTemple = strHtmlTemple.replace("#creator#",
						mNewsEntity.getCreator().trim().length() > 0 ? TextUtils
								.htmlEncode(mNewsEntity.getCreator()) : "-");
				strHtmlTemple = strHtmlTemple.replace("#pubdate#",
						mNewsEntity.getPubDate().trim().length() > 0 ? TextUtils
								.htmlEncode(mNewsEntity.getPubDate()) : "-");
				// The body is inserted without escaping because it is already HTML from the
				// server.
				strHtmlTemple = strHtmlTemple.replace(
						"#content#",
						html_content.trim().length() > 0 ? html_content
								: getString(R.string.webview_error));

				mWebView.loadDataWithBaseURL(null, strHtmlTemple, "text/html",
						"utf-8", null);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The statistics calls are paired across onResume and onPause so each visit to this screen
		// is timed from resume to pause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
