package com.valrelio.movebrick;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valrelio.movebrick.libs.SpeedCloudManager;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.HttpManager;

/**
 * Sets up what every screen shares: the HTTP context, the image loader, the WeChat api, the push
 * registration, the video-cloud key and FFmpeg's binary.
 */
public class MBApplication extends Application {
	private static Context appContext;
	public static String pushtoken;
	public static IWXAPI wxApi;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		HttpManager.setAppContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid), true);
		wxApi.registerApp(getString(R.string.wx_appid));

		SpeedCloudManager.getInstance().setAPIKey(getString(R.string.speedcloud_apikey));

		// The token comes back once the push service has registered this device; a user who is
		// already logged in gets it uploaded at once, a later login uploads it in UserCenter.
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				pushtoken = String.valueOf(data);
				if (UserCenter.getInstance().isLogin()) {
					UserCenter.getInstance().uploadToken();
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.e("movebrick", "push register failed: " + msg);
			}
		});

		try {
			FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler());
		} catch (FFmpegNotSupportedException e) {
			Log.e("movebrick", "ffmpeg not supported");
		}
	}

	public static Context getAppContext() {
		return appContext;
	}
}
