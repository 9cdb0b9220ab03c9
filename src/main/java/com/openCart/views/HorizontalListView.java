/*
 * Builds one child per adapter item whenever the adapter is set or reports a change, lays them out
 * side by side from the left padding, and moves the whole content with scrollTo rather than moving
 * the children. A GestureDetector turns drags into scroll offsets. The mScrolling flag, reset on
 * each ACTION_DOWN, makes the row intercept the gesture once a drag starts, so a drag does not end
 * as a child click. Every item view is created up front, with no recycling.
 */
package com.openCart.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's views side by side, left to right, scrolled by dragging. A tap
 * on a view is passed to the OnItemClickListener with that view's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * True once a drag has begun in the current gesture; read by onInterceptTouchEvent.
	 */
	private boolean mScrolling;
	private GestureDetector mGesture;

	/**
	 * Any change to the data, or its invalidation, rebuilds all children from scratch.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mScrolling = true;
				// The gesture's distance is added to the current offset, and the override of
				// scrollTo clamps the result to the content.
				scrollTo(getScrollX() + (int) distanceX, 0);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so that its changes no longer rebuild this view.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final int position = i;
				// No convert view is passed, so the adapter creates a fresh view for every
				// position.
				final View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = generateDefaultLayoutParams();
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps go through performItemClick with the adapter's id for that
						// position, which reaches any OnItemClickListener.
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				});
				// addViewInLayout does not request a layout for each child; a single request
				// follows the loop.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified, so each child takes its natural width; height follows the
			// parent's spec minus vertical padding.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
							child.getLayoutParams().height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Reapplies the clamp, since the content may now be narrower than the current offset
		// allows.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Example: last child's right edge 900, right padding 10 and width 480 give a maximum
		// offset of 430, so x = 500 becomes 430 and x = -20 becomes 0; content narrower than the
		// view always gives 0.
		int content = getPaddingRight();
		if (getChildCount() > 0)
			content += getChildAt(getChildCount() - 1).getRight();
		super.scrollTo(Math.max(0, Math.min(x, content - getWidth())), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mScrolling = false;
		mGesture.onTouchEvent(ev);
		// Children still see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the row is being dragged, the view under the finger gets no click.
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes touches that no child handled, so later events of the gesture still arrive.
		return true;
	}
}
