/*
 * Uploads a file, a string or a byte array to Qiniu storage in two steps. It first posts to the
 * server's inituploadhead endpoint for a token and key, then hands the data to a Qiniu
 * UploadManager configured by config(). The three overloads differ only in the data type passed to
 * put. The listener is optional; on status 200 it gets Qiniu's response JSON through
 * UploadSuccess, and on any other status it gets the SDK's error text through UploadFailed.
 */
package com.valrelio.utils;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.models.Urls;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.io.File;

import org.json.JSONObject;

public class QiniuUploadUtils {

	/**
	 * Takes the data as a File object.
	 */
	public static void Upload(final File data,final onUploadListener listener) {

		RequestParams params = new RequestParams();
		// If this token request fails, the listener gets UploadFailed with no error text.
		HttpManager.getManager().post(Urls.apiurl + "inituploadhead/", params,
				new MBJsonResponse() {

					@Override
					public void onSuccess(JSONObject response) {
						// optString never returns null, so a reply lacking either field still
						// reaches put unchecked.
						String token = response.optString("token");
						String key = response.optString("key");

						// A new UploadManager is built for every upload, each from a fresh
						// config().
						UploadManager uploadManager = new UploadManager(config());
						// The trailing null is the upload options argument, so the SDK defaults
						// apply.
						uploadManager.put(data, key, token,
								new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {

										// Only an exact 200 counts as success; every other code,
										// including other 2xx codes, goes to UploadFailed with
										// info.error.
										if (info.statusCode == 200) {// 上传成功
											if (listener != null)
												listener.UploadSuccess(response);
										} else {
											if (listener != null)
												listener.UploadFailed(info.error);
										}
									}
								}, null);
					}

					@Override
					public void onFaile() {
						if (listener != null)
							listener.UploadFailed(null);
					}
				});
	}
	
	/**
	 * The SDK's String overload of put takes the string as a path to a local file.
	 */
	public static void Upload(final String data,final onUploadListener listener) {

		RequestParams params = new RequestParams();
		HttpManager.getManager().post(Urls.apiurl + "inituploadhead/", params,
				new MBJsonResponse() {

					@Override
					public void onSuccess(JSONObject response) {
						String token = response.optString("token");
						String key = response.optString("key");

						UploadManager uploadManager = new UploadManager(config());
						uploadManager.put(data, key, token,
								new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {

										if (info.statusCode == 200) {// 上传成功
											if (listener != null)
												listener.UploadSuccess(response);
										} else {
											if (listener != null)
												listener.UploadFailed(info.error);
										}
									}
								}, null);
					}

					@Override
					public void onFaile() {
						if (listener != null)
							listener.UploadFailed(null);
					}
				});
	}

	/**
	 * Sends the bytes held in memory, so no file has to exist on disk.
	 */
	public static void Upload(final byte[] data,final onUploadListener listener) {

		RequestParams params = new RequestParams();
		HttpManager.getManager().post(Urls.apiurl + "inituploadhead/", params,
				new MBJsonResponse() {

					@Override
					public void onSuccess(JSONObject response) {
						String token = response.optString("token");
						String key = response.optString("key");

						UploadManager uploadManager = new UploadManager(config());
						uploadManager.put(data, key, token,
								new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {

										if (info.statusCode == 200) {// 上传成功
											if (listener != null)
												listener.UploadSuccess(response);
										} else {
											if (listener != null)
												listener.UploadFailed(info.error);
										}
									}

								}, null);
					}

					@Override
					public void onFaile() {
						if (listener != null)
							listener.UploadFailed(null);
					}
				});
	}

	/**
	 * The upload host is a setting: the SDK's default zones name fixed addresses.
	 */
	private static Configuration config() {
		// The same host fills all three address arguments of the Zone, and the port comes from the
		// same settings class.
		Zone zone = new Zone(Urls.headuploadhost, Urls.headuploadhost, Urls.headuploadhost);
		return new Configuration.Builder().zone(zone).upPort(Urls.headuploadport).build();
	}

	/**
	 * UploadFailed may receive null when the token request itself fails.
	 */
	public interface onUploadListener {
		public void UploadSuccess(JSONObject response);

		public void UploadFailed(String error);
	}
}
