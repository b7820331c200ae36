/*
 * Shows one driving article in a WebView inside a tab host parent. A broadcast triggers it: the
 * receiver reads the current article from the Controller, sets the comment count and downloads the
 * article link on a background thread. The UI handler fills a raw HTML template with the title,
 * creator, date and body, then loads it. The top-bar buttons go back to page 0, open the comment
 * screen for the article, or fill a ShareEntity and show the share dialog inherited from the base
 * class. Every step reads the Controller's driving entity, so it must be set before the broadcast.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

import java.util.regex.Matcher;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GroupDrivingDetailActivity extends BaseShareActivity implements
		View.OnClickListener {
	// 驾驶天地详细广播
	public static final String RECEIVE_NOTIFY_DRIVINGDETAIL = "com.welvador.haochehui.drivingdetail";

	private TabDrivingActivity mTabParent = null;
	private ReceiverDringDetail mReceiverDrivingDetail = null;
	private boolean mReceiverRegistered = false;

	private WebView mWebView;
	
	private ImageView mBtnCmt;
	private ImageView mBtnShare;
	private RelativeLayout mLayoutCmt;
	private TextView mTvArtCmt;// 评论数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);
		mReceiverDrivingDetail = new ReceiverDringDetail();
		buildComponents();
		// Prepares the share dialog that the share button shows, with the tab parent passed in.
		prepareShareChoiceDialog(getParent());
		prepareOauth();
	}

	/**
	 * 綁定组件
	 */
	private void buildComponents() {
		if (mTabParent == null) {
			// The parent must be a TabDrivingActivity or this cast fails; the back button uses it
			// to return to page 0.
			mTabParent = (TabDrivingActivity) getParent();
		}

		// TopbarButton
		ImageView btnBack = (ImageView) findViewById(R.id.topbar_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		// 评论与分享按钮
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

		// 驾驶天地内容评论
		mTvArtCmt = (TextView) findViewById(R.id.topbar_comment_num);

		// 组件
		mWebView = (WebView) findViewById(R.id.news_detail_webview);
		WebSettings ws = mWebView.getSettings();
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setJavaScriptEnabled(true);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links load inside this same WebView; returning true marks the URL as
				// handled.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			mTabParent.showPageByIndex(0);
			// Blanks the page so the next article does not open showing the old one.
			mWebView.clearView();
			break;

		case R.id.topbar_btn_comment:
		case R.id.topbar_comment_num:
			// The comment screen gets the article's link and image through a ShareEntity in the
			// Controller, plus its post id as an extra.
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setLink(Controller.getInstance().getEntityDriving()
					.getPost_link());
			shareEntity
					.setImage(Controller.getInstance().getEntityDriving().getPic());
			Controller.getInstance().setEntityShare(shareEntity);

			Intent intent = new Intent(this, CoverCommentActivity.class);
			intent.putExtra("post_id", Controller.getInstance()
					.getEntityDriving().getPostid());
			startActivity(intent);
			break;

		case R.id.topbar_btn_share:
			// Title, link and image are copied into a new ShareEntity and stored in the Controller
			// before the dialog opens.
			NewsEntity newsEntity = Controller.getInstance().getEntityDriving();
			ShareEntity entity = new ShareEntity();
			entity.setTitle(newsEntity.getTitle());
			entity.setLink(newsEntity.getPost_link());
			entity.setImage(newsEntity.getPic());
			Controller.getInstance().setEntityShare(entity);
			mShareChoiceDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mReceiverRegistered) {
			registerReceiver(mReceiverDrivingDetail, new IntentFilter(
					RECEIVE_NOTIFY_DRIVINGDETAIL));
			mReceiverRegistered = true;
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiverRegistered) {
			mReceiverRegistered = false;
			unregisterReceiver(mReceiverDrivingDetail);
		}
	}

	// receiver
	protected class ReceiverDringDetail extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(RECEIVE_NOTIFY_DRIVINGDETAIL)) {
				final NewsEntity entity = Controller.getInstance()
						.getEntityDriving();

				// Errors such as a null entity are swallowed here, so the fetch below is still
				// started.
				try { mTvArtCmt.setText(String.valueOf(entity.getComment_count()));
				} catch (Exception e) {	}
				
				// The download runs off the UI thread; its result is posted to mHandlerHtml, which
				// handles it on the thread that created it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = new NetAccessUtil(GroupDrivingDetailActivity.this)
								.HttpGet(entity.getLink());
						Message msg = mHandlerHtml.obtainMessage();
						msg.obj = result;
						mHandlerHtml.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	// handler
	private Handler mHandlerHtml = new Handler() {
		public void handleMessage(Message msg) {
			String content = "";
			// A null result makes toString throw; content stays empty and the error string is
			// shown instead.
			try {
				content = msg.obj.toString();
			} catch (Exception e) {
				// 无内容时显示错误提示
			} finally {
				NewsEntity entity = Controller.getInstance().getEntityDriving();
				String html = FileUtils.GetFromFile(GroupDrivingDetailActivity.this,
						R.raw.temple_article);
				// Each placeholder is filled HTML-escaped, and a blank field shows as "-".
				html = html.replace("#title#", entity.getTitle().trim()
						.length() > 0 ? TextUtils.htmlEncode(entity.getTitle()) : "-");
				html = html.replace("#creator#", entity.getCreator().trim()
						.length() > 0 ? TextUtils.htmlEncode(entity.getCreator()) : "-");
				html = html.replace("#pubdate#", entity.getPubDate().trim()
						.length() > 0 ? TextUtils.htmlEncode(entity.getPubDate()) : "-");
				// replaceAll treats its replacement as a pattern, so quoteReplacement keeps a "$1"
				// or backslash in the body literal instead of reading it as a group reference.
				html = html.replaceAll("#content#", Matcher.quoteReplacement(
						content.trim().length() > 0 ? content
								: getString(R.string.webview_error)));

				// The template is loaded as UTF-8 HTML with no base URL.
				mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
						null);
			}
		};
	};
}
