/*
 * Shows one news article in a WebView inside a TabNewsActivity page. Loading starts from the
 * RECEIVE_NOTIFY_NEWSDETAIL broadcast: the receiver reads the current NewsEntity from Controller,
 * shows its comment count and fetches the entity's link on a thread. mHandlerHtml then fills a raw
 * HTML template with the escaped title, creator and date plus the fetched content. The share and
 * comment buttons copy that same entity's post link and image into a ShareEntity in Controller
 * before opening the share dialog or the comment screen, so an entity must already be set.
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

/**
 * HandlerLeak covers the anonymous mHandlerHtml holding this activity; SetJavaScriptEnabled covers
 * the WebView setting in buildComponents.
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class GroupNewsDetailActivity extends BaseShareActivity implements View.OnClickListener {

    // Senders must use this exact action string, since the receiver is registered with a filter on
    // it and checks it again.
    public static final String RECEIVE_NOTIFY_NEWSDETAIL = "com.welvador.haochehui.newsdetail";

    private TabNewsActivity mTabParent = null;
    private WebView mWebView = null;

    private ReceiverNewsDetail mReceiverNewsDetail = null;
    // onResume runs on every return, so this flag prevents a second registration and lets
    // onDestroy unregister only when a registration exists.
    private boolean mReceiverRegistered = false;

    private RelativeLayout mLayoutCmt;
    private ImageView mBtnCmt;
    private ImageView mBtnShare;
    private TextView mTvArtCmt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_layout);

        mReceiverNewsDetail = new ReceiverNewsDetail();

        buildComponents();

        prepareShareChoiceDialog(getParent());
        prepareOauth();
    }

    private void buildComponents() {
        if (mTabParent == null) {
            mTabParent = (TabNewsActivity) getParent();
        }

        // 界面控件初始化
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
        mTvArtCmt = (TextView) findViewById(R.id.topbar_comment_num);

        mWebView = (WebView) findViewById(R.id.news_detail_webview);
        WebSettings ws = mWebView.getSettings();
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following tapped links, so the article
                // page stays loaded.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_btn_back:
                // The page is cleared when leaving so that the previous article is not still shown
                // when the next one is opened.
                mTabParent.showPageByIndex(0);
                mWebView.clearView();
                break;
            case R.id.topbar_btn_share:
                //分享
            {
                // Uses the entity the list stored in Controller; share takes its title, post link
                // and image.
                NewsEntity newsEntity = Controller.getInstance().getEntityNews();
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(newsEntity.getTitle());
                shareEntity.setLink(newsEntity.getPost_link());
                shareEntity.setImage(newsEntity.getImage());

                //存储分享数据
                Controller.getInstance().setEntityShare(shareEntity);

                mShareChoiceDialog.show();
            }
            break;
            case R.id.topbar_btn_comment:
            // The comment button and the comment count both open the comment screen.
            case R.id.topbar_comment_num:
            {
                //获取数据
                ShareEntity entity = new ShareEntity();
                // Only the link and image are stored here, with no title, before the comment
                // screen opens.
                entity.setLink(Controller.getInstance().getEntityNews().getPost_link());
                entity.setImage(Controller.getInstance().getEntityNews().getImage());
                Controller.getInstance().setEntityShare(entity);

                Intent intent = new Intent(this, CoverCommentActivity.class);
                intent.putExtra("post_id", Controller.getInstance().getEntityNews().getPostid());
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mReceiverRegistered) {
            registerReceiver(mReceiverNewsDetail, new IntentFilter(RECEIVE_NOTIFY_NEWSDETAIL));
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
            unregisterReceiver(mReceiverNewsDetail);
        }
    }

    protected class ReceiverNewsDetail extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVE_NOTIFY_NEWSDETAIL)) {
                // Taken from Controller when the broadcast arrives, so the sender must set the
                // entity before broadcasting.
                final NewsEntity entity = Controller.getInstance().getEntityNews();
                try {
                    // The count is shown straight away, before the fetch; the try covers a missing
                    // entity or count.
                    mTvArtCmt.setText(String.valueOf(entity.getComment_count()));
                } catch (Exception e) {
                }

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetAccessUtil naUtil = new NetAccessUtil(GroupNewsDetailActivity.this);
                        // The body is fetched from the entity's link, while sharing and comments
                        // use its post_link.
                        String result = naUtil.HttpGet(entity.getLink());
                        Message msg = mHandlerHtml.obtainMessage();
                        msg.obj = result;
                        mHandlerHtml.sendMessage(msg);
                    }
                });
                t.start();
            }
        }
    }

    private Handler mHandlerHtml = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starts empty so that a missing reply, where msg.obj.toString throws, still renders
            // the template with the error text.
            String content = "";
            try {
                content = msg.obj.toString();
            } catch (Exception e) {
            } finally {
                NewsEntity entity = Controller.getInstance().getEntityNews();
                String html = FileUtils.GetFromFile(GroupNewsDetailActivity.this, R.raw.temple_article);
                // Blank metadata becomes "-", so a title of only spaces shows as "-"; the other
                // values are HTML-escaped before insertion.
                html = html.replace("#title#", entity.getTitle().trim().length() > 0 ? TextUtils.htmlEncode(entity.getTitle()) : "-");
                html = html.replace("#creator#", entity.getCreator().trim().length() > 0 ? TextUtils.htmlEncode(entity.getCreator()) : "-");
                html = html.replace("#pubdate#", entity.getPubDate().trim().length() > 0 ? TextUtils.htmlEncode(entity.getPubDate()) : "-");
                // The fetched content goes in without escaping so it renders as HTML; an empty
                // reply shows the webview_error string instead.
                html = html.replace("#content#", content.trim().length() > 0 ? content : getString(R.string.webview_error));
                // The page is loaded from a string rather than from a URL, so it does not depend
                // on the article's address.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        };
    };
}
