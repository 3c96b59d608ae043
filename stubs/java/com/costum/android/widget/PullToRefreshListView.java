/*
 * Small stand-in for the PullToRefresh-ListView library (com.costum.android.widget), written
 * from this app's calls to it, not from the library's code.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row. Dragging down more than 60dp from the top and letting go
 * starts a refresh; onRefreshComplete() ends it.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String PULL_TEXT = "Pull to refresh";
	private static final String RELEASE_TEXT = "Release to refresh";
	private static final String REFRESHING_TEXT = "Refreshing...";

	private OnRefreshListener onRefreshListener;
	private TextView headerText;
	private int pullDistance;
	private float downY = -1;
	boolean refreshing;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		pullDistance = (int) (60 * density);
		int pad = (int) (10 * density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(pad, pad, pad, pad);
		headerText.setText(PULL_TEXT);
		// In this stub the header is a single text row whose words change. The library's header
		// also holds an arrow image and a progress spinner.
		addHeaderView(headerText, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Starts a refresh (unless one is running): shows "Refreshing..." and calls the listener. */
	public void onRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		headerText.setText(REFRESHING_TEXT);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerText.setText(PULL_TEXT);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop()) {
				downY = event.getY();
			}
			if (!refreshing && downY >= 0) {
				headerText.setText(event.getY() - downY > pullDistance ? RELEASE_TEXT : PULL_TEXT);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = downY >= 0 && event.getY() - downY > pullDistance && atTop();
			downY = -1;
			if (pulled) {
				onRefresh();
			} else if (!refreshing) {
				headerText.setText(PULL_TEXT);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (!refreshing) {
				headerText.setText(PULL_TEXT);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
