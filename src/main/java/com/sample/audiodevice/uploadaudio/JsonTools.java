package com.sample.audiodevice.uploadaudio;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTools
{
	/**
	 * These getters return a default (0, "", 0.0, false) for a missing, null or wrong-typed key,
	 * or a null root. They never throw.
	 */
	public static int getInt( JSONObject root , String key )
	{
		int result = 0;
		try
		{
			if( !root.isNull( key ) )
				result = root.getInt( key );
		}
		catch( Exception e )
		{

		}
		return result;
	}

	public static String getString( JSONObject root , String key )
	{
		String result = "";
		try
		{
			if( !root.isNull( key ) )
			{
				// Html.fromHtml decodes entities and strips tags, e.g. "a&amp;b" gives "a&b".
				result = Html.fromHtml( root.getString( key ) ).toString();
			}
		}
		catch( Exception e )
		{

		}
		return result;
	}

	public static double getDouble( JSONObject root , String key )
	{
		double result = 0;
		try
		{
			if( !root.isNull( key ) )
				result = root.getDouble( key );
		}
		catch( Exception e )
		{

		}
		return result;
	}
	
	/**
	 * Returns double, so longs above 2^53 lose precision.
	 */
	public static double getLong( JSONObject root , String key )
	{
		double result = 0;
		try
		{
			if( !root.isNull( key ) )
				result = root.getLong( key );
		}
		catch( Exception e )
		{

		}
		return result;
	}



	/**
	 * 获取json数组
	 * 
	 * @param root
	 * @param key
	 * @return
	 */
	public static JSONArray getJsonArray( JSONObject root , String key )
	{
		JSONArray result;
		try
		{
			// A missing or non-array key gives a new empty array, never null.
			result = root.getJSONArray( key );

		}
		catch( Exception e )
		{
			result = new JSONArray();
		}
		return result;
	}

	public static boolean getBoolean( JSONObject root , String key )
	{
		boolean result = false;
		try
		{
			String value = getString( root, key );
			// Only exactly "true" counts, whether stored as a boolean or a string; "TRUE" gives
			// false.
			if( value.equals( "true" ) )

			{
				result = true;
			}
		}
		catch( Exception e )
		{

		}
		return result;
	}

	/**
	 * 获取json对象
	 * 
	 * @param root
	 * @param key
	 * @return
	 */
	public static JSONObject getJsonObject( JSONObject root , String key )
	{
		JSONObject result;
		try
		{
			result = root.getJSONObject( key );
		}
		catch( Exception e )
		{
			result = new JSONObject();
		}
		return result;
	}

	public static JSONObject getJsonObject( String jsonStr )
	{
		JSONObject result;
		try
		{
			// Unparsable or null input gives an empty object.
			result = new JSONObject( jsonStr );
		}
		catch( Exception e )
		{
			result = new JSONObject();
		}
		return result;
	}

}
