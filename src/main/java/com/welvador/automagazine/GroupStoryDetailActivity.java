/*
 * Shows one story inside a tab host: a broadcast with a fixed action makes it fetch the story's
 * page on a background thread, and a handler merges the reply into a raw HTML template and loads
 * it into the WebView. The story is read from the Controller's story entity, which must be set
 * before the broadcast is sent. The top bar buttons return to page 0 of the parent tab activity,
 * open the share dialog, or open the comment screen for the same story. The receiver is registered
 * on the first resume and stays registered until destroy.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * The JavaScript suppression covers the WebView settings, and the HandlerLeak suppression covers
 * the anonymous Handler field.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class GroupStoryDetailActivity extends BaseShareActivity
		implements View.OnClickListener {
	
	// Broadcast action this activity listens for; a sender must use exactly this string to trigger
	// a page load.
	public static final String RECEIVE_NOTIFY_STORYDETAIL = "com.welvador.haochehui.storydetail"; 

	private WebView mWebView = null;
	private ImageView mBtnCmt = null;
	private ImageView mBtnShare = null;
	private RelativeLayout mLayoutCmt = null;
	private TextView mTvArtCmt = null;

	// The parent must be a TabStoryActivity, or the cast throws; with no parent the field stays
	// null and the back button fails.
	private TabStoryActivity mTabParent = null;
	private ReceiverStoryDetail mReceiverStoryDetail = null;
	// Keeps the receiver from being registered twice on repeated resumes, and makes onDestroy
	// unregister only what was registered.
	private boolean mReceiverRegistered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);
		mReceiverStoryDetail = new ReceiverStoryDetail();
		buildComponents();
		// Prepares the share dialog against the hosting parent activity; the share button later
		// shows mShareChoiceDialog.
		prepareShareChoiceDialog(getParent());
		prepareOauth();
	}

	private void buildComponents() {
		if (mTabParent == null) {
			mTabParent = (TabStoryActivity) getParent();
		}
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_btn_back);
		topbar_left.setVisibility(View.VISIBLE);
		topbar_left.setOnClickListener(this);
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
		mTvArtCmt = (TextView) findViewById(R.id.topbar_comment_num);

		mWebView = (WebView) findViewById(R.id.news_detail_webview);
		WebSettings ws = mWebView.getSettings();
		ws.setDefaultTextEncodingName("UTF-8");
		// Single-column layout fits the article to the screen width, which pairs with the disabled
		// horizontal scrollbar.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true swallows every link tap, so the WebView neither follows links
				// itself nor hands them to another app.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			mTabParent.showPageByIndex(0);
			// Clears the current page so the old article is not left showing when this page is
			// shown again.
			mWebView.clearView();
			break;
		case R.id.topbar_btn_share:
			// The share data is copied from the current story into the Controller, where the share
			// dialog's code reads it.
			NewsEntity newsEntity = Controller.getInstance().getEntityStory();
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setTitle(newsEntity.getTitle());
			shareEntity.setLink(newsEntity.getPost_link());
			shareEntity.setImage(newsEntity.getImage());
			Controller.getInstance().setEntityShare(shareEntity);
			mShareChoiceDialog.show();
			break;
		case R.id.topbar_btn_comment:
		case R.id.topbar_comment_num:
			// Only link and image are set here, with no title, and the story's post id goes to the
			// comment screen as the "post_id" extra.
			ShareEntity entity = new ShareEntity();
			entity.setLink(Controller.getInstance().getEntityStory().getPost_link());
			entity.setImage(Controller.getInstance().getEntityStory().getImage());
			Controller.getInstance().setEntityShare(entity);
			Intent intent = new Intent(this, CoverCommentActivity.class);
			intent.putExtra("post_id", Controller.getInstance().getEntityStory().getPostid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mReceiverRegistered) {
			// Registering here rather than in onPause/onResume pairs keeps the receiver live while
			// paused, so a story can load while another tab page is in front.
			registerReceiver(mReceiverStoryDetail, new IntentFilter(RECEIVE_NOTIFY_STORYDETAIL));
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
			unregisterReceiver(mReceiverStoryDetail);
		}
	}
	
    protected class ReceiverStoryDetail extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(RECEIVE_NOTIFY_STORYDETAIL)) {
    			// The entity is captured once, so the background fetch uses this story's link even
    			// if the Controller's story changes meanwhile.
    			final NewsEntity entity = Controller.getInstance().getEntityStory();
    			try {
    				// A failure while setting the count is ignored so that the page fetch below
    				// still starts.
    				mTvArtCmt.setText(String.valueOf(entity.getComment_count()));
    			} catch (Exception e) {
    				
    			}
    			// The fetch runs off the main thread; mHandlerHtml was created with the activity
    			// on the main thread, so the reply is handled there.
    			new Thread(new Runnable() {
    				@Override
    				public void run() {
    					NetAccessUtil access = new NetAccessUtil(GroupStoryDetailActivity.this);
    					String responseString = access.HttpGet(entity.getLink());
    					Message msg = mHandlerHtml.obtainMessage();
    					msg.obj = responseString;
    					mHandlerHtml.sendMessage(msg);
    				}
    			}).start();
    			
        	}
        }
    }

	// The handler re-reads the Controller's story, so title, creator and date come from whatever
	// story is current when the reply arrives.
	private Handler mHandlerHtml = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String html = "";
			try {
				// A null reply makes toString throw, which leaves html empty.
				html = msg.obj.toString();
			} catch (Exception e) {
				html = "";
			} finally {
				// an empty or missing response shows the error text in the template
				NewsEntity entity = Controller.getInstance().getEntityStory();
				// The template is re-read from the raw resource on every message, so each
				// placeholder is always present for replacement.
				String temple = FileUtils.GetFromFile(GroupStoryDetailActivity.this, R.raw.temple_article);
				// A blank value such as "   " is shown as "-".
				temple = temple.replace("#title#", entity.getTitle().trim().length() > 0 ? entity.getTitle() : "-");
				temple = temple.replace("#creator#", entity.getCreator().trim().length() > 0 ? entity.getCreator() : "-");
				temple = temple.replace("#pubdate#", entity.getPubDate().trim().length() > 0 ? entity.getPubDate() : "-");
				temple = temple.replace("#content#", html.trim().length() > 0 ? html : getString(R.string.webview_error));
				// With a null base URL the page loads as about:blank, so relative paths in the
				// fetched HTML do not resolve against the story's site.
				mWebView.loadDataWithBaseURL(null, temple, "text/html", "utf-8", null);
			}
		}
		
	};

}
