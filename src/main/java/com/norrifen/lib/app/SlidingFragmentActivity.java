package com.norrifen.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.norrifen.lib.SlidingMenu;

/**
 * FragmentActivity whose content sits above a SlidingMenu. The menu is put into the window at the
 * first setContentView, so findViewById on the activity finds both the content and the menu views
 * from then on. Both setContentView and setBehindContentView must be called in onCreate.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private static final String STATE_MENU_SHOWING = "SlidingFragmentActivity.menuShowing";

	private SlidingMenu slidingMenu;
	/** true: the menu wraps the whole window (title bar included); false: only the content. */
	private boolean slidingActionBarEnabled = false;
	private boolean contentSet;
	private boolean behindSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!contentSet || !behindSet) {
			throw new IllegalStateException(
					"Both setContentView and setBehindContentView must be called in onCreate");
		}
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_MENU_SHOWING)) {
			slidingMenu.showMenu(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	@Override
	public void setContentView(int layoutResID) {
		if (slidingActionBarEnabled) {
			super.setContentView(layoutResID);
			attachToWindow();
			contentSet = true;
		} else {
			View view = getLayoutInflater().inflate(layoutResID, slidingMenu.getContentFrame(), false);
			setContentView(view, view.getLayoutParams());
		}
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		if (slidingActionBarEnabled) {
			super.setContentView(view, params);
			attachToWindow();
		} else {
			slidingMenu.setContent(view, params);
			if (!contentSet) {
				super.setContentView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		contentSet = true;
	}

	/** Moves the window's view tree (title bar and content) into the menu's content frame. */
	private void attachToWindow() {
		if (contentSet) {
			return;
		}
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		View windowTree = decor.getChildAt(0);
		decor.removeView(windowTree);
		slidingMenu.setContent(windowTree);
		decor.addView(slidingMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		slidingMenu.setMenu(view, layoutParams);
		behindSet = true;
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, slidingMenu.getMenuFrame(), false);
		setBehindContentView(view, view.getLayoutParams());
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** This menu has a single behind view; with mode RIGHT that view is the secondary menu. */
	@Override
	public void showSecondaryMenu() {
		if (slidingMenu.getMode() != SlidingMenu.RIGHT) {
			throw new IllegalStateException("no secondary (right) menu in mode LEFT");
		}
		slidingMenu.showMenu();
	}

	/** Must be called before setContentView. */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		if (contentSet) {
			throw new IllegalStateException("call setSlidingActionBarEnabled before setContentView");
		}
		slidingActionBarEnabled = b;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
