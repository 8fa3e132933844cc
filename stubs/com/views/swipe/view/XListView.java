// Stand-in for the XListView library: a ListView with a pull-to-refresh header at position 0 and a load-more footer.
package com.views.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public static class HeaderView extends LinearLayout {
		public String headerText = "";
		private final TextView content;

		HeaderView(Context context) {
			super(context);
			content = new TextView(context);
			content.setGravity(Gravity.CENTER);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		int getVisibleHeight() {
			return content.getLayoutParams().height;
		}

		void setVisibleHeight(int height, String state) {
			content.getLayoutParams().height = Math.max(height, 0);
			content.setText(headerText + "\n" + state);
			content.requestLayout();
		}
	}

	public HeaderView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private final int mHeaderHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context);
		addHeaderView(mHeaderView, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mHeaderHeight * 2 / 3);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			mHeaderView.setVisibleHeight(0, "");
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mLoading = false;
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setVisibleHeight(0, "");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				int height = mHeaderView.getVisibleHeight() + (int) (deltaY / 2);
				mHeaderView.setVisibleHeight(height, height > mHeaderHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPullRefreshEnable && !mRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderHeight && !mLoading) {
					mRefreshing = true;
					mHeaderView.setVisibleHeight(mHeaderHeight, "正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeaderView.setVisibleHeight(0, "");
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * This body is empty, and the constructor registers this view as its own scroll listener. A
	 * caller's setOnScrollListener therefore replaces it and loses the load-more at the end of the
	 * list. The library's XListView instead keeps the caller's listener separately and forwards
	 * each scroll event to it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
