/*
 * Shows a swipeable cover pager over the Controller's cover entries and refreshes it once a cover
 * request reports back through a Handler. On creation it may first open the guide screen, then
 * fills the pager with whatever entries are already held, requests fresh data, and runs the base
 * class's share and OAuth setup. Back must be pressed twice within two seconds to quit the
 * process.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CoverVPAdapter;
import com.welvador.automagazine.components.CustomViewPager;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.PrepareDataUtils;

/**
 * 封面界面
 */
@SuppressLint("HandlerLeak")
public class CoverActivity extends BaseShareActivity {

	// 封面广告
	private CustomViewPager mCoverViewPager;
	private CoverVPAdapter mCoverAdapter;

	private PrepareDataUtils mPrepareDataUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_layout);

		whetherShowGuider();// 是否显示引导页

		buildComponent();
		requestCoverData();

		prepareShareChoiceDialog(this);
		prepareOauth();
	}

	private void whetherShowGuider() {
		// 是否显示引导页
		if (Controller.getInstance().getAppSPF()
				.getBoolean("spf_app_show_guidepage", true)) {
			// Opens whenever the preference is absent, since it defaults to true; nothing here
			// clears it.
			startActivity(new Intent(this, GuiderActivity.class));
		}
	}

	private void buildComponent() {
		mCoverViewPager = (CustomViewPager) findViewById(R.id.cover_viewpager);
		// Shows the entries already held, so the pager has content before the request returns.
		mCoverAdapter = new CoverVPAdapter(this, Controller.getInstance()
				.getEntitiesCover());
		mCoverViewPager.setAdapter(mCoverAdapter);
	}

	private void requestCoverData() {
		// 获取封面广告接口数据
		mPrepareDataUtils = new PrepareDataUtils(this);
		mPrepareDataUtils.requestCover(mHandlerRequestCover);
	}

	private Handler mHandlerRequestCover = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Builds a new adapter over the Controller's current entries instead of refreshing the
			// old one.
			case 0:
				// 取得封面广告数据成功
				mCoverAdapter = new CoverVPAdapter(CoverActivity.this,
						Controller.getInstance().getEntitiesCover());
				mCoverViewPager.setAdapter(mCoverAdapter);

				break;

			case 1:
				// 取得封面广告数据失败 - 重新请求
				mPrepareDataUtils.prepareCover(mHandlerRequestCover);
				break;

			default:
				break;
			}
		}
	};

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// With exitTime 0, a press at 10000 ms shows the toast and stores 10000; a press at 11500
		// ms (1500 ≤ 2000) quits.
		if (System.currentTimeMillis() - exitTime > 2000) {
			CommonUtils.showToast(CoverActivity.this, R.string.toast_str_exit,
					2000);
			exitTime = System.currentTimeMillis();
		} else {
			// The main tab activity closes only with the app, on the press that exits.
			if (Controller.getInstance().getMainTabActivity() != null) {
				Controller.getInstance().getMainTabActivity().finish();
			}
			finish();
			System.exit(0);
		}
		// Consuming Back keeps the first press from closing the screen.
		return true;

	};

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
