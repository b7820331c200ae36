/*
 * Lists and posts comments for a car series or car, chosen by the "type" and "id" extras, and can
 * share a posted comment through BaseShareActivity. On create the list is filled from a cached
 * reply for page 0, then reloadCommentList fetches it on a worker thread. mHandlerCmt parses the
 * reply on the main thread, caches a successful one, falls back to the cache on failure, and
 * either replaces or appends the list. mPage, mIsRefresh and mTempCachePath are shared by the
 * reload call and that handler. Posting runs on its own thread, and mHandlerPostCmt turns its
 * result code into a toast.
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
import com.welvador.automagazine.adapter.CarCmtLVAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

//车系、车型评论
@SuppressLint("HandlerLeak")
public class CarCommentActivity extends BaseShareActivity implements View.OnClickListener,
		MListView.IMListViewListener {
	/**
	 * One URL for the list and the post: a request with page and pagesize reads comments, one
	 * with content posts a comment.
	 */
	private static final String API_CARCOMMENT = "http://autolib.example/api/car_comment_interface.php";

	private EditText mEdtContent;
	private ImageView mBtnShareCmt, mBtnPostCmt;
	private MListView mCmtListView;

	private CarCmtLVAdapter mCmtAdapter;
	private List<CommentEntity> mCmtEntities = new ArrayList<CommentEntity>();
	private Thread mThreadRequest, mThreadPostCmt;
	/**
	 * Also the test for more pages: a reply with exactly this many entries makes mHandlerCmt move
	 * mPage on.
	 */
	private final int mPagesize = 20;
	/**
	 * "sid" for a series, "cid" for a car; mId is the series or car id that goes with it.
	 */
	private String mType;
	private long mId;
	/**
	 * Page to request next, 0 being the newest comments.
	 */
	private int mPage = 0;
	/**
	 * Set on each reload; the handler reads it to choose between replacing the list and appending
	 * to it.
	 */
	private boolean mIsRefresh;

	private Dialog mProgressDialog;// 对话框
	private NetAccessUtil mNetAccessUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		try {
			mType = this.getIntent().getStringExtra("type");
			// A missing id gives -1 and a missing type gives null, which then appears as
			// "type=null" in the requests.
			mId = this.getIntent().getLongExtra("id", -1);
		} catch (Exception e) {
		}

		buildComponents();

		// The comment share dialog is built before prepareOauth, so the authorization dialog uses
		// this activity as its context.
		prepareShareChoiceDialog2(this);
		prepareOauth();
	}

	private void buildComponents() {
		mNetAccessUtil = new NetAccessUtil(CarCommentActivity.this);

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
		// mHandlerCmt turns load-more off once a page comes back short. The cache load that
		// follows also starts the first network request.
		mCmtListView.setPullLoadEnable(true);

		// 先显示缓存，再请求网络
		tryLoadCache();

		// 加载对话框
		mProgressDialog = new Dialog(CarCommentActivity.this,
				R.style.StyleCommonDialogTheme);
		View progressDialogView = LayoutInflater.from(CarCommentActivity.this)
				.inflate(R.layout.progress_custom, null);
		mProgressDialog.addContentView(progressDialogView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mProgressDialog.setCanceledOnTouchOutside(false);

		mCmtListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动时收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any scroll state change hides the keyboard while the input box holds it.
				if (imm.isActive(mEdtContent))
				{
					CommonUtils.hideSystemKeyBoard(CarCommentActivity.this, mEdtContent);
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
		// Refresh resets mPage to 0 and starts a request even without network. In that case the
		// header is stopped at once, and the reply handler later falls back to the cache.
		reloadCommentList(true);

		if (!NetAccessUtil.isNetAccessEnable(this)) {
			mCmtListView.stopRefresh();

			CommonUtils.showToast(CarCommentActivity.this,
					R.string.toast_str_network_notforce, 2500);
		}
	}

	@Override
	public void onLoadMore() {
		// mPage already names the next page: the handler moved it on after a full page.
		reloadCommentList(false);

		// Same check as onRefresh, stopping the footer instead of the header.
		if (!NetAccessUtil.isNetAccessEnable(this)) {
			mCmtListView.stopLoadMore();

			CommonUtils.showToast(CarCommentActivity.this,
					R.string.toast_str_network_notforce, 2500);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_btn_sharecmt:// 评论并分享
			postComment(true);
			break;

		case R.id.comment_btn_postcmt:// 仅评论
			postComment(false);
			break;

		case R.id.comment_btn_close_layout:
		case R.id.comment_btn_close:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			CommonUtils.hideSystemKeyBoard(CarCommentActivity.this, mEdtContent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Query of a list request; its cache file is the MD5 of the API URL, a separator, this query
	 * and ".json".
	 */
	private String buildListQuery() {
		// Example: type "sid", id 12, page 1 gives "type=sid&id=12&page=1&pagesize=20". The values
		// are not URL-encoded.
		StringBuilder postBuilder = new StringBuilder();
		postBuilder.append("type=").append(mType);
		postBuilder.append("&id=").append(mId);
		postBuilder.append("&page=").append(mPage);
		postBuilder.append("&pagesize=").append(mPagesize);
		return postBuilder.toString();
	}

	/**
	 * 车评论的一条：pl_content 到 lou 九个字段
	 */
	private CommentEntity parseComment(JSONObject jso) throws JSONException {
		// getString throws when any of the nine keys is missing, so one incomplete entry fails the
		// whole page in the caller's catch.
		CommentEntity cmt = new CommentEntity();
		cmt.setPl_content(jso.getString("pl_content"));
		cmt.setPl_replay(jso.getString("pl_replay"));
		cmt.setPlIP(jso.getString("PlIP"));
		cmt.setPl_time(jso.getString("pl_time"));
		cmt.setTou(jso.getString("tou"));
		cmt.setPl_username(jso.getString("pl_username"));
		cmt.setSeriesName(jso.getString("SeriesName"));
		cmt.setZongti_score(jso.getString("zongti_score"));
		cmt.setLou(jso.getString("lou"));
		return cmt;
	}

	private void tryLoadCache() {
		// The cache name is the MD5 of API_CARCOMMENT, the separator, the query and ".json". It is
		// built the same way as mTempCachePath, so this reads the file the handler writes for page
		// 0.
		String tempCachePath = API_CARCOMMENT + File.separator + buildListQuery() + ".json";
		tempCachePath = CommonUtils.md5(tempCachePath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			FileInputStream inputStream = null;
			inputStream = CarCommentActivity.this.openFileInput(tempCachePath);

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

			// mCmtEntities is still empty here, so the cached page becomes the whole list.
			for (int i = 0; i < jArraySize; i++) {
				mCmtEntities.add(parseComment(jsonArray.getJSONObject(i)));
			}

			mCmtAdapter = new CarCmtLVAdapter(CarCommentActivity.this, mCmtEntities);
			mCmtListView.setAdapter(mCmtAdapter);
		} catch (Exception e) {
			// A missing file or bad JSON is only logged; the list stays without an adapter until
			// the reply arrives.
			Log.e("尝试读取缓存", "缓存异常时，请求网络");
		}

		reloadCommentList(true);// 缓存优先，加载完缓存后，
								// 立即去请求数据
	}

	public void reloadCommentList(boolean isRefresh) {
		mIsRefresh = isRefresh;

		// A refresh restarts from page 0 and turns load-more back on.
		if (mIsRefresh) {
			mPage = 0;
			mCmtListView.setPullLoadEnable(true);
		}

		// A request still running is interrupted before the next one is started.
		if (mThreadRequest != null && mThreadRequest.isAlive()) {
			mThreadRequest.interrupt();
		}

		// The query is built after mPage may have been reset. The thread and the cache path then
		// use the same page.
		final String query = buildListQuery();
		// 缓存路径，统一格式
		mTempCachePath = API_CARCOMMENT + File.separator + query + ".json";

		mThreadRequest = new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply, possibly null, goes to the main thread as msg.obj.
				String resultPost = mNetAccessUtil.doHttpPost(API_CARCOMMENT, query);

				Message msg = CarCommentActivity.this.mHandlerCmt.obtainMessage();
				msg.obj = resultPost;
				CarCommentActivity.this.mHandlerCmt.sendMessage(msg);
			}
		});
		mThreadRequest.start();
	}

	/**
	 * Holds the unhashed cache path of the latest request; the handler hashes it when any reply
	 * arrives.
	 */
	private String mTempCachePath = "";
	private Handler mHandlerCmt = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String cachePath = CommonUtils.md5(CarCommentActivity.this.mTempCachePath);

			List<CommentEntity> entities = new ArrayList<CommentEntity>();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JSONArray jsonArray = null;
			try {
				// A null reply throws here and goes to the cache fallback below.
				String jsonStr = msg.obj.toString();

				JSONObject jsonObj = new JSONObject(jsonStr);
				int code = jsonObj.getInt("code");

				// 只缓存 code 为 0 的结果
				if (code == 0) {
					jsonArray = jsonObj.getJSONArray("data");

					try {
						FileOutputStream fos;
						// MODE_PRIVATE replaces any earlier file for this query.
						fos = CarCommentActivity.this.openFileOutput(cachePath, Context.MODE_PRIVATE);
						byte[] bytes = jsonStr.getBytes();
						fos.write(bytes);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						Log.e("评论缓存", "异常", e);
					}
				}
			} catch (Exception e) {// 有异常，就去读缓存
				// Reached when the reply is null or invalid, or has no code or data. A reply with
				// a non-zero code does not come here and leaves jsonArray null.
				Log.e("评论请求", "异常", e);

				try {
					FileInputStream inputStream = null;
					inputStream = CarCommentActivity.this.openFileInput(cachePath);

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
				try {
					// When neither the reply nor the cache gave data, jsonArray is null, length()
					// throws and the catch below handles it.
					int jArraySize = jsonArray.length();

					for (int i = 0; i < jArraySize; i++) {
						entities.add(parseComment(jsonArray.getJSONObject(i)));
					}

					int entitiesSize = entities.size();
					// A refresh scrolls to the top and replaces the list with a new adapter.
					// Load-more appends to the existing adapter and notifies it.
					if (mIsRefresh) {
						mCmtListView.setRefreshTime(new Date().toLocaleString());
						mCmtListView.stopRefresh();

						mCmtListView.setSelection(0);

						mCmtEntities.clear();
						mCmtEntities.addAll(entities);
						mCmtAdapter = new CarCmtLVAdapter(CarCommentActivity.this,
								mCmtEntities);
						mCmtListView.setAdapter(mCmtAdapter);
					} else {
						mCmtListView.stopLoadMore();
						mCmtEntities.addAll(entities);
						mCmtAdapter.notifyDataSetChanged();
					}

					// 满一页则下次加载下一页，不满一页则没有更多
					if (entitiesSize == mPagesize) {// 20
						mPage++;
						mCmtListView.setPullLoadEnable(true);
					} else {
						mCmtListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					Log.e("车评论JSON解析异常", "信息", e);

					// On any parse failure both indicators stop and load-more is disabled. A
					// refresh also empties the list.
					mCmtListView.stopRefresh();
					mCmtListView.stopLoadMore();
					mCmtListView.setPullLoadEnable(false);

					if (mIsRefresh) {
						mCmtEntities.clear();
						mCmtAdapter = new CarCmtLVAdapter(CarCommentActivity.this,
								mCmtEntities);
						mCmtListView.setAdapter(mCmtAdapter);
					}
				}
			}
		}
	};

	/**
	 * The post reply is a bare result code; its absolute value indexes
	 * carcomment_result_code_des.
	 */
	private Handler mHandlerPostCmt = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			try {
				// Example: "-2" gives 2, so strings[2] is shown. Non-numeric text, null or a code
				// past the end of the array lands in the catch and shows the generic failure
				// toast.
				int result_code = Integer.valueOf(msg.obj.toString());// 接口取值的代码
				result_code = Math.abs(result_code);

				// Only code 0 clears the input and reloads from page 0.
				if (result_code == 0) {// 成功
					mEdtContent.setText("");// 置空输入内容
					reloadCommentList(true);// 加载新评论
				}

				// 查询结果码对应的文字
				String[] strings = getResources().getStringArray(
						R.array.carcomment_result_code_des);
				CommonUtils.showToast(CarCommentActivity.this,
						strings[result_code], 2500);
			} catch (Exception e) {
				CommonUtils.showToast(CarCommentActivity.this,
						R.string.toast_str_request_failure, 2500);
			}
		}
	};

	private void postComment(boolean isSync) {
		final String content = mEdtContent.getText().toString();

		// Input with only whitespace counts as empty.
		if (content.trim().length() > 0) {
			if (NetAccessUtil.isNetAccessEnable(this)) {
				CommonUtils.hideSystemKeyBoard(this, mEdtContent);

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
						postBuilder.append("type=").append(mType);
						postBuilder.append("&id=").append(mId);
						// Only the content is URL-encoded; type and id go in as they are.
						postBuilder.append("&content=").append(encode(content));// 评论内容

						String resultPost = mNetAccessUtil.doHttpPost(API_CARCOMMENT,
								postBuilder.toString());

						Message msg = CarCommentActivity.this.mHandlerPostCmt.obtainMessage();
						msg.obj = resultPost;
						CarCommentActivity.this.mHandlerPostCmt.sendMessage(msg);
					}
				});
				mThreadPostCmt.start();

				// 如果是点击分享按钮，则同时分享
				if (isSync) {
					// 要分享的内容
					ShareEntity entityShare = Controller.getInstance()
							.getEntityShare();
					// The comment text becomes the share title, so getShareText gives the comment
					// followed by the entity's link.
					entityShare.setTitle(content);
					Log.e("评论分享", "评论分享内容：" + entityShare.getTitle() + "  "
							+ entityShare.getLink());

					// The share picker opens while the post is still running, and the share does
					// not wait for its result.
					mShareChoiceDialog2.show();
				}
			} else {
				CommonUtils.showToast(CarCommentActivity.this,
						R.string.toast_str_network_notforce, 2500);
			}
		} else {
			// Empty input gets a toast and focus, and the keyboard is opened.
			CommonUtils.showToast(this, R.string.cmtlist_empty_edttext, 2500);
			mEdtContent.requestFocus();
			CommonUtils.showSystemKeyBoard(this, mEdtContent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called in pairs to track time on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
