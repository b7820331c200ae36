/*
 * Pull-to-refresh list: each move at the top grows the header container's height, and each move at
 * the bottom grows the footer content's bottom margin, both by finger distance divided by 1.8. On
 * release the list decides whether to refresh or load more, calls the listener, and a shared
 * Scroller animates the header or footer back through a runnable reposted every 16 ms. The caller
 * ends a refresh with stopRefresh and a load with stopLoadMore; until then a second onRefresh or
 * onLoadMore is not sent. The footer exists only after setAdapter and is hidden until
 * setPullLoadEnable(true).
 */
package com.welvador.component.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.welvador.automagazine.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(mlistview_header)是列表的第一个header，位置0；之后再加的header从位置1开始。
 * 尾部(mlistview_footer)在第一次setAdapter时加上。
 */
public class MListView extends ListView {

	/** 头部状态：普通、松开刷新、正在刷新 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** 滚回的时长，毫秒 */
	private static final int SCROLL_DURATION = 400;
	/** 尾部上拉超过此距离(像素)，松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与头尾拉开距离之比，拉起来有阻力感 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private IMListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	/**
	 * Pull threshold in pixels: released beyond it the header starts a refresh, and while
	 * refreshing the header rests at this height.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * Guards onRefresh: true from release past the threshold until stopRefresh.
	 */
	private boolean mPullRefreshing = false;

	// 尾部
	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTextView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable, so one load runs at a time.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/** 正在滚回的是头部还是尾部 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	/**
	 * Which part the runnable drives; the Scroller is shared, so a new scroll-back replaces the
	 * running one.
	 */
	private int mScrollBack;

	public MListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The decelerating interpolator makes the scroll-back slow down toward its end.
		mScroller = new Scroller(context, new DecelerateInterpolator());

		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：内层容器的高度就是露出的高度，起初为0；外层随内层包裹
		// (列表按UNSPECIFIED量高度为0的行，所以高度要设在内层)
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		// Aligned to the bottom, so a short container clips the header's top and keeps the hint
		// and arrow in view.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(inflater.inflate(R.layout.mlistview_header, mHeaderContainer, false));
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.mlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.mlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.mlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.mlistview_header_time);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.refresh_listview_head_height);

		// fillAfter keeps the arrow turned after the 180 ms turn; up flips it on READY, down turns
		// it back.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
		// mHeaderState is already NORMAL here, so this only sets visibility and the hint, with no
		// animation.
		setHeaderState(STATE_NORMAL);
		// Added in the constructor, so it precedes any header a caller adds and sits at position
		// 0.
		addHeaderView(mHeaderView);

		// 尾部：内容的下边距就是上拉拉开的距离
		mFooterView = new LinearLayout(context);
		mFooterViewContent = inflater.inflate(R.layout.mlistview_footer, mFooterView, false);
		mFooterView.addView(mFooterViewContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.mlistview_footer_progressbar);
		mFooterHintTextView = (TextView) mFooterView.findViewById(R.id.mlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and unclickable.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，放在所有数据行之后
		if (!mIsFooterReady) {
			// Set first so later setAdapter calls never add a second footer.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 是否允许上拉加载更多：允许时尾部可见可点，否则隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Forgets any load in progress, so a later stopLoadMore does nothing.
		mPullLoading = false;
		mFooterViewContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		setFooterHint(R.string.mlistview_footer_hint_normal, false);
	}

	/** 刷新完成，头部滚回隐藏 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			// Clearing the flag first makes resetHeaderHeight collapse the header to 0.
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterHint(R.string.mlistview_footer_hint_normal, false);
		}
	}

	/** 头部的“最后更新”时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.mlistview_header_last_time) + time);
	}

	public void setMListViewListener(IMListViewListener listener) {
		mListViewListener = listener;
	}

	private void setHeaderState(int state) {
		if (state == STATE_REFRESHING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow animates only on a change: READY to NORMAL turns it back, REFRESHING to
			// NORMAL just clears it.
			if (mHeaderState == STATE_READY) {
				mHeaderArrow.startAnimation(mRotateDownAnim);
			} else if (mHeaderState == STATE_REFRESHING) {
				mHeaderArrow.clearAnimation();
			}
			mHeaderHintTextView.setText(R.string.mlistview_header_hint_normal);
			break;
		case STATE_READY:
			// Each move past the threshold calls this again; the check keeps the flip from
			// restarting.
			if (mHeaderState != STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintTextView.setText(R.string.mlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHeaderHintTextView.setText(R.string.mlistview_header_hint_loading);
			break;
		default:
			break;
		}
		mHeaderState = state;
	}

	private int getHeaderVisibleHeight() {
		// The container's layout height is the shown height; it is set to a pixel value at init,
		// never a wrap or match constant.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Pushing up past closed keeps the header at 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is already divided by 1.8: a 90 px drag down arrives as 50 and opens the header 50
		// px more.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// 拉过头部高度，松开即刷新
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeps the list pinned at the top so the growing header stays in view.
		setSelection(0);
	}

	/** 头部滚回：刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Refreshing at 300 px with a 200 px header settles at 200; at 120 px it stays 120; not
		// refreshing always goes to 0.
		int finalHeight = mPullRefreshing ? Math.min(height, mHeaderViewHeight) : 0;
		if (height != finalHeight) {
			scrollBack(SCROLLBACK_HEADER, height, finalHeight);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// Margin 40 plus a delta of 15 gives 55, past 50, so the ready hint shows before the
		// margin is set.
		int height = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// 上拉够远，松开即加载更多
			if (height > PULL_LOAD_MORE_DELTA) {
				setFooterHint(R.string.mlistview_footer_hint_ready, false);
			} else {
				setFooterHint(R.string.mlistview_footer_hint_normal, false);
			}
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		// Nothing to animate when the footer is already closed.
		if (bottomMargin > 0) {
			scrollBack(SCROLLBACK_FOOTER, bottomMargin, 0);
		}
	}

	private void scrollBack(int which, int from, int to) {
		mScrollBack = which;
		// getCurrY runs from from to to over 400 ms; removing callbacks first keeps only one
		// runnable chain alive.
		mScroller.startScroll(0, from, 0, to - from, SCROLL_DURATION);
		removeCallbacks(mScrollBackRunnable);
		postDelayed(mScrollBackRunnable, 16);
	}

	private void setFooterHint(int resId, boolean loading) {
		mFooterHintTextView.setText(resId);
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// Ignored when disabled or already loading, so a footer click and a release can't start
		// two loads.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterHint(R.string.mlistview_header_hint_loading, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 一帧一帧把头部或尾部滚回去 */
	private final Runnable mScrollBackRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns false once the scroll ends or is force-finished, which ends the chain.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLLBACK_HEADER) {
					setHeaderVisibleHeight(mScroller.getCurrY());
				} else {
					setFooterBottomMargin(mScroller.getCurrY());
				}
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move can arrive with no tracked down event, so the first event seeds the position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a header that is already open takes upward moves too, shrinking it
			// instead of scrolling the list; forceFinished hands a running scroll-back to the
			// finger.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部往下拉，拉开头部
				mScroller.forceFinished(true);
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部往上拉，拉开尾部
				mScroller.forceFinished(true);
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				// Starts a refresh only once and only when released past the header height.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs in both cases: refreshing it settles at the header height, otherwise it
				// collapses.
				resetHeaderHeight();
			} else if (getFooterBottomMargin() > 0) {
				// Released beyond 50 px starts a load; the footer scrolls back either way.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still gets every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新与加载更多的回调 */
	public interface IMListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
