/*
 * Shows a list of driving news items parsed from an XML feed, keeping the raw reply in a private
 * file named by the md5 of the feed URL. On create, any kept copy is parsed and shown first, and
 * then a background thread fetches the feed. The reply comes back through mHandlerUIDriving on the
 * UI thread, which rewrites the kept file only when the reply passes CommonUtils.isFeed, then
 * hands a stream on that file to prepareDrivingData. Tapping a row stores the chosen entity in the
 * shared Controller, switches the parent tab to page 1 and sends a broadcast so the detail page
 * picks it up.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.DrivingListLVAdapter;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.component.pulllistview.MListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The warning is suppressed because mHandlerUIDriving is an anonymous inner Handler that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class GroupDrivingListActivity extends Activity implements MListView.IMListViewListener, View.OnClickListener {
    /**
     * Filled from getParent in buildComponents, so this activity must be hosted by a
     * TabDrivingActivity or that cast fails.
     */
    public TabDrivingActivity mTabParent = null;
    private MListView mListView = null;
    private NetAccessUtil mNetAccessUtil = null;
    private DrivingListLVAdapter mAdapter = null;
    /**
     * Backing rows for the adapter; prepareDrivingData replaces them in place, and the row click
     * handler indexes into them.
     */
    private List<NewsEntity> mEntities = new ArrayList<NewsEntity>();
    /**
     * Kept so that a new reload can interrupt the previous fetch before starting its own.
     */
    private Thread mThreadDriving = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driving_list_layout);
        buildComponents();
    }

    /**
     * Ends by calling tryLoadCache, which also starts the first network fetch, so every view must
     * be wired before that call.
     */
    private void buildComponents() {
        if (mTabParent == null) {
            mTabParent = (TabDrivingActivity) getParent();
        }

        mNetAccessUtil = new NetAccessUtil(this);

        // 界面控件初始化
        ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
        topbarLeft.setImageResource(R.drawable.home_btn_selector);
        topbarLeft.setVisibility(View.VISIBLE);
        topbarLeft.setOnClickListener(this);

        mListView = (MListView) findViewById(R.id.drivinglist_listview);
        View emptyView = findViewById(R.id.drivinglist_listview_emptytextview);
        mListView.setEmptyView(emptyView);
        mListView.setMListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a row ahead of the data, so list position 3 maps to
                // mEntities.get(2).
                if (position >= 1) {
                    NewsEntity entity = mEntities.get(position - 1);
                    // The broadcast carries no extras, so the receiver can only learn the chosen
                    // item from Controller; it must be stored before sending.
                    Controller.getInstance().setEntityDriving(entity);
                    mTabParent.showPageByIndex(1);
                    Intent intent = new Intent();
                    intent.setAction("com.welvador.haochehui.drivingdetail");
                    sendBroadcast(intent);
                }
            }
        });

        tryLoadCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_btn_back:
                Controller.getInstance().getMainTabActivity().showCoverView();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture runs the same full fetch as the start-up load.
        reloadDringList();
    }

    /**
     * Left empty: every load replaces the whole list, and prepareDrivingData turns pull-load off
     * after each one.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * When no kept copy exists, openFileInput throws, the catch only logs, and the network reload
     * still runs afterwards.
     */
    private void tryLoadCache() {
        try {
            String url = "http://www.carnews.example/data/try.xml";
            // The same name, md5 of the feed URL plus ".xml", is used for the handler's write and
            // its read-back, so all three places must stay in step.
            FileInputStream fis = this.openFileInput(CommonUtils.md5(url) + ".xml");
            prepareDrivingData(fis);
        } catch (Exception e) {
            Log.e("尝试读取车讯缓存", "缓存异常时，请求网络", e);
        }
        reloadDringList();
    }

    public void reloadDringList() {
        // Pull-load is switched back on here because prepareDrivingData switches it off after each
        // load.
        mListView.setPullLoadEnable(true);

        // 停止可能进行中的拉取数据的进程
        if (mThreadDriving != null && mThreadDriving.isAlive()) {
            mThreadDriving.interrupt();
        }

        // 启动进程重新获取数据
        mThreadDriving = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.carnews.example/data/try.xml";
                // Runs off the UI thread; the reply is handed to mHandlerUIDriving, which was
                // created on the main thread, so parsing and list updates happen there.
                String result = mNetAccessUtil.HttpGet(url);
                Message msg = mHandlerUIDriving.obtainMessage();
                msg.obj = result;
                mHandlerUIDriving.sendMessage(msg);
            }
        });
        mThreadDriving.start();
    }

    /**
     * Decides whether the reply replaces the kept copy, then always hands some stream, possibly
     * null, to prepareDrivingData from the finally block.
     */
    private Handler mHandlerUIDriving = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            InputStream inputStream = null;
            try {
                String result = msg.obj.toString();
                // Any other reply (an error page, empty text) leaves the kept copy, which the catch below reopens.
                if (!CommonUtils.isFeed(result)) {
                    throw new Exception("no feed in the reply");
                }

                // 缓存处理
                String url = "http://www.carnews.example/data/try.xml";
                // MODE_PRIVATE overwrites the previous copy, so only the latest valid feed is
                // kept.
                FileOutputStream fos = GroupDrivingListActivity.this.openFileOutput(CommonUtils.md5(url) + ".xml",
                        Context.MODE_PRIVATE);
                fos.write(result.getBytes());
                fos.flush();
                fos.close();

                // The fresh reply is parsed from the file just written, the same way the start-up
                // load reads it.
                inputStream = GroupDrivingListActivity.this.openFileInput(CommonUtils.md5(url) + ".xml");
            } catch (Exception e) {
                Log.e("车讯请求", "异常", e);
                // Falls back to the last kept copy; if none exists, inputStream stays null, the
                // parse in prepareDrivingData fails and is logged, and the shown rows stay as they
                // were.
                try {
                    String url = "http://www.carnews.example/data/try.xml";
                    inputStream = GroupDrivingListActivity.this
                            .openFileInput(CommonUtils.md5(url) + ".xml");
                } catch (Exception e1) {
                    Log.e("读取车讯缓存", "异常", e);
                }
            } finally {
                // Because it sits in finally, the refresh indicator is stopped on every path,
                // including a failed fetch.
                prepareDrivingData(inputStream);
            }
        };
    };

    private void prepareDrivingData(InputStream inputStream) {
        // The refresh and load-more indicators are reset before parsing, so even a feed that fails
        // to parse ends the pull gesture.
        mListView.setRefreshTime(new Date().toLocaleString());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setSelection(0);
        mListView.setPullLoadEnable(false);

        // Items are collected into a fresh list so that a failed parse never empties mEntities.
        List<NewsEntity> entities = new ArrayList<NewsEntity>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so no external entities get resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            // Collects every item element at any depth below the root, in document order.
            NodeList items = document.getDocumentElement().getElementsByTagName("item");

            int len = items.getLength();
            for (int i = 0; i < len; i++) {
                NewsEntity entity = new NewsEntity();
                Element item = (Element) items.item(i);
                // Each field has its own try: a missing tag makes item(0) null and the exception
                // skips only that field, so an item with a title but no postid is still listed
                // with postid unset.
                try {
                    Element eleTitle = (Element) item.getElementsByTagName("postid").item(0);
                    // A non-numeric postid throws NumberFormatException and is skipped the same
                    // way.
                    entity.setPostid(Long.valueOf(eleTitle.getChildNodes().item(0).getNodeValue()));
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("title").item(0);
                    entity.setTitle(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("sourceimg").item(0);
                    entity.setSourceimg(eleTitle.getChildNodes().item(0).getNodeValue());
                    // The image is derived from sourceimg, so when sourceimg is missing the image
                    // stays unset as well.
                    entity.setImage(NewsEntity.parseSourceImg(entity.getSourceimg()));
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("thumb320").item(0);
                    entity.setPic(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("link").item(0);
                    entity.setLink(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("post_link").item(0);
                    entity.setPost_link(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("pubDate").item(0);
                    entity.setPubDate(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("description").item(0);
                    entity.setDescription(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("comment_count").item(0);
                    entity.setComment_count(Long.valueOf(eleTitle.getChildNodes().item(0).getNodeValue()));
                } catch (Exception e) {
                }

                try {
                    Element eleTitle = (Element) item.getElementsByTagName("video_url").item(0);
                    entity.setVideo_url(eleTitle.getChildNodes().item(0).getNodeValue());
                } catch (Exception e) {
                }

                entities.add(entity);
            }

            // Closed here on success; the catch below closes it on failure.
            inputStream.close();
        } catch (Exception e) {
            Log.e("车讯解析异常", "异常", e);
            try {
                inputStream.close();
            } catch (Exception e1) {
            }
        }

        // Rows are replaced only when at least one item parsed, so an empty or broken feed leaves
        // the old list on screen; the adapter is rebuilt on each replacement.
        if (entities.size() > 0) {
            mEntities.clear();
            mEntities.addAll(entities);

            mAdapter = new DrivingListLVAdapter(this, mEntities);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stats calls in onResume and onPause are paired for each visible period.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
