package com.norrifen.fragment;

/**
 * Tab 2 "关注" (following): the H5 following page, hosted as FragmentPage2 hosts its own.
 */
public class FragmentPage3 extends FragmentPage2 {

	public static final String ROUTE = "index.html#@guanzhu";

	@Override
	protected String route() {
		return ROUTE;
	}
}
