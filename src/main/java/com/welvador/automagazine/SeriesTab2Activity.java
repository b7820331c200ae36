package com.welvador.automagazine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import com.welvador.automagazine.adapter.SeriesCarInfoListAdapter;
import com.welvador.automagazine.entity.SeriesCarInfo;
import com.welvador.automagazine.util.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second tab of CarIntroductionActivity: the cars of the series given in extra "SeriesID", read
 * from Constant.SERIES_CARS off the main thread.
 */
public class SeriesTab2Activity extends Activity {
	private ListView mListView;
	private String seriesid;

	private ArrayList<SeriesCarInfo> mListCars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.series_tab_list);

		mListView = (ListView) findViewById(R.id.series_tab_listview);
		seriesid = getIntent().getStringExtra("SeriesID");

		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				mListCars = getCarList(String.format(Constant.SERIES_CARS, seriesid));
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.setAdapter(new SeriesCarInfoListAdapter(SeriesTab2Activity.this, mListCars));
		}
	};

	/**
	 * Never returns null. A failed request, a non-200 status or bad JSON leaves the cars read
	 * before the failure.
	 */
	private ArrayList<SeriesCarInfo> getCarList(String path) {
		ArrayList<SeriesCarInfo> list = new ArrayList<SeriesCarInfo>();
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
					SeriesCarInfo car = new SeriesCarInfo();
					car.setSeriesID(Constant.getStringByKey(jsonObj, "SeriesID"));
					car.setCarID(Constant.getStringByKey(jsonObj, "CarID"));
					car.setCarFullName(Constant.getStringByKey(jsonObj, "CarFullName"));
					car.setJB2(Constant.getStringByKey(jsonObj, "JB2"));
					car.setJB3(Constant.getStringByKey(jsonObj, "JB3"));
					car.setJB5(Constant.getStringByKey(jsonObj, "JB5"));
					car.setJB8(Constant.getStringByKey(jsonObj, "JB8"));
					car.setJG(Constant.getStringByKey(jsonObj, "JG"));
					car.setImg(Constant.getStringByKey(jsonObj, "img"));
					list.add(car);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
