/*
 * Lets the publisher change an existing task's reward, expiry days and type, or delete it. Each
 * edit is written into the shared params field, so only touched fields are sent. Pressing the 完成
 * menu item first posts the new reward to a pay-check endpoint. A positive totalfee starts an
 * Alipay payment on a worker thread, whose result comes back through mHandler, and only status
 * 9000 leads on to updateTask. A zero fee goes straight to updateTask, which posts the collected
 * params. Deletion is refused while videocount is above zero.
 */
package com.valrelio.movebrick.task.detail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.libs.PayResult;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBJsonResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TaskManageActivity extends BaseActivity {

	/**
	 * All of these come from intent extras, and the int fields fall back to -1 when an extra is
	 * missing.
	 */
	String taskid;
	int tasktype,taskprice,maxtime,videocount;
	EditText edtprice;
	TextView txttime,txttype;
	/**
	 * Collects only the fields the user changed. The dialogs, countPrice and the menu handler all
	 * write into it, and updateTask sends it.
	 */
	RequestParams params=new RequestParams();
	int seltime;
	/**
	 * Created in onOptionsItemSelected; updateTask's callbacks, the pay-check failure and the
	 * payment handler dismiss it, so it must exist before any of them runs.
	 */
	ProgressDialog publishdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskid=getIntent().getStringExtra("taskid");
		tasktype=getIntent().getIntExtra("tasktype", -1);
		taskprice=getIntent().getIntExtra("taskprice", -1);
		maxtime=getIntent().getIntExtra("tasktime", -1);
		videocount=getIntent().getIntExtra("videocount", -1);
		setContentView(R.layout.activity_task_manage);
		setToolbar();
		edtprice=(EditText)findViewById(R.id.taskmanage_price);
		txttime=(TextView)findViewById(R.id.taskmanage_tasktime);
		txttype=(TextView)findViewById(R.id.taskmanage_tasktype);
		setupTouchInterceptor(edtprice);
		if(tasktype==0)
			txttype.setText("观众推荐选出优胜");
		else if(tasktype==1)
			txttype.setText("我来选出优胜");
		edtprice.setText(taskprice+"");
		txttime.setText(maxtime+"天");
		// On losing focus, a price below the original is reset to taskprice, so the reward can
		// only go up; countPrice then derives the expiry. Non-numeric text makes parseInt throw,
		// and the empty catch leaves params unchanged.
		edtprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						int curprice = Integer.parseInt(edtprice.getText().toString());
						if (curprice < taskprice) {
							Toast.makeText(TaskManageActivity.this, "不能减少奖励", Toast.LENGTH_SHORT).show();
							edtprice.setText(taskprice + "");
						}
						countPrice();
					}catch(Exception e)
					{

					}
				}
			}
		});
		findViewById(R.id.taskmanage_tasktype_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] choices = {"观众推荐选出优胜", "我来选出优胜"};
				AlertDialog dialog = new AlertDialog.Builder(TaskManageActivity.this)
						.setTitle("任务类型")
						.setItems(choices, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index into choices, so 0 and 1 follow the same
								// mapping as the labels set in onCreate.
								tasktype = which;
								params.put("tasktype", "" + tasktype);
								switch (tasktype) {
									case 0:
										txttype.setText("观众推荐选出优胜");
										break;
									case 1://楼主评判
										txttype.setText("我来选出优胜");
										break;
								}
							}
						})
						.create();
				dialog.show();
			}
		});
		//选择期限
		findViewById(R.id.taskmanage_time_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog pickdialog =new Dialog(TaskManageActivity.this);
				pickdialog.setContentView(R.layout.dialog_publish_pickday);
				pickdialog.setTitle("限时:");
				NumberPicker picker=(NumberPicker)pickdialog.findViewById(R.id.show_num_picker);
				// The upper bound is maxtime, which countPrice may have raised. The value starts
				// at 0, and nothing is stored unless the user moves the picker.
				picker.setMaxValue(maxtime);
				picker.setMinValue(0);
				picker.setValue(0);
				picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						seltime = newVal;
						// Unlike onCreate and countPrice, this shows the bare number with no 天
						// suffix.
						txttime.setText(seltime+"");
						params.put("expireday",seltime+"");
					}
				});
				pickdialog.show();
			}
		});
		findViewById(R.id.taskmanage_deltask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A task that already has uploaded videos cannot be deleted, so no confirmation
				// dialog is shown.
				if(videocount > 0)
					Toast.makeText(TaskManageActivity.this,"已经有人上传视频，此任务不能删除",Toast.LENGTH_SHORT).show();
				else
				{
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TaskManageActivity.this);
					builder.setTitle("删除任务");
					builder.setMessage("真的要删除这个任务吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses its own params so that no pending edits are sent with the
							// delete request.
							RequestParams delparams=new RequestParams();
							delparams.add("taskid",taskid);
							HttpManager.getManager().post(Urls.apiurl + "deletetask/",delparams,new MBJsonResponse() {
								@Override
								public void onSuccess(JSONObject response) {
									Toast.makeText(TaskManageActivity.this,"删除任务成功",Toast.LENGTH_SHORT).show();
									// Sets the static flag on TaskDetailActivity before this
									// screen closes.
									TaskDetailActivity.isfinishwhenresume=true;
									finish();
								}
							});
						}
					});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});
	}
	/**
	 * Expiry days = (reward / 500, integer division) * 2 + 5; for example 1200 gives 2*2+5 = 9 and
	 * 499 gives 5. It overwrites maxtime, which also changes the picker's upper bound, and stores
	 * both expireday and reward. Non-numeric text throws from parseInt.
	 */
	void countPrice()
	{
		maxtime = (Integer.parseInt(edtprice.getText().toString()) / 500) * 2 + 5;
		txttime.setText(maxtime + "天");
		params.put("expireday",""+maxtime);
		params.put("reward",edtprice.getText().toString());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "完成")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id)
		{
			case 1:
				// reward is always put here, so every press of item 1 shows the progress dialog
				// and goes through the pay check.
				params.put("reward",edtprice.getText().toString());
				if(params.has("expireday")||params.has("reward")||params.has("tasktype")) {
					publishdialog = new ProgressDialog(this);
					publishdialog.setMessage("正在修改任务...");
					publishdialog.setCancelable(false);
					publishdialog.show();
					if(params.has("reward")) {
						// Separate params, so the pay check sends only the new reward and the task
						// id.
						RequestParams payparams=new RequestParams();
						payparams.add("reward",edtprice.getText().toString());
						payparams.add("taskid",taskid);
						//先检测需不需要支付
						HttpManager.getManager().post(Urls.apiurl + "payupdatetaskreward/",payparams, new MBJsonResponse() {
							@Override
							public void onSuccess(JSONObject response) {
								// optDouble gives NaN when totalfee is absent, and NaN > 0 is
								// false, so a missing fee leads straight to updateTask.
								if(response.optDouble("totalfee")>0) {
									// This local params shadows the field; the field is untouched
									// here.
									String params=response.optString("params");
									String sign=response.optString("sign");
									try {
										sign= URLEncoder.encode(sign,"UTF8");
									} catch (UnsupportedEncodingException e) {
									}
									// The order string is the server's params plus the URL-encoded
									// sign, in quotes, followed by sign_type RSA.
									final String aliorderStr=params+"&sign=\""+sign+"\""+"&sign_type=\""+"RSA\"";
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											// PayTask.pay blocks until the payment ends, so it
											// runs on a new thread and hands its raw result to
											// mHandler for the main thread.
											PayTask alipay = new PayTask(TaskManageActivity.this);
											String result = alipay.pay(aliorderStr);
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}
								else
								{
									updateTask();
								}
							}
							@Override
							public void onFaile() {
								publishdialog.dismiss();
							}
						});
					}
				}
		}
		return true;
	}

	void updateTask()
	{
		// taskid is added last, then every field collected so far is posted in one request.
		params.put("taskid",taskid);
		HttpManager.getManager().post(Urls.apiurl + "updatetask/", params, new MBJsonResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				publishdialog.dismiss();
				Toast.makeText(TaskManageActivity.this,"修改任务成功",Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFaile() {
				publishdialog.dismiss();
			}
		});
	}
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Receives the payment result that the pay thread posts, on the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					// Only status 9000 continues to updateTask. Any other status shows a toast and
					// dismisses the dialog, and params are kept so the user can press 完成 again.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						updateTask();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(TaskManageActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
						publishdialog.dismiss();
					}
					break;
				}
				default:
					break;
			}
		}
	};
}
