package com.norrifen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrifen.R;
import com.norrifen.controller.JsWebViewController;
import com.norrifen.utils.ConstantDefine;

/**
 * Tab 1 "糖讯" (sugar news): the H5 news page, hosted in a WebView with the JS bridge. The view tree is built once per instance and reused when the tab is re-attached.
 */
public class FragmentPage2 extends Fragment {

	public static final String ROUTE = "index.html#@tangxun";

	private View rootView;

	/** The H5 route this tab shows. */
	protected String route() {
		return ROUTE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_js_webview, container, false);
			WebView webView = (WebView) rootView.findViewById(R.id.webView);
			new JsWebViewController(webView, getActivity(), ConstantDefine.H5basePath + route());
		}
		// The kept view may still hang in the previous container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
