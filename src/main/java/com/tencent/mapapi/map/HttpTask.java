/*
 * Base for one-shot HTTP requests. execute sends a GET to the subclass's getUrl, stores the
 * response charset in a shared field, then passes the raw bytes to parseResponse. A null source, a
 * failed send, an empty response or a parse exception each yield null.
 */
package com.tencent.mapapi.map;

import com.tencent.mapsdk.net.HttpUtil;
import com.tencent.mapsdk.net.NetResponse;

import java.io.IOException;

import org.json.JSONException;

abstract class HttpTask<T, V>
{
	protected T source;
	protected String key = "";
	protected String charset = null;

	protected String requestUrl = "";

	public HttpTask(T source, String key)
	{
		this.source = source;
		this.key = key;
	}

	protected abstract V parseResponse(byte[] data) throws IOException,
			JSONException;

	protected abstract String getUrl();

	public V execute()
	{
		if (this.source == null)
		{
			return null;
		}

		V result = null;
		final String url = getUrl();
		requestUrl = url;
		NetResponse resp;
		try
		{
			resp = HttpUtil.sendSyncGetRequest(requestUrl,
					"Android_SDK");
		} catch (Exception e)
		{
			return result;
		}

		if (resp == null || resp.data == null)
		{
			return result;
		}
		charset = resp.charset;
		try
		{
			result = parseResponse(resp.data);
		} catch (IOException e)
		{
		} catch (JSONException e)
		{
		}
		return result;
	}
}
