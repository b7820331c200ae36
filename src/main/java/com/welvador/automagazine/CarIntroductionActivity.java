/*
 * Shows the details of one car series. onCreate reads the series name and id from the launching
 * Intent and starts a worker thread, which fetches and parses the series JSON into the shared info
 * field and then posts an empty message to the main-thread handler. The handler hides the progress
 * bar. Only when info is non-null does it fill the text views, start an image load for car_img and
 * call init, which builds four tabs from info. After a failed fetch the screen therefore stays
 * without details or tabs.
 */
package com.welvador.automagazine;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welvador.automagazine.entity.SeriesInfo;
import com.welvador.automagazine.util.AsyncViewTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CarIntroductionActivity extends TabActivity {
	/**
	 * Replaced in onCreate by the SeriesId extra. If that extra is absent, getStringExtra returns
	 * null and String.format puts the text "null" into the request URL.
	 */
	private String seriesid = "";

	private ImageButton navbar_back;
	private TextView navbar_title;
	private TextView series_name;
	private TextView series_jb;
	private TextView series_pailiang;
	private TextView series_youhao;
	private TextView series_brand;
	private TextView series_size;
	private TextView series_price;
	private LinearLayout progressbar_layout;

	/**
	 * Assigned on the worker thread before the handler message is sent. The handler then sees
	 * either the parsed series or null.
	 */
	private SeriesInfo info;
	private ImageView car_img;

	private LayoutInflater mLayoutInflater;
	private TabHost mTabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carintroduction);

		navbar_back = (ImageButton) findViewById(R.id.navbar_back);
		navbar_title = (TextView) findViewById(R.id.navbar_title);
		series_name = (TextView) findViewById(R.id.series_name);
		series_jb = (TextView) findViewById(R.id.series_jb);
		series_pailiang = (TextView) findViewById(R.id.series_pailiang);
		series_youhao = (TextView) findViewById(R.id.series_youhao);
		series_brand = (TextView) findViewById(R.id.series_brand);
		series_size = (TextView) findViewById(R.id.series_size);
		series_price = (TextView) findViewById(R.id.series_price);
		car_img = (ImageView) findViewById(R.id.car_img);
		progressbar_layout = (LinearLayout) findViewById(R.id.progressbar_layout);

		navbar_title.setText(this.getIntent().getStringExtra("SeriesName"));
		seriesid = this.getIntent().getStringExtra("SeriesId");

		navbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The HTTP request runs here, off the main thread. The empty message sent afterwards is
		// the only hand-off back to the UI.
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				String url = String.format(
						"http://library.site-one.example/api/car_library_interface.php?t=series_detail&sid=%s",
						seriesid);
				info = getSeriesInfo(url);
				// Sent even when info is null, so that the handler always runs and the progress
				// bar never stays visible.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	/**
	 * Requires a non-null info and is called only from the handler after a successful fetch. Tab 1
	 * receives the description under the key "gaishu". Tabs 2 to 4 each receive the series id
	 * under "SeriesID".
	 */
	private void init() {
		mTabHost = getTabHost();
		mLayoutInflater = LayoutInflater.from(this);

		mTabHost.setup();
		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent();
		intent.setClass(this, SeriesTab1Activity.class);
		intent.putExtra("gaishu", info.getDesc());
		spec = mTabHost.newTabSpec("1").setIndicator(getTabItemView(0))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent();
		intent.setClass(this, SeriesTab2Activity.class);
		intent.putExtra("SeriesID", info.getSeriesID());
		spec = mTabHost.newTabSpec("2").setIndicator(getTabItemView(1))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent();
		intent.setClass(this, SeriesTab3Activity.class);
		intent.putExtra("SeriesID", info.getSeriesID());
		spec = mTabHost.newTabSpec("3").setIndicator(getTabItemView(2))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent();
		intent.setClass(this, SeriesTab4Activity.class);
		intent.putExtra("SeriesID", info.getSeriesID());
		spec = mTabHost.newTabSpec("4").setIndicator(getTabItemView(3))
				.setContent(intent);
		mTabHost.addTab(spec);
	}

	/**
	 * Indexes 0 to 3 choose the tab icon. Any other index returns the inflated item with the
	 * layout's default image, and so does a layout without tabImageView.
	 */
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.series_tab_item, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.tabImageView);
		if (imageView != null) {
			switch (index) {
			case 0:
				imageView.setImageResource(R.drawable.model_detail);
				break;
			case 1:
				imageView.setImageResource(R.drawable.model_car_bak);
				break;
			case 2:
				imageView.setImageResource(R.drawable.model_photo);
				break;
			case 3:
				imageView.setImageResource(R.drawable.model_agency);
				break;
			default:
				break;
			}
		}

		return view;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The bar is hidden whether or not the request succeeded.
			progressbar_layout.setVisibility(View.INVISIBLE);
			if (info != null) {
				// The image URL is stored as the view's tag before the task is started with
				// car_img as its argument.
				car_img.setTag(info.getImg());
				new AsyncViewTask(CarIntroductionActivity.this)
						.execute(car_img);
				car_img.setVisibility(View.VISIBLE);
				series_name.setText(info.getSeriesName());
				// Each label is a string resource prefix followed by the raw server value, with no
				// formatting or unit added here.
				series_jb.setText(getString(R.string.series_jb) + info.getJB());
				series_pailiang.setText(getString(R.string.series_pailiang)
						+ info.getPailiang());
				series_youhao.setText(getString(R.string.series_youhao)
						+ info.getYouhao());
				series_brand.setText(getString(R.string.series_brand)
						+ info.getBrandName());
				series_size.setText(getString(R.string.series_size)
						+ info.getChicun());
				series_price.setText(getString(R.string.series_price)
						+ info.getPrice());

				// Tabs are built only at this point, because their intents need values from info.
				init();
			}
		}
	};

	/**
	 * Returns null on a non-200 status, network error or JSON error, after printing the stack
	 * trace. Every key is read with getString, so a missing key fails the whole read.
	 */
	private SeriesInfo getSeriesInfo(String path) {
		// A SeriesInfo is returned only after every field has been set. Any failure part way
		// through returns null, not a partly filled object.
		SeriesInfo info = new SeriesInfo();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			// Any status other than 200, for example 404, throws an IOException that the catch
			// below turns into a null result.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = url.openStream();
				byte[] buff = new byte[1024];
				int len = -1;
				try {
					while ((len = inStream.read(buff)) != -1) {
						outStream.write(buff, 0, len);
					}
				} finally {
					inStream.close();
				}

				// The bytes are decoded with the platform default charset.
				String json = outStream.toString();
				JSONObject jsonObj = new JSONObject(json);

				info.setSeriesID(jsonObj.getString("SeriesID"));
				info.setSeriesName(jsonObj.getString("SeriesName"));
				info.setBrandID(jsonObj.getString("BrandID"));
				info.setBrandName(jsonObj.getString("BrandName"));
				info.setJB(jsonObj.getString("JB"));
				info.setPailiang(jsonObj.getString("Pailiang"));
				info.setYouhao(jsonObj.getString("Youhao"));
				info.setChicun(jsonObj.getString("Chicun"));
				info.setPrice(jsonObj.getString("Price"));
				info.setDesc(jsonObj.getString("Desc"));
				info.setImg(jsonObj.getString("img"));
				return info;
			} else {
				// Caught by the IOException handler in the same method, so the caller only ever
				// sees null, never an exception.
				throw new IOException();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent is told about every pause and resume of this activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
