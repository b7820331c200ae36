/*
 * Binds one MainPageItem's image list to an adapter view, one view per image. Each view shows the
 * item's title and date, the image's description, an "n/total" index and an image loaded through
 * AsyncViewTask, subject to the wifi-only preference read at construction. Tapping a video image
 * opens VideoWebViewActivity. The back button finishes the host, the comment button opens
 * CommentActivity, and the share button opens a bottom popup whose two rows post through Weibo or
 * T_API on background threads, or start authorization first. Results come back through a Handler
 * as toasts. The Context must be an Activity, since it is cast to one for finishing, starting for
 * result and reading the screen width.
 */
package com.welvador.automagazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.welvador.automagazine.AuthorizationAct;
import com.welvador.automagazine.CommentActivity;
import com.welvador.automagazine.OAuthWebViewActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.VideoWebViewActivity;
import com.welvador.automagazine.entity.MainPageImg;
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;
import com.welvador.automagazine.util.ConfigUtil;
import com.welvador.automagazine.util.Constant;
import com.welvador.automagazine.util.GetToken;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;

import weibo4andriod.Weibo;
import weibo4andriod.http.ImageItem;

/**
 * 
 * 主页GridView每一项的显示Adapter
 * 
 *
 */
public class GridItemAdapter extends BaseAdapter implements OnClickListener{
	
	/**
	 * Set from the request token parsed in share row 0 just before OAuthWebViewActivity starts;
	 * being static, the pair is shared by every instance and readable from other classes.
	 */
	public static String oauth_token_secret = "";
	public static String oauth_token = "";
	private LayoutInflater mInflater;
	private Context mContext;
	private PopupWindow popupMenu;
	private MainPageItem item;
	private SharedPreferences sp;
	
	/**
	 * isWifiDownload mirrors the "wifi" preference, and isWifiConnected is sampled once in the
	 * constructor, so a network change afterwards is not seen until a new adapter is built.
	 */
	boolean isWifiDownload = false;
	boolean isWifiConnected = false;
	
	ConnectivityManager cm;
	
	public GridItemAdapter(Context context,MainPageItem item,SharedPreferences sp){
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.item = item;
		this.sp = sp;
		isWifiDownload = sp.getBoolean("wifi", false);
		cm = (ConnectivityManager) context
	        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = wifiInfo != null && wifiInfo.
			getState() == NetworkInfo.State.CONNECTED;
		// These are process-wide system properties, set on every construction with the Weibo class
		// constants.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
	}
	
	@Override
	public int getCount() {
		// One view per image of the single item, so an empty image list yields no views.
		return item.getListSimgs().size();
	}

	@Override
	public Object getItem(int position) {
		return item.getListSimgs().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final int index = position;
		
		// Views are inflated and looked up only when no recycled view is given; otherwise the
		// holder stored in the recycled view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.griditem, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.pager_img);
			holder.pager_title = (TextView) convertView.findViewById(R.id.pager_title);
			holder.pager_date = (TextView) convertView.findViewById(R.id.pager_date);
			holder.pager_content = (TextView) convertView.findViewById(R.id.pager_content);
			holder.back_btn = (ImageButton) convertView.findViewById(R.id.back_button);
			holder.share_btn = (ImageButton) convertView.findViewById(R.id.share_button);
			holder.comment_btn = (ImageButton) convertView.findViewById(R.id.comment_button);
			holder.pager_index = (TextView) convertView.findViewById(R.id.pager_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.pager_title.setText(item.getTitle());
		holder.pager_date.setText(item.getPubdate());
		holder.pager_content.setText(
				((MainPageImg) item.getListSimgs().get(position)).getDescr());

		// The image src is kept as the ImageView's tag; the share code later reads it back, and
		// row 1 builds a cache file name from its MD5.
		holder.imageView.setTag(((MainPageImg) item.getListSimgs().get(position)).getSrc());
		// Index is one-based, e.g. position 0 of 5 images shows "1/5".
		holder.pager_index.setText("" + (position + 1) + "/" + item.getListSimgs().size());
		// With the wifi-only preference on, loading runs only when wifi was connected at
		// construction; with it off, every getView call starts a new AsyncViewTask.
		if (isWifiDownload) {
			if (isWifiConnected) {
				new AsyncViewTask(mContext).execute(holder.imageView);
			}
		} else {
			new AsyncViewTask(mContext).execute(holder.imageView);
		}
		holder.imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only images whose flag equals the R.string.video text react to taps; others
				// ignore them.
				if (((MainPageImg) item.getListSimgs().get(index)).getFlag().
						equals(mContext.getString(R.string.video))) {
					Intent intent = new Intent();
					intent.setClass(mContext, VideoWebViewActivity.class);
					intent.putExtra("url", ((MainPageImg) item.getListSimgs().
							get(index)).getLink());
					mContext.startActivity(intent);
				}
			}
		});
		holder.share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text passed is the content view's text, i.e. this image's description.
				showRightMenu(holder.share_btn, holder.imageView,
						holder.pager_content.getText().toString());	
			}
		});
		
		// Both buttons share the adapter's own onClick, which tells them apart by view id.
		holder.back_btn.setOnClickListener(this);
		holder.comment_btn.setOnClickListener(this);
		
		return convertView;
	}
	
	
	/**
	 * Acts as a toggle: if a popup is showing, hideRightMenu dismisses it and this returns false;
	 * otherwise it builds and shows a new popup and returns true.
	 */
	private boolean showRightMenu(ImageButton view,final ImageView imageView,final String content){
		if (!hideRightMenu()) {
			// inflater menu
			LinearLayout menuView = (LinearLayout) mInflater.inflate(R.layout.menu_list, null);
			// Any touch on the menu background closes it; returning false lets the event continue.
			menuView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideRightMenu();
					return false;
				}
			});
			ListView listView = (ListView) menuView.findViewById(R.id.item_list);
			String [] array_weibo = mContext.getResources().getStringArray(R.array.weibo);
			PopupAdapter adapter = new PopupAdapter(mContext, array_weibo, 
			R.layout.menu_item, R.id.item_image, R.id.item_text);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the tapped row of R.array.weibo; only rows 0 and 1 are handled.
					switch (arg2) {
					case 0:
						hideRightMenu();
						// Network work runs off the calling thread and reports through handler: 1
						// for success, 2 for failure, 0 when no request token could be fetched.
						new Thread() {
							public void run() {
								super.run();
								// A non-empty stored oauth_token is taken to mean the user is
								// already authorized.
								if (sp.getString("oauth_token", "").length() > 0) {
									Weibo weibo = new Weibo();
									// 授权用户
									weibo.setToken(sp.getString(
											"oauth_token", ""),
											sp.getString("oauth_token_secret", ""));
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									
									try {
										
										Thread.sleep(100);
										// Polls the drawable once a second; count passes 10 after
										// the eleventh sleep, so the wait gives up after about 11
										// seconds plus the first 100 ms.
										int count = 0;
										// 发微博
										while (imageView.getDrawable()==null) {
											Thread.sleep(1000);
											
											count++;
											if (count > 10) {
												break;
											}
											
										};
										
										// With a drawable, its bitmap is sent as JPEG at quality
										// 80 under the name "pic"; without one, only text is
										// posted. The single-argument URLEncoder.encode uses the
										// platform default charset.
										if (imageView.getDrawable() != null) {
											BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
											Bitmap bitmap = bd.getBitmap();
											bitmap.compress(CompressFormat.JPEG, 80, baos);
											byte[] buffer = baos.toByteArray();
											
											weibo.uploadStatus(URLEncoder.encode(content),
		    										new ImageItem("pic", buffer));
										}else {
											weibo.updateStatus(URLEncoder.encode(content));
										}
										
										handler.sendEmptyMessage(1);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}
									
								} else {
									// No stored token: fetch a request token, build the authorize
									// URL, hand it with the image src and text to
									// OAuthWebViewActivity, then finish the host Activity.
									String tokenUrl = "http://api.t.sina.com.cn/oauth/authorize?oauth_token=";

									String tempStr = GetToken.getRequestToken();
									if (!tempStr.equals("error")) {
										// The token string is parsed as the query part of a URL so
										// getQueryParameter can pull out both values, e.g.
										// "oauth_token=a&oauth_token_secret=b" gives a and b.
										Uri uri = Uri.parse("http://example?" + tempStr);

										oauth_token = uri.getQueryParameter("oauth_token").trim();
										oauth_token_secret = uri.getQueryParameter("oauth_token_secret").trim();

										tokenUrl += oauth_token;
										tokenUrl += "&oauth_callback=" + GetToken.oauth_callback;

										Intent it = new Intent();
										it.putExtra("url", tokenUrl);
										it.putExtra("img", imageView.getTag().toString());
										it.putExtra("content", content);
										it.setClass(mContext, OAuthWebViewActivity.class);
										mContext.startActivity(it);
										((Activity) mContext).finish();
									}else {
										// GetToken returns "error" when the request fails, which
										// shows the requestfail toast.
										handler.sendEmptyMessage(0);
									}
								}
							}
						}.start();	

						break;
						
					case 1:
						
						hideRightMenu();

						// Both the stored access token and secret must be non-empty to post
						// directly; otherwise authorization is started instead.
						if ((sp.getString("qqAccessToken", "")).length()>0
								&&(sp.getString("qqAccessTokenSecret", "")).length()>0) {
							new Thread() {
								public void run() {
									super.run();
									OAuth oauth = new OAuth();
									oauth.setOauth_consumer_key("YOUR_QQ_CONSUMER_KEY");
									oauth.setOauth_consumer_secret("YOUR_QQ_CONSUMER_SECRET");
									oauth.setOauth_token((sp.getString("qqAccessToken", "")));
									oauth.setOauth_token_secret((sp.getString("qqAccessTokenSecret", "")));
									T_API t_API = new T_API();
									try {
										// With an image, the picture is sent from a path under the
										// cache directory named by the MD5 of its src plus ".jpg";
										// the device's local host address is passed as the client
										// address in both calls.
										if (imageView.getTag() != null && imageView.getDrawable() != null) {
											t_API.add_pic(oauth, "json", 
													content, 
													InetAddress.getLocalHost().getHostAddress(),"/mnt/sdcard/Automagazine/cache/"
													+ Constant.getMD5Str(imageView.getTag().toString())+".jpg");
										}else {
											t_API.add(oauth, "json", 
													content, 
													InetAddress.getLocalHost().getHostAddress());
										}
										handler.sendEmptyMessage(1);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}
								}
							}.start();	
							
						}else {
							// Marks "qq" as the current service in ConfigUtil before starting
							// AuthorizationAct for result with request code 0, passing the image
							// src, text and "GridDetailActivity" as the caller name.
							ConfigUtil conf = ConfigUtil.getInstance();
							conf.setCurWeibo(String.valueOf("qq"));			
							conf.initQqData();
							Intent it = new Intent(mContext, AuthorizationAct.class);
							it.putExtra("img", imageView.getTag().toString());
							it.putExtra("content", content);
							it.putExtra("activityName", "GridDetailActivity");
							((Activity) mContext).startActivityForResult(it, 0);
						}
						
						
						break;
					}
					
				}
			});
			
			
			// Menu or back pressed on the list closes the popup and consumes the key, since
			// hideRightMenu returns true only when it dismissed something.
			listView.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_MENU:
							return hideRightMenu();
						case KeyEvent.KEYCODE_BACK:
							return hideRightMenu();
						}
					}
					return false;
				}
			});
			
	
			// The popup spans the full screen width and sits at the bottom of the share button's
			// window; it is focusable so the list gets key events, and outside touches are
			// delivered to it.
			final int screenWidth = ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			popupMenu = new PopupWindow(menuView, 
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupMenu.setWidth(screenWidth);
			popupMenu.setAnimationStyle(R.style.PopupAnimation);
			popupMenu.update();
			popupMenu.setFocusable(true);
			popupMenu.setOutsideTouchable(true);
			popupMenu.showAtLocation(view, Gravity.BOTTOM,0,0);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns true only when a showing popup was dismissed; clearing the field makes the next
	 * showRightMenu build a fresh popup.
	 */
	private boolean hideRightMenu() {
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
			popupMenu = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * adapter, not on the posting threads; codes 0, 1 and 2 map to the request-fail, success and
	 * fail toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, mContext.getString(R.string.requestfail), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, mContext.getString(R.string.weibosuccess), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, mContext.getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	//按钮点击事件处理
	@Override
	public void onClick(View v) {
		// Dispatches by view id; other ids fall through and do nothing.
		switch (v.getId()) {
		case R.id.back_button:
			
			((Activity)mContext).finish();
			break;
			
		case R.id.comment_button:
			Intent intent = new Intent();
			intent.setClass(mContext, CommentActivity.class);
			intent.putExtra("postid", item.getPostid());
			mContext.startActivity(intent);
			break;
		}
	}

	
	
	/**
	 * Caches a view's child lookups, stored as the view's tag so recycled views skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView pager_title;
		TextView pager_date;
		TextView pager_content;
		ImageButton back_btn;
		ImageButton share_btn;
		ImageButton comment_btn;
		TextView pager_index;
	}

}
