/*
 * Shows the car series of one brand as a grid inside a tab host parent. A broadcast says a brand
 * was picked. The receiver reads that brand from the shared Controller, builds the request
 * parameters, shows any cached JSON at once and then starts a background fetch. The UI-thread
 * handler drops results whose parameters no longer match. It writes valid JSON to a private file
 * named by an MD5 of the API URL plus the parameters, falls back to that file when the response is
 * unusable, and parses the outcome into the list behind the adapter. Tapping a series stores it in
 * the Controller, switches the parent to page 2 and broadcasts the detail action.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CarSeriesGVAdapter;
import com.welvador.automagazine.components.NoScrollGridView;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GroupCarSeriesListActivity extends Activity implements
		View.OnClickListener {
	// 车系列表广播
	public static final String RECEIVE_NOTIFY_CARSERIESLIST = "com.welvador.haochehui.car_serieslist";

	private TabCarBrandActivity mTabParent = null;
	private ReceiverSeriseList mReceiverInfoList = null;
	/**
	 * Guards registration so onResume registers the receiver only once and onDestroy unregisters
	 * only what was registered.
	 */
	private boolean mReceiverRegistered = false;

	private NetAccessUtil mNetAccessUtil;
	private TextView mTvName;
	private TextView mTvDes;
	private ImageView mImgLogo;
	private NoScrollGridView mGridView;
	private CarSeriesGVAdapter mAdapter;

	// 数据相关
	private long mBrandID;
	private String mBrandName = "";
	private String mDesc = "";
	private String mImg = "";
	/**
	 * The adapter is given this same list instance, so it is always refilled in place (clear, then
	 * addAll) rather than replaced.
	 */
	private List<CarModelEntity> mEntities = new ArrayList<CarModelEntity>();
	// 请求参数与子线程
	private StringBuilder mParams = null;
	/**
	 * Only the latest request thread is tracked; reloadSeriesList interrupts one that is still
	 * alive before starting another.
	 */
	private Thread mThreadSeries = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serieslist_layout);

		// The receiver is only created here; it is registered in onResume and removed in
		// onDestroy.
		mReceiverInfoList = new ReceiverSeriseList();

		buildComponents();
	}

	/**
	 * 綁定组件
	 */
	private void buildComponents() {
		if (mTabParent == null) {
			// The parent must be a TabCarBrandActivity or this cast fails; the back button and
			// item taps use it to switch pages.
			mTabParent = (TabCarBrandActivity) getParent();
		}

		// 网络请求
		mNetAccessUtil = new NetAccessUtil(this);

		// TopbarButton
		ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
		topbarLeft.setVisibility(View.VISIBLE);
		topbarLeft.setOnClickListener(this);

		// 组件
		mTvName = (TextView) findViewById(R.id.carmodel_infolist_title);
		mTvDes = (TextView) findViewById(R.id.carmodel_infolist_des);
		mImgLogo = (ImageView) findViewById(R.id.carmodel_infolist_logo);
		mGridView = (NoScrollGridView) findViewById(R.id.carmodel_infolist_gridview);

		// initialize adapter
		mAdapter = new CarSeriesGVAdapter(GroupCarSeriesListActivity.this,
				mEntities);
		mGridView.setAdapter(mAdapter);

		// setListener
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mEntities directly, which matches the grid because the adapter
				// was built on the same list.
				CarModelEntity entity = mEntities.get(position);
				Controller.getInstance().setEntitySeries(entity);
				// The series is stored in the Controller before the broadcast goes out, so the
				// detail page can read it when the broadcast arrives.
				mTabParent.showPageByIndex(2);

				Intent m_intent = new Intent();
				m_intent.setAction("com.welvador.haochehui.car_seriesdetail");
				sendBroadcast(m_intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			// Going back also blanks the title, description, logo and grid, so the next brand does
			// not briefly show the old one.
			mTabParent.showPageByIndex(0);

			mTvName.setText("");
			mTvDes.setText("");
			mImgLogo.setImageResource(0);
			try {
				mEntities.clear();
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 尝试读取车系列表缓存
	 */
	private void tryLoadCache() {
		// The cache name is an MD5 of the API URL, the parameters and ".json"; for brand ID 12
		// that is the hash of the URL followed by "t=series&bid=12.json". A missing file throws,
		// is logged, and the network fetch below still runs.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = openFileInput(CommonUtils.md5("http://api.carlibrary.example/api/car_library_interface.php"
					+ mParams.toString()
					+ ".json"));
			byte[] b = new byte[1024];
			int len;
			while ((len = fis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			fis.close();
			// Parsing the cached copy fills the grid before the network reply arrives.
			prepareSeriesData(bos.toString());
		} catch (Exception e) {
			Log.e("尝试读取车型缓存", "缓存异常时，请求网络", e);
		}

		// 重新刷新车系列表
		reloadSeriesList();
	}
	
	/**
	 * Needs mParams to be set first. The parameters are copied into a final string and stamped
	 * into the message, so each result carries the request it answers.
	 */
	public void reloadSeriesList() {
		if (mThreadSeries != null && mThreadSeries.isAlive())
			mThreadSeries.interrupt();
		final String params = mParams.toString();
		mThreadSeries = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = mNetAccessUtil.HttpGet("http://api.carlibrary.example/api/car_library_interface.php",
						params);
				Message msg = mHandlerUISeries.obtainMessage();
				msg.obj = result;
				msg.getData().putString("params", params);
				Log.e("result", "请求结果: " + result);
				mHandlerUISeries.sendMessage(msg);
			}
		});
		mThreadSeries.start();

	}

	/**
	 * 车系列表网络请求回来后的处理
	 */
	private Handler mHandlerUISeries = new Handler() {
		// Results from an older brand are discarded when their stamped parameters differ from the
		// current mParams, so they are neither shown nor cached under the new brand.
		public void handleMessage(Message msg) {
			// 较早品牌的请求结果不再显示，也不缓存在当前品牌名下
			if (!mParams.toString().equals(msg.getData().getString("params")))
				return;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			String jsonString = "";
			try {
				// A null result throws here and falls through to the cache fallback.
				jsonString = msg.obj.toString();
				// Parsing here only checks the reply; text that is not a JSON array jumps to the
				// catch, so it is never written to the cache.
				JSONArray jsonArray = new JSONArray(jsonString);
				// 正常读取了，缓存数据
				FileOutputStream fos = openFileOutput(CommonUtils.md5("http://api.carlibrary.example/api/car_library_interface.php"
						+ mParams.toString()
						+ ".json"), Context.MODE_PRIVATE);
				fos.write(jsonString.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Log.e("车型请求", "异常", e);
				try {
					FileInputStream fis = openFileInput(CommonUtils.md5("http://api.carlibrary.example/api/car_library_interface.php"
							+ mParams.toString()
							+ ".json"));
					byte[] b = new byte[1024];
					int len;
					while ((len = fis.read(b)) != -1) {
						bos.write(b, 0, len);
					}
					jsonString = bos.toString();
					fis.close();
				} catch (Exception e2) {
					Log.e("读取车型缓存", "异常", e2);
				}
			}finally{
				// Runs in every case with the network text, the cached text or an empty string; an
				// empty string fails to parse, is logged, and the grid keeps its current rows.
				prepareSeriesData(jsonString);
			}
		}
	};

	/**
	 * 解析返回的车型数据
	 */
	private void prepareSeriesData(String jsonString) {
		// Entities go into a local list first, so a parse error partway through leaves mEntities
		// as it was. Each field has its own try, so a missing key only leaves that field at its
		// default.
		List<CarModelEntity> entities = new ArrayList<CarModelEntity>();
		try {
			CarModelEntity entity;
			JSONArray jsonArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				entity = new CarModelEntity();
				jsonObject = jsonArray.getJSONObject(i);
				try {entity.setSeriesID(jsonObject.getLong("SeriesID"));} catch (Exception e) {	}
				try {entity.setSeriesName(jsonObject.getString("SeriesName")); } catch (Exception e) { }
				try {entity.setBrandName(jsonObject.getString("BrandName"));} catch (Exception e) {	}
				try {entity.setPrice(jsonObject.getString("Price"));} catch (Exception e) {	}
				try {entity.setImg(jsonObject.getString("img"));} catch (Exception e) {	}

				Log.e("iiii", "seriesid=" + entity.getSeriesID());

				entities.add(entity);
			}
			if (entities.size() >= 0) {
				mEntities.clear();
				mEntities.addAll(entities);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("车型解析", "异常", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!mReceiverRegistered) {
			registerReceiver(mReceiverInfoList, new IntentFilter(
					RECEIVE_NOTIFY_CARSERIESLIST));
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
			unregisterReceiver(mReceiverInfoList);
		}
	}

	// Receiver
	protected class ReceiverSeriseList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(RECEIVE_NOTIFY_CARSERIESLIST)) {
				final CarModelEntity entity = Controller.getInstance()
						.getEntityBrand();

				// brandID
				try {
					// Each of the four steps has its own try, so a failure in one does not stop
					// the rest.
					mBrandID = entity.getBrandID();

					// New parameters replace the old ones before the fetch; the handler compares
					// against them to drop replies for earlier brands.
					mParams = new StringBuilder();
					mParams.append("t=series");
					mParams.append("&bid=").append(mBrandID);

					tryLoadCache();
				} catch (Exception e) {
				}

				// brandName
				try {
					mBrandName = entity.getBrandName();
					mTvName.setText(mBrandName);
				} catch (Exception e) {
				}

				// brandDesc
				try {
					mDesc = entity.getDesc();
					mTvDes.setText(mDesc);
				} catch (Exception e) {
				}

				// brandLogo
				try {
					mImg = entity.getImg();
					ImageLoader.getInstance().displayImage(mImg, mImgLogo,
							Controller.getInstance().getImageOptions());
				} catch (Exception e) {
				}
			}
		}
	}
}
