package com.norrifen.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norrifen.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows of its adapter around the current item (centre row,
 * between two lines; the outer rows are shaded). It scrolls by drag and fling and snaps to a row
 * when it stops; a tap scrolls to the tapped row. Every change of the current item (by scrolling or setCurrentItem) is sent to the
 * changing listeners as (wheel, old, new).
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private int mItemHeight = 0;
	/** Pixels the rows are moved down from their rest position, kept within (-itemHeight, itemHeight) except at the ends. */
	private int mScrollingOffset = 0;

	private boolean mIsScrollingPerformed;
	private boolean mFlinging;
	private boolean mJustifying;
	private int mLastScrollY;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/** Parent handed to the adapter; never attached. */
	private final FrameLayout mItemsParent;
	/** Row views drawn last time, by item index (empty rows under their out-of-range index). */
	private SparseArray<View> mShown = new SparseArray<View>();
	private final List<View> mFree = new ArrayList<View>();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint mLinePaint = new Paint();
	private final Paint mShadePaint = new Paint();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mItemsParent = new FrameLayout(context);
		mLinePaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		mLinePaint.setStrokeWidth(Math.max(1, dp(1)));
	}

	// ---------------------------------------------------------------- adapter, items

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = viewAdapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mShown.clear();
		mFree.clear();
		invalidateWheel();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves to the item at once (clamped to the adapter's range; nothing happens with an empty
	 * adapter) and notifies the changing listeners when the item differs.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		stopScrolling();
		mScrollingOffset = 0;
		if (index != mCurrentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** After an adapter or data change: the current item is kept when it still fits, else moved to the last item without notice. */
	private void invalidateWheel() {
		mItemHeight = 0;
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		mScrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	// ---------------------------------------------------------------- listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	// ---------------------------------------------------------------- measure, draw

	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		if (getItemsCount() > 0) {
			View v = mAdapter.getItem(0, null, mItemsParent);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				if (v.getMeasuredHeight() > 0) {
					mItemHeight = v.getMeasuredHeight();
					return mItemHeight;
				}
			}
		}
		return dp(40);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int count = Math.min(getItemsCount(), 50);
			View v = null;
			for (int i = 0; i < count; i++) {
				v = mAdapter.getItem(i, v, mItemsParent);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					width = Math.max(width, v.getMeasuredWidth());
				}
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mShadePaint.setShader(null);
	}

	private int getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null) {
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int contentWidth = right - left;
		if (contentWidth <= 0 || bottom <= top) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getCenterY();
		int half = mVisibleItems / 2 + 2;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		SparseArray<View> next = new SparseArray<View>();
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			View v = obtainItemView(i, next);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, contentWidth, itemHeight);
			int itemTop = centerY - itemHeight / 2 + (i - mCurrentItem) * itemHeight + mScrollingOffset;
			canvas.save();
			canvas.translate(left, itemTop);
			v.draw(canvas);
			canvas.restore();
		}
		for (int k = 0; k < mShown.size(); k++) {
			mFree.add(mShown.valueAt(k));
		}
		mShown = next;

		// shade the outer rows, mark the centre row
		if (mShadePaint.getShader() == null) {
			mShadePaint.setShader(new LinearGradient(0, top, 0, bottom,
					new int[] { 0xDDFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xDDFFFFFF },
					new float[] { 0f, 0.4f, 0.6f, 1f }, Shader.TileMode.CLAMP));
		}
		canvas.drawRect(left, top, right, bottom, mShadePaint);
		canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, mLinePaint);
		canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, mLinePaint);
		canvas.restore();
	}

	/** Row view for an index (empty row outside the range), reusing last frame's view of that index or a free one. */
	private View obtainItemView(int index, SparseArray<View> next) {
		View convert = mShown.get(index);
		if (convert != null) {
			mShown.remove(index);
		} else if (!mFree.isEmpty()) {
			convert = mFree.remove(mFree.size() - 1);
		}
		View v;
		if (index >= 0 && index < getItemsCount()) {
			v = mAdapter.getItem(index, convert, mItemsParent);
		} else {
			v = mAdapter.getEmptyItem(convert, mItemsParent);
		}
		if (convert != null && v != convert) {
			mFree.add(convert);
		}
		if (v != null) {
			next.put(index, v);
		}
		return v;
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mScroller.forceFinished(true);
			removeCallbacks(mScrollStep);
			mFlinging = false;
			mJustifying = false;
		}
		mGestureDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlinging
				&& !mJustifying) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			int maxY = mCurrentItem * itemHeight - mScrollingOffset;
			int minY = -(getItemsCount() - 1 - mCurrentItem) * itemHeight - mScrollingOffset;
			startScrolling();
			mLastScrollY = 0;
			mFlinging = true;
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			postOnAnimation(mScrollStep);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mIsScrollingPerformed) {
				return false;
			}
			int itemHeight = getItemHeight();
			int rows = (int) Math.floor((e.getY() - getCenterY() + itemHeight / 2f - mScrollingOffset) / itemHeight);
			int index = mCurrentItem + rows;
			if (index < 0 || index >= getItemsCount()) {
				return true;
			}
			if (rows != 0) {
				startScrolling();
				smoothScroll(-rows * itemHeight - mScrollingOffset);
			}
			return true;
		}
	};

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mJustifying) {
				mJustifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/** Moves the rows by delta pixels (down when positive), changing the current item as rows pass the centre. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		int rows = mScrollingOffset / itemHeight;
		int pos = mCurrentItem - rows;
		if (pos < 0) {
			rows = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = mCurrentItem - count + 1;
			pos = count - 1;
		}
		int offset = mScrollingOffset - rows * itemHeight;
		// past either end the rows follow the finger for at most one row
		if (offset > itemHeight) {
			offset = itemHeight;
		} else if (offset < -itemHeight) {
			offset = -itemHeight;
		}
		mScrollingOffset = 0;
		if (pos != mCurrentItem) {
			changeCurrentItem(pos);
		}
		mScrollingOffset = offset;
		invalidate();
	}

	/** Scrolls to the nearest row (back to the end row when past an end). */
	private void justify() {
		mFlinging = false;
		int itemHeight = getItemHeight();
		int offset = mScrollingOffset;
		int delta;
		if (offset > itemHeight / 2 && mCurrentItem > 0) {
			delta = itemHeight - offset;
		} else if (-offset > itemHeight / 2 && mCurrentItem < getItemsCount() - 1) {
			delta = -itemHeight - offset;
		} else {
			delta = -offset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		mJustifying = true;
		smoothScroll(delta);
	}

	private void smoothScroll(int delta) {
		removeCallbacks(mScrollStep);
		mLastScrollY = 0;
		mScroller.forceFinished(true);
		mScroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
		if (!mFlinging) {
			mJustifying = true;
		}
		postOnAnimation(mScrollStep);
	}

	private void startScrolling() {
		mIsScrollingPerformed = true;
	}

	private void finishScrolling() {
		mIsScrollingPerformed = false;
		invalidate();
	}

	private void stopScrolling() {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		mFlinging = false;
		mJustifying = false;
		finishScrolling();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mScrollStep);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}
}
