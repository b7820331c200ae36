package com.welvador.automagazine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.GridView;

import com.welvador.automagazine.adapter.SeriesCarPicAdapter;
import com.welvador.automagazine.entity.SeriesCarPic;
import com.welvador.automagazine.util.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Third tab of CarIntroductionActivity: the photos of the series given in extra "SeriesID", read
 * from Constant.SERIES_CARS_PIC off the main thread.
 */
public class SeriesTab3Activity extends Activity {
	private GridView mGridView;
	private String seriesid;

	private ArrayList<SeriesCarPic> mListPics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.series_tab_grid);

		mGridView = (GridView) findViewById(R.id.series_tab_gridview);
		seriesid = getIntent().getStringExtra("SeriesID");

		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				mListPics = getPicList(String.format(Constant.SERIES_CARS_PIC, seriesid));
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mGridView.setAdapter(new SeriesCarPicAdapter(SeriesTab3Activity.this, mListPics));
		}
	};

	/**
	 * Never returns null. A failed request, a non-200 status or bad JSON leaves the photos read
	 * before the failure.
	 */
	private ArrayList<SeriesCarPic> getPicList(String path) {
		ArrayList<SeriesCarPic> list = new ArrayList<SeriesCarPic>();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				String json = Constant.inputStream2ByteArrayOutputStream(inStream).toString("UTF-8");
				inStream.close();

				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					SeriesCarPic pic = new SeriesCarPic();
					pic.setLmUrl(Constant.getStringByKey(jsonObj, "LmUrl"));
					pic.setLbUrl(Constant.getStringByKey(jsonObj, "LbUrl"));
					pic.setPicname(Constant.getStringByKey(jsonObj, "Picname"));
					list.add(pic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
