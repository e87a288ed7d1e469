package com.valrelio.movebrick.task.publish;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.LocationUtils;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

/**
 * Publishes a task: its text, the reward in bricks, who picks the winner, and the time limit,
 * picked up to the days that the reward allows (the rule of TaskManageActivity.countPrice).
 */
public class PublishTaskActivity extends BaseActivity {

	EditText edtrequire, edtprice;
	TextView txttime, txttype;
	int tasktype = 0, tasktime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_task);
		setToolbar();
		edtrequire = (EditText) findViewById(R.id.publish_require);
		edtprice = (EditText) findViewById(R.id.publish_price);
		txttime = (TextView) findViewById(R.id.publish_tasktime);
		txttype = (TextView) findViewById(R.id.publish_tasktype);
		txttype.setText("观众推荐选出优胜");
		countPrice();
		edtprice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				countPrice();
			}
		});
		txttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog pickdialog = new Dialog(PublishTaskActivity.this);
				pickdialog.setContentView(R.layout.dialog_publish_pickday);
				pickdialog.setTitle("限时:");
				NumberPicker picker = (NumberPicker) pickdialog.findViewById(R.id.show_num_picker);
				picker.setMinValue(1);
				picker.setMaxValue(maxTime());
				picker.setValue(tasktime);
				picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						tasktime = newVal;
						txttime.setText(tasktime + "天");
					}
				});
				pickdialog.show();
			}
		});
		findViewById(R.id.publish_tasktype_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] choices = {"观众推荐选出优胜", "我来选出优胜"};
				new AlertDialog.Builder(PublishTaskActivity.this).setTitle("任务类型")
						.setItems(choices, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tasktype = which;
								txttype.setText(choices[which]);
							}
						}).create().show();
			}
		});
	}

	int getPrice() {
		try {
			return Integer.parseInt(edtprice.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	int maxTime() {
		return (getPrice() / 500) * 2 + 5;
	}

	void countPrice() {
		tasktime = maxTime();
		txttime.setText(tasktime + "天");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "发布").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			publish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void publish() {
		String require = edtrequire.getText().toString().trim();
		if (require.length() == 0) {
			Toast.makeText(this, "请输入任务内容", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.add("require", require);
		params.add("reward", String.valueOf(getPrice()));
		params.add("tasktype", String.valueOf(tasktype));
		params.add("expireday", String.valueOf(tasktime));
		LocationUtils.LatLng gps = LocationUtils.getInstance(this).getLastKnowLocation();
		params.add("gps", gps == null ? "" : gps.lat + "," + gps.lng);
		HttpManager.getManager().post(Urls.apiurl + "publishtask/", params, new MBJsonResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(PublishTaskActivity.this, "发布任务成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
