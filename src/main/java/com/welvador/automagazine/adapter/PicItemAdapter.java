/*
 * Feeds one item's list of images to an adapter view, one row per image, and toggles a title bar
 * and a bottom bar when an image is tapped. The constructor reads the "wifi" preference and the
 * Wi-Fi state once, and getView uses those two flags to decide whether to start an AsyncViewTask
 * for each row. Every image view gets this adapter as its touch listener. Touches therefore pass
 * through the gesture detector, whose single-tap callback calls showDetailBar or closeDetailBar.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.MainPageImg;
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;

public class PicItemAdapter extends BaseAdapter implements
		GestureDetector.OnGestureListener,View.OnTouchListener {
	private LayoutInflater mInflater;
	private GestureDetector detector;
	private Context mContext;
	private MainPageItem item;
	private RelativeLayout title_bar,bottom_bar;
	/**
	 * Both flags are set only in the constructor and never refreshed, so a Wi-Fi change after
	 * construction is not seen by this adapter.
	 */
	boolean isWifiDownload = false,isWifiConnected = false;
    private SharedPreferences sp;
    ConnectivityManager cm;
	public PicItemAdapter(Context c, MainPageItem item,RelativeLayout title_bar,RelativeLayout bottom_bar) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detector = new GestureDetector(this);
		this.mContext = c;
		this.item = item;
		this.title_bar = title_bar;
		this.bottom_bar = bottom_bar;
	    sp = c.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
	    isWifiDownload = sp.getBoolean("wifi", false);
	    cm = (ConnectivityManager) c
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi counts as connected only when its NetworkInfo exists and is in the CONNECTED
        // state; a null NetworkInfo gives false.
        isWifiConnected = (wifiInfo != null && wifiInfo.getState() ==
                NetworkInfo.State.CONNECTED);
	}

	/**
	 * Caches the two child views of a row so findViewById runs only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView pic_item_img;
		ProgressBar loading;
	}

	@Override
	public int getCount() {
		return this.item.getListSimgs().size();
	}

	@Override
	public Object getItem(int position) {
		return this.item.getListSimgs().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.picitem, null);
			holder.pic_item_img = (ImageView) convertView
					.findViewById(R.id.pic_item_img);
			holder.loading = (ProgressBar) convertView
					.findViewById(R.id.loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag and touch listener are set on every call, not only on inflation, because a
		// recycled row may now show a different position.
		holder.pic_item_img.setTag(((MainPageImg) this.item.getListSimgs().get(position)).getSrc());
		holder.pic_item_img.setOnTouchListener(this);
		// A task starts when the preference is off, or when it is on and Wi-Fi is connected. With
		// the preference on and no Wi-Fi, no task starts and this code leaves the image view as it
		// was.
		if(isWifiDownload){
			if(isWifiConnected){
				new AsyncViewTask(mContext).execute(holder.pic_item_img,holder.loading);
			}
		}else{
			new AsyncViewTask(mContext).execute(holder.pic_item_img,holder.loading);
		}
		return convertView;
	}

	/**
	 * Returning true here lets the detector keep receiving the rest of the gesture, so the later
	 * single tap is reported.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Visible bars are hidden and invisible ones are shown. If the title bar is GONE, neither
		// branch runs, yet the tap is still consumed.
		if (this.title_bar.getVisibility() == View.VISIBLE) {
			closeDetailBar();
		} else if (this.title_bar.getVisibility() == View.INVISIBLE) {
			showDetailBar();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result becomes the touch result, so a true from onDown claims the whole
		// touch stream for the image view.
		return detector.onTouchEvent(event);
	}
	/**
	 * Fades in from alpha 0 while sliding down from one own-height above to the resting place,
	 * both over 500 ms. The controller's 0.5 delay starts each child of a bar 250 ms (half the
	 * duration) after the one before. Visibility is set before the animation is attached, and both
	 * bars share one controller.
	 */
	public void showDetailBar() {
		AnimationSet set = new AnimationSet(true);
		// 透明动画
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		set.addAnimation(alpha);
		// 滑入
		Animation translate = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(500);
		set.addAnimation(translate);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		this.title_bar.setVisibility(View.VISIBLE);
		this.bottom_bar.setVisibility(View.VISIBLE);
		this.title_bar.setLayoutAnimation(controller);
		this.bottom_bar.setLayoutAnimation(controller);
	}

	/**
	 * Mirrors showDetailBar: it fades out and slides up by one own-height. The bars are marked
	 * INVISIBLE, which is the state onSingleTapUp checks for on the next tap.
	 */
	public void closeDetailBar() {
		AnimationSet set = new AnimationSet(true);
		// 透明动画
		Animation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(500);
		set.addAnimation(alpha);
		// 滑出
		Animation translate = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		translate.setDuration(500);
		set.addAnimation(translate);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		this.title_bar.setVisibility(View.INVISIBLE);
		this.bottom_bar.setVisibility(View.INVISIBLE);
		this.title_bar.setLayoutAnimation(controller);
		this.bottom_bar.setLayoutAnimation(controller);
	}
}
