/*
 * Small stand-in for the PullToRefresh-ListView library (com.costum.android.widget), written
 * from this app's calls to it, not from the library's code.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with load-more: scrolling to the last row calls the OnLoadMoreListener
 * and shows a "Loading..." footer row until onLoadMoreComplete().
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener userScrollListener;
	private View footerContent;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean loading;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("Loading...");
		text.setPadding(pad, 0, 0, 0);
		content.addView(text);
		content.setVisibility(View.GONE);
		footer.addView(content);
		footerContent = content;
		addFooterView(footer, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, first, visible, total);
				}
				// Only a user scroll loads, so a short list that fits on screen does not keep
				// asking for more after every layout.
				if (onLoadMoreListener != null && !loading
						&& scrollState != SCROLL_STATE_IDLE
						&& total > getHeaderViewsCount() + getFooterViewsCount()
						&& first + visible >= total) {
					onLoadMore();
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** Starts loading (unless already loading): shows the footer and calls the listener. */
	public void onLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		footerContent.setVisibility(View.VISIBLE);
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerContent.setVisibility(View.GONE);
	}
}
