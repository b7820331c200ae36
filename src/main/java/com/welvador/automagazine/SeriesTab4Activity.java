package com.welvador.automagazine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import com.welvador.automagazine.adapter.CarSeriesSalerLVAdapter;
import com.welvador.automagazine.entity.SalerEntity;
import com.welvador.automagazine.util.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fourth tab of CarIntroductionActivity: the dealers of the series given in extra "SeriesID",
 * read from Constant.AGENCY off the main thread. The contact icon of a row opens the dialer.
 */
public class SeriesTab4Activity extends Activity {
	private ListView mListView;
	private String seriesid;

	private ArrayList<SalerEntity> mListSalers;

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
				mListSalers = getSalerList(String.format(Constant.AGENCY, seriesid));
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.setAdapter(new CarSeriesSalerLVAdapter(SeriesTab4Activity.this, mListSalers));
		}
	};

	/**
	 * Never returns null. A failed request, a non-200 status or bad JSON leaves the dealers read
	 * before the failure.
	 */
	private ArrayList<SalerEntity> getSalerList(String path) {
		ArrayList<SalerEntity> list = new ArrayList<SalerEntity>();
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
					SalerEntity saler = new SalerEntity();
					saler.setBasic_price(Constant.getStringByKey(jsonObj, "basic_price"));
					saler.setFullcompanyname(Constant.getStringByKey(jsonObj, "fullcompanyname"));
					saler.setAddress(Constant.getStringByKey(jsonObj, "address"));
					saler.setTelphone(Constant.getStringByKey(jsonObj, "telphone"));
					list.add(saler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
