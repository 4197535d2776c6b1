// Host shadow (Robolectric), not app code: lets TabHost and TabSpec run their own code under the host.
package com.norrifen.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under the host. Robolectric's built-in shadow keeps the tabs in a
 * list and puts each indicator into the TabHost itself, so TabWidget.getChildTabViewAt(i), which
 * MainTabActivity uses for the tab clicks and the red dot, finds nothing. Named in
 * robolectric.properties shadows=, this shadow replaces it and implements nothing.
 */
@Implements(TabHost.class)
public class TabHostAsIs extends ShadowViewGroup {

	/** Same for TabSpec, whose built-in shadow keeps the indicator to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecAsIs {
	}
}
