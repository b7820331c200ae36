package com.welvador.automagazine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.welvador.automagazine.util.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tab of CarIntroductionActivity that shows the JSON array one address answers for the series
 * handed in extra "SeriesID", read off the main thread.
 */
public abstract class SeriesTabListActivity<T> extends Activity {
	private AbsListView mListView;
	private ArrayList<T> mList;

	/** 一条JSON记录 */
	protected abstract T parseItem(JSONObject jsonObj);

	protected abstract ListAdapter createAdapter(ArrayList<T> list);

	/**
	 * @param layoutId 标签页布局
	 * @param listViewId 其中列表(或网格)的id
	 * @param urlFormat 带一个%s(车系id)的地址
	 */
	protected void showList(int layoutId, int listViewId, String urlFormat) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);

		mListView = (AbsListView) findViewById(listViewId);
		final String path = String.format(urlFormat, getIntent().getStringExtra("SeriesID"));

		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				mList = getList(path);
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.setAdapter(createAdapter(mList));
		}
	};

	/**
	 * Never returns null. A failed request, a non-200 status or bad JSON leaves the items read
	 * before the failure.
	 */
	private ArrayList<T> getList(String path) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				String json = Constant.inputStream2ByteArrayOutputStream(inStream).toString("UTF-8");
				inStream.close();

				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(parseItem(jsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
