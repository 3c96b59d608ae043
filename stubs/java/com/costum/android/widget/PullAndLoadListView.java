/*
 * Small stand-in for the PullToRefresh-ListView library (com.costum.android.widget), written
 * from this app's calls to it, not from the library's code.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshListView plus load-more: scrolling to the last row calls the OnLoadMoreListener
 * and shows a "Loading..." footer row until onLoadMoreComplete().
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private LoadMoreFooter footer;

	public PullAndLoadListView(Context context) {
		super(context);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		footer = new LoadMoreFooter(this, () -> {
			if (!refreshing) {
				onLoadMore();
			}
		});
		super.setOnScrollListener(footer);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		footer.userScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** Starts loading (unless already loading): shows the footer and calls the listener. */
	public void onLoadMore() {
		if (footer.start() && onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		footer.complete();
	}
}
