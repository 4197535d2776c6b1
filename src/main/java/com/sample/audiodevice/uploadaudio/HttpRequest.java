package com.sample.audiodevice.uploadaudio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 * 
 */
public class HttpRequest
{

	/**
	 * Builds a new client on every call.
	 */
	public static String httpRequestPost( HttpPost hp )
	{
		String data = "";

		HttpClient httpClient = getNewHttpClient();

		data = HttpRequest.post( httpClient, hp );
		httpClient.getConnectionManager().shutdown();
		return data;
	}

	/**
	 * Never throws for request failures. Returns the body on 200, "" on 200 with no entity,
	 * otherwise {"RESULT":"FAIL","ERROR_TYPE":code} with an ErrorCode value.
	 */
	protected static String post( HttpClient client, HttpPost post )
	{

		InputStream in = null;
		boolean isIn = false;
		ByteArrayOutputStream out = null;
		boolean isOut = false;
		String responseString = "";
		try
		{
			HttpResponse response = client.execute( post );

			int posts = response.getStatusLine().getStatusCode();

			// Any status other than 200, including other 2xx, is treated as server error 9588.
			if( posts == 200 )
			{
				HttpEntity entity = response.getEntity();

				if( entity != null )
				{
					responseString = EntityUtils.toString( entity, "UTF-8" );

				}
			}
			else
			{
				// Aborting releases the connection without reading the body.
				post.abort();
				responseString = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";
			}
		}
		catch( Exception e )
		{
			post.abort();
			if( e instanceof SocketTimeoutException )
			{

				responseString = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_NET_TIME_OUT + "\"}";
			}
			else if( e instanceof SocketException )
			{
				// A SocketException whose message contains "time out" maps to server error; any
				// other maps to network unavailable.
				if( e.getMessage() == null || e.getMessage().indexOf( "time out" ) == -1 )
				{
					responseString = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_NET + "\"}";
				}
				else
				{
					responseString = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
							+ ErrorCode.ERROR_CODE_SERVER_ERROR + "\"}";

				}

			}
			else
			{
				responseString = "{\"RESULT\":\"FAIL\",\"ERROR_TYPE\":\""
						+ ErrorCode.ERROR_CODE_ERROR + "\"}";
			}

		}
		finally
		{
			if( isOut )
			{
				try
				{
					out.close();
				}
				catch( IOException e )
				{

					e.printStackTrace();
				}
			}

			if( isIn )
			{
				try
				{
					in.close();
				}
				catch( IOException e )
				{

					e.printStackTrace();
				}
			}

		}
		return responseString;
	}

	// httpclient 为了访问HTTPS做处理
	public static HttpClient getNewHttpClient()
	{
		HttpClient httpClient;

		try
		{
			// Registers http on 80 and https on 443 with the default SSL factory. Sets HTTP/1.1,
			// UTF-8 content charset and a 500 * 1024 = 512000 byte socket buffer.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
			HttpProtocolParams.setContentCharset( params, "UTF-8" );
			HttpConnectionParams.setSocketBufferSize( params, 500 * 1024 );

			SchemeRegistry registry = new SchemeRegistry();
			registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
			registry.register( new Scheme( "https", sf, 443 ) );

			ClientConnectionManager ccm = new ThreadSafeClientConnManager( params, registry );

			httpClient = new DefaultHttpClient( ccm, params );

		}
		catch( Exception e )
		{
			// This fallback client has none of the settings above.
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
}
