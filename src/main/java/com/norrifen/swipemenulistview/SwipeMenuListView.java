package com.norrifen.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows carry a menu hidden on their right. A horizontal swipe to the left
 * reveals it; a swipe back, or a touch anywhere else, hides it again. Each row is a MenuRow that
 * holds the adapter's view and the menu, and each menu button is a TextView with its own click
 * listener that calls the OnMenuItemClickListener with the row's adapter position.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returning false closes the menu. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private OnMenuStateChangeListener mOnMenuStateChangeListener;

	private int mTouchSlop;
	private float mDownX, mDownY, mRawDownY;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;
	private int mStartOffset;
	private boolean mSwiping, mVertical, mSwallow;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		mOnMenuStateChangeListener = listener;
	}

	/** Raw screen Y of the last ACTION_DOWN. */
	public float getmRawDownY() {
		return mRawDownY;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mSwallow || checkSwipeStart(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwallow) {
			return true;
		}
		if (!mSwiping && !checkSwipeStart(ev)) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			int offset = mStartOffset + (int) (mDownX - ev.getX());
			mTouchRow.setOffset(Math.max(0, Math.min(mTouchRow.menuWidth, offset)));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSwiping = false;
			MenuRow row = mTouchRow;
			if (row.offset > row.menuWidth / 2) {
				openRow(row);
			} else {
				closeRow(row);
			}
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(row.position);
			}
		}
		return true;
	}

	/**
	 * A touch that does not land on the open menu closes it and is used up by that.
	 */
	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mRawDownY = ev.getRawY();
		mSwiping = false;
		mVertical = false;
		mSwallow = false;
		View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
		mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
		if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.offset)) {
			closeRow(mOpenRow);
			mSwallow = true;
		}
		mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
	}

	/**
	 * Starts a swipe once the finger has moved past the touch slop more sideways than up or down.
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (mSwiping) {
			return true;
		}
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mVertical || mTouchRow == null
				|| mTouchRow.menuWidth == 0) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dy > mTouchSlop && dy >= dx) {
			mVertical = true;
			return false;
		}
		if (dx <= mTouchSlop || dx <= dy) {
			return false;
		}
		mSwiping = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (mOnSwipeListener != null) {
			mOnSwipeListener.onSwipeStart(mTouchRow.position);
		}
		return true;
	}

	private void openRow(MenuRow row) {
		row.setOffset(row.menuWidth);
		if (mOpenRow == row) {
			return;
		}
		if (mOpenRow != null) {
			closeRow(mOpenRow);
		}
		mOpenRow = row;
		if (mOnMenuStateChangeListener != null) {
			mOnMenuStateChangeListener.onMenuOpen(row.position);
		}
	}

	private void closeRow(MenuRow row) {
		row.setOffset(0);
		if (mOpenRow != row) {
			return;
		}
		mOpenRow = null;
		if (mOnMenuStateChangeListener != null) {
			mOnMenuStateChangeListener.onMenuClose(row.position);
		}
	}

	private void onMenuItemClick(MenuRow row, int index) {
		if (mOnMenuItemClickListener == null
				|| !mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
			closeRow(row);
		}
	}

	/**
	 * One list row: the adapter's view, and to its right the menu, shifted left by offset pixels.
	 */
	private class MenuRow extends ViewGroup {
		final SwipeMenu menu;
		final SwipeMenuCreator creator;
		final LinearLayout menuLayout;
		View content;
		int position;
		int offset;
		int menuWidth;

		MenuRow(Context context, SwipeMenu menu, SwipeMenuCreator creator) {
			super(context);
			this.menu = menu;
			this.creator = creator;
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(MenuRow.this, index);
					}
				});
				button.setFocusable(false);
				menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuLayout);
		}

		void setContent(View view) {
			if (content == view) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content = view;
			addView(view, 0);
		}

		void setOffset(int offset) {
			this.offset = offset;
			place();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int widthSpec = widthMeasureSpec;
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			}
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			content.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, 0,
					lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			menuLayout.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			place();
		}

		private void place() {
			int width = getWidth();
			int height = getHeight();
			if (content != null) {
				content.layout(-offset, 0, width - offset, height);
			}
			menuLayout.layout(width - offset, 0, width - offset + menuWidth, height);
		}
	}

	/**
	 * Hands every call to the caller's adapter and puts each of its views into a MenuRow. A row
	 * is reused only for the same view type and creator, since its menu depends on both.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = mAdapter.getItemViewType(position);
			MenuRow row = null;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				if (row.menu.getViewType() != type || row.creator != mMenuCreator) {
					row = null;
				}
			}
			if (row == null) {
				SwipeMenu menu = new SwipeMenu(type);
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(getContext(), menu, mMenuCreator);
			}
			closeRow(row);
			row.setContent(mAdapter.getView(position, row.content, parent));
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
