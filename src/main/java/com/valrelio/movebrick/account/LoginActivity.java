package com.valrelio.movebrick.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.UserCenter;

/**
 * Logs in with an account and password, or through WeChat; any successful login closes it.
 */
public class LoginActivity extends BaseActivity {

	EditText edtname, edtpwd;
	LoginBroadcastReceiver receiver = new LoginBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setToolbar();
		edtname = (EditText) findViewById(R.id.login_username);
		edtpwd = (EditText) findViewById(R.id.login_password);

		// The login broadcast also comes from a WeChat login, which finishes in WXEntryActivity.
		registerReceiver(receiver, new IntentFilter("com.valrelio.movebrick.loginsuccess"));

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edtname.getText().toString().trim();
				String pwd = edtpwd.getText().toString();
				if (name.length() == 0 || pwd.length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// A refusal is told by the response handler's toast and keeps this screen open.
				UserCenter.getInstance().Login(name, pwd, null);
			}
		});

		findViewById(R.id.login_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "movebrick_login";
				MBApplication.wxApi.sendReq(req);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
