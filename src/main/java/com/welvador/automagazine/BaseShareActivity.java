/*
 * Gives its subclasses a bottom share picker, a two-button picker for sharing a comment and a web
 * authorization dialog, then carries out the chosen share for the entity returned by
 * Controller.getEntityShare. A picker tap calls doShare, which either hands text to another app or
 * intent, saves the picture, or, for targets 0 to 2, posts with a stored token or first opens the
 * authorize page. The web dialog catches the redirect to OAUTH_CALLBACK, stores token and openid
 * in the app preferences and calls uploadShare. uploadShare may download the image first,
 * postShare sends the request on a worker thread, and mHandlerShare reports the result. A prepare
 * method should run before prepareOauth, and prepareOauth before any share to targets 0 to 2.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.FileUtils;
import com.welvador.automagazine.utils.NetAccessUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 分享基类: 分享选择对话框, 评论分享对话框, 微博授权, 各个分享方式
 */
@SuppressLint("HandlerLeak")
public class BaseShareActivity extends Activity {

	/** 分享方式, 与 share_choice_titles 的顺序一致 **/
	public static final int SHARE_SINA = 0;			//新浪微博
	/**
	 * Values 0 to 2 also index SPF_OAUTH_TOKEN, SPF_OAUTH_OPENID and OAUTH_TITLES. The picker
	 * passes its grid position straight to doShare as the target, so these values must follow the
	 * order of share_choice_titles.
	 */
	public static final int SHARE_TENCENT = 1;		//腾讯微博
	public static final int SHARE_QQZONE = 2;		//QQ空间
	public static final int SHARE_QQ = 3;			//QQ好友
	public static final int SHARE_WEIXIN = 4;		//微信好友
	public static final int SHARE_WEIXINQ = 5;		//微信朋友圈
	public static final int SHARE_SMS = 6;			//短信
	public static final int SHARE_EMAIL = 7;		//邮件
	public static final int SHARE_SAVEPIC = 8;		//保存图片

	/** 授权回调地址, 授权页面跳转到这里时带回access_token **/
	public static final String OAUTH_CALLBACK = "http://www.carmagazine.example/share/oauth_callback";

	/** 新浪微博 **/
	public static final String SINA_APP_KEY = "automagazine_sina";
	/**
	 * getAuthorizeUrl builds the authorize request from this URL. postShare posts to the update
	 * URL when there is no picture file and to the upload URL when there is one.
	 */
	public static final String SINA_URL_AUTHORIZE = "http://api.weibo.com/oauth2/authorize";
	public static final String SINA_URL_UPDATE = "http://api.weibo.com/2/statuses/update.json";
	public static final String SINA_URL_UPLOAD = "http://api.weibo.com/2/statuses/upload.json";
	/** 腾讯微博 **/
	public static final String TENCENT_APP_KEY = "automagazine_tencent";
	/**
	 * Used the same way as the Sina URLs: add for text only, add_pic when a picture file is
	 * attached.
	 */
	public static final String TENCENT_URL_AUTHORIZE = "http://open.t.qq.com/cgi-bin/oauth2/authorize";
	public static final String TENCENT_URL_ADD = "http://open.t.qq.com/api/t/add";
	public static final String TENCENT_URL_ADD_PIC = "http://open.t.qq.com/api/t/add_pic";
	/** QQ空间 **/
	public static final String QQZONE_APP_ID = "automagazine_qqzone";
	/**
	 * The QQ Zone share never uploads a file; it sends the image address as a parameter to the
	 * add_share URL.
	 */
	public static final String QQZONE_URL_AUTHORIZE = "http://graph.qq.com/oauth2.0/authorize";
	public static final String QQZONE_URL_ADD_SHARE = "http://graph.qq.com/share/add_share";

	/** 授权信息在应用设置中的键, 按分享方式(新浪, 腾讯, QQ空间) **/
	private static final String[] SPF_OAUTH_TOKEN = { "spf_app_oauth_token_sina",
			"spf_app_oauth_token_tencentweibo", "spf_app_oauth_token_qqzone" };
	/**
	 * Indexed by target 0 to 2 like the token keys. An empty string, the default in getOauthValue,
	 * means nothing is stored.
	 */
	private static final String[] SPF_OAUTH_OPENID = { "spf_app_oauth_openid_sina",
			"spf_app_oauth_openid_tencentweibo", "spf_app_oauth_openid_qqzone" };
	/**
	 * Header text of the authorization dialog, picked by startOauth with the same target index.
	 */
	private static final int[] OAUTH_TITLES = { R.string.share_oauth_title_sina,
			R.string.share_oauth_title_tencentweibo, R.string.share_oauth_title_qqzone };

	/**
	 * Built by the two prepare methods and public so that subclasses can show them.
	 * CarCommentActivity shows the second one after a comment is posted.
	 */
	public Dialog mShareChoiceDialog;		//分享选择
	public Dialog mShareChoiceDialog2;		//评论分享选择(新浪, 腾讯)

	/**
	 * Set by both prepare methods and read by prepareOauth. When it is null the activity itself is
	 * used as the context.
	 */
	private Context mDialogContext;			//对话框所在的界面(标签页内为父界面)
	private Dialog mOauthDialog;			//授权对话框
	private TextView mOauthTitle;
	private WebView mOauthWebView;
	/**
	 * The cancel listener, onReceivedError and onOauthCallback all act only while this is not -1.
	 * Each resets it first, so a second callback or a late error does nothing.
	 */
	private int mOauthTarget = -1;			//正在授权的分享方式, -1表示没有

	/**
	 * 准备分享选择对话框: 底部弹出的九宫格和取消按钮
	 * @param context 对话框所在的界面, 标签页内的界面传父界面
	 */
	public void prepareShareChoiceDialog(Context context) {
		// Kept so that prepareOauth builds its dialog on the same screen.
		mDialogContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_choice, null);
		mShareChoiceDialog = createBottomDialog(context, view);

		// Titles and icons are two parallel resource arrays read by position. An icon entry that
		// is missing gives id 0 through the getResourceId default.
		final String[] titles = getResources().getStringArray(R.array.share_choice_titles);
		TypedArray icons = getResources().obtainTypedArray(R.array.share_choice_icons);
		final int[] iconIds = new int[titles.length];
		for (int i = 0; i < titles.length; i++) {
			iconIds[i] = icons.getResourceId(i, 0);
		}
		// The TypedArray is recycled once the ids are copied, so the adapter keeps only the int
		// array.
		icons.recycle();

		GridView gridView = (GridView) view.findViewById(R.id.sharechoice_gridview);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Object getItem(int position) {
				return titles[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; only its icon and text are set again.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.dialog_share_choice_gvitem, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.sharechoice_gvitem_icon))
						.setImageResource(iconIds[position]);
				((TextView) convertView.findViewById(R.id.sharechoice_gvitem_title))
						.setText(titles[position]);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position becomes the share target. The picker is closed before an
				// authorization dialog may open.
				mShareChoiceDialog.dismiss();
				doShare(position);
			}
		});

		view.findViewById(R.id.sharechoice_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the picker with the cancel button shows a toast. A tap outside closes it
				// without one.
				mShareChoiceDialog.dismiss();
				CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_share_cancel, 2500);
			}
		});
	}

	/**
	 * 准备评论分享对话框: 评论发表的同时分享到新浪微博或腾讯微博
	 * @param context 对话框所在的界面
	 */
	public void prepareShareChoiceDialog2(Context context) {
		mDialogContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_choice_comment, null);
		mShareChoiceDialog2 = createBottomDialog(context, view);

		// One listener serves all three buttons. It closes the dialog first, and the cancel button
		// falls through to the default branch.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareChoiceDialog2.dismiss();
				switch (v.getId()) {
				case R.id.dialog_shareby_sina:
					doShare(SHARE_SINA);
					break;
				case R.id.dialog_shareby_tencentweibo:
					doShare(SHARE_TENCENT);
					break;
				default:
					CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_share_cancel, 2500);
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_shareby_sina).setOnClickListener(listener);
		view.findViewById(R.id.dialog_shareby_tencentweibo).setOnClickListener(listener);
		view.findViewById(R.id.dialog_shareby_cancel).setOnClickListener(listener);
	}

	/**
	 * Builds a full-width dialog at the bottom edge, using StyleBottomMenu both as its theme and
	 * as its window animation. A touch outside cancels it silently.
	 */
	private Dialog createBottomDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.StyleBottomMenu);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.StyleBottomMenu);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 准备授权对话框, 在分享选择对话框之后调用(使用同一个界面)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void prepareOauth() {
		// Falls back to the activity when no prepare method has run yet.
		Context context = mDialogContext != null ? mDialogContext : this;
		View view = LayoutInflater.from(context).inflate(R.layout.oauth_layout, null);
		mOauthDialog = new Dialog(context, R.style.StyleCommonDialogTheme);
		mOauthDialog.setContentView(view);
		mOauthDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// 返回键和返回按钮都算取消授权
		mOauthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires for the back key and the back button, because the button calls cancel.
				// dismiss() in the callback and error paths does not reach this listener, and
				// those paths have already reset mOauthTarget.
				if (mOauthTarget != -1) {
					mOauthTarget = -1;
					mOauthWebView.stopLoading();
					CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_oauth_cancel, 2500);
				}
			}
		});

		mOauthTitle = (TextView) view.findViewById(R.id.share_oauth_title);
		view.findViewById(R.id.share_oauth_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOauthDialog.cancel();
			}
		});

		mOauthWebView = (WebView) view.findViewById(R.id.share_oauth_webview);
		// The authorize pages are loaded with JavaScript turned on.
		mOauthWebView.getSettings().setJavaScriptEnabled(true);
		mOauthWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning true stops the WebView from requesting the callback address itself.
				// onOauthCallback reads the token from the URL string.
				if (url.startsWith(OAUTH_CALLBACK)) {
					onOauthCallback(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// 有的系统跳转时不经过shouldOverrideUrlLoading
				if (url.startsWith(OAUTH_CALLBACK)) {
					// Loading stops before the callback is handled. The mOauthTarget guard keeps a
					// callback that reaches both hooks from being handled twice.
					webView.stopLoading();
					onOauthCallback(url);
					return;
				}
				super.onPageStarted(webView, url, favicon);
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description,
					String failingUrl) {
				// Any load error during a pending authorization closes the dialog with a failure
				// toast. Once authorization has ended, errors are ignored.
				if (mOauthTarget != -1) {
					mOauthTarget = -1;
					mOauthDialog.dismiss();
					CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_oauth_failure, 2500);
				}
			}
		});
	}

	/**
	 * 分享当前的分享内容(Controller.getEntityShare)
	 * @param target 分享方式
	 */
	public void doShare(int target) {
		// The entity is read again on every share, so callers set its fields just before calling
		// doShare.
		ShareEntity entity = Controller.getInstance().getEntityShare();
		String text = getShareText(entity);
		Intent intent;
		switch (target) {
		case SHARE_SINA:
		case SHARE_TENCENT:
		case SHARE_QQZONE:
			// 已有授权直接发送, 否则先授权
			if (getOauthValue(SPF_OAUTH_TOKEN[target]).length() > 0) {
				uploadShare(target, entity);
			} else {
				startOauth(target);
			}
			break;
		case SHARE_QQ:
			// shareToApp checks that these explicit components resolve before it starts them.
			shareToApp(new ComponentName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity"), text);
			break;
		case SHARE_WEIXIN:
			shareToApp(new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI"), text);
			break;
		case SHARE_WEIXINQ:
			shareToApp(new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI"), text);
			break;
		case SHARE_SMS:
			// smsto: with no number opens an SMS compose screen, with the text in the sms_body
			// extra.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			startShareIntent(intent);
			break;
		case SHARE_EMAIL:
			intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type asks for apps that handle email; the entity title becomes
			// the subject.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startShareIntent(intent);
			break;
		case SHARE_SAVEPIC:
			savePicture(entity);
			break;
		default:
			CommonUtils.showToast(this, R.string.share_toast_share_unknow, 2500);
			break;
		}
	}

	/**
	 * 分享文字: 标题加链接
	 */
	private String getShareText(ShareEntity entity) {
		StringBuilder builder = new StringBuilder();
		if (entity.getTitle() != null) {
			builder.append(entity.getTitle());
		}
		if (entity.getLink() != null && entity.getLink().length() > 0) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(entity.getLink());
		}
		return builder.toString();
	}

	/**
	 * 用指定应用发送文字, 未安装时提示分享失败
	 */
	private void shareToApp(ComponentName component, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(component);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// When the component does not resolve, a failure toast is shown and no exception is
		// raised.
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			CommonUtils.showToast(this, R.string.share_toast_share_failure, 2500);
			return;
		}
		startShareIntent(intent);
	}

	/**
	 * Covers the SMS and email intents, which have no resolve check, when no app handles them.
	 */
	private void startShareIntent(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(this, R.string.share_toast_share_failure, 2500);
		}
	}

	/*************************** 授权 ***************************/

	private String getOauthValue(String key) {
		// "" is returned when no token or openid has been stored.
		return Controller.getInstance().getAppSPF().getString(key, "");
	}

	private String getAuthorizeUrl(int target) {
		// The redirect is URL-encoded here. The provider must send the browser back to an address
		// starting with OAUTH_CALLBACK, or the WebView hooks won't catch it.
		String redirect = encode(OAUTH_CALLBACK);
		switch (target) {
		case SHARE_SINA:
			// response_type=token asks for the token in the redirect itself, which onOauthCallback
			// parses.
			return SINA_URL_AUTHORIZE + "?client_id=" + SINA_APP_KEY + "&response_type=token"
					+ "&display=mobile&redirect_uri=" + redirect;
		case SHARE_TENCENT:
			return TENCENT_URL_AUTHORIZE + "?client_id=" + TENCENT_APP_KEY + "&response_type=token"
					+ "&wap=2&redirect_uri=" + redirect;
		default:
			return QQZONE_URL_AUTHORIZE + "?client_id=" + QQZONE_APP_ID + "&response_type=token"
					+ "&scope=add_share&display=mobile&redirect_uri=" + redirect;
		}
	}

	private void startOauth(int target) {
		// The target is set before loading, so callbacks during this load are accepted.
		// OAUTH_TITLES below only holds entries for targets 0 to 2.
		mOauthTarget = target;
		mOauthTitle.setText(OAUTH_TITLES[target]);
		mOauthWebView.loadUrl(getAuthorizeUrl(target));
		mOauthDialog.show();
		CommonUtils.showToast(this, R.string.share_toast_oauth_progress, 2500);
	}

	/**
	 * 授权页面跳转到回调地址: 成功时地址的#后面带access_token(和openid), 失败时带error
	 */
	private void onOauthCallback(String url) {
		int target = mOauthTarget;
		// Returns when no authorization is pending, such as after a cancel or an earlier callback.
		if (target == -1) {
			return;
		}
		mOauthTarget = -1;
		mOauthDialog.dismiss();

		Uri uri = Uri.parse(url);
		// The fragment is preferred and the query is the fallback. Example:
		// "...oauth_callback#access_token=abc&openid=42" gives params
		// "access_token=abc&openid=42". Wrapping that in a dummy http URI lets getQueryParameter
		// read each value. Null params become the text "null", which has no token.
		String params = uri.getEncodedFragment() != null ? uri.getEncodedFragment() : uri.getEncodedQuery();
		Uri paramsUri = Uri.parse("http://oauth/?" + params);
		String token = paramsUri.getQueryParameter("access_token");
		if (params == null || paramsUri.getQueryParameter("error") != null || token == null
				|| token.length() == 0) {
			CommonUtils.showToast(this, R.string.share_toast_oauth_failure, 2500);
			return;
		}
		String openid = paramsUri.getQueryParameter("openid");
		SharedPreferences.Editor editor = Controller.getInstance().getAppSPF().edit();
		editor.putString(SPF_OAUTH_TOKEN[target], token);
		// Sina returns no openid, so "" is stored and later sent as an empty parameter.
		editor.putString(SPF_OAUTH_OPENID[target], openid == null ? "" : openid);
		editor.commit();
		CommonUtils.showToast(this, R.string.share_toast_oauth_success, 2500);

		// After authorization the share goes ahead at once with the current entity, so the user
		// does not have to pick again.
		uploadShare(target, Controller.getInstance().getEntityShare());
	}

	/*************************** 发送 ***************************/

	/**
	 * 发送到微博或QQ空间: 新浪和腾讯微博先下载分享图片一起上传, QQ空间带图片地址
	 */
	private void uploadShare(final int target, final ShareEntity entity) {
		CommonUtils.showToast(this, R.string.share_toast_uploading, 2500);
		final String image = entity.getImage();
		// QQ Zone and entities without an image skip the download and post text, passing a null
		// bitmap.
		if (target == SHARE_QQZONE || image == null || image.trim().length() == 0) {
			postShare(target, entity, null);
			return;
		}
		FileUtils.downloadPictureByUrl(this, image, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 下载失败时先收到-1再收到0, 只在0时继续, 没有图片就只发文字
				if (msg.what == 0) {
					// A failed cache read gives null, and then only the text is posted.
					postShare(target, entity, readCachedPicture(image));
				}
			}
		});
	}

	private void postShare(final int target, final ShareEntity entity, final Bitmap bmp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The bitmap is written to a file so it can be sent as the multipart "pic" part.
				File file = bmp == null ? null : FileUtils.getPublishFile("share_upload", bmp);
				String text = getShareText(entity);
				// Values are read from preferences on this thread and URL-encoded. An empty stored
				// value encodes to "".
				String token = encode(getOauthValue(SPF_OAUTH_TOKEN[target]));
				String openid = encode(getOauthValue(SPF_OAUTH_OPENID[target]));
				StringBuilder params = new StringBuilder();
				String url;
				switch (target) {
				case SHARE_SINA:
					params.append("access_token=").append(token);
					params.append("&status=").append(encode(text));
					// Example: a bitmap was read, so file is non-null and the request goes to
					// SINA_URL_UPLOAD with access_token and status. Without one it goes to
					// SINA_URL_UPDATE.
					url = file == null ? SINA_URL_UPDATE : SINA_URL_UPLOAD;
					break;
				case SHARE_TENCENT:
					params.append("format=json&oauth_version=2.a&scope=all");
					params.append("&oauth_consumer_key=").append(TENCENT_APP_KEY);
					params.append("&access_token=").append(token);
					params.append("&openid=").append(openid);
					// The device IP address is sent with the Tencent request in the clientip
					// parameter.
					params.append("&clientip=").append(encode(NetAccessUtil.getIpAddress(BaseShareActivity.this)));
					params.append("&content=").append(encode(text));
					url = file == null ? TENCENT_URL_ADD : TENCENT_URL_ADD_PIC;
					break;
				default:
					params.append("format=json");
					params.append("&oauth_consumer_key=").append(QQZONE_APP_ID);
					params.append("&access_token=").append(token);
					params.append("&openid=").append(openid);
					// QQ Zone gets title, link and image address as separate fields; null fields
					// encode to "".
					params.append("&title=").append(encode(entity.getTitle()));
					params.append("&url=").append(encode(entity.getLink()));
					params.append("&images=").append(encode(entity.getImage()));
					url = QQZONE_URL_ADD_SHARE;
					break;
				}

				NetAccessUtil netAccessUtil = new NetAccessUtil(BaseShareActivity.this);
				String result;
				if (file == null) {
					// Without a file the parameters go as a plain form post. With one they go with
					// the file as the "pic" part.
					result = netAccessUtil.doHttpPost(url, params.toString());
				} else {
					result = netAccessUtil.doHttpPost(url, params.toString(), "pic", file);
				}

				// what carries the target so the handler knows which stored token belongs to this
				// result; obj carries the reply, which may be null.
				Message msg = mHandlerShare.obtainMessage(target, result);
				mHandlerShare.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 发送结果: 没有返回提示失败; 返回被拒绝时授权作废, 下次分享重新授权
	 */
	private Handler mHandlerShare = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// A null reply counts as no answer: the failure toast is shown but the token is kept.
			// Any other reply that isSuccess rejects, including unparseable text, clears the token
			// and openid.
			if (result != null && isShareSuccess(msg.what, result)) {
				CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_share_success, 2500);
				return;
			}
			if (result != null) {
				Controller.getInstance().getAppSPF().edit()
						.remove(SPF_OAUTH_TOKEN[msg.what])
						.remove(SPF_OAUTH_OPENID[msg.what]).commit();
			}
			CommonUtils.showToast(BaseShareActivity.this, R.string.share_toast_share_failure, 2500);
		}
	};

	/**
	 * 新浪返回微博内容(有id), 出错时返回error_code; 腾讯微博和QQ空间返回ret, 0为成功
	 */
	private boolean isShareSuccess(int target, String result) {
		// Example: Sina {"id":123} gives true, and {"id":1,"error_code":21327} gives false. For
		// Tencent or QQ Zone {"ret":0} gives true. A missing ret or invalid JSON throws and gives
		// false.
		try {
			JSONObject json = new JSONObject(result);
			if (target == SHARE_SINA) {
				return json.has("id") && !json.has("error_code");
			}
			return json.getInt("ret") == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/*************************** 保存图片 ***************************/

	private void savePicture(ShareEntity entity) {
		final String image = entity.getImage();
		// Nothing is downloaded when external storage isn't mounted or the entity has no image.
		if (!FileUtils.isSDCardMounting() || image == null || image.trim().length() == 0) {
			CommonUtils.showToast(this, R.string.toast_str_save_picture_failure, 2500);
			return;
		}
		FileUtils.downloadPictureByUrl(this, image, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					return;
				}
				Bitmap bmp = readCachedPicture(image);
				// The picture is saved under a new name in the download directory at quality 100,
				// and success requires both a decoded bitmap and a written file.
				File saveFile = new File(FileUtils.getFilePath(FileUtils.DOWNLOADPATH),
						FileUtils.getCustomPictureName(null));
				if (bmp != null && FileUtils.bitmap2Byte2File(saveFile, bmp, 100) != null) {
					CommonUtils.showToast(BaseShareActivity.this, R.string.toast_str_save_picture, 2500);
				} else {
					CommonUtils.showToast(BaseShareActivity.this,
							R.string.toast_str_save_picture_failure, 2500);
				}
			}
		});
	}

	/**
	 * 读取FileUtils.downloadPictureByUrl下载到缓存目录的图片, 没有时返回null
	 */
	private Bitmap readCachedPicture(String url) {
		// The name is the Md5FileNameGenerator hash of the URL, the cache file name this method
		// expects downloadPictureByUrl to have written.
		String path = FileUtils.getFilePath(FileUtils.CACHEPATH) + File.separator
				+ new Md5FileNameGenerator().generate(url);
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Null becomes "" and the value is URL-encoded as UTF-8. Any encoding error also gives "".
	 * Subclasses use it for post bodies.
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}
}
