/*
 * Shows the story list in a view pager, fed by an XML feed at a fixed URL and a cached copy of it
 * kept in private storage. On create it first parses the cached file so a list appears at once,
 * then always starts a network fetch. The handler writes a reply that passes the feed check over
 * the cache and parses it; otherwise it parses the previous cached copy again. prepareStoryData
 * turns each item element into a NewsEntity and replaces the pager's adapter only when at least
 * one item was read, so a failed load keeps the list already on screen.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.StoryListVPAdapter;
import com.welvador.automagazine.components.CustomViewPager;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint({ "HandlerLeak"})
public class GroupStoryListActivity extends BaseShareActivity
		implements View.OnClickListener {
	
	private NetAccessUtil mNetAccessUtil = null;
	private CustomViewPager mStoryViewPager = null;
	private StoryListVPAdapter mStoryListVPAdapter = null;
	// Set from getParent in buildComponents; it is not used elsewhere in this class.
	public TabStoryActivity mTabParent = null;
	// Last fetch thread, kept so a new reload can interrupt it.
	private Thread mThreadStory = null;
	// Backs the pager's adapter; it is cleared and refilled only when a parse yields items.
	private List<NewsEntity> mEntities = new ArrayList<NewsEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_list_layout);
		buildComponents();
		prepareShareChoiceDialog(getParent());
		prepareOauth();
	}

	private void buildComponents(){
		if (mTabParent == null) {
			mTabParent = (TabStoryActivity) getParent();
		}
		mNetAccessUtil = new NetAccessUtil(this);
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_btn_back);
		// The back slot shows a home icon, and its click returns to the cover view through the
		// main tab activity.
		topbar_left.setImageResource(R.drawable.home_btn_selector);
		topbar_left.setVisibility(View.VISIBLE);
		topbar_left.setOnClickListener(this);
		mStoryViewPager = (CustomViewPager) findViewById(R.id.storylist_viewpager);
		// Runs the cached display and then the network reload.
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
	
	// The cache file is named by the MD5 of the feed URL plus ".xml"; on first run it does not
	// exist, the open throws, and only the network load follows.
	private void tryLoadCache() {
		FileInputStream in = null;
		try {
			in = openFileInput(CommonUtils.md5("http://www.magazine-feed.example/data/story.xml") + ".xml");
			prepareStoryData(in);
		} catch (Exception e) {
			Log.e("尝试读取故事缓存", "缓存异常时，请求网络", e);
		}
		// Runs whether or not the cache was read, so the cache only speeds the first display.
		reloadStoryList();
	}
	public void reloadStoryList() {
		if (mThreadStory != null) {
			if (mThreadStory.isAlive()) {
				// interrupt only sets a flag unless the thread is blocked in an interruptible
				// call, and run never checks it. A fetch already under way can still post its
				// reply to the same handler.
				mThreadStory.interrupt();
			}
		}
		mThreadStory = new Thread(new Runnable() {
			@Override
			public void run() {
				String responseString = mNetAccessUtil.HttpGet("http://www.magazine-feed.example/data/story.xml");
				Message msg = mHandlerUIStory.obtainMessage();
				msg.obj = responseString;
				mHandlerUIStory.sendMessage(msg);
			}
		});
		mThreadStory.start();
	}

	// Created on the main thread with the activity, so replies are written to the cache and parsed
	// on the main thread.
	private Handler mHandlerUIStory = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FileInputStream in = null;
			try {
				String responseString = msg.obj.toString();
				// Any other reply (an error page, empty text) leaves the kept copy, which the catch below reopens.
				if (!CommonUtils.isFeed(responseString)) {
					throw new Exception("no feed in the reply");
				}
				/* Write to File */
				FileOutputStream fos = openFileOutput(CommonUtils.md5("http://www.magazine-feed.example/data/story.xml") + ".xml", Context.MODE_PRIVATE);
				fos.write(responseString.getBytes());
				fos.flush();
				fos.close();
				in = openFileInput(CommonUtils.md5("http://www.magazine-feed.example/data/story.xml") + ".xml");
				
			} catch (Exception e) {
				Log.e("故事请求", "异常", e);
				// Falls back to the copy kept from the last good reply.
				try {
					in = openFileInput(CommonUtils.md5("http://www.magazine-feed.example/data/story.xml") + ".xml");
				} catch (Exception e1) {
					Log.e("读取故事缓存", "异常", e);
				}
				// The return does not skip the finally block, so the old cache (or null, when none
				// exists) is still passed to prepareStoryData.
				return;
			} finally {
				// A null stream makes parse throw inside prepareStoryData, which logs it and
				// leaves the list unchanged.
				prepareStoryData(in);
			}
		}
	};
	private void prepareStoryData(InputStream in) {
		List<NewsEntity> entities = new ArrayList<NewsEntity>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Stops the parser from resolving external general and parameter entities declared in
			// the feed's DOCTYPE.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// not every parser supports these features
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches item elements at any depth, in document order, not only
			// direct children of the root.
			NodeList items = root.getElementsByTagName("item");
			int len = items.getLength();
			for (int i = 0; i < len; i++) {
				NewsEntity entity = new NewsEntity();
				Element item = (Element) items.item(i);
				// Each field has its own try, so one bad field does not drop the item. A missing
				// tag or an empty element throws and leaves that field unset. A value such as
				// <postid>abc</postid> throws NumberFormatException and leaves postid unset.
				try {Element eleTitle = (Element) item.getElementsByTagName("postid").item(0);
					// Only the value of the element's first child node is read.
					entity.setPostid(Long.valueOf(eleTitle.getChildNodes().item(0).getNodeValue()));}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("title").item(0);
					entity.setTitle(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("sourceimg").item(0);
					entity.setSourceimg(eleTitle.getChildNodes().item(0).getNodeValue());
					// The display image is derived from the sourceimg text by
					// NewsEntity.parseSourceImg.
					entity.setImage(NewsEntity.parseSourceImg(entity.getSourceimg()));
					Log.e("试驾图片列表", "sourceImg: "+entity.getSourceimg());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("thumb320").item(0);
					entity.setPic(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("link").item(0);
					entity.setLink(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("post_link").item(0);
					entity.setPost_link(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("pubDate").item(0);
					entity.setPubDate(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("description").item(0);
					entity.setDescription(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("comment_count").item(0);
					entity.setComment_count(Long.valueOf(eleTitle.getChildNodes().item(0).getNodeValue()));}
				catch (Exception e) {}
				try {Element eleTitle = (Element) item.getElementsByTagName("video_url").item(0);
					entity.setVideo_url(eleTitle.getChildNodes().item(0).getNodeValue());}
				catch (Exception e) {}
				// The entity is added even when every field failed, so the list has one entry per
				// item element.
				entities.add(entity);
			}
			in.close();
		} catch (Exception e) {
			Log.e("故事解析异常", "异常", e);
			try {
				// Closes the stream after a parse error as well; a null stream makes close throw,
				// which is ignored.
				in.close();
			} catch (Exception e1) {
			}
		}
		// With no items, as after an empty, broken or missing feed, the current adapter and list
		// stay as they are.
		if (entities.size() > 0) {
			mEntities.clear();
			mEntities.addAll(entities);
			// A fresh adapter is set on each successful load rather than notifying the old one.
			mStoryListVPAdapter = new StoryListVPAdapter(GroupStoryListActivity.this, mEntities);
			mStoryViewPager.setAdapter(mStoryListVPAdapter);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
