/*
 * Shows the detail page of one car model inside a tab host, with a header and four switchable
 * panels: description, specification table, photo grid and dealer list. Nothing loads until a
 * broadcast with RECEIVE_NOTIFY_CARDETAIL arrives. The receiver takes the current car from the
 * Controller singleton, builds one query string per data source, and for each source first shows
 * any cached JSON file and then starts a background HTTP request. Each request thread posts its
 * reply to a main-thread Handler, which drops replies whose query no longer matches, caches JSON
 * that parses under an MD5 name of URL plus query, falls back to that cache otherwise, and hands
 * the text to a prepare method. The specification parse runs on its own thread and reaches the
 * list through a fourth Handler; the dealer and photo parses update their adapters directly.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CarDetailLVAdapter;
import com.welvador.automagazine.adapter.CarSeriesPhotoGVAdapter;
import com.welvador.automagazine.adapter.CarSeriesSalerLVAdapter;
import com.welvador.automagazine.components.NoScrollGridView;
import com.welvador.automagazine.components.NoScrollListView;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.entity.SalerEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.automagazine.utils.WidgetController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view updates happen on the main thread: the three request handlers and mHandlerParam are
 * created as field initializers during construction, so they bind to the main looper.
 */
@SuppressLint("HandlerLeak")
public class GroupCarDetailActivity extends Activity
	implements View.OnClickListener{

	//广播相关
	public static final String RECEIVE_NOTIFY_CARDETAIL = "com.welvador.haochehui.cardetail";

	/**
	 * Hosting activity, fetched once from getParent() in buildComponents; the back button asks it
	 * to show page 2.
	 */
	private TabCarBrandActivity mTabParent = null;
	/**
	 * Used from the worker threads to perform the three GET requests.
	 */
	private NetAccessUtil mNetAccessUtil;

	//top bar
	private ImageView mBtnCmt;

	//车系详情资料
	private ScrollView mScrollView;
	private TextView mTvInfoName;
	private TextView mTvInfoBrand;	
	private TextView mTvInfoSeries;
	private TextView mTvInfoDisplacement;
	private TextView mTvInfoOilwear;
	private TextView mTvInfoRank;
	private TextView mTvInfoSize;
	private TextView mTvInfoPrice;
	private ImageView mIvInfoImage;
	private RelativeLayout mLayoutdesc;
	private RelativeLayout mLayoutParam;
	private RelativeLayout mLayoutPhoto;
	private RelativeLayout mLayoutSaler;
	private TextView mBarDesc;
	private TextView mBarParam;
	private TextView mBarPhoto;
	private TextView mBarSaler;
	//详情容器
	private ViewFlipper mViewFlipper;
	private TextView mTvDesc;

	private NoScrollListView mLvCarParam;
	private ListView mLvSaler;

	private NoScrollGridView mGvPhoto;

	/**
	 * Each host serves both as the request URL and as the prefix of its cache file name, so
	 * changing a host also changes the cache key and earlier cached files are no longer found.
	 */
	private static final String HOST_CARINFO = "http://carinfo.example/api/car_library_interface.php";
	private static final String HOST_SALERLIST = "http://dealer.example/interface/car_saleman_price_interface.php";
	private static final String HOST_PHOTOLIST = "http://carphoto.example/api/car_picture_interface.php";

	//广播接收器
	private ReceiverCarDetail mReceiverCarDetail = null;
	/**
	 * Keeps registration balanced: onResume can run many times but registers only once, and
	 * onDestroy unregisters only when registered. Because unregistering happens only in onDestroy,
	 * broadcasts are also handled while the activity is paused.
	 */
	private boolean mReceiverRegistered = false;

	//车辆资料类
	private CarModelEntity mEntityCarInfo;
	/**
	 * Query strings for the current car, null until the first broadcast; every tryLoad, request
	 * and handler method dereferences them, so those run only after the receiver has built them.
	 * Their text is also the identity a handler compares a reply against and part of each cache
	 * key.
	 */
	private StringBuilder mParamCarInfo = null;
	private StringBuilder mParamPhotoList = null;
	private StringBuilder mParamSalerList = null;

	/**
	 * Last worker thread started per source; a new request interrupts the previous one if it is
	 * still alive, and whether or not it stops, its reply is still filtered by the param check in
	 * the handler.
	 */
	private Thread mThreadCarInfo = null;
	private Thread mThreadPhotoList = null;
	private Thread mThreadSalerList = null;

	//车系参数
	private CarDetailLVAdapter mAdapterParam;
	/**
	 * These three lists are the same instances the adapters are built on, so they are updated in
	 * place with clear and addAll followed by a notify call; assigning a new list to a field would
	 * leave an adapter showing the old one.
	 */
	private List<Map<String,Object>> mListEntitiesParam = new ArrayList<Map<String,Object>>();
	//经销商
	private CarSeriesSalerLVAdapter mAdapterSaler;
	private List<SalerEntity> mEntitiesSaler = new ArrayList<SalerEntity>();
	//车系图片
	private CarSeriesPhotoGVAdapter mAdapterCarPhoto;
	private List<CarModelEntity> mEntitiesCarPhoto = new ArrayList<CarModelEntity>();

	/**
	 * Only wires views and creates the receiver; no data is requested here, loading waits for the
	 * broadcast the receiver gets once registered in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_seriesdetail_layout);
		//初始化广播接收器
		mReceiverCarDetail = new ReceiverCarDetail();
		//初始化UI相关
		buildComponents();
	}

	/**
	 * Looks up every view, sets this activity as click listener for the top bar and for both the
	 * layout and the text of each of the four tab bars, so a tap on either reaches the same case
	 * in onClick, and binds each adapter to its backing list.
	 */
	private void buildComponents() {

		if(mTabParent == null)
		{
			// getParent() returns the host only when this activity is embedded, and the cast
			// requires that host to be a TabCarBrandActivity.
			mTabParent = (TabCarBrandActivity) getParent();
		}
		//初始化
		mNetAccessUtil = new NetAccessUtil(this);
		//top bar
		ImageView btnHome = (ImageView) findViewById(R.id.topbar_btn_back);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		mBtnCmt = (ImageView) findViewById(R.id.topbar_btn_comment_help);
		mBtnCmt.setOnClickListener(this);
		mBtnCmt.setVisibility(View.VISIBLE);
		//车系详情资料
		mScrollView = (ScrollView) findViewById(R.id.carseries_detail_containlayout);
		mTvInfoBrand = (TextView) findViewById(R.id.carseries_detail_brandname);
		mTvInfoSeries = (TextView) findViewById(R.id.carseries_detail_seriesname);
		mTvInfoSeries.setVisibility(View.VISIBLE);
		mTvInfoName = (TextView) findViewById(R.id.carseries_detail_name);
		mTvInfoDisplacement = (TextView) findViewById(R.id.carseries_detail_displacement);
		mTvInfoOilwear = (TextView) findViewById(R.id.carseries_detail_oilwear);
		mTvInfoRank = (TextView) findViewById(R.id.carseries_detail_rank);
		mTvInfoSize = (TextView) findViewById(R.id.carseries_detail_size);
		mTvInfoPrice = (TextView) findViewById(R.id.carseries_detail_price);
		mIvInfoImage = (ImageView) findViewById(R.id.carseries_detail_logo);
		mLayoutdesc = (RelativeLayout) findViewById(R.id.carseries_desc_layout);
		mLayoutParam = (RelativeLayout) findViewById(R.id.carseries_series_layout);
		mLayoutPhoto = (RelativeLayout) findViewById(R.id.carseries_photo_layout);
		mLayoutSaler = (RelativeLayout) findViewById(R.id.carseries_saler_layout);
		mLayoutdesc.setOnClickListener(this);
		mLayoutParam.setOnClickListener(this);
		mLayoutPhoto.setOnClickListener(this);
		mLayoutSaler.setOnClickListener(this);
		mBarDesc = (TextView) findViewById(R.id.carseries_desc_text);
		mBarParam = (TextView) findViewById(R.id.carseries_series_text);
		mBarPhoto = (TextView) findViewById(R.id.carseries_photo_text);
		mBarSaler = (TextView) findViewById(R.id.carseries_saler_text);
		mBarDesc.setOnClickListener(this);
		mBarParam.setOnClickListener(this);
		mBarPhoto.setOnClickListener(this);
		mBarSaler.setOnClickListener(this);
		//设置参数栏文字和图标
		mBarParam.setText(getString(R.string.carseries_str_param));
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.carseries_bar_param_selector);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mBarParam.setCompoundDrawables(drawable, null, null, null);
		//详情容器
		mViewFlipper = (ViewFlipper) findViewById(R.id.carseries_contain_viewflipper);
		//车系介绍
		mTvDesc = (TextView) findViewById(R.id.carseries_itemview_desc_tv);
		//车系参数
		mLvCarParam = (NoScrollListView) findViewById(R.id.itemview_carparam_listview);
		mAdapterParam = new CarDetailLVAdapter(this, mListEntitiesParam);
		mLvCarParam.setAdapter(mAdapterParam);
		//经销商
		mLvSaler = (NoScrollListView) findViewById(R.id.itemview_saler_listview);
		mAdapterSaler = new CarSeriesSalerLVAdapter(this, mEntitiesSaler);
		mLvSaler.setAdapter(mAdapterSaler);
		//车系图片
		mGvPhoto = (NoScrollGridView) findViewById(R.id.itemview_photo_gridview);
		mAdapterCarPhoto = new CarSeriesPhotoGVAdapter(this, mEntitiesCarPhoto);
		mGvPhoto.setAdapter(mAdapterCarPhoto);
	}

	/**
	 * Maps each tab to a ViewFlipper child index: description 0, photos 2, dealers 3, parameters
	 * 4.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carseries_desc_layout:
		case R.id.carseries_desc_text:
			resetEnable(0);
			break;
		case R.id.carseries_series_layout:
		case R.id.carseries_series_text:
			resetEnable(4);
			break;
		case R.id.carseries_saler_layout:
		case R.id.carseries_saler_text:
			resetEnable(3);
			break;
		case R.id.carseries_photo_layout:
		case R.id.carseries_photo_text:
			resetEnable(2);
			break;
		// Returns the tab host to page 2, then fills the header from a fresh CarModelEntity,
		// resets the image, clears the description and empties all three lists, notifying each
		// adapter.
		case R.id.topbar_btn_back:
			mTabParent.showPageByIndex(2);
			//重置数据
			mEntityCarInfo = new CarModelEntity();
			mTvInfoName.setText(mEntityCarInfo.getSeriesName());
			mTvInfoBrand.setText(String.format(getString(R.string.carseries_info_brand), mEntityCarInfo.getBrandName()));
			mTvInfoDisplacement.setText(String.format(getString(R.string.carseries_info_pl), mEntityCarInfo.getPailiang()));
			mTvInfoOilwear.setText(String.format(getString(R.string.carseries_info_yh), mEntityCarInfo.getYouhao()));
			mTvInfoRank.setText(String.format(getString(R.string.carseries_info_jb), mEntityCarInfo.getJB()));
			mTvInfoSize.setText(String.format(getString(R.string.carseries_info_cc), mEntityCarInfo.getChicun()));
			mTvInfoPrice.setText(String.format(getString(R.string.carseries_info_scj), mEntityCarInfo.getPrice()));
			mIvInfoImage.setImageResource(R.drawable.bg_cover_imageview);
			mTvDesc.setText("");
			mListEntitiesParam.clear();
			mAdapterParam.notifyDataSetChanged();
			mEntitiesCarPhoto.clear();
			mAdapterCarPhoto.notifyDataSetChanged();
			mEntitiesSaler.clear();
			mAdapterSaler.notifyDataSetChanged();
			break;
		case R.id.topbar_btn_comment_help:
			// Share data is stored in the Controller for the comment screen to use; this needs
			// mEntityCarInfo, which is set by the receiver or the back button. The car id is
			// inserted through %d, so getCarID must give a value Long.valueOf accepts.
			ShareEntity entityShare = new ShareEntity();
			entityShare.setLink(String.format("http://carinfo.example/car/car_%d.html",  Long.valueOf(mEntityCarInfo.getCarID())));
			entityShare.setImage(mEntityCarInfo.getImg());
			Controller.getInstance().setEntityShare(entityShare);
			//发表评论
			Intent mIntent = new Intent(this, CarCommentActivity.class);
			// The extra "type" set to "cid" tells the comment screen that "id" holds a car id.
			mIntent.putExtra("type", "cid");
			mIntent.putExtra("id", mEntityCarInfo.getCarID());
			startActivity(mIntent); 
			break;

		default:
			break;
		}
	}


	/**
	 * Shows child index in the flipper, re-enables all tabs and then disables only the chosen one,
	 * so the disabled state marks the current tab; an index with no case leaves every tab enabled.
	 * It then scrolls to the top and schedules a resize of the flipper.
	 */
	private void resetEnable(final int index)
	{
		mViewFlipper.setDisplayedChild(index);
		mLayoutdesc.setEnabled(true);
		mLayoutParam.setEnabled(true);
		mLayoutPhoto.setEnabled(true);
		mLayoutSaler.setEnabled(true);
		mBarDesc.setEnabled(true);
		mBarParam.setEnabled(true);
		mBarPhoto.setEnabled(true);
		mBarSaler.setEnabled(true);
		switch (index) {
		case 0:
			mLayoutdesc.setEnabled(false);
			mBarDesc.setEnabled(false);
			break;
		case 2:
			mLayoutPhoto.setEnabled(false);
			mBarPhoto.setEnabled(false);
			break;
		case 3:
			mLayoutSaler.setEnabled(false);
			mBarSaler.setEnabled(false);
			break;
		case 4:
			mLayoutParam.setEnabled(false);
			mBarParam.setEnabled(false);
			break;
		default:
			break;
		}
		mScrollView.smoothScrollTo(0, 0);
		//设置容器高度
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The cast requires the flipper's parent to be a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewFlipper.getLayoutParams();
				switch (index) {
				case 0:
					params.height = WidgetController.getXY(mTvDesc)[1]+WidgetController.getHeight(mTvDesc)+(int)getResources().getDimension(R.dimen.help_carseries_resetheight_scrollview);
					break;
				case 2:
					params.height = WidgetController.getXY(mGvPhoto)[1]+WidgetController.getHeight(mGvPhoto)-(int)getResources().getDimension(R.dimen.help_carseries_resetheight_gridview);//车系图片网格视图
					break;
				case 3:
					params.height = WidgetController.getXY(mLvSaler)[1]+WidgetController.getHeight(mLvSaler)-(int)getResources().getDimension(R.dimen.help_carseries_resetheight_gridview);
					break;
				case 4:
					params.height = WidgetController.getXY(mLvCarParam)[1]+WidgetController.getHeight(mLvCarParam)-(int)getResources().getDimension(R.dimen.help_carseries_resetheight_listview);//车系参数列表视图
					break;
				default:
					break;
				}
				mViewFlipper.setLayoutParams(params);
			}
		}, 350);
	}


	/**
	 * Cache first, network second: if a file for this exact query exists it is parsed and shown at
	 * once, and in every case a fresh request follows whose reply replaces it. A missing file
	 * throws FileNotFoundException, which is only logged.
	 */
	private void tryLoadCarInfo()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		FileInputStream inStream;
		try {
			// This key expression also appears in mHandleCar; both must stay identical or the
			// write and the read use different files.
			inStream = openFileInput(CommonUtils.md5(HOST_CARINFO+mParamCarInfo.toString()+".json"));
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads in 1 KB chunks until read returns -1; toString decodes with the platform
			// default charset, the same one getBytes uses when the handler writes the file.
			while((len = inStream.read(buffer))!=-1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			//数据解析
			prepareCarInfo(outStream.toString());
		}catch (Exception e) {
			Log.e("尝试读取汽车信息", "缓存异常时，请求网络", e);
		}

		//连接网络，发送请求，解析数据
		requestCarInfo();
	}

	/**
	 * The query is copied into a final local before the thread starts, so the message carries the
	 * query this request was made for even if the receiver replaces mParamCarInfo in the meantime;
	 * mHandleCar compares the two.
	 */
	private void requestCarInfo()
	{
		if(mThreadCarInfo !=null && mThreadCarInfo.isAlive()) {
			mThreadCarInfo.interrupt();
		}
		final String param = mParamCarInfo.toString();
		mThreadCarInfo = new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; the result goes into msg.obj as returned, and the
				// handler decides whether it is usable.
				String result = mNetAccessUtil.HttpGet(HOST_CARINFO, param);

				Message msg = mHandleCar.obtainMessage();
				msg.obj = result;
				msg.getData().putString("param", param);
				mHandleCar.sendMessage(msg);
			}
		});
		mThreadCarInfo.start();
	}

	/**
	 * On a new thread, builds sixteen sections, each a map holding a bartitle, a keys array from a
	 * string resource and a values array from the JSON, then posts the list to mHandlerParam with
	 * what 0. Text that is not a JSON object, or any key read with getString that is missing,
	 * posts what -1 instead and no section is delivered.
	 */
	private void prepareCarInfo(String result)
	{
		Log.e("汽车信息", "解析数据："+result);
		final String strCar = result;
		final List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
		// Read on the calling thread; the array needs at least sixteen entries because indexes 0
		// to 15 are used below.
		final String[] barTitle = getResources().getStringArray(R.array.car_param_bartitles);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objJsin = new JSONObject(strCar);

					Map<String,Object> maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[0]);
					String[] arrKeys = getResources().getStringArray(R.array.car_param_jb);
					// Values are placed by position, so this section holds 21 entries: SeriesName,
					// CarFullName, JB1 to JB15 and four prices. Some gain a unit suffix, so a JB6
					// of "180" becomes "180km/h" and a JG of "100000" becomes "100000元".
					String[] arrValues = new String[]{
							objJsin.getString("SeriesName"),	objJsin.getString("CarFullName"),
							objJsin.getString("JB1"),	objJsin.getString("JB2"),	objJsin.getString("JB3"),
							objJsin.getString("JB4"),	objJsin.getString("JB5"),	String.format("%skm/h", objJsin.getString("JB6")),
							String.format("%ss", objJsin.getString("JB7")),	String.format("%sL", objJsin.getString("JB8")),
							String.format("%ss", objJsin.getString("JB9")),	String.format("%sm", objJsin.getString("JB10")),
							String.format("%sL", objJsin.getString("JB11")),	objJsin.getString("JB12"),
							objJsin.getString("JB13"),	objJsin.getString("JB14"),	objJsin.getString("JB15"),
							String.format("%s元", objJsin.getString("JG")),	objJsin.getString("JG1"),
							String.format("%s元", objJsin.getString("MinJG")),	String.format("%s元", objJsin.getString("MaxJG"))
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[1]);
					arrKeys = getResources().getStringArray(R.array.car_param_cs);
					arrValues = new String[]{
							String.format("%smm", objJsin.getString("CS1")),	String.format("%smm", objJsin.getString("CS2")),
							String.format("%smm", objJsin.getString("CS3")),	String.format("%smm", objJsin.getString("CS4")),
							String.format("%smm", objJsin.getString("CS5")),	String.format("%smm", objJsin.getString("CS6")),
							String.format("%smm", objJsin.getString("CS7")),	String.format("%skg", objJsin.getString("CS8")),
							objJsin.getString("CS9"),	objJsin.getString("CS10"),	objJsin.getString("CS11"),
							String.format("%sL", objJsin.getString("CS12")),	objJsin.getString("CS13")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[2]);
					arrKeys = getResources().getStringArray(R.array.car_param_fdj);
					// FDJ14 uses optString, which returns an empty string for a missing key
					// instead of throwing, so in this method it is the only field that can be
					// absent without the whole parse ending in what -1.
					arrValues = new String[]{
							objJsin.getString("FDJ1"),	objJsin.getString("FDJ2"),	objJsin.getString("FDJ3"),
							objJsin.getString("FDJ4"),	objJsin.getString("FDJ5"),	objJsin.getString("FDJ6"),
							objJsin.getString("FDJ7"),	objJsin.getString("FDJ8"),	objJsin.getString("FDJ9"),
							objJsin.getString("FDJ10"),	objJsin.getString("FDJ11"),	objJsin.getString("FDJ12"),
							objJsin.getString("FDJ13"),	objJsin.optString("FDJ14"),	objJsin.getString("FDJ15"),
							objJsin.getString("FDJ16"),	objJsin.getString("FDJ17"),	objJsin.getString("FDJ18"),
							objJsin.getString("FDJ19"),	objJsin.getString("FDJ20"),	objJsin.getString("FDJ21"),
							objJsin.getString("FDJ22"),	objJsin.getString("FDJ23")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[3]);
					arrKeys = getResources().getStringArray(R.array.car_param_bsx);
					arrValues = new String[]{
							objJsin.getString("BSX1"),	objJsin.getString("BSX2"),	objJsin.getString("BSX3")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[4]);
					arrKeys = getResources().getStringArray(R.array.car_param_dpzx);
					arrValues = new String[]{
							objJsin.getString("DP1"),	objJsin.getString("DP2"),	objJsin.getString("DP3"),
							objJsin.getString("DP4"),	objJsin.getString("DP5")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[5]);
					arrKeys = getResources().getStringArray(R.array.car_param_clzd);
					arrValues = new String[]{
							objJsin.getString("CL1"),	objJsin.getString("CL2"),	objJsin.getString("CL3"),
							objJsin.getString("CL4"),	objJsin.getString("CL5"),	objJsin.getString("CL6")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[6]);
					arrKeys = getResources().getStringArray(R.array.car_param_aqzb);
					arrValues = new String[]{
							objJsin.getString("AQ1"),	objJsin.getString("AQ2"),	objJsin.getString("AQ3"),
							objJsin.getString("AQ4"),	objJsin.getString("AQ5"),	objJsin.getString("AQ6"),
							objJsin.getString("AQ7"),	objJsin.getString("AQ8"),	objJsin.getString("AQ9"),
							objJsin.getString("AQ10"),	objJsin.getString("AQ11"),	objJsin.getString("AQ12")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[7]);
					arrKeys = getResources().getStringArray(R.array.car_param_ckpz);
					arrValues = new String[]{
							objJsin.getString("CK1"),	objJsin.getString("CK2"),	objJsin.getString("CK3"),
							objJsin.getString("CK4"),	objJsin.getString("CK5"),	objJsin.getString("CK6"),
							objJsin.getString("CK7"),	objJsin.getString("CK8"),	objJsin.getString("CK9"),
							objJsin.getString("CK10"),	objJsin.getString("CK11"),	objJsin.getString("CK12")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[8]);
					arrKeys = getResources().getStringArray(R.array.car_param_wbpz);
					arrValues = new String[]{
							objJsin.getString("WB1"),	objJsin.getString("WB2"),	objJsin.getString("WB3"),
							objJsin.getString("WB4"),	objJsin.getString("WB5")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[9]);
					arrKeys = getResources().getStringArray(R.array.car_param_nbpz);
					arrValues = new String[]{
							objJsin.getString("NB1"),	objJsin.getString("NB2"),	objJsin.getString("NB3"),
							objJsin.getString("NB4"),	objJsin.getString("NB5"),	objJsin.getString("NB6"),
							objJsin.getString("NB7"),	objJsin.getString("NB8"),	objJsin.getString("NB9"),
							objJsin.getString("NB10"),	objJsin.getString("NB11")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[10]);
					arrKeys = getResources().getStringArray(R.array.car_param_zypz);
					arrValues = new String[]{
							objJsin.getString("ZY1"),	objJsin.getString("ZY2"),	objJsin.getString("ZY3"),
							objJsin.getString("ZY4"),	objJsin.getString("ZY5"),	objJsin.getString("ZY6"),
							objJsin.getString("ZY7"),	objJsin.getString("ZY8"),	objJsin.getString("ZY9"),
							objJsin.getString("ZY10"),	objJsin.getString("ZY11"),	objJsin.getString("ZY12"),
							objJsin.getString("ZY13"),	objJsin.getString("ZY14"),	objJsin.getString("ZY15"),
							objJsin.getString("ZY16"),	objJsin.getString("ZY17"),	objJsin.getString("ZY18"),
							objJsin.getString("ZY19"),	objJsin.getString("ZY20"),	objJsin.getString("ZY21"),
							objJsin.getString("ZY22")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[11]);
					arrKeys = getResources().getStringArray(R.array.car_param_dmtpz);
					arrValues = new String[]{
							objJsin.getString("DMT1"),	objJsin.getString("DMT2"),	objJsin.getString("DMT3"),
							objJsin.getString("DMT4"),	objJsin.getString("DMT5"),	objJsin.getString("DMT6"),
							objJsin.getString("DMT7"),	objJsin.getString("DMT8"),	objJsin.getString("DMT9"),
							objJsin.getString("DMT10"),	objJsin.getString("DMT11"),	objJsin.getString("DMT12"),
							objJsin.getString("DMT13"),	objJsin.getString("DMT14"),	objJsin.getString("DMT15"),
							objJsin.getString("DMT16"),	objJsin.getString("DMT17"),	objJsin.getString("DMT18"),
							objJsin.getString("DMT19")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[12]);
					arrKeys = getResources().getStringArray(R.array.car_param_dgpz);
					arrValues = new String[]{
							objJsin.getString("DG1"),	objJsin.getString("DG2"),	objJsin.getString("DG3"),
							objJsin.getString("DG4"),	objJsin.getString("DG5"),	objJsin.getString("DG6"),
							objJsin.getString("DG7"),	objJsin.getString("DG8")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[13]);
					arrKeys = getResources().getStringArray(R.array.car_param_blhsj);
					arrValues = new String[]{
							objJsin.getString("BL1"),	objJsin.getString("BL2"),	objJsin.getString("BL3"),
							objJsin.getString("BL4"),	objJsin.getString("BL5"),	objJsin.getString("BL6"),
							objJsin.getString("BL7"),	objJsin.getString("BL8"),	objJsin.getString("BL9"),
							objJsin.getString("BL10"),	objJsin.getString("BL11"),	objJsin.getString("BL12"),
							objJsin.getString("BL13")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[14]);
					arrKeys = getResources().getStringArray(R.array.car_param_ktbx);
					arrValues = new String[]{
							objJsin.getString("KT1"),	objJsin.getString("KT2"),	objJsin.getString("KT3"),
							objJsin.getString("KT4"),	objJsin.getString("KT5"),	objJsin.getString("KT6"),
							objJsin.getString("KT7")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					maps = new HashMap<String, Object>();
					maps.put("bartitle", barTitle[15]);
					arrKeys = getResources().getStringArray(R.array.car_param_gkjpz);
					arrValues = new String[]{
							objJsin.getString("GKJ1"),	objJsin.getString("GKJ2"),	objJsin.getString("GKJ3"),
							objJsin.getString("GKJ4"),	objJsin.getString("GKJ5"),	objJsin.getString("GKJ6"),
							objJsin.getString("GKJ7"),	objJsin.getString("GKJ8")
					};
					maps.put("keys", arrKeys);
					maps.put("values", arrValues);
					listMap.add(maps);

					// The list is posted instead of applied here because the adapter and list view
					// must be touched on the main thread, where mHandlerParam runs.
					Message msg = mHandlerParam.obtainMessage();
					msg.what = 0;
					msg.obj = listMap;
					mHandlerParam.sendMessage(msg);
				} catch (JSONException e) {
					Log.e("汽车信息解析", "解析异常",e);
					Message msg = mHandlerParam.obtainMessage();
					msg.what = -1;	//解析失败
					mHandlerParam.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Same cache-then-network order as tryLoadCarInfo, keyed on HOST_SALERLIST and
	 * mParamSalerList.
	 */
	private void tryLoadSalerList()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		FileInputStream inStream;
		try {
			inStream = openFileInput(CommonUtils.md5(HOST_SALERLIST+mParamSalerList.toString()+".json"));
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = inStream.read(buffer))!=-1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			//数据解析
			prepareSalerList(outStream.toString());
		}catch (Exception e) {
			Log.e("尝试读取经销商信息", "缓存异常时，请求网络", e);
		}
		//连接网络，发送请求，解析数据
		requestSalerList();
	}

	/**
	 * Same pattern as requestCarInfo; replies go to mHandleSalerList tagged with the query they
	 * were made for.
	 */
	private void requestSalerList()
	{
		if(mThreadSalerList !=null && mThreadSalerList.isAlive()) {
			mThreadSalerList.interrupt();
		}
		final String param = mParamSalerList.toString();
		mThreadSalerList = new Thread(new Runnable() {
			public void run() {
				String result = mNetAccessUtil.HttpGet(HOST_SALERLIST, param);

				Message msg = mHandleSalerList.obtainMessage();
				msg.obj = result;
				msg.getData().putString("param", param);
				mHandleSalerList.sendMessage(msg);
			}
		});
		mThreadSalerList.start();
	}

	/**
	 * Parses a JSON array of dealers on the calling thread, which must be the main thread since it
	 * updates mEntitiesSaler and its adapter directly; address and phone get a leading tab.
	 * Entries are copied in only after the whole array parses, so a malformed array or a missing
	 * key prints the exception and leaves the shown list as it was.
	 */
	private void prepareSalerList(String result)
	{
		Log.e("经销商信息", "解析数据："+result);
		final List<SalerEntity> entitiesSaler = new ArrayList<SalerEntity>();
		try {
			JSONArray arrJsin = new JSONArray(result);
			int len = arrJsin.length();
			for(int index=0; index<len; index++)
			{
				JSONObject objJsin = arrJsin.getJSONObject(index);
				SalerEntity model = new SalerEntity();
				model.setBasic_price(objJsin.getString("basic_price"));
				model.setFullcompanyname(objJsin.getString("fullcompanyname"));
				model.setAddress("\t"+objJsin.getString("address"));
				model.setTelphone("\t"+objJsin.getString("telphone"));
				entitiesSaler.add(model);
			}
			// This condition holds for any size, so an empty array clears the shown list.
			if(entitiesSaler.size() >= 0)
			{
				mEntitiesSaler.clear();
				mEntitiesSaler.addAll(entitiesSaler);
				mAdapterSaler.notifyDataSetChanged();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Same cache-then-network order as tryLoadCarInfo, keyed on HOST_PHOTOLIST and
	 * mParamPhotoList.
	 */
	private void tryLoadPhotoList()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		FileInputStream inStream;
		try {
			inStream = openFileInput(CommonUtils.md5(HOST_PHOTOLIST+mParamPhotoList.toString()+".json"));
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = inStream.read(buffer))!=-1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			//数据解析
			preparePhotoList(outStream.toString());
		}catch (Exception e) {
			Log.e("尝试读取图片列表", "缓存异常时，请求网络", e);
		}
		//连接网络，发送请求，解析数据
		requestPhotoList();
	}

	/**
	 * Same pattern as requestCarInfo; replies go to mHandlePhotoList tagged with their query.
	 */
	private void requestPhotoList()
	{
		if(mThreadPhotoList !=null && mThreadPhotoList.isAlive()) {
			mThreadPhotoList.interrupt();
		}
		final String param = mParamPhotoList.toString();
		mThreadPhotoList = new Thread(new Runnable() {
			public void run() {
				String result = mNetAccessUtil.HttpGet(HOST_PHOTOLIST, param);

				Message msg = mHandlePhotoList.obtainMessage();
				msg.obj = result;
				msg.getData().putString("param", param);
				mHandlePhotoList.sendMessage(msg);
			}
		});
		mThreadPhotoList.start();
	}

	/**
	 * Parses a JSON array of photos on the main thread and, only if the whole array parses,
	 * replaces mEntitiesCarPhoto and notifies its adapter; otherwise the exception is printed and
	 * the grid keeps its current items.
	 */
	private void preparePhotoList(String result)
	{
		Log.e("图片信息", "解析数据："+result);
		final List<CarModelEntity> entitiesPhoto = new ArrayList<CarModelEntity>();
		try {
			JSONArray arrJsin = new JSONArray(result);
			int len = arrJsin.length();
			for(int index=0; index<len; index++)
			{
				JSONObject objJsin = arrJsin.getJSONObject(index);
				CarModelEntity model = new CarModelEntity();
				// Each photo keeps three URL variants and a name; which of them the grid uses is
				// decided by CarSeriesPhotoGVAdapter.
				model.setLmUrl(objJsin.getString("LmUrl"));
				model.setLbUrl(objJsin.getString("LbUrl"));
				model.setLs5Url(objJsin.getString("Ls5Url"));
				model.setPicname(objJsin.getString("Picname"));
				entitiesPhoto.add(model);
			}
			if(entitiesPhoto.size() >= 0)
			{
				mEntitiesCarPhoto.clear();
				mEntitiesCarPhoto.addAll(entitiesPhoto);
				mAdapterCarPhoto.notifyDataSetChanged();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The receiver is registered here rather than in onCreate; the flag makes repeated resumes
	 * harmless. StatService.onResume is paired with StatService.onPause in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//广播接收器
		if(!mReceiverRegistered)
		{
			registerReceiver(mReceiverCarDetail, new IntentFilter(RECEIVE_NOTIFY_CARDETAIL));
			mReceiverRegistered = true;
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * The flag is cleared before unregistering so a later check in onResume or onDestroy never
	 * unregisters twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiverRegistered)
		{
			mReceiverRegistered = false;
			unregisterReceiver(mReceiverCarDetail);
		}
	}

	//广播接收器：车型详情
	private class ReceiverCarDetail extends BroadcastReceiver
	{

		/**
		 * Loads a car: the header, description and image come straight from the Controller entity,
		 * then the three query strings are rebuilt, each source goes through cache then network,
		 * and the description tab is selected. The query strings must be built before the tryLoad
		 * calls, which read them.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(RECEIVE_NOTIFY_CARDETAIL))
			{
				mEntityCarInfo = Controller.getInstance().getEntityCar();
				mTvInfoBrand.setText(String.format(getString(R.string.carseries_info_brand), mEntityCarInfo.getBrandName()));
				mTvInfoSeries.setText(String.format(getString(R.string.carseries_info_series), mEntityCarInfo.getSeriesName()));
				mTvInfoDisplacement.setText(String.format(getString(R.string.carseries_info_pl), mEntityCarInfo.getPailiang()));
				mTvInfoOilwear.setText(String.format(getString(R.string.carseries_info_yh), mEntityCarInfo.getYouhao()));
				mTvInfoRank.setText(String.format(getString(R.string.carseries_info_jb), mEntityCarInfo.getJB()));
				mTvInfoSize.setText(String.format(getString(R.string.carseries_info_cc), mEntityCarInfo.getChicun()));
				mTvInfoPrice.setText(String.format(getString(R.string.carseries_info_scj), mEntityCarInfo.getJG()));
				mTvInfoName.setText(mEntityCarInfo.getCarFullName());
				mTvDesc.setText(mEntityCarInfo.getDesc());
				ImageLoader.getInstance().displayImage(mEntityCarInfo.getImg(),mIvInfoImage, Controller.getInstance().getImageOptions());

				//组合汽车规格请求参数
				mParamCarInfo = new StringBuilder();
				// For a car id of 123 this gives "t=detail&source=1&cid=123", and the photo query
				// below gives "t=car&limit=12&id=123".
				mParamCarInfo.append("t=").append("detail");
				mParamCarInfo.append("&source=").append(1);
				mParamCarInfo.append("&cid=").append(mEntityCarInfo.getCarID());
				//组合图片列表请求参数
				mParamPhotoList = new StringBuilder();
				mParamPhotoList.append("t=").append("car");
				mParamPhotoList.append("&limit=").append(12);
				mParamPhotoList.append("&id=").append(mEntityCarInfo.getCarID());
				//组合经销商请求参数
				mParamSalerList = new StringBuilder();
				// The dealer query also carries series and brand ids, e.g.
				// "show=autobeta&seriesid=7&brandid=3&carid=123" for those values.
				mParamSalerList.append("show=").append("autobeta");
				mParamSalerList.append("&seriesid=").append(mEntityCarInfo.getSeriesID());
				mParamSalerList.append("&brandid=").append(mEntityCarInfo.getBrandID());
				mParamSalerList.append("&carid=").append(mEntityCarInfo.getCarID());

				tryLoadCarInfo();
				tryLoadPhotoList();
				tryLoadSalerList();
				resetEnable(0);
			}
		}

	}

	//Handler
	private Handler mHandleCar = new Handler(){
		public void handleMessage(Message msg) {
			// A reply to an earlier car's request is dropped, so it is neither cached nor shown
			// under the current car's key.
			if(!mParamCarInfo.toString().equals(msg.getData().getString("param"))) {return;}
			// Stays as initialized unless the reply or the cache supplies text.
			String json = "";
			Log.e("尝试读取汽车信息", "缓存异常时 --- ---数据解析");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try {
				//数据是使用String类型的
				json = msg.obj.toString();
				// Parsing only validates: the object is discarded, and a reply that is not a JSON
				// object, or a null reply whose toString throws, falls to the catch.
				new JSONObject(json);
				//写入缓存
				FileOutputStream outStream0 = openFileOutput(CommonUtils.md5(HOST_CARINFO+mParamCarInfo.toString()+".json"), Context.MODE_PRIVATE);
				outStream0.write(json.getBytes());
				outStream0.flush();
				outStream0.close();
			} catch (Exception e) {
				Log.e("汽车信息请求", "异常", e);
				//尝试从缓存中读取数据
				FileInputStream inStream = null;
				// Falls back to the cached file; when tryLoadCarInfo already showed that file, the
				// same data is parsed again. The finally block still runs after the return below,
				// so prepareCarInfo is called on every path past the param check.
				try {
					inStream = openFileInput(CommonUtils.md5(HOST_CARINFO+mParamCarInfo.toString()+".json"));
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = inStream.read(buffer))!=-1) {
						outStream.write(buffer, 0, len);
					}
					json = outStream.toString();
					inStream.close();
				} catch (Exception xe) {
					Log.e("数据请求时", "读取缓存异常", xe);
					return;
				}
			}finally  {
				//调用解析方法
				prepareCarInfo(json);
			}
		}
	};

	/**
	 * Applies parsed parameter sections: what 0 replaces the rows, while what -1 and any other
	 * value leave the current rows shown.
	 */
	private Handler mHandlerParam = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				//显示数据
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> listMap = (List<Map<String, Object>>) msg.obj;
				if(listMap.size() < 0) {return;}
				mListEntitiesParam.clear();
				mListEntitiesParam.addAll(listMap);
				// A new adapter over the same list is created and set, so the list view is rebuilt
				// from its first row rather than only notified.
				mAdapterParam = new CarDetailLVAdapter(GroupCarDetailActivity.this, mListEntitiesParam);
				mLvCarParam.setAdapter(mAdapterParam);

				break;
			case -1:
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandleSalerList = new Handler(){
		public void handleMessage(Message msg) {
			// Same stale-reply check as mHandleCar; a reply made for an earlier dealer query is
			// dropped before caching or parsing.
			if(!mParamSalerList.toString().equals(msg.getData().getString("param"))) {return;}
			String json = "";
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try {
				//数据是使用String类型的
				json = msg.obj.toString();
				// Validates the reply as a JSON array only; anything else, including a null reply,
				// takes the cache fallback.
				new JSONArray(json);
				//写入缓存
				FileOutputStream outStream0 = openFileOutput(CommonUtils.md5(HOST_SALERLIST+mParamSalerList.toString()+".json"), Context.MODE_PRIVATE);
				outStream0.write(json.getBytes());
				outStream0.flush();
				outStream0.close();
			} catch (Exception e) {
				Log.e("经销商请求", "异常", e);
				//尝试从缓存中读取数据
				FileInputStream inStream = null;
				try {
					inStream = openFileInput(CommonUtils.md5(HOST_SALERLIST+mParamSalerList.toString()+".json"));
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = inStream.read(buffer))!=-1) {
						outStream.write(buffer, 0, len);
					}
					json = outStream.toString();
					inStream.close();
				} catch (Exception xe) {
					Log.e("数据请求时", "读取缓存异常", xe);
					return;
				}
			}finally  {
				//调用解析方法
				prepareSalerList(json);
			}
		}
	};

	private Handler mHandlePhotoList = new Handler(){
		public void handleMessage(Message msg) {
			// Same stale-reply check for the photo query.
			if(!mParamPhotoList.toString().equals(msg.getData().getString("param"))) {return;}
			String json = "";
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try {
				//数据是使用String类型的
				json = msg.obj.toString();
				// Validates the reply as a JSON array before it may overwrite the cached photo
				// list.
				new JSONArray(json);
				//写入缓存
				FileOutputStream outStream0 = openFileOutput(CommonUtils.md5(HOST_PHOTOLIST+mParamPhotoList.toString()+".json"), Context.MODE_PRIVATE);
				outStream0.write(json.getBytes());
				outStream0.flush();
				outStream0.close();
			} catch (Exception e) {
				Log.e("图片列表请求", "异常", e);
				//尝试从缓存中读取数据
				FileInputStream inStream = null;
				try {
					inStream = openFileInput(CommonUtils.md5(HOST_PHOTOLIST+mParamPhotoList.toString()+".json"));
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = inStream.read(buffer))!=-1) {
						outStream.write(buffer, 0, len);
					}
					json = outStream.toString();
					inStream.close();
				} catch (Exception xe) {
					Log.e("数据请求时", "读取缓存异常", xe);
					return;
				}
			}finally  {
				//调用解析方法
				preparePhotoList(json);
			}
		}
	};

}
