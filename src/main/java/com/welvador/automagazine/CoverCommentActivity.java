/*
 * Shows the comment list for one post, named by the post_id intent extra, and lets the user post a
 * comment, optionally followed by sharing it. On start it fills the list from a per-page JSON
 * cache file, then fetches page 0 from the server on a worker thread. mHandlerCmt gets the raw
 * response on the main thread, saves it as the cache on success or falls back to that cache on
 * failure, and then replaces the list (refresh) or appends to it (load more). Posting runs on a
 * second thread whose numeric result reaches mHandlerPostCmt, which shows a message and refreshes
 * the list on success.
 */
package com.welvador.automagazine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.CoverCmtLVAdapter;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CommentEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.welvador.automagazine.utils.NetAccessUtil;
import com.welvador.component.pulllistview.MListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//杂志列表评论
@SuppressLint("HandlerLeak")
public class CoverCommentActivity extends BaseShareActivity implements View.OnClickListener,
		MListView.IMListViewListener {
	private EditText mEdtContent;
	private ImageView mBtnShareCmt, mBtnPostCmt;
	private MListView mCmtListView;

	private CoverCmtLVAdapter mCmtAdapter;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place on refresh, so the adapter
	 * always shows this same list.
	 */
	private List<CommentEntity> mCmtEntities = new ArrayList<CommentEntity>();
	/**
	 * At most one list request and one post request are tracked; starting a new one interrupts the
	 * previous one if it is still running.
	 */
	private Thread mThreadRequest, mThreadPostCmt;
	/**
	 * Page size sent to the server and also the test for "more pages exist": only a page of
	 * exactly 20 items keeps load-more enabled.
	 */
	private final int mPagesize = 20;
	private long mPost_id;
	/**
	 * Zero-based index of the next page to request; reset to 0 by each refresh and advanced only
	 * after a full page arrives.
	 */
	private int mPage = 0;
	/**
	 * Tells mHandlerCmt whether the arriving page replaces the list or is appended to it.
	 */
	private boolean mIsRefresh;

	private Dialog mProgressDialog;// 对话框
	private NetAccessUtil mNetAccessUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		try {
			// With no extra the id stays -1 and is still sent in the requests.
			mPost_id = this.getIntent().getLongExtra("post_id", -1);
		} catch (Exception e) {
		}

		buildComponents();

		// Both come from the base share activity; the share choice dialog prepared here is shown
		// later by postComment(true).
		prepareShareChoiceDialog2(this);
		prepareOauth();
	}

	private void buildComponents() {
		mNetAccessUtil = new NetAccessUtil(CoverCommentActivity.this);

		((ImageView) findViewById(R.id.comment_btn_close)).setOnClickListener(this);
		((Button) findViewById(R.id.comment_btn_close_layout)).setOnClickListener(this);
		mEdtContent = (EditText) findViewById(R.id.comment_edt_content);
		mBtnShareCmt = (ImageView) findViewById(R.id.comment_btn_sharecmt);
		mBtnPostCmt = (ImageView) findViewById(R.id.comment_btn_postcmt);
		mBtnShareCmt.setOnClickListener(this);
		mBtnPostCmt.setOnClickListener(this);

		mCmtListView = (MListView) findViewById(R.id.comment_listview);
		View emptyView = findViewById(R.id.comment_listview_emptytextview);
		mCmtListView.setEmptyView(emptyView);
		mCmtListView.setMListViewListener(this);
		// Load-more starts enabled and is turned off by mHandlerCmt once a page shorter than
		// mPagesize arrives.
		mCmtListView.setPullLoadEnable(true);

		// Runs before the progress dialog is built; this is harmless because postComment checks
		// that dialog for null.
		tryLoadCache();

		// 加载对话框
		mProgressDialog = new Dialog(CoverCommentActivity.this,
				R.style.StyleCommonDialogTheme);
		View progressDialogView = LayoutInflater.from(CoverCommentActivity.this)
				.inflate(R.layout.progress_custom, null);
		mProgressDialog.addContentView(progressDialogView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mProgressDialog.setCanceledOnTouchOutside(false);

		// Any change of scroll state hides an open keyboard, so the list can be read while the
		// input box has focus.
		mCmtListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动时收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive(mEdtContent))
				{
					CommonUtils.hideSystemKeyBoard(CoverCommentActivity.this, mEdtContent);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	public void onRefresh() {
		// The request thread starts even without a network; the check below only stops the refresh
		// spinner at once and tells the user.
		reloadCommentList(true);

		if (!NetAccessUtil.isNetAccessEnable(this)) {
			mCmtListView.stopRefresh();

			CommonUtils.showToast(CoverCommentActivity.this,
					R.string.toast_str_network_notforce, 2500);
		}
	}

	@Override
	public void onLoadMore() {
		// mPage already names the next page: the last full page moved it on.
		reloadCommentList(false);

		if (!NetAccessUtil.isNetAccessEnable(this)) {
			mCmtListView.stopLoadMore();

			CommonUtils.showToast(CoverCommentActivity.this,
					R.string.toast_str_network_notforce, 2500);
		}
	}

	@Override
	public void onClick(View view) {
		// Both post buttons use the same request path; only the share button also opens the share
		// dialog.
		switch (view.getId()) {
		case R.id.comment_btn_sharecmt:// 评论并分享
			postComment(true);
			break;

		case R.id.comment_btn_postcmt:// 仅评论
			postComment(false);
			break;

		// Two views close the screen; the keyboard is hidden first so it does not stay open after
		// finish().
		case R.id.comment_btn_close_layout:
		case R.id.comment_btn_close:
			CommonUtils.hideSystemKeyBoard(CoverCommentActivity.this, mEdtContent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The cache file name is the MD5 of the API URL plus the query string and ".json", with the
	 * page in effect now (0 on first load, as a refresh). A missing file or bad JSON only logs; the network
	 * request below still runs.
	 */
	private void tryLoadCache() {
		// The query string must be built exactly as in reloadCommentList, or the md5 file name
		// would not match the file mHandlerCmt wrote.
		StringBuilder postBuilder = new StringBuilder();
		postBuilder.append("post_id=").append(mPost_id);
		postBuilder.append("&page=").append(mPage);
		postBuilder.append("&pagesize=").append(mPagesize);
		// Example: post 42 on first load gives
		// ".../wp-getpinglun.php/post_id=42&page=0&pagesize=20.json", whose md5 is the file name.
		String tempCachePath = "http://www.carmagazine.example/api/wp-getpinglun.php" + File.separator
				+ postBuilder.toString() + ".json";
		tempCachePath = CommonUtils.md5(tempCachePath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			FileInputStream inputStream = null;
			inputStream = CoverCommentActivity.this.openFileInput(tempCachePath);

			int len = 0;
			byte[] bytes = new byte[1024];
			while ((len = inputStream.read(bytes)) != -1) {
				baos.write(bytes, 0, len);
			}
			inputStream.close();

			String jsonStr = baos.toString();
			JSONObject jsonObj = new JSONObject(jsonStr);

			JSONArray jsonArray = jsonObj.getJSONArray("data");
			int jArraySize = jsonArray.length();

			for (int i = 0; i < jArraySize; i++) {
				CommentEntity cmt = new CommentEntity();

				JSONObject jso = jsonArray.getJSONObject(i);
				cmt.setComment_author(jso.getString("comment_author"));
				cmt.setAvatar(jso.getString("avatar"));
				cmt.setTimestamp(jso.getLong("timestamp"));
				cmt.setComment_content(jso.getString("comment_content"));

				mCmtEntities.add(cmt);
			}

			// A fresh adapter is set here because mCmtAdapter is still null before the first
			// network result.
			mCmtAdapter = new CoverCmtLVAdapter(CoverCommentActivity.this, mCmtEntities);
			mCmtListView.setAdapter(mCmtAdapter);
		} catch (Exception e) {
			Log.e("尝试读取缓存", "缓存异常时，请求网络");
		}

		// Called whether or not the cache loaded; the network result then replaces the cached
		// items.
		reloadCommentList(true);// 缓存优先，加载完缓存后，
								// 立即去请求数据
	}

	public void reloadCommentList(boolean isRefresh) {
		mIsRefresh = isRefresh;

		if (mIsRefresh) {
			// A refresh always starts again from page 0 and reopens load-more, which an earlier
			// short page may have closed.
			mPage = 0;
			mCmtListView.setPullLoadEnable(true);
		}

		if (mThreadRequest != null && mThreadRequest.isAlive()) {
			mThreadRequest.interrupt();
		}

		mThreadRequest = new Thread(new Runnable() {
			@Override
			public void run() {
				// mPage is read when the thread runs, so the page asked for is whatever value it
				// holds at that moment.
				StringBuilder postBuilder = new StringBuilder();
				postBuilder.append("post_id=").append(mPost_id);
				postBuilder.append("&page=").append(mPage);
				postBuilder.append("&pagesize=").append(mPagesize);

				// 缓存路径，统一格式
				CoverCommentActivity.this.mTempCachePath = "http://www.carmagazine.example/api/wp-getpinglun.php"
						+ File.separator + postBuilder.toString() + ".json";

				// The raw response is passed on unparsed; parsing, caching and the fallback all
				// happen on the main thread in mHandlerCmt.
				String resultPost = mNetAccessUtil.doHttpPost("http://www.carmagazine.example/api/wp-getpinglun.php",
						postBuilder.toString());

				Message msg = CoverCommentActivity.this.mHandlerCmt.obtainMessage();
				msg.obj = resultPost;
				CoverCommentActivity.this.mHandlerCmt.sendMessage(msg);
			}
		});
		mThreadRequest.start();
	}

	/**
	 * Set by the request thread just before it sends its message, and read by mHandlerCmt to name
	 * the cache file for that page.
	 */
	private String mTempCachePath = "";
	private Handler mHandlerCmt = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hashing the URL-style key gives a plain file name for openFileInput/openFileOutput
			// in app-private storage.
			String cachePath = CommonUtils.md5(CoverCommentActivity.this.mTempCachePath);

			List<CommentEntity> entities = new ArrayList<CommentEntity>();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JSONArray jsonArray = null;
			try {
				String jsonStr = msg.obj.toString();

				JSONObject jsonObj = new JSONObject(jsonStr);
				int code = jsonObj.getInt("code");

				// Only code 0 yields items and refreshes the cache; any other code leaves
				// jsonArray null, so the finally block lands in its catch and shows no items.
				if (code == 0) {
					jsonArray = jsonObj.getJSONArray("data");

					// A failed cache write only logs; the items parsed above are still shown.
					try {
						FileOutputStream fos;
						fos = CoverCommentActivity.this.openFileOutput(cachePath,Context.MODE_PRIVATE);
						byte[] bytes = jsonStr.getBytes();
						fos.write(bytes);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						Log.e("评论缓存", "异常", e);
					}
				}
			} catch (Exception e) {// 有异常，就去读缓存
				// A null response or bad JSON falls back to the cached copy of the same page.
				Log.e("评论请求", "异常", e);

				try {
					FileInputStream inputStream = null;
					inputStream = CoverCommentActivity.this.openFileInput(cachePath);

					int len = 0;
					byte[] bytes = new byte[1024];
					while ((len = inputStream.read(bytes)) != -1) {
						baos.write(bytes, 0, len);
					}

					String jsonStr = baos.toString();
					JSONObject jsonObj = new JSONObject(jsonStr);
					jsonArray = jsonObj.getJSONArray("data");

					inputStream.close();
				} catch (Exception e1) {
					Log.e("读取评论缓存", "异常", e);
				}
			} finally {
				// Runs for the network data, the cached data, or a null array; a null array throws
				// here and is handled in the catch below.
				try {
					int jArraySize = jsonArray.length();

					for (int i = 0; i < jArraySize; i++) {
						CommentEntity cmt = new CommentEntity();

						JSONObject jso = jsonArray.getJSONObject(i);
						cmt.setComment_author(jso.getString("comment_author"));
						cmt.setAvatar(jso.getString("avatar"));
						cmt.setTimestamp(jso.getLong("timestamp"));
						cmt.setComment_content(jso.getString("comment_content"));

						entities.add(cmt);
					}

					int entitiesSize = entities.size();
					if (entitiesSize >= 0) {
						// A refresh scrolls to the top and swaps in a new adapter over the
						// refilled list; load-more appends and notifies the adapter it already
						// has.
						if (mIsRefresh) {
							mCmtListView.setRefreshTime(new Date().toLocaleString());
							mCmtListView.stopRefresh();

							mCmtListView.setSelection(0);

							mCmtEntities.clear();
							mCmtEntities.addAll(entities);
							mCmtAdapter = new CoverCmtLVAdapter(CoverCommentActivity.this,
									mCmtEntities);
							mCmtListView.setAdapter(mCmtAdapter);
						} else {
							mCmtListView.stopLoadMore();
							mCmtEntities.addAll(entities);
							mCmtAdapter.notifyDataSetChanged();
						}
					}

					// Example: page 0 returns 20 items, so mPage becomes 1 and the next load-more
					// asks for page 1; if that returns 7, load-more is turned off and mPage stays
					// 1.
					if (entitiesSize == mPagesize) {// 20
						mPage++;
						mCmtListView.setPullLoadEnable(true);
					} else if (entitiesSize < mPagesize) {// 20
						mCmtListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					Log.e("热门JSON解析异常", "信息", e);

					// On any failure both spinners stop and load-more closes; a failed refresh
					// also empties the list, while a failed load-more keeps what is shown.
					mCmtListView.stopLoadMore();
					mCmtListView.setPullLoadEnable(false);

					if (mIsRefresh) {
						mCmtListView.stopRefresh();
						mCmtEntities.clear();
						mCmtAdapter = new CoverCmtLVAdapter(CoverCommentActivity.this,
								mCmtEntities);
						mCmtListView.setAdapter(mCmtAdapter);
					}
				}
			}
		}
	};

	private Handler mHandlerPostCmt = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, so it goes away whatever the result turns out to be.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			try {
				// The response is taken as a plain integer code; the sign is dropped, so 3 and -3
				// pick the same message.
				int result_code = Integer.valueOf(msg.obj.toString());// 接口取值的代码
				result_code = Math.abs(result_code);

				// Code 0 clears the input and reloads from page 0, so the new comment shows up.
				if (result_code == 0) {// 成功
					mEdtContent.setText("");// 置空输入内容
					reloadCommentList(true);// 加载新评论 
				}

				// 查询结果码对应的文字
				String[] strings = getResources().getStringArray(
						R.array.comment_result_code_des);
				// The code indexes the resource array directly; a non-numeric response or a code
				// past the array end falls into the catch and shows the general failure toast.
				CommonUtils.showToast(CoverCommentActivity.this,
						strings[result_code], 2500);
			} catch (Exception e) {
				CommonUtils.showToast(CoverCommentActivity.this,
						R.string.toast_str_request_failure, 2500);
			}
		}
	};

	/**
	 * isSync chooses whether the share dialog opens after the post request has started.
	 */
	private void postComment(boolean isSync) {
		final String content = mEdtContent.getText().toString();

		// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
		if (content.trim().length() > 0) {
			if (NetAccessUtil.isNetAccessEnable(this)) {
				CommonUtils.hideSystemKeyBoard(this, mEdtContent);

				// The dialog stays until mHandlerPostCmt dismisses it when the server answers.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				if (mThreadPostCmt != null && mThreadPostCmt.isAlive()) {
					mThreadPostCmt.interrupt();
				}

				mThreadPostCmt = new Thread(new Runnable() {
					@Override
					public void run() {
						StringBuilder postBuilder = new StringBuilder();
						postBuilder.append("post_id=").append(mPost_id);
						// The comment text is passed through encode before it goes into the form
						// body.
						postBuilder.append("&con=").append(encode(content));// 评论内容

						String resultPost = mNetAccessUtil.doHttpPost("http://www.carmagazine.example/api/wp-forpinglun.php",
								postBuilder.toString());

						Message msg = CoverCommentActivity.this.mHandlerPostCmt.obtainMessage();
						msg.obj = resultPost;
						CoverCommentActivity.this.mHandlerPostCmt.sendMessage(msg);
					}
				});
				mThreadPostCmt.start();

				// 如果是点击分享按钮，则同时分享
				if (isSync) {
					// 要分享的内容
					ShareEntity entityShare = Controller.getInstance()
							.getEntityShare();
					// The shared item's title is replaced by the comment text; its other fields
					// are left as they are.
					entityShare.setTitle(content);
					Log.e("评论分享", "评论分享内容：" + entityShare.getTitle() + "  "
							+ entityShare.getLink());

					// The share dialog opens at once, without waiting for the post result.
					mShareChoiceDialog2.show();
				}
			} else {
				CommonUtils.showToast(CoverCommentActivity.this,
						R.string.toast_str_network_notforce, 2500);
			}
		} else {
			// Empty input posts nothing and puts focus and the keyboard back on the input box.
			CommonUtils.showToast(this, R.string.cmtlist_empty_edttext, 2500);
			mEdtContent.requestFocus();
			CommonUtils.showSystemKeyBoard(this, mEdtContent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call below so the statistics service can track time
		// spent on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
