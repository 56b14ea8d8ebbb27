/*
 * Checks an API key by sending a GET to a URL that ApiUtil.encodeKey builds from the key, then
 * reading the integer "error" field of the response. fetchErrorCode returns null when the send
 * fails, the response is empty or the JSON cannot be parsed, so null means no answer was obtained
 * rather than an error code.
 */
package com.tencent.mapapi.map;

import com.tencent.mapapi.util.SdkInfo;
import com.tencent.mapsdk.net.HttpUtil;
import com.tencent.mapsdk.net.NetResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyChecker
{

	private String url = "";

	public KeyChecker(String key)
	{
		this.url = ApiUtil.encodeKey(key);
	}

	public final Integer fetchErrorCode()
	{
		NetResponse resp = null;
		try
		{
			resp = HttpUtil.sendSyncGetRequest(this.url,
					SdkInfo.getUserAgent());
		} catch (Exception e)
		{
			return null;
		}

		if (resp == null || resp.data == null)
		{
			return null;
		}

		final String codingType = resp.charset;
		final byte[] resultData = resp.data;

		String strJson = null;
		try
		{
			strJson = new String(resultData, codingType);
		} catch (UnsupportedEncodingException e)
		{
		}

		// read the error code from the "info" object
		int iErrorCode = 0;
		try
		{
			JSONObject jsonObjRoot = new JSONObject(strJson);
			JSONObject jsonObjInfo = jsonObjRoot.getJSONObject("info");
			iErrorCode = jsonObjInfo.getInt("error");
		} catch (JSONException e)
		{
			return null;
		}
		return iErrorCode;
	}

}
