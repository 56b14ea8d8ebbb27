/*
 * Asks a location service for a structured address. requestAddress, which execute also returns,
 * POSTs a JSON body built around the caller's location fragment and stores the response charset.
 * parseAddress then decodes the bytes with that charset and copies accuracy and the subnation
 * fields into an AddressInfo. A null source, a send exception, an empty response or a JSON error
 * each end in a null result, not an exception. parseResponse reuses the same parser, so it also
 * needs charset to be set first.
 */
package com.tencent.mapapi.map;

import com.tencent.mapsdk.net.HttpUtil;
import com.tencent.mapsdk.net.NetResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class AddressRequest extends HttpTask<String, AddressInfo>
{
	@Override
	protected final AddressInfo parseResponse(byte[] data) throws IOException, JSONException
	{
		return parseAddress(data);
	}
	@Override
	protected final String getUrl()
	{
		return "http://loc-test.example/loc?c=0";
	}
	
	@Override
	public final AddressInfo execute()
	{
		// Overrides the inherited GET flow so that this request is sent as a POST.
		return requestAddress();
	}

	public AddressRequest(String source, String key)
	{
		super(source, key);
	}

	public final AddressInfo requestAddress()
	{
		AddressInfo addInfo = null;
		if(this.source == null)
		{
			return addInfo;
		}
		
        this.requestUrl = "http://loc-test.example/loc?c=0";
		
        if(this.requestUrl == null || this.requestUrl.equals(""))
        {
        	return addInfo;
        }
        
		byte[] bytPost = null;
		
		if(this.source == null)
		{
			bytPost = null;
		}
		else
		{
			// source is inserted as it is inside the "location" object, so it must hold one or
			// more JSON members that are already formatted, with no surrounding braces.
			bytPost = String.format("{\"version\":\"0.1.0\",\"address\":3,\"source\":12345,"
	        		+ "\"location\":{%s,\"coordinate\":1}" 
	        		+ "}", this.source).getBytes();
		}
		if(bytPost == null)
		{
			return addInfo;
		}
		NetResponse resp = null;
		
		try 
		{
			resp = HttpUtil.sendSyncPostRequest(requestUrl, "Android_SDK", bytPost);
		} 
		catch (Exception e) 
		{
			return addInfo;
		}
		
		if(resp == null || resp.data == null)
		{
			return addInfo;
		}
		
		// Saved on the shared field because parseAddress reads the charset from there rather than
		// taking it as an argument.
		charset = resp.charset;
		try
		{
			addInfo = parseAddress(resp.data);
		} 
		catch (JSONException e) 
		{
			addInfo = null;
		} 
        
		return addInfo;
	}
	
	private AddressInfo parseAddress(byte[] bytLoad) throws JSONException 
	{
		AddressInfo addInfo = null;
		if(bytLoad == null)
		{
			return addInfo;
		}
		
		String strJson = null;

		try
		{
			// Decodes with the charset stored from the last response; an unsupported name leaves
			// strJson null and the method returns null.
			strJson = new String(bytLoad, this.charset);
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		if(strJson == null)
		{
			return addInfo;
		}
		
		JSONObject jsonObjRoot = new JSONObject(strJson);
		addInfo = new AddressInfo();
		JSONObject jsonObjLoation = jsonObjRoot.getJSONObject("location");
		if(jsonObjLoation != null)
		{
			addInfo.accuracy = jsonObjLoation.getDouble("accuracy");
		}
		
		JSONObject jsonDetail = jsonObjRoot.getJSONObject("details");
		if(jsonDetail != null)
		{
			// All ten address fields are read from the nested "subnation" object under "details".
			JSONObject jsonInfo = jsonDetail.getJSONObject("subnation");
			if(jsonInfo != null)
			{
				addInfo.name = jsonInfo.getString("name");
				addInfo.code = jsonInfo.getString("code");
				addInfo.nation = jsonInfo.getString("nation");
				
				addInfo.province = jsonInfo.getString("province");
				addInfo.city = jsonInfo.getString("city");
				addInfo.district = jsonInfo.getString("district");
				
				addInfo.town = jsonInfo.getString("town");
				addInfo.village = jsonInfo.getString("village");
				
				addInfo.street = jsonInfo.getString("street");
				addInfo.streetNo = jsonInfo.getString("street_no");
			}
		}
		return addInfo;
	}

	
}
