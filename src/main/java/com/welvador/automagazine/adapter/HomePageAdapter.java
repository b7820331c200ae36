/*
 * Binds a list of MainPageItem entries to magazine-page rows showing title, date, a shortened
 * description, a page counter and an image loaded through AsyncViewTask, subject to a wifi-only
 * preference read once at construction. Tapping the image opens DetailActivity for that item, and
 * the five section labels open MainTabActivity at tab 0 to 4 through this adapter's own onClick.
 * The share button toggles a bottom popup, held in popupMenu and shared by showRightMenu and
 * hideRightMenu, that lists two share targets. Each target either posts at once on a background
 * thread using tokens saved in SharedPreferences or starts an authorization activity. Background
 * threads report back through handler message codes 0, 1 and 2, which become toasts.
 */
package com.welvador.automagazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.welvador.automagazine.DetailActivity;
import com.welvador.automagazine.MainTabActivity;
import com.welvador.automagazine.OAuthWebViewActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.MainPageImg;
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;
import com.welvador.automagazine.util.ConfigUtil;
import com.welvador.automagazine.util.Constant;
import com.welvador.automagazine.util.GetToken;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;

import weibo4andriod.Weibo;
import weibo4andriod.http.ImageItem;

public class HomePageAdapter extends BaseAdapter implements View.OnClickListener{
	private ArrayList<MainPageItem> list;//list data structure
	private LayoutInflater mInflater;//layout resource parser
	private Context mContext;//the context of the current activity
	private PopupWindow popupMenu;
	private SharedPreferences sp;
	/**
	 * Static, so the request token and secret parsed in the share flow outlive this adapter and
	 * belong to the class rather than to one instance.
	 */
	public static String oauth_token_secret = "";
	public static String oauth_token = "";
	/**
	 * Both flags are captured in the constructor and never refreshed, so a wifi change after the
	 * adapter is built does not change which images load.
	 */
	boolean isWifiDownload = false;
	boolean isWifiConnected = false;
	ConnectivityManager cm;
	/**
	 * Built on the thread that constructs the adapter, so share threads can post here to show
	 * toasts on that thread: 0 means the request token could not be fetched, 1 means the post
	 * succeeded and 2 means the post threw.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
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
		};
	};
	
	// init 
	public HomePageAdapter(Context context, ArrayList<MainPageItem> list,
			SharedPreferences sp) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.list = list;
		this.sp = sp;
		// A missing "wifi" preference counts as false, so images load on any network.
		isWifiDownload = sp.getBoolean("wifi", false);
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on a device with no wifi, which counts as not connected.
		NetworkInfo wifiInfo = cm.getNetworkInfo(cm.TYPE_WIFI);
		isWifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
		// Publishes the Weibo consumer key and secret as system properties before any share thread
		// builds a Weibo client.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) { 
			holder = new ViewHolder();
			//load the resource
			convertView = mInflater.inflate(R.layout.mainpage, null);
			//init the component
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.pager_img);
			holder.pager_title = (TextView) convertView
					.findViewById(R.id.pager_title);
			holder.pager_date = (TextView) convertView
					.findViewById(R.id.pager_date);
			holder.pager_content = (TextView) convertView
					.findViewById(R.id.pager_content);
			holder.tv_news = (TextView)convertView.findViewById(R.id.tv_news);
			holder.tv_testdrive = (TextView)convertView.findViewById(R.id.tv_testdrive);
			holder.tv_pic = (TextView)convertView.findViewById(R.id.tv_pic);
			holder.tv_stories = (TextView)convertView.findViewById(R.id.tv_stories);
			holder.tv_brand = (TextView)convertView.findViewById(R.id.tv_brand);
			holder.btn_share = (ImageButton) convertView.findViewById(R.id.btn_share);
			holder.pager_index = (TextView)convertView.findViewById(R.id.pager_index);
			//bind with components
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//set the value with each component
		holder.pager_title.setText(list.get(position).getTitle());
		holder.pager_date.setText(list.get(position).getPubdate());
		// Descriptions longer than 120 characters are cut: a 150-character text shows its first
		// 120 characters plus "...", which is 123 in all, while one of exactly 120 is shown whole.
		holder.pager_content.setText(list.get(position).getDescr().length() > 120 ?  list.get(position).getDescr().substring(0, 120)+"..." : list.get(position).getDescr());
		// The tag holds the src of the item's first small image, so getListSimgs() must have at
		// least one entry; both share paths read this tag later.
		holder.imageView.setTag(((MainPageImg) list.get(position).getListSimgs().get(0)).getSrc());
		// A 1-based counter: position 0 of a 5-item list shows "1/5".
		holder.pager_index.setText((position + 1) + "/" + list.size());
		
	
		   // With the preference off, the image always loads; with it on, it loads only if wifi
		   // was connected when the adapter was built.
		   if (isWifiDownload) {
				if (isWifiConnected) {
					new AsyncViewTask(mContext).execute(holder.imageView);
				}
			} else {
				new AsyncViewTask(mContext).execute(holder.imageView);
			}

		// Listeners are set again on every bind, so a recycled row always opens the item at its
		// current position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//switch to the detail act
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("pubdate", list.get(position).getPubdate());
				intent.putExtra("link", list.get(position).getLink());
				intent.putExtra("commcount", list.get(position).getCommcount());
				intent.putExtra("postid", list.get(position).getPostid());
				mContext.startActivity(intent);
			}
		});

		// A final copy is needed because the anonymous listener below can only capture final
		// locals.
		final ViewHolder viewHolder = holder;

		holder.btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//show the shared weibo
				showRightMenu(viewHolder.btn_share, viewHolder.imageView, viewHolder.pager_content.getText().toString());
			}
		});
		
		// All five section labels share this adapter's onClick, which tells them apart by view id.
		holder.tv_news.setOnClickListener(this);
		holder.tv_testdrive.setOnClickListener(this);
		holder.tv_pic.setOnClickListener(this);
		holder.tv_stories.setOnClickListener(this);
		holder.tv_brand.setOnClickListener(this);

		return convertView;
	}
	
	/**
	 * Acts as a toggle: if a popup is already showing it is closed and false is returned;
	 * otherwise a new popup is built and shown and true is returned.
	 */
	private boolean showRightMenu(ImageButton view, final ImageView imageView, final String content)
	{
		if(hideRightMenu())
		{
			return false;
		}
		
		LinearLayout menuLayout = (LinearLayout) mInflater.inflate(R.layout.menu_list, null);
		// Any touch on the menu background closes the popup; returning false leaves the event free
		// to reach child views.
		menuLayout.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				hideRightMenu();
				return false;
			}
		});
		
		ListView listView = (ListView) menuLayout.findViewById(R.id.item_list);
		// The string array supplies the menu labels, and its order must match the positions
		// handled in the click switch below.
		String[] array = mContext.getResources().getStringArray(R.array.weibo);
		listView.setAdapter(new PopupAdapter(mContext, array, R.layout.menu_item, R.id.item_image, R.id.item_text));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// arg2 is the clicked row position: 0 posts through the Weibo client, 1 through
				// T_API.
				switch(arg2)
				{
				case 0:
					hideRightMenu();
					new Thread(){
						@Override
						public void run() {
							super.run();							
							// A saved token means the user is already authorized, so the post is
							// made at once; otherwise a request token is fetched and the login
							// page opened.
							if (sp.getString("oauth_token", "").length() > 0) {
								Weibo weibo = new Weibo();
								weibo.setToken(sp.getString("oauth_token", ""),
										sp.getString("oauth_token_secret", ""));
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								try 
								{
									Thread.sleep(100);
									// wait up to about ten seconds for the image to load
									int i = 0;
									while(imageView.getDrawable() == null) {
										Thread.sleep(1000);
										i++;
										if (i > 10) {
											break;
										}
									}
									// If a picture appeared during the wait, it is compressed to
									// JPEG at quality 80 and uploaded with the URL-encoded text as
									// the "pic" part; otherwise only the text is posted.
									if (imageView.getDrawable() != null) {
										BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
										Bitmap bitmap = bd.getBitmap();
										bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
										byte[] b = baos.toByteArray();
										weibo.uploadStatus(URLEncoder.encode(content), new ImageItem("pic",b));
									} else {
										weibo.updateStatus(URLEncoder.encode(content));
									}
									// Any exception from the wait or the upload skips this line
									// and reports code 2 instead.
									handler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(2);
								}
							}
							else
							{
								String url = "http://api.t.sina.com.cn/oauth/authorize?oauth_token=";
								// The call returns the literal "error" on failure, which leads to
								// code 0; otherwise it is a raw query string.
								String str = GetToken.getRequestToken();
								if (!str.equals("error")) {
									// Putting a dummy base address in front of the query string
									// lets Uri.getQueryParameter pull out the token and secret.
									Uri uri = Uri.parse("http://example?" + str);
									oauth_token = uri.getQueryParameter("oauth_token").trim();
									oauth_token_secret = uri.getQueryParameter("oauth_token_secret").trim(); 
									url += oauth_token;
									url += "&oauth_callback="
											+ GetToken.oauth_callback;
									// Hands over the authorize URL plus the image src and share
									// text, then finishes the hosting activity, which needs
									// mContext to be an Activity.
									Intent it = new Intent();
									it.putExtra("url", url);
									it.putExtra("img", imageView.getTag().toString());
									it.putExtra("content", content);
									it.setClass(mContext,OAuthWebViewActivity.class);									
									mContext.startActivity(it);
									((Activity)mContext).finish();
								} else {
									handler.sendEmptyMessage(0);
								}

							}
						}
					}.start();
					break;
				case 1:
					hideRightMenu();
					// Both the saved QQ access token and its secret must be non-empty to post
					// directly.
					if(sp.getString("qqAccessToken", "").length()>0&&sp.getString("qqAccessTokenSecret", "").length()>0){
						new Thread(){
							@Override
							public void run() {
								super.run();
								OAuth oauth=new OAuth();
								oauth.setOauth_consumer_key("YOUR_QQ_CONSUMER_KEY");
								oauth.setOauth_consumer_secret("YOUR_QQ_CONSUMER_SECRET");
								oauth.setOauth_token(sp.getString("qqAccessToken", ""));
								oauth.setOauth_token_secret(sp.getString("qqAccessTokenSecret", ""));
								T_API t = new T_API();
								try {
									// With an image src and a loaded picture, the file sent is the
									// cached one named by the MD5 of the src plus ".jpg";
									// otherwise only text is sent, in both cases with the local
									// host address.
									if(imageView.getTag()!=null&&imageView.getDrawable()!=null){
										t.add_pic(oauth, "json", content, InetAddress.getLocalHost().getHostAddress(),"/mnt/sdcard/Automagazine/cache/" + Constant.getMD5Str(imageView.getTag().toString())+".jpg");
									}else{
										t.add(oauth, "json", content, InetAddress.getLocalHost().getHostAddress());
									}
									handler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(2);
								}
							}
						}.start();
					}else{
						// Without saved tokens, ConfigUtil is switched to "qq" and
						// AuthorizationAct is started for a result with request code 0, carrying
						// the image src, text and caller name.
						ConfigUtil conf = ConfigUtil.getInstance();
						conf.setCurWeibo(String.valueOf("qq"));
						conf.initQqData();
						Intent it = new Intent(mContext, AuthorizationAct.class);
						it.putExtra("img", imageView.getTag().toString());
						it.putExtra("content", content);
						it.putExtra("activityName", "HomeActivity");
						((Activity) mContext).startActivityForResult(it,
								0);
					}
					break;
				}
			}
		});
		
		listView.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Only the key-down of MENU or BACK closes the popup, and the key counts as
				// consumed only when a popup was actually showing.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch(keyCode)
					{
						case KeyEvent.KEYCODE_MENU:
							return hideRightMenu();
							
						case KeyEvent.KEYCODE_BACK:
							return hideRightMenu();
					}
				}
				
				return false;
			}
		});
		
		// The display width makes the popup span the screen; focusable lets this list receive key
		// events; it is anchored to the bottom of the window that holds the share button.
		int width = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		popupMenu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setWidth(width);
		popupMenu.setAnimationStyle(R.style.PopupAnimation);
		popupMenu.update();
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		return true;
	}
	
	/**
	 * Dismisses and forgets the popup, returning true only when one was showing, so callers can
	 * tell a close from a no-op.
	 */
	private boolean hideRightMenu()
	{
		if(popupMenu != null && popupMenu.isShowing())
		{
			popupMenu.dismiss();
			popupMenu = null;
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		// Maps each section label to a MainTabActivity tab index from 0 to 4; any other view id
		// starts nothing.
		Intent i = new Intent();
		i.setClass(mContext, MainTabActivity.class);
		switch (v.getId()) {
		case R.id.tv_news:
			i.putExtra("index", 0);
			mContext.startActivity(i);
			break;
		case R.id.tv_testdrive:
			i.putExtra("index", 1);
			mContext.startActivity(i);
			break;
		case R.id.tv_pic:
			i.putExtra("index", 2);
			mContext.startActivity(i);
			break;
		case R.id.tv_stories:
			i.putExtra("index", 3);
			mContext.startActivity(i);
			break;
		case R.id.tv_brand:
			i.putExtra("index", 4);
			mContext.startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView pager_title;
		TextView pager_date;
		TextView pager_content;
		TextView tv_news;
		TextView tv_testdrive;
		TextView tv_pic;
		TextView tv_stories;
		TextView tv_brand;
		ImageButton btn_share;
		TextView pager_index;
	}
}
