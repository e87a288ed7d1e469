/*
 * Uploads a local video file to the cloud video service and reports the outcome through
 * onUploadListener. A single lazily created instance is handed out by getInstance, and the API key
 * lives in a static field set by setAPIKey. That key is sent as the API-KEY header, so it must be
 * set before UploadVideo. The upload is a multipart POST through the shared HttpManager client,
 * and its callbacks become inProgress, onSuccess with the returned file id, or onFailure.
 */
package com.valrelio.movebrick.libs;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.utils.HttpManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCloudManager{
	static String apikey;
	static SpeedCloudManager manager;
	
	public interface onUploadListener{
		void onFailure();
		void onSuccess(String fileid);
		void inProgress(int uploadedsize,int totalsize);
	}
	
	public static SpeedCloudManager getInstance(){
		if(manager==null){
			manager = new SpeedCloudManager();
		}
		return manager;
	}
	
	public void setAPIKey(String key){
		apikey = key;
	}

	/**
	 * 上传视频到云
	 * **/
	public void UploadVideo(Context context,String videoaddr,final onUploadListener listener){
		RequestParams params = new RequestParams();
		// If the path does not exist, the listener is told and no request goes out.
		File fp;
		try {
			fp = new File(videoaddr);
			params.put("file", fp);
		} catch (FileNotFoundException e) {
			Log.e("movebrick","file not found");
			if(listener !=null){
				listener.onFailure();
			}
			return;
		}
		Header[] heads = new Header[]{new BasicHeader("API-KEY",apikey)};
		HttpManager.getClient().post(context, Urls.videouploadurl, heads, params,
				"multipart/form-data", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(listener !=null){
							try {
								// The body is read as JSON and only a positive file_size counts as
								// success: {"file_size":2048,"file_id":"v1"} yields
								// onSuccess("v1"), while a missing or zero file_size, or a body
								// that is not JSON, yields onFailure.
								JSONObject object = new JSONObject(new String(responseBody));
								if(object.optLong("file_size")<=0)listener.onFailure();
								else{
									listener.onSuccess(object.optString("file_id"));
								}
							} catch (JSONException e) {
								listener.onFailure();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(listener !=null){
							listener.onFailure();
						}
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						if(listener !=null){
							listener.inProgress(bytesWritten, totalSize);
						}
					}
		});
	}
}
