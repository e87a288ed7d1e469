/*
 * Routes a JSON object response by its error field the same way the Gson handler does: 0 calls
 * onSuccess, negative codes other than -1000 toast errorMsg and call onFaile, and the rest are
 * dropped. Each of the three failure overloads calls onFaile.
 */
package com.valrelio.utils;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.valrelio.movebrick.MBApplication;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MBJsonResponse extends JsonHttpResponseHandler {

	public MBJsonResponse() {
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		// optInt yields 0 when the field is missing, so a body without "error" counts as a
		// success.
		int errcode = response.optInt("error");
		if(errcode == 0)
		{		
			onSuccess(response);
		}else if(errcode != -1000)
		{
			if(errcode < 0)
			{
				Toast.makeText(MBApplication.getAppContext(), response.optString("errorMsg"), Toast.LENGTH_SHORT).show();
				onFaile();
			}
		}
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, String res,
			Throwable tt) {
		onFaile();
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable tt,
			JSONObject obj) {
		onFaile();
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable tt,
			JSONArray arr) {
		onFaile();
	}
	public abstract void onSuccess(JSONObject response);
	public void onFaile()
	{
		
	}
	
}
