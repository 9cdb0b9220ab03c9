package com.openCart.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Asks for the next page when the list comes within a few rows of its end, once per page: after
 * asking it waits until the list has grown. It also hides the given header while the list
 * scrolls down and shows it again when the list scrolls up.
 */
public abstract class EndlessScrollListener implements OnScrollListener {

	private int visibleThreshold = 5;
	private int currentPage = 1;
	private int previousTotalItemCount = 0;
	private boolean loading = true;
	private int lastFirstVisibleItem = 0;
	private View header;

	public EndlessScrollListener(View header) {
		this.header = header;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > lastFirstVisibleItem) {
			header.setVisibility(View.GONE);
		} else if (firstVisibleItem < lastFirstVisibleItem) {
			header.setVisibility(View.VISIBLE);
		}
		lastFirstVisibleItem = firstVisibleItem;

		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
		if (!loading
				&& totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
			loading = true;
			currentPage++;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
