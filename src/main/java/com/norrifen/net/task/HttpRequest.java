/*
 * Sends HTTP GET and POST requests and returns the response body as a string, or a small JSON
 * failure string when the status is not 200 or an exception occurs. Each public call builds a
 * fresh client through getNewHttpClient, seeds its cookie store with the session cookie held in
 * ConstantDefine.cookie, runs post or getRequest, and shuts the client's connections down
 * afterwards. After a 200 response the first cookie in the store is written back to
 * ConstantDefine.cookie and saved through LxPreferenceCenter, so the next request of either kind
 * carries it.
 */
package com.norrifen.net.task;

import com.sample.audiodevice.uploadaudio.ErrorCode;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 与服务器相关逻辑类
 * 
 */

public class HttpRequest {
	
	/**
	 * A new client per call means no connections are reused between requests; the connection
	 * manager is shut down in finally only after post has read the whole body into a string, and
	 * also when post returns an error string.
	 */
	public static String httpRequestPost(HttpPost httpPost) {
		DefaultHttpClient httpClient = getNewHttpClient();
		// With no stored cookie the request goes out without one, and any cookie the server sets
		// is picked up after a 200 response.
		if (ConstantDefine.cookie != null) {
			CookieStore cookieStore = httpClient.getCookieStore();
			cookieStore.addCookie(ConstantDefine.cookie);
			httpClient.setCookieStore(cookieStore);
		}
		try {
			return post(httpClient, httpPost);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static String httpRequestGet(HttpGet httpGet) {
		DefaultHttpClient httpClient = getNewHttpClient();
		if (ConstantDefine.cookie != null) {
			CookieStore cookieStore = httpClient.getCookieStore();
			cookieStore.addCookie(ConstantDefine.cookie);
			httpClient.setCookieStore(cookieStore);
		}
		try {
			return getRequest(httpClient, httpGet);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发送请求
	 */
	protected static String post(DefaultHttpClient client,
			HttpPost p) {
		// Stays empty when a 200 response has no entity, so callers can receive an empty string
		// rather than a failure JSON; the cookie update below still runs in that case.
		String resultStr = "";
		InputStream is = null;
		boolean isInputStream = false;
		ByteArrayOutputStream b = null;
		boolean isByteArrayOutputStream = false;
		try {
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			HttpResponse response = client.execute(p);
			String strr = "";
			if (response.getStatusLine().getStatusCode() != 200) {
				// On a non-200 status the body is read and logged, then the request is aborted. The
				// method returns before the cookie update below, so the stored cookie stays as it
				// was.
				try {
					strr = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Logger.log( "HttpRequest original response:" + strr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.abort();
				// Failures from this POST path use the key RESULT with value FAIL, while
				// getRequest reports failures under isSuccess with value false, so callers must
				// parse the form matching the method they used.
				resultStr = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";
				return resultStr;
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					resultStr = EntityUtils.toString(entity, "UTF-8");
				}
			}
			CookieStore cookieStore = client.getCookieStore();
			List<Cookie> cookies = null;
			cookies = cookieStore.getCookies();
			// Only the cookie at index 0 is kept: with two cookies in the store the second is
			// dropped. Because the store was seeded with the old cookie, a response that sets none
			// re-saves the same one.
			if (cookies != null && cookies.size() > 0) {
				ConstantDefine.cookie = cookies.get(0);
				LxPreferenceCenter.getInstance().saveUserCookies(cookies.get(0).getValue());
			}
		} catch (Exception e) {
			Logger.log("HttpRequest's exception:" + e.toString());
			// Aborting releases the connection before the error string is built; the mapping below
			// checks timeouts first, then other socket errors, then everything else.
			p.abort();
			if (e instanceof SocketTimeoutException) {
				resultStr = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_NET_TIME_OUT + "\"}";
			} else if (e instanceof SocketException) {
				// A socket error whose text contains "time out", for example a message ending in
				// "Connection time out", maps to the server-error code rather than the timeout
				// code; any other socket error maps to the network code.
				String str = e.toString();
				int isContents = str.indexOf("time out");
				if (isContents != -1) {
					resultStr = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";
				} else {
					resultStr = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_NET + "\"}";
				}
			} else {
				resultStr = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_ERROR + "\"}";
			}
		}finally{
			if (isByteArrayOutputStream) {
				try {
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isInputStream) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}

	/**
	 * Same flow as post for a GET request: timeouts, status check, body read, cookie update and
	 * exception mapping match step for step, and only the failure JSON differs.
	 */
	protected static String getRequest(DefaultHttpClient client,
			HttpGet p) {
		InputStream is = null;
		boolean isInputStream = false;
		ByteArrayOutputStream b = null;
		boolean isByteArrayOutputStream = false;
		String resultStr = "";
		try {
			// 20000 ms means 20 s to connect and 20 s to wait for data. The post path sets the
			// same timeouts on its client.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			HttpResponse response = client.execute(p);
			String str = "";
			if (response.getStatusLine().getStatusCode() != 200) {
				try {
					str = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Logger.log("HttpRequest original response:" + str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.abort();
				resultStr = "{\"isSuccess\":\"false\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";
				return resultStr;
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					resultStr = EntityUtils.toString(entity, "UTF-8");
				}
			}

			CookieStore cookieStore = client.getCookieStore();
			List<Cookie> cookies = null;
			cookies = cookieStore.getCookies();
			if (cookies != null && cookies.size() > 0) {
				ConstantDefine.cookie = cookies.get(0);
				LxPreferenceCenter.getInstance().saveUserCookies(cookies.get(0).getValue());
			}
		} catch (Exception e) {
			Logger.log("HttpRequest's exception:" + e.toString());
			p.abort();
			if (e instanceof SocketTimeoutException) {
				resultStr = "{\"isSuccess\":\"false\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_NET_TIME_OUT + "\"}";
			} else if (e instanceof SocketException) {
				String str = e.toString();
				int isContents = str.indexOf("time out");
				if (isContents != -1) {
					Logger.log("e.toString()");
					resultStr = "{\"isSuccess\":\"false\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";
				} else {
					resultStr = "{\"isSuccess\":\"false\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_NET + "\"}";
				}
			} else {
				resultStr = "{\"isSuccess\":\"false\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_ERROR + "\"}";
			}
		}finally{
			if (isByteArrayOutputStream) {
				try {
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isInputStream) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}

	/**
	 * 用于创建HTTPS协议请求
	 */
	public static DefaultHttpClient getNewHttpClient() {
		// Registers plain http on port 80 and https on port 443 with a thread-safe connection
		// manager, HTTP/1.1 and UTF-8 as the content charset; if any of this throws, a default
		// client without these parameters is returned instead.
		DefaultHttpClient ret;
		try {
			// 使用系统默认的证书校验与主机名校验
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}

}
