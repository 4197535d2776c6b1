// Stand-in for the outside library com.makeramen.segmented, written from its callers.
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A group of radio buttons shown as segments; callers use only the RadioGroup API.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
