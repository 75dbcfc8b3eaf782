/*
 * A ListView with a fixed header and footer. Dragging down while the header row is first on screen
 * pads the header, and releasing past a threshold starts a refresh. Tapping the footer hint starts
 * a load of more rows. dispatchTouchEvent follows the drag from the down position and calls
 * IXListViewListener.onRefresh, and the footer click goes through startLoadMore to onLoadMore. The
 * refreshing and loading flags block repeat requests until the caller calls stopRefresh or
 * stopLoadMore, which also reset the hint text.
 */
package com.mb.patient.control.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.patient.R;

/**
 * 支持下拉刷新和加载更多的ListView.
 * 列表在顶部时下拉超过一定距离后松开即刷新；点击底部"加载更多"即加载下一页.
 * 
 */
public class XListView extends ListView {
	/** 触发刷新的下拉距离(dp) */
	private static final int PULL_DISTANCE = 60;

	private View mHeader;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	/**
	 * -1 means no down event is recorded for the current gesture. The move handler ignores moves
	 * while it is negative, and up or cancel set it back.
	 */
	private float mStartY = -1;
	/**
	 * Recomputed on each tracked move. It is read only on up, so the last move before release
	 * decides the refresh.
	 */
	private boolean mReadyToRefresh;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The list is passed as parent only for layout params, and the header is not attached
		// here. addHeaderView below adds it with no data and as not selectable, so taps on it are
		// not list item clicks.
		mHeader = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeader, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true), to match mEnablePullLoad being false by default.
		mFooterHint.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the inner content is hidden. The header view stays in the list as position 0.
		mHeaderContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	/** 刷新结束 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// A tap does nothing when loading is off, a load is still running, or no listener is set.
		// The flag is set before the callback so a second tap during the load is ignored until
		// stopLoadMore.
		if (!mEnablePullLoad || mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		mListener.onLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mReadyToRefresh = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is tracked only when refresh is allowed, no refresh is running, a down was
			// recorded, and position 0 (the header) is the first visible row.
			if (mEnablePullRefresh && !mPullRefreshing && mStartY >= 0
					&& getFirstVisiblePosition() == 0) {
				float deltaY = ev.getY() - mStartY;
				// The threshold is 60 dp converted to pixels. On a density 2.0 screen, a drag of
				// more than 120 px makes the list ready.
				mReadyToRefresh = deltaY > PULL_DISTANCE
						* getResources().getDisplayMetrics().density;
				mHeaderHint.setText(mReadyToRefresh ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// The header grows by half the drag, so a 200 px pull adds 100 px of top padding.
				// An upward drag gives a negative delta and clamps to 0.
				mHeader.setPadding(0, (int) Math.max(0, deltaY / 2), 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header collapses on every release or cancel, whether or not a refresh starts.
			mHeader.setPadding(0, 0, 0, 0);
			// Only a real release fires a refresh. A cancel past the threshold just resets the
			// state.
			if (mReadyToRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				// A refresh started by an earlier gesture keeps its loading hint until
				// stopRefresh.
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
			mReadyToRefresh = false;
			mStartY = -1;
			break;
		}
		// The event still goes to ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.dispatchTouchEvent(ev);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
