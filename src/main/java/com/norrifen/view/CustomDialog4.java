package com.norrifen.view;

import android.content.Context;

/**
 * Same dialog and Builder as CustomDialog6 (inherited), under the name its callers use.
 */
public class CustomDialog4 extends CustomDialog6 {

	public CustomDialog4(Context context, int theme) {
		super(context, theme);
	}
}
