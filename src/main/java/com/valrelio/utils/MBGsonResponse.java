/*
 * Parses a response body into the type given to setType, then routes it by its error field. Error
 * 0 calls onSuccess(T); negative codes other than -1000 show the server's errorMsg as a toast and
 * call onFaile; -1000 and positive codes call neither. An unparsed body or an HTTP failure calls
 * onFaile. setType must be called before the response arrives, since parseResponse reads mT.
 */
package com.valrelio.utils;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.models.BaseEntity;

import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class MBGsonResponse<T extends BaseEntity> extends  BaseJsonHttpResponseHandler<T> {

	private Type mT;

	public MBGsonResponse() {
	}
	public MBGsonResponse<T> setType(Type t)
	{
		mT = t;
		return this;
	}
	@Override
	protected T parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {

		T data = null;
		if(!isFailure)
		{
			try
			{
				// A new Gson is built for each response with BooleanSerializer for Boolean fields;
				// any parse exception is swallowed and leaves data null, which onSuccess then
				// treats as a failure.
				Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanSerializer()).serializeNulls().create();
				data = gson.fromJson(rawJsonData, mT);
			}catch(Exception e)
			{
				
			}
		}else
		{
			data = null;
		}
		return data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, T response) {
		if(response != null)
		{
			if(response.error == 0)
			{			
				onSuccess( response);
			}else if(response.error != -1000)
			{
				if(response.error<0)
				{
					Toast.makeText(MBApplication.getAppContext(), response.errorMsg, Toast.LENGTH_SHORT).show();
					onFaile();
				}
			}
		}else
		{
			onFaile();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, T errorResponse) {
		onFaile();
	}
	
	public abstract void onSuccess(T response);
	public void onFaile()
	{
		
	}

}
