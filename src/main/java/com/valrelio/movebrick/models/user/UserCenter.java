/*
 * Keeps the signed-in user for the whole app and stores it as Gson JSON under key "users" in the
 * private "userinfo" preferences, read back once when the lazily built singleton is created. Both
 * public Login overloads only build request parameters and hand them to the private Login. That
 * method posts to login/, stores the returned user, sets the shared static user, broadcasts a
 * login action, calls the listener and then uploads the push token. updateUserDetail refreshes the
 * stored user the same way and broadcasts a different action. Logout clears both copies, and
 * isLogin, getUID and getToken all read the in-memory user.
 */
package com.valrelio.movebrick.models.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.utils.EncryptUtils;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

public class UserCenter {
	private static UserCenter mUserCenter = null;
	/**
	 * Static and shared by every caller; null means logged out, which makes isLogin false, getUID
	 * -1 and getToken null.
	 */
	private static LoginEntity.User mUser = null;

	/**
	 * Codes sent as the "type" parameter by the third-party Login overload; password login sends
	 * 0.
	 */
	public static int LoginTypeWX = 3;
	public static int LoginTypeQQ = 2;
	public static int LoginTypeSINA = 1;

	public interface onLoginListener {
		public void LoginSuccess(LoginEntity user);

		public void LoginFaile();
	}

	public static interface OnUpdateListener {
		public void onSuccess();

		public void onFaile();
	}

	/**
	 * Synchronized so that two threads making the first call still get one instance; that first
	 * call also reads preferences through the constructor.
	 */
	public static synchronized UserCenter getInstance() {
		if (mUserCenter == null) {
			mUserCenter = new UserCenter();
		}
		return mUserCenter;
	}

	private UserCenter() {
		LoadUserFromLocal();
	}

	private void LoadUserFromLocal() {
		SharedPreferences preferences = MBApplication.getAppContext()
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String userstr = preferences.getString("users", null);
		// With no stored string, mUser is left untouched, which is null on a fresh process.
		if (userstr != null) {
			Gson gson = new Gson();
			mUser = gson.fromJson(userstr, LoginEntity.User.class);
		}
	}

	private void ClearLocalUser() {
		SharedPreferences preferences = MBApplication.getAppContext()
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("users");
		// commit writes synchronously, so the stored user is gone before Logout broadcasts.
		editor.commit();
	}

	public LoginEntity.User getUser() {
		return mUser;
	}

	/**
	 * The user must not be null, because gender is read straight away. A null gender becomes -1
	 * before the JSON is written, so the stored and in-memory copies agree, and the same
	 * login-success action as a network login is broadcast.
	 */
	public void saveUser(LoginEntity.User user) {
		mUser = user;
		if (mUser.gender == null) {
			mUser.gender = -1;
		}
		MBApplication.getAppContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("users", new Gson().toJson(mUser)).commit();
		Intent intent = new Intent("com.valrelio.movebrick.loginsuccess");
		MBApplication.getAppContext().sendBroadcast(intent);
	}

	public boolean isLogin() {
		return mUser != null;
	}

	public int getUID() {
		return mUser != null ? mUser.pk : -1;
	}

	public String getToken() {
		return mUser != null ? mUser.token : null;
	}

	/**
	 * The password is sent only as its EncryptUtils.md5 digest, and type 0 marks an account login,
	 * not one of the LoginType codes.
	 */
	public void Login(String username, String pwd, final onLoginListener l) {
		RequestParams params = new RequestParams();
		params.add("username", username);
		{

			params.add("password", EncryptUtils.md5(pwd));

		}
		params.add("type", String.valueOf(0));
		Login(params, l);
	}

	/**
	 * Third-party login: openid goes as the username and token as the password, together with
	 * nickname, sex and one of the LoginType codes.
	 */
	public void Login(final String openid, String token, final String nickname, final String sex, final int logintype,
			final onLoginListener l) {

		RequestParams params = new RequestParams();
		params.add("username", openid);
		{
			params.add("password", token);
		}
		params.add("nickname", nickname);
		params.add("sex", sex);
		params.add("type", String.valueOf(logintype));
		Login(params, l);
	}

	private void Login(RequestParams params, final onLoginListener l) {
		HttpManager.getManager().post(Urls.apiurl + "login/", params, new MBGsonResponse<LoginEntity>() {

			@Override
			public void onSuccess(LoginEntity response) {
				// A reply without a user is routed to onFaile, so the listener gets LoginFaile and
				// nothing is stored.
				if (response.user == null) {
					onFaile();
					return;
				}

				SharedPreferences preferences = MBApplication.getAppContext().getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				Gson gson = new Gson();
				// The JSON is written before gender is defaulted, so a null gender stays null in
				// storage and returns as null after a restart; only the in-memory user gets -1.
				String userstr = gson.toJson(response.user);
				editor.putString("users", userstr);
				editor.commit();

				mUser = response.user;
				if (mUser.gender == null) {
					mUser.gender = -1;
				}

				// The broadcast and listener run after mUser is set, so receivers already see a
				// logged-in user; uploadToken comes last so its request goes out as that user.
				Intent intent = new Intent("com.valrelio.movebrick.loginsuccess");
				MBApplication.getAppContext().sendBroadcast(intent);

				if (l != null) {
					l.LoginSuccess(response);
				}

				uploadToken();

			}

			@Override
			public void onFaile() {
				if (l != null) {
					l.LoginFaile();
				}
			}
		}.setType(LoginEntity.class));
	}

	public void Logout() {
		mUser = null;
		ClearLocalUser();

		Intent intent = new Intent("com.valrelio.movebrick.logoutsuccess");
		MBApplication.getAppContext().sendBroadcast(intent);
	}

	public void updateUserDetail(final OnUpdateListener l) {
		// Posts with no parameters and, unlike login, leaves a null gender as it is; its broadcast
		// is what MyMoveBrickActivity listens for to refresh its notification dot.
		HttpManager.getManager().post(Urls.apiurl + "getuserdetail/", null, new MBGsonResponse<LoginEntity>() {

			@Override
			public void onSuccess(LoginEntity response) {
				if (response.user == null) {
					onFaile();
					return;
				}

				SharedPreferences preferences = MBApplication.getAppContext().getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				Gson gson = new Gson();
				String userstr = gson.toJson(response.user);
				editor.putString("users", userstr);
				editor.commit();

				mUser = response.user;

				Intent intent = new Intent("com.valrelio.movebrick.userupdatesuccess");
				MBApplication.getAppContext().sendBroadcast(intent);

				if (l != null) {
					l.onSuccess();
				}
			}

			@Override
			public void onFaile() {
				if (l != null) {
					l.onFaile();
				}
			}

		}.setType(LoginEntity.class));
	}

	public void StartLoginActivity(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}

	/**
	 * Sends MBApplication.pushtoken and ignores the reply.
	 */
	public void uploadToken() {
		RequestParams params = new RequestParams();
		params.add("pushtoken", MBApplication.pushtoken);
		HttpManager.getManager().post(Urls.apiurl + "sendpushtoken/", params, new MBJsonResponse() {

			@Override
			public void onSuccess(JSONObject response) {
			}

		});
	}

}
