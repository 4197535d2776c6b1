// Stand-in for the outside library com.mivolio.dropdownmenu, written from its callers.
package com.mivolio.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of column heads (layout menu_item). A click on a head opens a PopupWindow
 * (popupwindow_menu) below the row with that column's items (menu_list_item); picking one puts
 * its text in the head, closes the list and calls OnMenuSelectedListener with (row, column).
 * The setters take effect when setmMenuItems builds the heads.
 */
public class DropDownMenu extends LinearLayout {
	private static final String TAG = "DropDownMenu";

	private Context mContext;
	private OnMenuSelectedListener mMenuSelectedListener;
	private List<String[]> mMenuItems = new ArrayList<String[]>();
	private String[] mDefaultMenuTitle;
	private final List<TextView> mTitles = new ArrayList<TextView>();
	private final List<ImageView> mArrows = new ArrayList<ImageView>();
	private final List<View> mHeads = new ArrayList<View>();
	private int[] mSelected = new int[0];
	private int mOpenColumn = -1;
	private PopupWindow mPopupWindow;
	private ListView mMenuList;
	private MenuListAdapter mMenuAdapter;

	private int mMenuCount = 1;
	private int mShowCount = 5;
	private boolean mShowCheck = false;
	private boolean mShowDivider = true;
	private boolean mIsDebug = false;
	private int mMenuTitleTextSize = 16;
	private int mMenuListTextSize = 16;
	private int mMenuTitleTextColor;
	private int mMenuListTextColor;
	private int mMenuBackColor;
	private int mMenuPressedBackColor;
	private int mMenuPressedTitleTextColor;
	private int mMenuListBackColor;
	private int mMenuListSelectorRes = 0;
	private int mArrowMarginTitle = 0;
	private int mCheckIcon = R.drawable.ico_make;
	private int mUnCheckIcon = 0;
	private int mUpArrow = R.drawable.arrow_up;
	private int mDownArrow = R.drawable.arrow_down;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(HORIZONTAL);
		mMenuTitleTextColor = getResources().getColor(R.color.default_menu_text);
		mMenuListTextColor = getResources().getColor(R.color.default_menu_text);
		mMenuBackColor = getResources().getColor(R.color.default_menu_back);
		mMenuPressedBackColor = getResources().getColor(R.color.default_menu_press_back);
		mMenuPressedTitleTextColor = getResources().getColor(R.color.default_menu_press_text);
		mMenuListBackColor = getResources().getColor(R.color.white);
	}

	public void setMenuSelectedListener(OnMenuSelectedListener listener) {
		mMenuSelectedListener = listener;
	}

	/** One String[] per column; builds the heads. */
	public void setmMenuItems(List<String[]> menuItems) {
		mMenuItems = menuItems == null ? new ArrayList<String[]>() : menuItems;
		buildHeads();
	}

	/** Head texts shown before anything is picked; by default a column shows its first item. */
	public void setDefaultMenuTitle(String[] titles) {
		mDefaultMenuTitle = titles;
		for (int i = 0; i < mTitles.size(); i++) {
			mTitles.get(i).setText(getTitle(i));
		}
	}

	public void setmMenuCount(int count) {
		mMenuCount = count;
	}

	/** Most items the open list shows at once; it scrolls past that. */
	public void setmShowCount(int count) {
		mShowCount = count;
	}

	public void setShowCheck(boolean showCheck) {
		mShowCheck = showCheck;
	}

	public void setShowDivider(boolean showDivider) {
		mShowDivider = showDivider;
	}

	public void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	/** In sp. */
	public void setmMenuTitleTextSize(int size) {
		mMenuTitleTextSize = size;
	}

	public void setmMenuTitleTextColor(int color) {
		mMenuTitleTextColor = color;
	}

	/** In sp. */
	public void setmMenuListTextSize(int size) {
		mMenuListTextSize = size;
	}

	public void setmMenuListTextColor(int color) {
		mMenuListTextColor = color;
	}

	public void setmMenuBackColor(int color) {
		mMenuBackColor = color;
	}

	/** Background of the head whose list is open. */
	public void setmMenuPressedBackColor(int color) {
		mMenuPressedBackColor = color;
	}

	/** Title colour of the head whose list is open. */
	public void setmMenuPressedTitleTextColor(int color) {
		mMenuPressedTitleTextColor = color;
	}

	public void setmMenuListBackColor(int color) {
		mMenuListBackColor = color;
	}

	/** Drawable or colour resource used as the list selector; 0 keeps the default. */
	public void setmMenuListSelectorRes(int res) {
		mMenuListSelectorRes = res;
	}

	/** Gap between a head's title and its arrow, in pixels. */
	public void setmArrowMarginTitle(int margin) {
		mArrowMarginTitle = margin;
	}

	/** Icon of the picked item when check marks are shown. */
	public void setmCheckIcon(int res) {
		mCheckIcon = res;
	}

	/** Icon of the other items when check marks are shown; 0 shows none. */
	public void setMunCheckIcon(int res) {
		mUnCheckIcon = res;
	}

	/** Arrow of an open head. */
	public void setmUpArrow(int res) {
		mUpArrow = res;
	}

	/** Arrow of a closed head. */
	public void setmDownArrow(int res) {
		mDownArrow = res;
	}

	private String getTitle(int column) {
		if (mDefaultMenuTitle != null && column < mDefaultMenuTitle.length) {
			return mDefaultMenuTitle[column];
		}
		if (column < mMenuItems.size() && mMenuItems.get(column).length > 0) {
			return mMenuItems.get(column)[0];
		}
		return "";
	}

	private void buildHeads() {
		closeMenu();
		removeAllViews();
		mHeads.clear();
		mTitles.clear();
		mArrows.clear();
		mSelected = new int[mMenuCount];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < mMenuCount; i++) {
			final int column = i;
			View head = inflater.inflate(R.layout.menu_item, this, false);
			TextView title = (TextView) head.findViewById(R.id.tv_menu_title);
			title.setText(getTitle(i));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuTitleTextSize);
			ImageView arrow = (ImageView) head.findViewById(R.id.iv_menu_arrow);
			RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
			arrowParams.leftMargin = mArrowMarginTitle;
			arrow.setLayoutParams(arrowParams);
			View divider = head.findViewById(R.id.iv_divider);
			divider.setVisibility(mShowDivider && i < mMenuCount - 1 ? View.VISIBLE : View.GONE);
			head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOpenColumn == column) {
						closeMenu();
					} else {
						openMenu(column);
					}
				}
			});
			mHeads.add(head);
			mTitles.add(title);
			mArrows.add(arrow);
			setHeadPressed(i, false);
			addView(head);
		}
	}

	private void setHeadPressed(int column, boolean pressed) {
		mHeads.get(column).setBackgroundColor(pressed ? mMenuPressedBackColor : mMenuBackColor);
		mTitles.get(column).setTextColor(pressed ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
		mArrows.get(column).setImageResource(pressed ? mUpArrow : mDownArrow);
	}

	private void openMenu(final int column) {
		closeMenu();
		if (column >= mMenuItems.size()) {
			return;
		}
		if (mPopupWindow == null) {
			View content = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_menu, null);
			mMenuList = (ListView) content.findViewById(R.id.lv_menu);
			mMenuAdapter = new MenuListAdapter();
			mMenuList.setAdapter(mMenuAdapter);
			content.findViewById(R.id.rl_menu_shadow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
				}
			});
			mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mOpenColumn >= 0 && mOpenColumn < mHeads.size()) {
						setHeadPressed(mOpenColumn, false);
					}
					mOpenColumn = -1;
				}
			});
		}
		mMenuList.setBackgroundColor(mMenuListBackColor);
		if (mMenuListSelectorRes != 0) {
			mMenuList.setSelector(mMenuListSelectorRes);
		}
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected[column] = position;
				mTitles.get(column).setText(mMenuItems.get(column)[position]);
				closeMenu();
				if (mIsDebug) {
					Log.d(TAG, "selected row " + position + " of column " + column);
				}
				if (mMenuSelectedListener != null) {
					mMenuSelectedListener.onSelected(view, position, column);
				}
			}
		});
		mMenuAdapter.setColumn(column);
		int count = mMenuItems.get(column).length;
		float density = getResources().getDisplayMetrics().density;
		// Rows of menu_list_item are 44dp, with a 1dp divider between them.
		int height = count > mShowCount ? (int) (mShowCount * 45 * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMenuList.getLayoutParams();
		lp.height = height;
		mMenuList.setLayoutParams(lp);
		mMenuList.setSelection(mSelected[column]);
		mOpenColumn = column;
		setHeadPressed(column, true);
		if (mIsDebug) {
			Log.d(TAG, "open column " + column);
		}
		mPopupWindow.showAsDropDown(this);
	}

	private void closeMenu() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private class MenuListAdapter extends BaseAdapter {
		private int mColumn;

		void setColumn(int column) {
			mColumn = column;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mColumn < mMenuItems.size() ? mMenuItems.get(mColumn).length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mMenuItems.get(mColumn)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, parent, false);
			}
			convertView.setBackgroundColor(mMenuListBackColor);
			TextView text = (TextView) convertView.findViewById(R.id.tv_menu_item);
			text.setText(mMenuItems.get(mColumn)[position]);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuListTextSize);
			text.setTextColor(mMenuListTextColor);
			ImageView check = (ImageView) convertView.findViewById(R.id.iv_menu_select);
			boolean selected = position == mSelected[mColumn];
			int icon = selected ? mCheckIcon : mUnCheckIcon;
			if (mShowCheck && icon != 0) {
				check.setImageResource(icon);
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
