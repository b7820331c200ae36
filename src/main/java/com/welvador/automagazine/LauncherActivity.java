/*
 * Runs the splash screen, then hands off to CoverActivity once three volatile flags are all true.
 * On a version change it first seeds seven data files in app storage from raw resources. It then
 * posts delayed main-thread tasks: cover data at 600 ms, the cached launch ad at 800 ms, and a
 * network ad refresh at 1200 ms. Their results come back as messages to mHandler and
 * mHandlerLauncherAd, which set the flags. A background thread waits for all three flags and
 * messages mHandlerNext. That handler records the version and starts the next screen, and a 10 s
 * timer forces two of the flags so the wait ends.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.utils.AnimUtils;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.FileUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.automagazine.utils.PrepareDataUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

@SuppressLint("HandlerLeak") 
public class LauncherActivity extends Activity {

	/**
	 * mVersionCodeBefore is the code stored in preferences, or 1 if none is stored. When it
	 * differs from the installed code, data is seeded and the guide page flag is set.
	 */
	private int mVersionCodeCurrent, mVersionCodeBefore;
	private PrepareDataUtils mPrepareDataUtils;
	/**
	 * The waiting thread reads these while main-thread tasks write them, so they are volatile.
	 * mDoneDefault is set only by the 1200 ms ad-refresh task. mDoneAd is set by the ad download
	 * outcome, by the show delay or by the timeout. mDoneData is set by message 0 or by the
	 * timeout.
	 */
	private volatile boolean mDoneDefault = false, mDoneAd = false, mDoneData = false;
	private ImageView mImgAd;
	
	/**
	 * Receives results from PrepareDataUtils. A what of 0 marks data done, 2 shows the cached ad
	 * image, 3 starts downloading the ad image, and any other code is ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case 0:
				mDoneData = true;
				break;
			//显示广告图片
			case 2:
				String filepath = "";
				try {
					NewsEntity info = Controller.getInstance().getEntityLauncherAd();
					Md5FileNameGenerator mCreatFileName = new Md5FileNameGenerator();
					// The file name is the MD5 of the image URL, the same naming the ImageLoader
					// disc cache uses in initImageLoader. An ad is shown only if that file is
					// already cached.
					filepath = FileUtils.getFilePath(FileUtils.CACHEPATH)+File.separator		
							+ mCreatFileName.generate(info.getImage());
					File imgfile = new File(filepath);
					if(imgfile.exists()){
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						mImgAd.setImageBitmap(bm);
						mImgAd.setVisibility(View.VISIBLE);
						mImgAd.setAnimation(AnimUtils.setTranslateAnim(0, 0, -1f, 0, 300));
					}
				} catch (Exception e) {
					Log.e("解析异常", "JSON", e);	
				}
				break;
				
			// The download result goes to mHandlerLauncherAd. With no network, or if starting the
			// download throws, mDoneAd is set at once so the launcher does not wait on the ad.
			case 3:
				if(NetAccessUtil.isNetAccessEnable(LauncherActivity.this)){
					try {
						FileUtils.downloadPictureByUrl(
								LauncherActivity.this, 
								Controller.getInstance().getEntityLauncherAd().getImage(), 
								mHandlerLauncherAd);
					} catch (Exception e) {
						Log.e("解析异常", "JSON", e);
						mDoneAd = true;
					}
				} else{
					mDoneAd = true;
				}
				break;
			}
		};
	};
	
	/**
	 * Milliseconds a freshly downloaded ad stays on screen before mDoneAd is set.
	 */
	private int mAdShowTime = 1600;
	/**
	 * A what of -1 means the download failed, so the ad counts as done. A what of 0 shows the
	 * downloaded file.
	 */
	private Handler mHandlerLauncherAd = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
				case -1:
					mDoneAd = true;
					break;
					
				case 0:
					String filepath = FileUtils.getFilePath(FileUtils.CACHEPATH);
					Md5FileNameGenerator mCreatFileName = new Md5FileNameGenerator();
					filepath = filepath+File.separator		
							+ mCreatFileName.generate(Controller.getInstance().getEntityLauncherAd().getImage());
					File imgfile = new File(filepath);
					if(imgfile.exists()){
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						mImgAd.setImageBitmap(bm);
						mImgAd.setVisibility(View.VISIBLE);
					} 
					// mDoneAd stays false for mAdShowTime (1600 ms), which keeps the launcher from
					// leaving while the new ad is visible.
					Handler mHandlerTemp = new Handler();
					mHandlerTemp.postDelayed(new Runnable() {
						@Override
						public void run() {
							mDoneAd = true;
						}
					}, mAdShowTime);
					break;
					
			}
			
	};};
	
	/**
	 * Runs on the main thread after all three flags are true. The version is written only when it
	 * changed, so the guide page flag is raised once per install or upgrade.
	 */
	private Handler mHandlerNext = new Handler(){
		public void handleMessage(Message msg) {
			if(mVersionCodeBefore != mVersionCodeCurrent){
				Controller.getInstance().getAppSPF().edit()
				.putInt("spf_app_versioncode", mVersionCodeCurrent).commit();
				Controller.getInstance().getAppSPF().edit()
				.putBoolean("spf_app_show_guidepage", true).commit();
			} 
			
			Intent intent;
			intent = new Intent(LauncherActivity.this,CoverActivity.class);
			LauncherActivity.this.startActivity(intent);
			
			// Keeps the launcher alive for 800 ms after starting CoverActivity, then finishes it.
			Handler mHandlerTemp = new Handler();
			mHandlerTemp.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 800);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_layout);
		// initApp must run first, because afterInit reads the version codes and mPrepareDataUtils
		// that it sets.
		initApp();
		afterInit();
		
		// Fallback after 10 s that forces mDoneAd and mDoneData. mDoneDefault will already be
		// true, because its 1200 ms task on the same looper runs earlier. So the hand-off happens
		// even if the download or data never report back.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDoneAd = true;
				mDoneData = true;
			}
		}, 10000);
	}

	private void initApp(){
		// Must precede every getAppSPF call below.
		Controller.getInstance().setAppSPF(this);
		// Example: on a first install nothing is stored, so this reads 1. If the installed code is
		// 5, the two differ and afterInit seeds the data.
		mVersionCodeBefore = Controller.getInstance().getAppSPF().getInt("spf_app_versioncode", 1);
		mVersionCodeCurrent = CommonUtils.getApplicationVersionCode(this);
		initImageLoader();
		mPrepareDataUtils = new PrepareDataUtils(LauncherActivity.this);
		mImgAd = (ImageView)findViewById(R.id.launcher_ad);
	}
	
	/**
	 * Sets up the global ImageLoader and stores the default display options in Controller. RGB_565
	 * uses 2 bytes per pixel instead of 4. LIFO loads the most recently requested images first.
	 * MD5 file names match the cache paths the ad handlers build.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_cover_imageview)
			.showImageForEmptyUri(R.drawable.bg_cover_imageview)
			.showImageOnFail(R.drawable.bg_cover_imageview)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		Controller.getInstance().setImageOptions(defaultOptions);
	}
	
	/**
	 * Seeding covers seven files, each named by the MD5 of a URL plus .json or .xml. If a file is
	 * missing from app storage, CopyData copies the raw resource and is given that file's
	 * spf_app_copyalready_* key. If the file exists, that key is written as true.
	 */
	private void afterInit(){
		if(mVersionCodeBefore != mVersionCodeCurrent){
			//无论是新安装还是升级，都把数据更新一下。
			
			//拷贝 开屏广告 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://ads.example/plugin/ads_list_get.php?type=launch_ad_iph")+".json").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_ad, CommonUtils.md5("http://ads.example/plugin/ads_list_get.php?type=launch_ad_iph")+".json","spf_app_copyalready_launcherad");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_launcherad", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_launcherad", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_ad, CommonUtils.md5("http://ads.example/plugin/ads_list_get.php?type=launch_ad_iph")+".json", "spf_app_copyalready_launcherad");
				}
			}
			
			//拷贝 封面 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://magazine.example/data/start.xml")+".xml").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_cover, CommonUtils.md5("http://magazine.example/data/start.xml")+".xml","spf_app_copyalready_cover");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_cover", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_cover", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_cover, CommonUtils.md5("http://magazine.example/data/start.xml")+".xml", "spf_app_copyalready_cover");
				}
			}
			
			//拷贝 车库列表 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://car-api.example/api/car_library_interface.php")+".json").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_carlibrary, CommonUtils.md5("http://car-api.example/api/car_library_interface.php")+".json","spf_app_copyalready_carlibrary");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_carlibrary", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_carlibrary", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_carlibrary, CommonUtils.md5("http://cars.example/api/car_library_interface.php")+".json", "spf_app_copyalready_carlibrary");
				}
			}
			
			//拷贝 人物专访 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://www.magazine-feed.example/data/story.xml")+".xml").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_story, CommonUtils.md5("http://www.magazine-feed.example/data/story.xml")+".xml","spf_app_copyalready_story");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_story", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_story", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_story, CommonUtils.md5("http://stories.example/data/story.xml")+".xml", "spf_app_copyalready_story");
				}
			}
			
			//拷贝 试车集锦 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://www.carnews.example/data/try.xml")+".xml").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_driving, CommonUtils.md5("http://www.carnews.example/data/try.xml")+".xml","spf_app_copyalready_driving");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_driving", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_driving", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_driving, CommonUtils.md5("http://magazine.example/data/try.xml")+".xml", "spf_app_copyalready_driving");
				}
			}
			
			//拷贝 广告位列表 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://www.banner.example/data/applestore/store_1.xml")+".json").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_ad_news, CommonUtils.md5("http://www.banner.example/data/applestore/store_1.xml")+".json","spf_app_copyalready_adnews");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_adnews", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_adnews", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_ad_news, CommonUtils.md5("http://stories.example/data/applestore/store_1.xml")+".json", "spf_app_copyalready_adnews");
				}
			}
			
			//拷贝 新车试驾 默认数据
			if(!getFileStreamPath(CommonUtils.md5("http://www.news.example/data/newcars.xml")+".xml").exists()){
				mPrepareDataUtils.CopyData(R.raw.defaultdata_news, CommonUtils.md5("http://www.news.example/data/newcars.xml")+".xml","spf_app_copyalready_news");
			} else { 
				Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_copyalready_news", true).commit();
				boolean boolalready = Controller.getInstance().getAppSPF().getBoolean("spf_app_copyalready_news", false);
				if(!boolalready){
					mPrepareDataUtils.CopyData(R.raw.defaultdata_news, CommonUtils.md5("http://magazine.example/data/newcars.xml")+".xml", "spf_app_copyalready_news");
				}
			}
		}
		
		//获取缓存数据 显示开屏广告
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPrepareDataUtils.showLauncherAd(mHandler);
			}
		}, 800);
		
		//从网络更新开屏广告
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Because mDoneDefault is set here, the launcher never leaves before about 1200
				// ms.
				mDoneDefault = true;
				mPrepareDataUtils.requestLaunhcerAD(mHandler);
			}
		}, 1200);
		
		//封面预取显示数据
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPrepareDataUtils.prepareCover(mHandler);
			}
		}, 600);
		
		//判断广告展示 完毕 跳转到封面页
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (!(mDoneDefault && mDoneAd && mDoneData));
				mHandlerNext.sendEmptyMessage(0);
			}
		}).start();
	}
}
