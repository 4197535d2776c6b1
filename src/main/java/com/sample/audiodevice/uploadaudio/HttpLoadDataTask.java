package com.sample.audiodevice.uploadaudio;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpLoadDataTask extends AsyncTask<ICallBackRequst, String, String>
{

	private IUpdateData callback;

	/**
	 * The context and isShownDialog are not kept.
	 */
	public HttpLoadDataTask( Context c , IUpdateData callback , boolean isShownDialog )
	{

		this.callback = callback;

	}

	@Override
	protected void onPreExecute( )
	{

		super.onPreExecute( );
	}

	@Override
	protected String doInBackground( ICallBackRequst... params )
	{

		// Any failure while building or sending leaves "". That fails JSON parsing in
		// onPostExecute and is reported as 未知错误.
		String result = "";
		try
		{
			// Only the first request is used.
			HttpPost hp = getHttpPost( params[ 0 ] );
			result = HttpRequest.httpRequestPost( hp );
		}
		catch( Exception e )
		{

		}

		return result;
	}

	@Override
	protected void onPostExecute( String result )
	{

		try
		{
			if( callback != null )
			{
				// The FAIL JSON strings from HttpRequest parse, so they reach updateUi rather than
				// handleErrorData. Only unparsable text reaches handleErrorData.
				JSONObject data = new JSONObject( result );

				// The value read is discarded, so updateUi runs whatever "success" holds.
				JsonTools.getBoolean( data, "success" );
				callback.updateUi( result );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace( );
			if( callback != null )
			{
				callback.handleErrorData( "未知错误" );
			}
		}

	}

	private HttpPost getHttpPost( ICallBackRequst igci )
	{

		HttpPost hp = null;

		List<NameValuePair> qparams = new ArrayList<NameValuePair>( );

		// 构建上传请求参数
		if( igci instanceof UploadingPortraitRequest )
		{
			UploadingPortraitRequest element = (UploadingPortraitRequest) igci;
			qparams.add( new BasicNameValuePair( "voiceFile" , element.voiceFile ) );
			qparams.add( new BasicNameValuePair( "fileName" , element.fileName ) );
			qparams.add( new BasicNameValuePair( "phoneInfo" , element.phoneInfo ) );

			hp = new HttpPost( ConstantDefine.basePath );

			HttpEntity entity = null;
			try
			{
				entity = new UrlEncodedFormEntity( qparams );
			}
			catch( UnsupportedEncodingException e )
			{

				e.printStackTrace( );
			}
			hp.setEntity( entity );
		}

		return hp;
	}
}
