/*
 * Declares what an activity hosting a SlidingMenu must offer: three ways to set the behind view,
 * access to the menu, and switching between content, main menu and secondary menu.
 */
package com.norrifen.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.norrifen.lib.SlidingMenu;

public interface SlidingActivityBase {

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();
	
	public void setSlidingActionBarEnabled(boolean b);

}
