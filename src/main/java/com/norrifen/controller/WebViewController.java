/*
 * Drives a WebView that shows a chart page from the app's assets, with the line or doughnut page
 * chosen once in the constructor. loadLineData and loadDoughnutData store the array and call the
 * page's JavaScript loadData with it as an escaped string. The page can also fetch the stored
 * array through the "LoadData" bridge object.
 */
package com.norrifen.controller;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewController {

	private WebView webView;
	private JSONArray dataArray;

	public WebViewController(WebView webView, ChartType type) {
		this.webView = webView;
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setSaveEnabled(false);

		// Exposed to page scripts as window.LoadData, and both getters return the same last stored
		// array.
		webView.addJavascriptInterface(new JavaScriptInterface(),"LoadData");

		if (type == ChartType.line) {
			webView.loadUrl("file:///android_asset/EChart/line.html");
		} else {
			webView.loadUrl("file:///android_asset/EChart/doughnut.html");
		}
		
		webView.setWebChromeClient(new WebChromeClient(){
	        @Override
	        public void onConsoleMessage(String message, int lineNumber, String sourceID) {  
	            Log.d("js", message + " -- From line " + lineNumber + " of " + sourceID);  
	        }  
	    });
	}

	public void loadLineData(JSONArray array, int index, String time) {
		dataArray = array;
		// The index is passed as a quoted string; a time of it's becomes it\'s inside the quotes.
		webView.loadUrl("javascript:loadData('" + escapeJs(dataArray.toString()) + "','" + index + "','" + escapeJs(time) + "')");
	}

	public void loadDoughnutData(JSONArray array) {
		dataArray = array;
		webView.loadUrl("javascript:loadData('" + escapeJs(dataArray.toString()) + "')");
	}

	/**
	 * 转义字符串以便放入JavaScript单引号字符串中
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again. A null input returns null, which string concatenation turns into
		// "null".
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public JSONArray getLineData() {
			return dataArray;
		}

		@JavascriptInterface
		public JSONArray getDoughnutData() {
			return dataArray;
		}
	}

	public enum ChartType {
		line,
		doughnut
	}

	public enum TimeType {
		day,
		three,
		seven,
		month
	}
}
