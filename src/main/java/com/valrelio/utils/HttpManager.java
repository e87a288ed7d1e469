/*
 * Posts form requests through one shared AsyncHttpClient, first adding platform, channel, build,
 * version and device id fields, plus user id and token when a user is logged in. setAppContext
 * must run before the first post, because the DeviceInfo calls read the stored context.
 */
package com.valrelio.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.valrelio.movebrick.models.user.UserCenter;

public class HttpManager {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static HttpManager manager;
	private static Context mcontext;
	private HttpManager() {
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

  	public static void setAppContext(Context context){
  		// Only the application context is kept, so this static field does not hold on to an
  		// activity.
  		mcontext = context.getApplicationContext();
  	}
  	
	public static synchronized HttpManager getManager() {
		if (manager == null) {
			manager = new HttpManager();
		}
		return manager;
	}

	public void post(String url, RequestParams param,
			ResponseHandlerInterface response) {
		// A null parameter set is replaced with a fresh one so the common fields can still be
		// added.
		if(param == null)
			param = new RequestParams();
		param.add("platform","Android");
		param.add("channle", DeviceInfo.getChannel(mcontext));
		param.add("build", String.valueOf(DeviceInfo.getAppVersionCode(mcontext)));
		param.add("version", DeviceInfo.getAppVersionName(mcontext));
		param.add("udid", DeviceInfo.getDeviceID(mcontext));
		
		if(UserCenter.getInstance().isLogin())
		{
			param.add("userid", String.valueOf(UserCenter.getInstance().getUID()));
			param.add("token", UserCenter.getInstance().getToken());
		}
		client.post(url, param, response);
	}
}
