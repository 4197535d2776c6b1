package com.norrifen.lib;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebViewClient carrying a message bridge between the page and native code.
 *
 * On each page finish of the origin that the view first loaded it injects
 * window.WebViewJavascriptBridge with
 * send(data[, responseCallback]), callHandler(name, data[, responseCallback]) and
 * registerHandler(name, handler(data, responseCallback)), then fires the document event
 * "WebViewJavascriptBridgeReady". Page messages reach native code as JSON text through the
 * JavaScript interface "WVJBInterface" (method receive, also callable as {@link #receive}):
 * {"handlerName":..,"data":..,"callbackId":..} for calls (no handlerName = send to the default
 * handler) and {"responseId":..,"responseData":..} for replies to native calls. Native code
 * reaches the page through WebViewJavascriptBridge._handle(json) with the same two shapes.
 * Object payloads arrive as org.json.JSONObject, arrays as JSONArray, JSON null as null.
 */
public class WVJBWebViewClient extends WebViewClient {

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	private static final String TAG = "WVJBWebViewClient";
	public static final String INTERFACE_NAME = "WVJBInterface";

	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=1;"
			+ "function post(msg,cb){if(cb){var id='js_cb_'+(uid++);callbacks[id]=cb;msg.callbackId=id;}"
			+ INTERFACE_NAME + ".receive(JSON.stringify(msg));}"
			+ "window.WebViewJavascriptBridge={"
			+ "send:function(data,cb){post({data:data},cb);},"
			+ "callHandler:function(name,data,cb){post({handlerName:name,data:data},cb);},"
			+ "registerHandler:function(name,h){handlers[name]=h;},"
			+ "_handle:function(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
			+ "var h=handlers[m.handlerName];"
			+ "var reply=m.callbackId?function(d){post({responseId:m.callbackId,responseData:d});}:function(){};"
			+ "if(h){h(m.data,reply);}else{console.log('WVJB: no handler '+m.handlerName);}}"
			+ "};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
			+ "document.dispatchEvent(e);"
			+ "})();";

	protected WebView webView;

	private final WVJBHandler messageHandler;
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Messages for the page queued until the bridge is first injected; null afterwards. */
	private List<String> startupMessages = new ArrayList<String>();
	private long uniqueId = 0;
	private boolean logging = false;
	/** Origins of the first page this view loaded and of the page it shows now. */
	private String ownOrigin;
	private String pageOrigin;

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.addJavascriptInterface(this, INTERFACE_NAME);
	}

	public void enableLogging() {
		logging = true;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		if (handlerName == null || handlerName.length() == 0 || handler == null) {
			return;
		}
		messageHandlers.put(handlerName, handler);
	}

	/** Calls the page's handler registered under handlerName; its reply reaches responseCallback. */
	public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			if (data != null) {
				message.put("data", JSONObject.wrap(data));
			}
			if (responseCallback != null) {
				String callbackId = "objc_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			Log.e(TAG, "cannot build message", e);
			return;
		}
		queueMessage(message);
	}

	private void queueMessage(JSONObject message) {
		String json = message.toString();
		if (startupMessages != null) {
			startupMessages.add(json);
		} else {
			dispatchMessage(json);
		}
	}

	private void dispatchMessage(String json) {
		log("SEND", json);
		// A JS string literal of the JSON text; U+2028/2029 are not allowed raw in older engines.
		String literal = JSONObject.quote(json).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		executeJavascript("WebViewJavascriptBridge._handle(" + literal + ");");
	}

	private void executeJavascript(final String script) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					executeJavascript(script);
				}
			});
			return;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			webView.evaluateJavascript(script, null);
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}

	/**
	 * Takes one message from the page as JSON text. The page calls it through the JavaScript
	 * interface (off the main thread); handlers always run on the main thread.
	 */
	@JavascriptInterface
	public void receive(final String messageJson) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handleMessage(messageJson);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessage(messageJson);
				}
			});
		}
	}

	private void handleMessage(String messageJson) {
		log("RCVD", messageJson);
		if (foreignPage()) {
			return; // the bridge serves only pages of the view's own origin
		}
		JSONObject message;
		try {
			message = new JSONObject(messageJson);
		} catch (JSONException e) {
			Log.e(TAG, "bad message from page: " + messageJson, e);
			return;
		}
		String responseId = message.optString("responseId", null);
		if (responseId != null) {
			WVJBResponseCallback callback = responseCallbacks.remove(responseId);
			if (callback != null) {
				callback.callback(unwrap(message.opt("responseData")));
			}
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
			@Override
			public void callback(Object data) {
				if (callbackId == null) {
					return; // the page asked for no reply
				}
				JSONObject reply = new JSONObject();
				try {
					reply.put("responseId", callbackId);
					if (data != null) {
						reply.put("responseData", JSONObject.wrap(data));
					}
				} catch (JSONException e) {
					Log.e(TAG, "cannot build reply", e);
					return;
				}
				queueMessage(reply);
			}
		};
		String handlerName = message.optString("handlerName", null);
		WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
		if (handler == null) {
			Log.w(TAG, "no handler for message from page: " + messageJson);
			return;
		}
		handler.request(unwrap(message.opt("data")), responseCallback);
	}

	private static Object unwrap(Object value) {
		return value == JSONObject.NULL ? null : value;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Uri uri = Uri.parse(url);
		pageOrigin = uri.getScheme() + "://" + uri.getAuthority();
		if (ownOrigin == null) {
			ownOrigin = pageOrigin;
		}
	}

	private boolean foreignPage() {
		return ownOrigin != null && !ownOrigin.equals(pageOrigin);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (foreignPage()) {
			return;
		}
		executeJavascript(BRIDGE_JS);
		if (startupMessages != null) {
			List<String> queued = startupMessages;
			startupMessages = null;
			for (String json : queued) {
				dispatchMessage(json);
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Links stay inside this WebView, so the bridge goes on serving the next page of its own
		// origin.
		return false;
	}

	private void log(String action, String json) {
		if (logging) {
			Log.i(TAG, action + ": " + json);
		}
	}
}
