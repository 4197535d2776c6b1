package com.norrifen.view;

import android.content.Context;

/**
 * Same dialog and Builder as CustomDialog5 (inherited), under the name its callers use.
 */
public class CustomDialog3 extends CustomDialog5 {

	public CustomDialog3(Context context, int theme) {
		super(context, theme);
	}
}
