// Part of the backend stand-in (the app's server cannot be had): the plain page it serves for each H5 route.
package com.norrifen.standin;

/**
 * The page served for every GET under the H5 base. The app opens "index.html#@route?query", so
 * the page shows the route from location.hash and offers buttons that call the app's JS bridge.
 */
final class H5Page {

	private H5Page() {
	}

	static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>H5</title></head><body>\n"
			+ "<h3 id=\"route\"></h3><div id=\"query\"></div><div id=\"buttons\"></div><div id=\"reply\"></div>\n"
			+ "<script>\n"
			+ "function show() {\n"
			+ "  var h = location.hash.replace(/^#@?/, ''), q = h.indexOf('?');\n"
			+ "  document.getElementById('route').textContent = (q < 0 ? h : h.substring(0, q)) || location.pathname;\n"
			+ "  document.getElementById('query').textContent = q < 0 ? '' : h.substring(q + 1);\n"
			+ "}\n"
			+ "window.onhashchange = show; show();\n"
			+ "document.addEventListener('WebViewJavascriptBridgeReady', function () {\n"
			+ "  WebViewJavascriptBridge.registerHandler('payHandler', function (d) {\n"
			+ "    document.getElementById('reply').textContent = 'payHandler: ' + JSON.stringify(d);\n"
			+ "  });\n"
			+ "});\n"
			+ "[['sideslipHandler', {}], ['openwebviewHandler', {url: 'index.html#@myTarget'}],\n"
			+ " ['shareHandler', {title: document.getElementById('route').textContent, link: location.origin + location.pathname, imgUrl: ''}],\n"
			+ " ['payHandler', {pay_type: '1', orderId: 'H5-' + Date.now(), attach: 'service'}],\n"
			+ " ['webviewlayoutHandler', {fullScreen: true}], ['webviewlayoutHandler', {fullScreen: false}],\n"
			+ " ['reloadnewmessageHandler', {}], ['monitoringProgramEditedHandler', {}],\n"
			+ " ['closewebviewHandler', {}], ['closewebviewHandler', {to: 'mydevice'}]].forEach(function (c) {\n"
			+ "  var b = document.createElement('button');\n"
			+ "  b.textContent = c[0] + ' ' + JSON.stringify(c[1]);\n"
			+ "  b.onclick = function () {\n"
			+ "    var bridge = window.WebViewJavascriptBridge, out = document.getElementById('reply');\n"
			+ "    if (!bridge) { out.textContent = 'no bridge'; return; }\n"
			+ "    bridge.callHandler(c[0], c[1], function (r) { out.textContent = c[0] + ': ' + r; });\n"
			+ "  };\n"
			+ "  document.getElementById('buttons').appendChild(b);\n"
			+ "});\n"
			+ "</script></body></html>\n";
}
