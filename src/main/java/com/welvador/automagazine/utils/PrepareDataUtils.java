/*
 * Prepares the launch and cover data. It copies bundled raw data into private files, reads the
 * cached launcher ad and cover into the Controller singleton, and fetches fresh copies on worker
 * threads. A cached read and its matching request share one private file, named md5 of the
 * endpoint plus .json or .xml, so a successful request becomes the next cached read. Each reply is
 * parsed before it is written, so only a reply that parses replaces the cache. Results reach the
 * caller only as empty messages on its Handler.
 */
package com.welvador.automagazine.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 启动页与封面的数据准备：默认数据拷贝、开屏广告、封面数据。
 * 每个接口的返回都以 md5(地址)+扩展名 缓存在应用的私有文件里，无网络时读缓存。
 * 结果通过调用者的Handler返回：0 封面数据就绪，1 封面请求失败，2 缓存的开屏广告已就绪，3 开屏广告请求完毕。
 */
public class PrepareDataUtils {

	/** 开屏广告接口 */
	public static final String URL_LAUNCHER_AD = "http://ads.example/plugin/ads_list_get.php?type=launch_ad_iph";
	/** 封面接口 */
	public static final String URL_COVER = "http://magazine.example/data/start.xml";

	/**
	 * Used for private files, preferences and the network helper, including from the worker
	 * threads.
	 */
	private Context mContext;

	public PrepareDataUtils(Context context) {
		mContext = context;
	}

	/**
	 * 把res/raw下的默认数据拷贝为应用的缓存文件，拷贝成功后在应用设置里记下spfKey
	 * @param rawId 默认数据资源id
	 * @param fileName 缓存文件名
	 * @param spfKey 已拷贝标记
	 */
	public void CopyData(int rawId, String fileName, String spfKey) {
		FileUtils.copyRawToCacheFile(mContext, rawId, fileName);
		// The flag records whether the file exists after the copy, so a file left from an earlier
		// copy also yields true; commit writes synchronously.
		mContext.getSharedPreferences("spf_app", Context.MODE_PRIVATE).edit()
				.putBoolean(spfKey, mContext.getFileStreamPath(fileName).exists()).commit();
	}

	/**
	 * 读缓存的开屏广告放入Controller，成功后发送2
	 */
	public void showLauncherAd(Handler handler) {
		try {
			// A missing cache file makes openFileInput throw, so on a first run no message 2 is
			// sent.
			NewsEntity entity = parseLauncherAd(readCache(CommonUtils.md5(URL_LAUNCHER_AD) + ".json"));
			Controller.getInstance().setEntityLauncherAd(entity);
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			Log.e("开屏广告缓存", "异常", e);
		}
	}

	/**
	 * 从网络更新开屏广告：成功时写缓存并放入Controller。无论成功与否都发送3。
	 */
	public void requestLaunhcerAD(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsing comes before writeCache, so a reply that is not ad JSON neither
					// replaces the cache nor reaches the Controller.
					String result = new NetAccessUtil(mContext).HttpGet(URL_LAUNCHER_AD);
					NewsEntity entity = parseLauncherAd(result);
					writeCache(CommonUtils.md5(URL_LAUNCHER_AD) + ".json", result);
					Controller.getInstance().setEntityLauncherAd(entity);
				} catch (Exception e) {
					Log.e("开屏广告请求", "异常", e);
				} finally {
					// Sent from the worker thread; the Handler delivers it on its own looper.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 读缓存的封面数据放入Controller，发送0（缓存不可读时Controller中的封面不变）
	 */
	public void prepareCover(Handler handler) {
		try {
			List<NewsEntity> entities = parseCover(
					readCache(CommonUtils.md5(URL_COVER) + ".xml"));
			Controller.getInstance().setEntitiesCover(entities);
		} catch (Exception e) {
			Log.e("封面缓存", "异常", e);
		}
		// Sent even when the cache is missing or unreadable, so 0 alone doesn't tell the caller
		// whether the Controller changed.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 从网络更新封面数据：成功时写缓存、放入Controller并发送0，失败发送1
	 */
	public void requestCover(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = new NetAccessUtil(mContext).HttpGet(URL_COVER);
					// A reply that is XML but has no item elements still parses, so it is cached
					// and sets an empty cover list.
					List<NewsEntity> entities = parseCover(result);
					writeCache(CommonUtils.md5(URL_COVER) + ".xml", result);
					Controller.getInstance().setEntitiesCover(entities);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					Log.e("封面请求", "异常", e);
					// Any failure, network or parsing, ends here, and nothing is cached.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 开屏广告：{"code":0,"data":[{"title":..,"image":..,"link":..}]}，取第一条
	 */
	private NewsEntity parseLauncherAd(String json) throws Exception {
		// Throws, and so counts as a failure, when data is missing or empty or the first entry
		// lacks any of the three strings.
		JSONObject object = new JSONObject(json).getJSONArray("data").getJSONObject(0);
		NewsEntity entity = new NewsEntity();
		entity.setTitle(object.getString("title"));
		entity.setImage(object.getString("image"));
		entity.setLink(object.getString("link"));
		return entity;
	}

	/**
	 * 封面数据：每个item一篇封面文章。单个字段缺失或为空时只留下该字段的默认值，文章照样加入。
	 */
	private List<NewsEntity> parseCover(String xml) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		Document document = builder.parse(in);
		in.close();
		// Finds item elements at any depth below the root, in document order.
		NodeList items = document.getDocumentElement().getElementsByTagName("item");
		List<NewsEntity> entities = new ArrayList<NewsEntity>();
		for (int i = 0, len = items.getLength(); i < len; i++) {
			Element item = (Element) items.item(i);
			NewsEntity entity = new NewsEntity();
			// Each field has its own try, so a postid such as 12a, which Long.valueOf rejects,
			// leaves only that field at its default.
			try {
				entity.setPostid(Long.valueOf(getText(item, "postid")));
			} catch (Exception e) {
			}
			try {
				entity.setTitle(getText(item, "title"));
			} catch (Exception e) {
			}
			try {
				entity.setSourceimg(getText(item, "sourceimg"));
				// If parseSourceImg throws, sourceimg stays set and image keeps its default.
				entity.setImage(NewsEntity.parseSourceImg(entity.getSourceimg()));
			} catch (Exception e) {
			}
			try {
				entity.setLink(getText(item, "link"));
			} catch (Exception e) {
			}
			try {
				entity.setPost_link(getText(item, "post_link"));
			} catch (Exception e) {
			}
			try {
				entity.setPubDate(getText(item, "pubDate"));
			} catch (Exception e) {
			}
			try {
				entity.setDescription(getText(item, "description"));
			} catch (Exception e) {
			}
			try {
				entity.setComment_count(Long.valueOf(getText(item, "comment_count")));
			} catch (Exception e) {
			}
			try {
				entity.setVideo_url(getText(item, "video_url"));
			} catch (Exception e) {
			}
			entities.add(entity);
		}
		return entities;
	}

	/**
	 * item下第一个tag元素的文字；元素缺失或为空时抛出异常
	 */
	private String getText(Element item, String tag) {
		Element element = (Element) item.getElementsByTagName(tag).item(0);
		// Throws NullPointerException when the tag is absent or has no child; only the first child
		// node's value is returned.
		return element.getChildNodes().item(0).getNodeValue();
	}

	private String readCache(String fileName) throws Exception {
		FileInputStream fis = mContext.openFileInput(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = fis.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		fis.close();
		// Decoding once after every chunk is gathered keeps a multi-byte UTF-8 character whole
		// when it is split across two 1024-byte reads.
		return out.toString("UTF-8");
	}

	private void writeCache(String fileName, String content) throws Exception {
		// MODE_PRIVATE replaces earlier content; UTF-8 matches what readCache decodes with.
		FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
		fos.write(content.getBytes("UTF-8"));
		fos.flush();
		fos.close();
	}
}
