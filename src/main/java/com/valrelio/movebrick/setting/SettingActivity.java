package com.valrelio.movebrick.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.QiniuUploadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private static final int PICK_HEAD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setToolbar();

		findViewById(R.id.setting_changehead).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_HEAD);
			}
		});
		findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenter.getInstance().Logout();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_HEAD || resultCode != RESULT_OK || data == null)
			return;
		byte[] image;
		try {
			image = readAll(getContentResolver().openInputStream(data.getData()));
		} catch (IOException e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		QiniuUploadUtils.Upload(image, new QiniuUploadUtils.onUploadListener() {
			@Override
			public void UploadSuccess(JSONObject response) {
				Toast.makeText(SettingActivity.this, "头像更换成功", Toast.LENGTH_SHORT).show();
				UserCenter.getInstance().updateUserDetail(null);
			}

			@Override
			public void UploadFailed(String error) {
				Toast.makeText(SettingActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
