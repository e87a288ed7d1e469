package com.valrelio.movebrick.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.LoginEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

/**
 * WeChat calls this class back with its reply. An auth code is exchanged at WeChat's OAuth for the
 * user, who is then logged in; any other reply is handed on as the wxshare broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private Intent shareResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MBApplication.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		MBApplication.wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			getAccessToken(((SendAuth.Resp) resp).code);
		} else {
			shareResult = new Intent("com.valrelio.movebrick.wxshare");
			shareResult.putExtra("code", resp.errCode);
			finish();
		}
	}

	/**
	 * The share screens listen while they are in front (VideoDetailActivity registers in
	 * onResume), so the reply goes out once this screen is gone and they are back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareResult != null) {
			sendBroadcast(shareResult);
		}
	}

	private void getAccessToken(String code) {
		String url = Urls.wxapiurl + "sns/oauth2/access_token?appid=" + getString(R.string.wx_appid) + "&secret="
				+ getString(R.string.wx_appsecret) + "&code=" + code + "&grant_type=authorization_code";
		HttpManager.getClient().get(url, new MBJsonResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				String openid = response.optString("openid");
				String token = response.optString("access_token");
				if (openid.length() == 0 || token.length() == 0) {
					onFaile();
				} else {
					getUserInfo(openid, token);
				}
			}

			@Override
			public void onFaile() {
				loginFailed();
			}
		});
	}

	private void getUserInfo(final String openid, final String token) {
		String url = Urls.wxapiurl + "sns/userinfo?access_token=" + token + "&openid=" + openid;
		HttpManager.getClient().get(url, new MBJsonResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response.has("errcode")) {
					onFaile();
					return;
				}
				UserCenter.getInstance().Login(openid, token, response.optString("nickname"),
						String.valueOf(response.optInt("sex")), UserCenter.LoginTypeWX,
						new UserCenter.onLoginListener() {
							@Override
							public void LoginSuccess(LoginEntity user) {
								finish();
							}

							@Override
							public void LoginFaile() {
								finish();
							}
						});
			}

			@Override
			public void onFaile() {
				loginFailed();
			}
		});
	}

	private void loginFailed() {
		Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
