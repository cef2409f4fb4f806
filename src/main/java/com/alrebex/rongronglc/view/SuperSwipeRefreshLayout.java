/*
 * Lays out the single target at full size, the header strip just above it and the footer strip
 * just below, all shifted by offset. A vertical drag that the target cannot continue is
 * intercepted, scaled by DRAG_RATE, and applied with setOffset. setOffset moves the children in
 * place without a new layout; onLayout uses the same offset, so a relayout keeps them where they
 * are. Releasing past the strip height calls setRefreshing or setLoadMore, which park the offset
 * at one strip height until the caller clears the flag.
 */
package com.alrebex.rongronglc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

// Pull down to refresh, push up to load more, around its one child (the target, a list).
// The header sits above the target and the footer below it; dragging past the header height
// and releasing starts a refresh (or a load) that lasts until setRefreshing(false) (or setLoadMore(false)).
public class SuperSwipeRefreshLayout extends ViewGroup {

	private static final float DRAG_RATE = 0.5f;

	private final FrameLayout headerContainer;
	private final FrameLayout footerContainer;
	/**
	 * Height of both strips and the distance that arms a refresh or load: 50dp, which is 100px at
	 * density 2.
	 */
	private final int headerHeight;
	private final int touchSlop;
	/**
	 * When false, the target stays put and only the strips slide over it.
	 */
	private boolean targetScrollWithLayout = true;
	private OnPullRefreshListener pullListener;
	private OnPushLoadMoreListener pushListener;
	private boolean refreshing;
	private boolean loadingMore;
	// > 0: header pulled down, < 0: footer pushed up
	private int offset;
	/**
	 * Y of the current reference point: the down event, then the point where the drag began.
	 */
	private float startY;
	private boolean dragging;
	/**
	 * True for a pull down (refresh) and false for a push up (load more); it only has meaning
	 * while dragging.
	 */
	private boolean pulling;

	public SuperSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerContainer = new FrameLayout(context);
		footerContainer = new FrameLayout(context);
		// Added first, but the addView override keeps both after the target in child order.
		addView(headerContainer);
		addView(footerContainer);
	}

	public interface OnPullRefreshListener {
		void onRefresh();

		void onPullDistance(int distance);

		void onPullEnable(boolean enable);
	}

	public interface OnPushLoadMoreListener {
		void onLoadMore();

		void onPushDistance(int distance);

		void onPushEnable(boolean enable);
	}

	public void setHeaderView(View child) {
		setContent(headerContainer, child);
	}

	public void setFooterView(View child) {
		setContent(footerContainer, child);
	}

	private void setContent(FrameLayout container, View child) {
		container.removeAllViews();
		container.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHeaderViewBackgroundColor(int color) {
		headerContainer.setBackgroundColor(color);
	}

	public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
		this.targetScrollWithLayout = targetScrollWithLayout;
		requestLayout();
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		pullListener = listener;
	}

	public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
		pushListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			// Only a change of state moves anything. True parks the header fully shown at
			// headerHeight; false sends every child back to offset 0.
			setOffset(refreshing ? headerHeight : 0);
		}
	}

	public void setLoadMore(boolean loadMore) {
		if (loadingMore != loadMore) {
			loadingMore = loadMore;
			setOffset(loadMore ? -headerHeight : 0);
		}
	}

	// The target draws below the header and footer.
	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Header and footer go to the end and any other child goes to index 0, so the target draws
		// first and both strips draw over it.
		super.addView(child, child == headerContainer || child == footerContainer ? -1 : 0, params);
	}

	/**
	 * The first child that is neither strip; null until the content child is added.
	 */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerContainer && child != footerContainer) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exact sizes: the target fills the layout, and each strip is full width
		// and headerHeight tall.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int strip = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY);
		View target = getTarget();
		if (target != null) {
			target.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
		headerContainer.measure(width, strip);
		footerContainer.measure(width, strip);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View target = getTarget();
		if (target != null) {
			int top = targetScrollWithLayout ? offset : 0;
			target.layout(0, top, width, top + height);
		}
		// At offset 0 the header sits just above the top edge and the footer just below the
		// bottom, both out of sight.
		headerContainer.layout(0, offset - headerHeight, width, offset);
		footerContainer.layout(0, height + offset, width, height + offset + headerHeight);
	}

	private void setOffset(int newOffset) {
		// Children move by the difference, so they shift in place: going from offset 100 to 120
		// moves everything 20px down.
		int delta = newOffset - offset;
		offset = newOffset;
		headerContainer.offsetTopAndBottom(delta);
		footerContainer.offsetTopAndBottom(delta);
		View target = getTarget();
		if (targetScrollWithLayout && target != null) {
			target.offsetTopAndBottom(delta);
		}
		invalidate();
	}

	// The target may wrap its list (a banner above it): any shown scrollable view inside counts,
	// but not a hidden one nor a list's rows (a gone or padded TextView in a row reports a range
	// it cannot scroll).
	private static boolean canScroll(View view, int direction) {
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		// Direction -1 asks whether content lies above (the view is not at its top); 1 asks
		// whether content lies below.
		if (view.canScrollVertically(direction)) {
			return true;
		}
		// AdapterViews are not searched, since their own answer already covers their rows.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		View target = getTarget();
		// No new drag starts while a refresh or load is showing.
		if (target == null || refreshing || loadingMore) {
			return false;
		}
		float dy = ev.getY() - startY;
		// A drag needs movement past the touch slop, a listener for that direction, and a target
		// already at its end. A list that can still scroll keeps the gesture.
		if (dy > touchSlop && pullListener != null && !canScroll(target, -1)) {
			pulling = true;
		} else if (dy < -touchSlop && pushListener != null && !canScroll(target, 1)) {
			pulling = false;
		} else {
			return false;
		}
		// The drag is measured from here rather than from the down point, so the strip does not
		// jump by the slop distance.
		startY = ev.getY();
		dragging = true;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(ev);
			}
			break;
		}
		// Once dragging, returning true takes the rest of the gesture from the target and routes
		// it to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			// Claiming the down keeps the move events coming when no child took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev)) {
				// At density 2 (strip 100px), a finger 240px below startY gives distance 120,
				// offset 120 and onPullEnable(true). At 150px the offset is 75 and the flag is
				// false.
				int distance = (int) ((ev.getY() - startY) * DRAG_RATE);
				if (pulling) {
					// Clamped at 0, so moving back past the start stops the header rather than
					// turning the pull into a push.
					setOffset(Math.max(distance, 0));
					// pullListener is non-null here, because startDrag only sets pulling when one
					// is present.
					pullListener.onPullDistance(offset);
					pullListener.onPullEnable(offset >= headerHeight);
				} else {
					setOffset(Math.min(distance, 0));
					pushListener.onPushDistance(-offset);
					pushListener.onPushEnable(-offset >= headerHeight);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void release() {
		// Past the strip height, the strip snaps back to exactly headerHeight and the listener is
		// told to start. Short of it, everything returns to 0.
		if (pulling && offset >= headerHeight) {
			setRefreshing(true);
			pullListener.onRefresh();
		} else if (!pulling && -offset >= headerHeight) {
			setLoadMore(true);
			pushListener.onLoadMore();
		} else {
			setOffset(0);
		}
	}
}
