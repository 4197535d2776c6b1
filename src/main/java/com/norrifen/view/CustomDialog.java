package com.norrifen.view;

import android.content.Context;

/**
 * The confirm dialog of the settings and medication screens: the same dialog as CustomDialog5.
 * CustomDialog.Builder is CustomDialog5's Builder, inherited as a member type.
 */
public class CustomDialog extends CustomDialog5 {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}
}
