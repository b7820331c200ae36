/*
 * Lists the comments on one post and publishes new ones. onCreate shows the loading layout, reads
 * the postid extra (0 if absent), wires the buttons and calls getComment. getComment's worker
 * thread fetches the comment JSON into mListComments and sends GET_COMMENT. On that message the
 * handler binds a new CommentAdapter and hides the loading layout. publishComment checks the input
 * length, posts it on another thread and maps the server's reply text to a message code. The
 * handler shows a toast for each code, and on success it clears the input and fetches the list
 * again.
 */
package com.welvador.automagazine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvador.automagazine.adapter.CommentAdapter;
import com.welvador.automagazine.entity.Comment;
import com.welvador.automagazine.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	private ListView mListView;
	private Button submit_btn;
	private ImageButton back_btn;
	private EditText mEditText;

	/**
	 * Used as the post_id in both the list and publish URLs. It is 0 when the launching Intent has
	 * no postid extra.
	 */
	private long mPostId;

	/**
	 * Both local codes are positive, so they never collide with the server reply codes 0 and below
	 * that share the handler's switch.
	 */
	private static final int GET_COMMENT = 100;
	private static final int LENGTH_WARN = 101;

	/**
	 * Sent as the page parameter. Nothing in this class changes it, so every fetch, including the
	 * reload after posting, requests page 1.
	 */
	private int page = 1;

	/**
	 * Sent for replies that no branch recognizes and for IO failures. No case in the handler
	 * matches -100, so it falls to the default toast.
	 */
	final int DEFAULT_CODE = -100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);

		showProgressBar();
		
		back_btn = (ImageButton) findViewById(R.id.navbar_ibtn_back);
		submit_btn = (Button) findViewById(R.id.comment_ibtn_publish);
		mListView = (ListView) findViewById(R.id.comment_listview);

		mPostId = this.getIntent().getLongExtra("postid", 0);
		mEditText = (EditText) findViewById(R.id.comment_etxt_comment);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});

		getComment();
	}

	/**
	 * Written by the worker thread and read by the handler on GET_COMMENT. Each fetch replaces the
	 * whole list, never appends to it.
	 */
	private ArrayList<Comment> mListComments;

	private void getComment() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				mListComments = getCommentList();
				handler.sendEmptyMessage(GET_COMMENT);
			}
		};
		thread.start();
	}

	/**
	 * Never returns null. A bad status, a network error or a null stream yields an empty list, so
	 * the adapter always gets a list.
	 */
	private ArrayList<Comment> getCommentList() {
		ArrayList<Comment> list = new ArrayList<Comment>();
		String url = String.format(
				"http://www.site-two.example/api/wp-getpinglun.php?post_id=%s&page=%d",
				mPostId, page);
		InputStream inStream = null;
		try {
			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = _url.openStream();
				if (inStream == null)
					return list;
			} else {
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		// Parsing happens outside the try above. The stream is closed only after
		// getCommentsFromJson has read it to the end.
		list = getCommentsFromJson(inStream);
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the whole stream and decodes it with the default charset. Entries are read only when
	 * "code" is 0. For example, code 0 with a data array of 3 objects gives 3 comments, while code
	 * 1 gives an empty list. Any exception stops the loop and returns the comments added so far.
	 */
	private ArrayList<Comment> getCommentsFromJson(InputStream inputStream) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		if (inputStream != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			try {
				int len = -1;
				while ((len = inputStream.read(buff)) != -1) {
					baos.write(buff, 0, len);
				}

				JSONObject jsonObject = new JSONObject(new String(baos
						.toByteArray()));
				int scode = jsonObject.getInt("code");
				if (scode == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Comment comment = new Comment();
						comment.setName(Constant.getStringByKey(jsonObject2,
								"comment_author"));
						comment.setPubdate(Constant.getStringByKey(jsonObject2,
								"comment_date"));
						comment.setContent(Constant.getStringByKey(jsonObject2,
								"comment_content"));
						comment.setAvatar(Constant.getStringByKey(jsonObject2,
								"avatar"));
						list.add(comment);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommentAdapter adapter;
			switch (msg.what) {
			case GET_COMMENT:
				adapter = new CommentAdapter(CommentActivity.this,
						mListComments);
				mListView.setAdapter(adapter);
				closeProgressBar();
				break;
			// Reply "0" means the comment was accepted. The input is cleared and the list is
			// fetched again, with the loading layout shown until GET_COMMENT arrives.
			case 0:
				// 评论成功
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn1), Toast.LENGTH_SHORT)
						.show();
				mEditText.setText("");
				
				showProgressBar();
				getComment();
				break;
			case -1:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn2), Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn3), Toast.LENGTH_SHORT)
						.show();
				break;
			case -3:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn4), Toast.LENGTH_SHORT)
						.show();
				break;
			case -4:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn5), Toast.LENGTH_SHORT)
						.show();
				break;
			case -5:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn6), Toast.LENGTH_SHORT)
						.show();
				break;
			case -7:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn7), Toast.LENGTH_SHORT)
						.show();
				break;
			case -8:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn8), Toast.LENGTH_SHORT)
						.show();
				break;
			case -9:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn9), Toast.LENGTH_SHORT)
						.show();
				break;
			case -11:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn10), Toast.LENGTH_SHORT)
						.show();
				break;
			case LENGTH_WARN:
				// 输入字数少于5
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn), Toast.LENGTH_SHORT)
						.show();
				break;
			// Reached by DEFAULT_CODE and by any other code not listed above.
			default:
				Toast.makeText(CommentActivity.this,
						getString(R.string.comment_warn11), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

	/**
	 * The input is read and trimmed on the worker thread. Fewer than 5 characters only sends
	 * LENGTH_WARN, with no request: for example, "  abc  " trims to 3 characters. Otherwise the
	 * URL-encoded text goes in the query string of a POST that has no body.
	 */
	private void publishComment() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				HttpClient httpClient = new DefaultHttpClient();
				String content = mEditText.getText().toString().trim();
				if (content.length() < 5) {
					handler.sendEmptyMessage(LENGTH_WARN);
				} else {
					String url = String.format(
							"http://www.site-two.example/api/wp-forpinglun.php?post_id=%s&con=%s",
							mPostId, URLEncoder.encode(content));
					try {
						HttpPost httpPost = new HttpPost(new URI(url));
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = httpResponse.getEntity();

							if (entity != null) {
								String s = EntityUtils.toString(entity);
								// The whole response body must equal the code exactly. A body such
								// as "0\n" matches no branch and is reported as DEFAULT_CODE.
								if (s.equals("0"))//评论成功
									handler.sendEmptyMessage(0);
								else if(s.equals("-1"))//评论评语功能已关闭！
									handler.sendEmptyMessage(-1);
								else if(s.equals("-2"))//评论发表失败！
									handler.sendEmptyMessage(-2);
								else if(s.equals("-3"))//不允许匿名发表评语！您只能在登陆后才能发表评语！
									handler.sendEmptyMessage(-3);
								else if(s.equals("-4"))//评论内容禁止为空！
									handler.sendEmptyMessage(-4);
								else if(s.equals("-5"))//评论内容包含被禁止的词语！
									handler.sendEmptyMessage(-5);
								else if(s.equals("-7"))
									handler.sendEmptyMessage(-7);
								else if(s.equals("-8"))//评论速度太快！歇会儿吧。
									handler.sendEmptyMessage(-8);
								else if(s.equals("-9"))//评论内容中请勿包含中文符号哦！
									handler.sendEmptyMessage(-9);
								else if(s.equals("-11"))//无效的评论memcache、cookies验证皆失败
									handler.sendEmptyMessage(-11);
								else handler.sendEmptyMessage(DEFAULT_CODE);

								// 关闭软键盘
								InputMethodManager imm = (InputMethodManager) CommentActivity.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mEditText.getWindowToken(), 0);
							}
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DEFAULT_CODE);
					}
					// Each attempt creates its own DefaultHttpClient and shuts its connection
					// manager down here, whether or not an exception was caught.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 等待动画效果
	 */
	public void showProgressBar() {

		// The children of the loading layout fade in and slide down from one own height above
		// their place over 500 ms. Each child starts half a duration after the previous one.
		AnimationSet animationSet = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		LayoutAnimationController lac = new LayoutAnimationController(
				animationSet, 0.5f);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.loading);
		rl.setVisibility(View.VISIBLE);
		rl.setLayoutAnimation(lac);

	}

	/**
	 * 关闭动画
	 */
	public void closeProgressBar() {

		AnimationSet animationSet = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);
		// The alpha still runs from 0 to 1, while the translation moves each child up by its own
		// height. The layout is then made invisible.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
		LayoutAnimationController lac = new LayoutAnimationController(
				animationSet, 0.5f);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.loading);
		rl.setLayoutAnimation(lac);
		rl.setVisibility(View.INVISIBLE);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent is told about every pause and resume, as in the other activities.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
