/*
 * Small stand-in for the PullToRefresh-ListView library (com.costum.android.widget), written
 * from this app's calls to it, not from the library's code.
 */
package com.costum.android.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load-more part shared by LoadMoreListView and PullAndLoadListView: a "Loading..." footer
 * row, and a scroll listener that calls the trigger when a user scroll reaches the last row.
 */
final class LoadMoreFooter implements OnScrollListener {
	OnScrollListener userScrollListener;
	boolean loading;
	private final ListView list;
	private final Runnable trigger;
	private final View content;
	private int scrollState = SCROLL_STATE_IDLE;

	LoadMoreFooter(ListView list, Runnable trigger) {
		this.list = list;
		this.trigger = trigger;
		LinearLayout footer = new LinearLayout(list.getContext());
		footer.setGravity(Gravity.CENTER);
		LinearLayout row = new LinearLayout(list.getContext());
		row.setGravity(Gravity.CENTER);
		int pad = (int) (10 * list.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.addView(new ProgressBar(list.getContext(), null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(list.getContext());
		text.setText("Loading...");
		text.setPadding(pad, 0, 0, 0);
		row.addView(text);
		row.setVisibility(View.GONE);
		footer.addView(row);
		content = row;
		list.addFooterView(footer, null, false);
	}

	/** Marks loading and shows the footer; false when it was loading already. */
	boolean start() {
		if (loading) {
			return false;
		}
		loading = true;
		content.setVisibility(View.VISIBLE);
		return true;
	}

	void complete() {
		loading = false;
		content.setVisibility(View.GONE);
	}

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
		// Only a user scroll loads, so a short list that fits on screen does not keep asking for
		// more after every layout.
		if (!loading && scrollState != SCROLL_STATE_IDLE
				&& total > list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& first + visible >= total) {
			trigger.run();
		}
	}
}
