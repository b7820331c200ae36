/*
 * Shows the car brand library as a list grouped by initial letter, with a side letter bar for
 * jumping between groups. On creation it first parses any cached copy of the library JSON from
 * private storage, then always starts a network fetch whose result is handled on the UI thread. A
 * good response is written back to the cache; a failed one falls back to the cache. Both paths
 * feed prepareBrandData, which rebuilds the adapter and then the letter index used by the letter
 * bar listener.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CarBandLVAdapter;
import com.welvador.automagazine.components.CustomLetterListView;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.Constanct;
import com.welvador.automagazine.utils.NetAccessUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GroupCarBrandActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled from getParent() during setup unless it was already assigned from outside.
	 */
	public TabCarBrandActivity mTabParent = null;
	
	private CarBandLVAdapter mAdapter;
	private ListView mListView;
	private CustomLetterListView mLetterListView;
	/**
	 * Maps a group letter to the list row holding that group, rebuilt by helpLetterListener
	 * whenever new data is shown.
	 */
	private HashMap<String, Integer> mAlphaIndexer;
	/**
	 * Holds the group letter of each list row, indexed by row position.
	 */
	private String[] mLetter;
	private List<Map<String, Object>> mListEntities = new ArrayList<Map<String, Object>>();
	
	private Handler mHandler;
	private TextView mOverlay;
	private OverlayThread mOverlayThread;
	private NetAccessUtil mNetAccessUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_layout);

		buildComponents();
	}

	private void buildComponents() {
		if (mTabParent == null) {
			mTabParent = (TabCarBrandActivity) getParent();
		}
		
		mNetAccessUtil = new NetAccessUtil(this);

		mListView = (ListView) findViewById(R.id.carmodellist_listview);

		ImageView topbarLeft = (ImageView) findViewById(R.id.topbar_btn_back);
		topbarLeft.setImageResource(R.drawable.home_btn_selector);
		topbarLeft.setVisibility(View.VISIBLE);
		topbarLeft.setOnClickListener(this);

		mOverlay = (TextView) findViewById(R.id.carmodellist_letterlist_overlay);
		mLetterListView = (CustomLetterListView) findViewById(R.id.carmodellist_letterlist);
		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mHandler = new Handler();
		mOverlayThread = new OverlayThread();

		// Loading the cache first lets the list appear before the network request finishes.
		tryLoadCache();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_back:
			// The back button here does not finish the activity; it asks the main tab activity to
			// switch to the cover view.
			Controller.getInstance().getMainTabActivity().showCoverView();
			break;
		}
	}
	
	/**
	 * The cache file name is the MD5 of the API URL plus ".json", the same name the handler writes
	 * to, so a missing or unreadable file is only logged.
	 */
	private void tryLoadCache() {
		String strResult = "";

		byte[] buffer = new byte[1024];
		int readSize = -1;
		FileInputStream fis;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			fis = openFileInput(CommonUtils
					.md5("http://car-api.example/api/car_library_interface.php") + ".json");
			while ((readSize = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, readSize);
			}
			fis.close();
			strResult = baos.toString();

			prepareBrandData(strResult);

		} catch (Exception e) {
			Log.e("尝试读取车型缓存", "缓存异常时，请求网络", e);
		}
		
		// The network refresh is started whether or not the cache was read.
		reloadLibraryList();
	}

	private Thread mThreadLibrary = null;
	public void reloadLibraryList(){
		// An earlier fetch still running is interrupted before a new thread replaces it in
		// mThreadLibrary.
		if (mThreadLibrary != null && mThreadLibrary.isAlive()) {
			mThreadLibrary.interrupt();
		}

		mThreadLibrary = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = mNetAccessUtil
						.HttpGet("http://car-api.example/api/car_library_interface.php");

				Message msg = mHandlerUILibrary.obtainMessage();
				msg.obj = result;
				mHandlerUILibrary.sendMessage(msg);
			}
		});
		mThreadLibrary.start();
	}
	
	private Handler mHandlerUILibrary = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ByteArrayOutputStream baos;
			FileInputStream fis;
			byte[] buffer = new byte[1024];
			int readSize = -1;
			
			String strResult = "";
			try {
				strResult = msg.obj.toString();
				// Parsing the text just to validate it means only a JSON object reaches the cache
				// file; anything else jumps to the catch.
				new JSONObject(strResult);
				
				FileOutputStream fos;
				fos = openFileOutput(CommonUtils
						.md5("http://car-api.example/api/car_library_interface.php") + ".json",
						MODE_PRIVATE);
				fos.write(strResult.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Log.e("车型请求", "异常", e);
				try {
					// 从缓存中读取数据
					baos = new ByteArrayOutputStream();
					fis = openFileInput(CommonUtils
							.md5("http://car-api.example/api/car_library_interface.php")
							+ ".json");
					while ((readSize = fis.read(buffer)) != -1) {
						baos.write(buffer, 0, readSize);
					}
					strResult = baos.toString();
					fis.close();
				} catch (Exception e1) {
					Log.e("读取车型缓存", "异常", e1);
					// The outer finally still runs after this return, so prepareBrandData receives
					// whatever strResult holds, and its own parse guard rejects text that is not
					// JSON.
					return;
				}
			} finally {
				prepareBrandData(strResult);
			}
		}
	};
	
	/**
	 * Builds one group per letter in Constanct.zm that appears in the JSON, in that array's order;
	 * each group is a map with the letter under "brandclass" and a list of CarModelEntity under
	 * "entities".
	 */
	private void prepareBrandData(String mStrResult) {
		List<Map<String, Object>> mCarEntities = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonobject = new JSONObject(mStrResult);
			JSONArray jsonarr;
			for (int i = 0; i < Constanct.zm.length; i++) {
				// A letter that is missing or has a malformed brand entry is skipped entirely,
				// while the other letters still load.
				try {
					jsonarr = jsonobject.getJSONArray(Constanct.zm[i]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("brandclass", Constanct.zm[i]);
					List<CarModelEntity> mLCarModelEntities = new ArrayList<CarModelEntity>();
					CarModelEntity mCarModelEntity;
					JSONObject mJsonObject;
					int len = jsonarr.length();
					for (int j = 0; j < len; j++) {
						mCarModelEntity = new CarModelEntity();
						mJsonObject = jsonarr.getJSONObject(j);
						mCarModelEntity.setBrandID(mJsonObject
								.getLong("BrandID"));
						mCarModelEntity.setBrandName(mJsonObject
								.getString("BrandName"));
						mCarModelEntity.setDesc(mJsonObject.getString("Desc"));
						mCarModelEntity.setPy1(mJsonObject.getString("Py1"));
						mCarModelEntity.setImg(mJsonObject.getString("img"));
						mLCarModelEntities.add(mCarModelEntity);
					}
					map.put("entities", mLCarModelEntities);
					mCarEntities.add(map);
				} catch (Exception e) {
					continue;
				}
			}

			// When no group parsed, the list already on screen, for example from the cache, is
			// kept unchanged.
			if (mCarEntities.size() <= 0) {
				return;
			}

			mListEntities.clear();
			mListEntities.addAll(mCarEntities);
			mAdapter = new CarBandLVAdapter(this, mListEntities);
			mListView.setAdapter(mAdapter);
			helpLetterListener();
		} catch (Exception e) {
			Log.e("车型解析", "异常", e);
			return;
		}
	}
	
	private class LetterListViewListener implements
			CustomLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no group in the data are ignored, so touching them leaves the list
			// where it is.
			if (mAlphaIndexer.get(s) != null) {
				int position = mAlphaIndexer.get(s);
				mListView.setSelection(position);
				mListView.setSmoothScrollbarEnabled(true);
				mOverlay.setText(mLetter[position]);
				mOverlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting restarts the delay, so the overlay
				// stays visible until 1.5 seconds after the last letter change.
				mHandler.removeCallbacks(mOverlayThread);
				mHandler.postDelayed(mOverlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * For groups A, B and D in that order this yields mLetter {"A","B","D"} and mAlphaIndexer
	 * {A:0, B:1, D:2}, and the letter bar is reset to show only those letters.
	 */
	private void helpLetterListener() {
		mAlphaIndexer = new HashMap<String, Integer>();
		mLetter = new String[mListEntities.size()];

		String currentLetter;
		int len = mListEntities.size();
		for (int i = 0; i < len; i++) {
			currentLetter = mListEntities.get(i).get("brandclass").toString();
			mLetter[i] = currentLetter;
			mAlphaIndexer.put(currentLetter, i);
		}

		mLetterListView.resetLetterList(mLetter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the statistics service times each visit to this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
