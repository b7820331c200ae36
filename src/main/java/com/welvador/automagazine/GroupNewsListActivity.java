/*
 * Shows a news screen inside a tab host, with a header of rotating banner pictures above a
 * pull-to-refresh list of news entries. Both parts follow the same path: a cached copy in
 * app-private files is shown first, then a worker thread fetches fresh text. A UI-thread handler
 * either stores a valid reply as the new cache or falls back to the cache, and a parser rebuilds
 * the entity list and its views from the result. Banners arrive as a JSON array and news as an XML
 * feed whose item elements become entries. A daemon timer advances the banner pager, and tapping
 * an entry hands it to the shared controller and switches the parent tab to the detail page.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.NewsBannerVPAdapter;
import com.welvador.automagazine.adapter.NewsListLVAdapter;
import com.welvador.automagazine.components.CustomViewPager;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.component.pulllistview.MListView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class GroupNewsListActivity extends BaseShareActivity implements
		View.OnClickListener, MListView.IMListViewListener {

	// Set from getParent in buildComponents unless already assigned; used to switch to the detail
	// page.
	public TabNewsActivity mTabParent = null;

	private NetAccessUtil mNetAccessUtil;

	/** 头条新闻 **/
	private CustomViewPager mBannerViewPager;
	// Replaced with a new adapter each time a parse yields news entries.
	private NewsListLVAdapter mListLVAdapter;
	private LinearLayout mBannerPointLayout;
	private ImageView[] mBannerPointImgs;

	private List<NewsEntity> mEntitiesBanner = new ArrayList<NewsEntity>();
	// Index of the dot currently disabled to mark the visible banner; reset to 0 whenever the dots
	// are rebuilt.
	private int mCurrPage = 0;

	// Daemon timer driving the banner rotation; cancelled and recreated by resetBannerList and
	// cancelled in onDestroy.
	public Timer mBannerTimer;
	// Grows by one on each timer tick and is wrapped by the dot count in mHandlerBanner; a swipe
	// sets it to the chosen page so rotation continues from there.
	private int mBannerCounter;

	// Backs the list adapter; refilled in place only when a parse yields at least one entry.
	private List<NewsEntity> mEntitiesList = new ArrayList<NewsEntity>();

	private MListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_layout);

		buildComponents();
		prepareShareChoiceDialog(getParent());
		prepareOauth();

	}

	private void buildComponents() {
		if (mTabParent == null)
			mTabParent = (TabNewsActivity) getParent();
		mNetAccessUtil = new NetAccessUtil(this);

		ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
		topbarLeft.setImageResource(R.drawable.home_btn_selector);
		topbarLeft.setVisibility(View.VISIBLE);
		topbarLeft.setOnClickListener(this);

		View includeView = getLayoutInflater().inflate(
				R.layout.news_list_viewpager_layout, null);
		mBannerViewPager = (CustomViewPager) includeView
				.findViewById(R.id.newslist_banner_viewpager);
		mBannerPointLayout = (LinearLayout) includeView
				.findViewById(R.id.newslist_banner_pointlayout);

		// Runs only after the pager and dot layout are found, since parsing cached banners
		// rebuilds both; the network request it starts finishes later through mHandlerUIBanner.
		tryLoadBannerCache();

		mListView = (MListView) findViewById(R.id.newslist_listview);
		mListLVAdapter = new NewsListLVAdapter(this, mEntitiesList);
		// The banner pager is a header row, so it scrolls with the list.
		mListView.addHeaderView(includeView);
		mListView.setAdapter(mListLVAdapter);
		View emptyView = findViewById(R.id.newslist_listview_emptytextview);
		mListView.setEmptyView(emptyView);
		mListView.setMListViewListener(this);
		mListView.setPullLoadEnable(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first two list positions are rows ahead of the news entries, one being the
				// banner header added above, so position 2 maps to entry 0 and taps on lower
				// positions are ignored.
				if (position >= 2) {
					NewsEntity entity = mEntitiesList.get(position - 2);
					Controller.getInstance().setEntityNews(entity);
					mTabParent.showPageByIndex(1);

					Intent intent = new Intent();
					// Broadcast after switching tabs so a receiver of this action can pick up the
					// entity just stored in the controller.
					intent.setAction("com.welvador.haochehui.newsdetail");
					sendBroadcast(intent);
				}
			}
		});

		// Must follow the list view setup, because prepareNewsData works on mListView.
		tryLoadNewsCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			Controller.getInstance().getMainTabActivity().showCoverView();
			break;
		}
	}

	private void resetBannerList() {
		// Stops the old rotation before the dots it indexes are replaced.
		if (mBannerTimer != null) {
			mBannerTimer.cancel();
			mBannerTimer = null;
		}
		mBannerPointLayout.removeAllViews();
		mBannerPointImgs = new ImageView[mEntitiesBanner.size()];
		// One dot per banner, each sized from dimension resources; with three banners the layout
		// holds dots at indexes 0 to 2.
		for (int index = 0, len = mEntitiesBanner.size(); index < len; index++) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.newlist_bannerpoint_width),
					ViewGroup.LayoutParams.MATCH_PARENT);
			int padding = (int) getResources().getDimension(
					R.dimen.newlist_bannerpoint_padding);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setClickable(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.banner_point_selector);
			imageView.setLayoutParams(params);
			mBannerPointLayout.addView(imageView);
			mBannerPointImgs[index] = imageView;
		}

		mCurrPage = 0;
		// The adapter and timer are set only with at least one banner, since mHandlerBanner
		// divides by the dot count; the first rotation comes six seconds later, then every six
		// seconds.
		if (mEntitiesBanner.size() > 0) {
			mBannerPointImgs[mCurrPage].setEnabled(false);
			mBannerViewPager.setAdapter(new NewsBannerVPAdapter(this,
					mEntitiesBanner));

			if (mBannerTimer == null) {
				mBannerTimer = new Timer(true);
				mBannerTimer.schedule(new mTimerTaskBanner(), 6000, 6000);
			}
		}

		mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// For a swipe from page 0 to 2, dot 2 is disabled, dot 0 enabled and the counter
				// set to 2, so with three banners the next tick shows page 0.
				if (position >= 0 && position <= mBannerPointImgs.length - 1) {
					if (mCurrPage != position) {
						mBannerPointImgs[position].setEnabled(false);
						mBannerPointImgs[mCurrPage].setEnabled(true);
						mCurrPage = position;
						mBannerCounter = mCurrPage;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void tryLoadBannerCache() {
		ByteArrayOutputStream osPipe = new ByteArrayOutputStream();
		try {
			// Cache name is the MD5 of the banner URL plus .json, the same name mHandlerUIBanner
			// writes.
			FileInputStream fis = openFileInput(CommonUtils
					.md5("http://www.banner.example/data/applestore/store_1.xml") + ".json");
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				osPipe.write(buffer, 0, len);
			}
			fis.close();
			prepareBannerData(osPipe.toString());
		} catch (Exception e) {
			Log.e("尝试读取缓存", "缓存异常时，请求网络", e);
		}
		// Fresh banners are requested whether or not the cache was read; a missing file on first
		// run only logs above.
		reloadBannerList();
	}

	public void reloadBannerList() {
		// Only one banner request thread is kept; an older live one is interrupted before the
		// field is replaced.
		if (mThreadBanner != null && mThreadBanner.isAlive()) {
			mThreadBanner.interrupt();
		}
		mThreadBanner = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = mNetAccessUtil
						.HttpGet("http://www.banner.example/data/applestore/store_1.xml");

				// The reply goes to mHandlerUIBanner, which runs on the UI thread that created the
				// activity, where the views may be changed.
				Message msg = mHandlerUIBanner.obtainMessage();
				msg.obj = result;
				mHandlerUIBanner.sendMessage(msg);
			}
		});
		mThreadBanner.start();
	}

	private void prepareBannerData(String json) {
		try {
			// Parsed aside, so a bad reply leaves the banners shown as they are.
			List<NewsEntity> entities = new ArrayList<NewsEntity>();

			// Each element must be an object holding every key read below; one missing or mistyped
			// key throws and drops the whole batch, as does null or non-array text.
			JSONArray jsonArray = new JSONArray(json);
			for (int index = 0, len = jsonArray.length(); index < len; index++) {
				NewsEntity entity = new NewsEntity();
				JSONObject object = jsonArray.getJSONObject(index);
				entity.setPostid(object.getLong("postid"));
				entity.setTitle(object.getString("title"));
				entity.setLink(object.getString("link"));
				entity.setPost_link(object.getString("post_link"));
				entity.setPic(object.getString("pic"));
				entity.setComment_count(object.getLong("comment_count"));
				entity.setCacheid(object.getLong("cacheid"));
				// The author key fills the creator field and post_date the publication date.
				entity.setCreator(object.getString("author"));
				entity.setPubDate(object.getString("post_date"));
				entities.add(entity);
				Log.e("xxx", "yyy: " + entity.getLink());
			}
			// Cleared and refilled in place, then resetBannerList rebuilds dots, adapter and timer
			// from it.
			mEntitiesBanner.clear();
			mEntitiesBanner.addAll(entities);
			resetBannerList();
		} catch (Exception e) {
		}
	}

	private Thread mThreadBanner = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandlerUIBanner = new Handler() {
		public void handleMessage(Message msg) {
			ByteArrayOutputStream osPipe = new ByteArrayOutputStream();
			String result = null;
			try {
				try {
					// A null reply throws here and is handled like any invalid one, by the
					// fallback below.
					result = msg.obj.toString();
					JSONArray array = new JSONArray(result);
					if (array.length() >= 0) {
						try {
							// Only text that parsed as a JSON array is written, replacing the
							// cached copy.
							FileOutputStream fos = openFileOutput(CommonUtils
									.md5("http://www.banner.example/data/applestore/store_1.xml") + ".json", MODE_PRIVATE);
							fos.write(result.getBytes());
							fos.flush();
							fos.close();
						} catch (Exception e) {
							Log.e("Banner缓存", "异常", e);
						}
					}
				} catch (Exception e) {
					Log.e("Banner请求", "异常", e);
					// Fallback: result becomes the cached text; if reading fails too, result keeps
					// the unparsed reply or null, which prepareBannerData rejects.
					try {
						FileInputStream fis = openFileInput(CommonUtils
								.md5("http://www.banner.example/data/applestore/store_1.xml") + ".json");
						byte[] buffer = new byte[1024];
						int len;
						while ((len = fis.read(buffer)) != -1) {
							osPipe.write(buffer, 0, len);
						}
						result = osPipe.toString();
						JSONArray array = new JSONArray(result);
						fis.close();
					} catch (Exception e2) {
						Log.e("读取Banner缓存", "异常", e);
					}
				}
			} finally {
				// Runs on every path, so the banners are rebuilt from whichever text result holds.
				prepareBannerData(result);
			}
		}
	};

	@Override
	public void onRefresh() {
		// A pull on the list refreshes both the news entries and the banners.
		reloadNewsList();
		reloadBannerList();
	}

	@Override
	public void onLoadMore() {
	}

	private void tryLoadNewsCache() {
		try {
			// Cache name is the MD5 of the feed URL plus .xml; prepareNewsData closes the stream.
			FileInputStream fis = openFileInput(CommonUtils
					.md5("http://www.news.example/data/newcars.xml") + ".xml");
			prepareNewsData(fis);
		} catch (Exception e) {
			Log.e("尝试读取车讯缓存", "缓存异常时，请求网络", e);
		}
		// The feed is always requested after the cache, so a cached list is replaced once a valid
		// reply arrives.
		reloadNewsList();
	}

	public void reloadNewsList() {
		// Pull-to-load is turned on while a request is pending and turned off again by
		// prepareNewsData.
		mListView.setPullLoadEnable(true);
		if (mThreadNews != null && mThreadNews.isAlive()) {
			mThreadNews.interrupt();
		}
		mThreadNews = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = mNetAccessUtil.HttpGet("http://www.news.example/data/newcars.xml");

				Message msg = mHandlerUINews.obtainMessage();
				msg.obj = result;
				mHandlerUINews.sendMessage(msg);
			}
		});
		mThreadNews.start();
	}

	private Thread mThreadNews = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandlerUINews = new Handler() {
		public void handleMessage(Message msg) {
			InputStream inputStream = null;
			try {
				String result = msg.obj.toString();
				// Any other reply (an error page, empty text) leaves the kept copy, which the catch below reopens.
				if (!CommonUtils.isFeed(result)) {
					throw new Exception("no feed in the reply");
				}
				// A valid feed becomes the new cache and is then read back from that file, so both
				// paths parse from the same file.
				FileOutputStream fos = openFileOutput(CommonUtils
						.md5("http://www.news.example/data/newcars.xml") + ".xml", MODE_PRIVATE);
				fos.write(result.getBytes());
				fos.flush();
				fos.close();
				inputStream = openFileInput(CommonUtils
						.md5("http://www.news.example/data/newcars.xml") + ".xml");
			} catch (Exception e) {
				Log.e("车讯请求", "异常", e);
				try {
					inputStream = openFileInput(CommonUtils
							.md5("http://www.news.example/data/newcars.xml") + ".xml");
				} catch (Exception e2) {
					Log.e("读取车讯缓存", "异常", e);
				}
			} finally {
				// If neither source opens, inputStream is null, parsing fails and the list shown
				// stays.
				prepareNewsData(inputStream);
			}
		}
	};

	private void prepareNewsData(InputStream inputStream) {
		// The refresh indicators are stopped and the list scrolled to the top before parsing, so
		// they end even when parsing fails.
		mListView.setRefreshTime(new Date().toLocaleString());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setSelection(0);
		mListView.setPullLoadEnable(false);

		List<NewsEntity> entities = new ArrayList<NewsEntity>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the feed comes from the network, so external entities are not resolved
		factory.setExpandEntityReferences(false);
		// Parsers that do not know these features throw; the failure is ignored and parsing goes
		// ahead.
		try {
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			Element rootElement = document.getDocumentElement();
			// Every element named item at any depth under the root becomes one entry.
			NodeList items = rootElement.getElementsByTagName("item");
			for (int index = 0, len = items.getLength(); index < len; index++) {
				NewsEntity entity = new NewsEntity();
				Element item = (Element) items.item(index);
				// Each field has its own try: a missing tag, an empty element or a non-numeric
				// count throws and leaves only that field unset, while the entry is still added.
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"postid").item(0);
					entity.setPostid(Long.valueOf(eleTitle.getChildNodes()
							.item(0).getNodeValue()));
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"title").item(0);
					entity.setTitle(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"sourceimg").item(0);
					entity.setSourceimg(eleTitle.getChildNodes().item(0)
							.getNodeValue());
					// When sourceimg is absent both it and the derived image stay unset.
					entity.setImage(NewsEntity.parseSourceImg(entity
							.getSourceimg()));
				} catch (Exception e) {

				}

				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"thumb600").item(0);
					entity.setPic(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"link").item(0);
					entity.setLink(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"post_link").item(0);
					entity.setPost_link(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"pubDate").item(0);
					entity.setPubDate(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"description").item(0);
					entity.setDescription(eleTitle.getChildNodes().item(0)
							.getNodeValue());
				} catch (Exception e) {

				}
				try {
					Element eleTitle = (Element) item.getElementsByTagName(
							"comment_count").item(0);
					entity.setComment_count(Long.valueOf(eleTitle
							.getChildNodes().item(0).getNodeValue()));
				} catch (Exception e) {

				}
				entities.add(entity);

			}
			inputStream.close();
		} catch (Exception e) {
			Log.e("车讯解析异常", "异常", e);
			try {
				inputStream.close();
			} catch (Exception e1) {
			}
		}
		// An empty or failed parse leaves the current entries; otherwise a new adapter is set on
		// the refilled list.
		if (entities.size() > 0) {
			mEntitiesList.clear();
			mEntitiesList.addAll(entities);
			mListLVAdapter = new NewsListLVAdapter(this, mEntitiesList);
			mListView.setAdapter(mListLVAdapter);
		}
	}

	private class mTimerTaskBanner extends TimerTask {
		/**
		 * Runs on the timer's own thread, so it only counts and posts; the handler then moves the
		 * pager on the UI thread.
		 */
		public void run() {
			mBannerCounter++;
			Message msg = Message.obtain();
			msg.arg1 = mBannerCounter;
			mHandlerBanner.sendMessage(msg);
		}
	}

	private Handler mHandlerBanner = new Handler() {
		public void handleMessage(Message msg) {
			// Wraps the ever-growing counter into a page index: with four banners, 9 gives page 1,
			// scrolled to with animation.
			int showPage = msg.arg1 % mBannerPointImgs.length;
			mBannerViewPager.setCurrentItem(showPage, true);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the statistics service.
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
		// The banner timer's thread would keep posting to this screen after it is gone.
		if (mBannerTimer != null) {
			mBannerTimer.cancel();
		}
	}
}
