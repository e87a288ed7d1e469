/*
 * Profile page for the signed-in user, or for another user when an "otherid" extra is present.
 * onCreate wires the subscription and fan buttons, attaches the list with a header view, loads
 * getuserinfo/ and registers broadcast receivers. On the user's own page a menu action shows a
 * notification dot. The dot is set when the menu is built, after the detail refresh on each
 * resume, on a push broadcast and on a user-update broadcast. Also on the own page only, a
 * share-result receiver reports a successful share to the server using the static taskNo.
 * onDestroy unregisters the receivers under the same otherid condition.
 */
package com.valrelio.movebrick.my;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.user.MyMoveBrickEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyMoveBrickActivity extends BaseActivity {

	private MyMoveBrickListAdapter adapter;
	private ProgressDialog dialog;
	private MyMoveBrickEntity mData;
	private View header;
	/**
	 * Null means the viewer's own page, which is the only case with the notification menu and the
	 * share receiver.
	 */
	private String otherid;
	private LinearLayout fanButton;
	private LinearLayout subButton;
	private StickyListHeadersListView myBrickList;
	private TextView subText;
	private TextView fanText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_move_brick);
		otherid = getIntent().getStringExtra("otherid");
		subButton = (LinearLayout) findViewById(R.id.sub_button);
		fanButton = (LinearLayout) findViewById(R.id.fan_button);
		myBrickList = (StickyListHeadersListView) findViewById(R.id.my_list);
		subText = (TextView) findViewById(R.id.mymb_sub_content);
		fanText = (TextView) findViewById(R.id.mymb_fan_content);

		subButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// otherid is forwarded only when present, so the subscription and fan screens show
				// the same user as this page.
				Intent intent = new Intent();
				if (otherid != null) {
					intent.putExtra("otherid", otherid);
				}
				intent.setClass(MyMoveBrickActivity.this, SubscribeActivity.class);
				startActivity(intent);
			}
		});
		fanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (otherid != null) {
					intent.putExtra("otherid", otherid);
				}
				intent.setClass(MyMoveBrickActivity.this, FanActivity.class);
				startActivity(intent);
			}
		});
		adapter = new MyMoveBrickListAdapter(this);
		myBrickList.setAdapter(adapter);
		// The header is added before LoadData so that its top-video and empty-state views exist
		// when the reply arrives.
		header = LayoutInflater.from(this).inflate(R.layout.listheader_my_move_brick, null);
		myBrickList.addHeaderView(header);
		LoadData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valrelio.movebrick.notificationpushmsg");
		registerReceiver(receiver, filter);

		IntentFilter updatefileter = new IntentFilter();
		updatefileter.addAction("com.valrelio.movebrick.userupdatesuccess");
		registerReceiver(updatereceiver, updatefileter);

		// Registered only on the own page; onDestroy tests the same condition, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if (otherid == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.valrelio.movebrick.wxshare");
			registerReceiver(weixinReceiver, intentFilter);
		}
	}

	/**
	 * Created by field initializers, so both exist before onCreate registers them.
	 */
	NotificationBroadcastReceiver receiver = new NotificationBroadcastReceiver();
	UserUpdateBroadcastReceiver updatereceiver = new UserUpdateBroadcastReceiver();

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the user on every resume so the dot follows the server's notifyCount; point is
		// null on another user's page or before the menu exists.
		if (UserCenter.getInstance().isLogin()) {
			UserCenter.getInstance().updateUserDetail(new UserCenter.OnUpdateListener() {
				@Override
				public void onSuccess() {
					if (point != null) {
						if (UserCenter.getInstance().getUser().notifyCount > 0) {
							point.setVisibility(View.VISIBLE);
						} else {
							point.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFaile() {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
		unregisterReceiver(updatereceiver);

		if (otherid == null) {
			unregisterReceiver(weixinReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 with an empty title; its custom action view carries the dot and opens
		// NotifyActivity when tapped.
		if (otherid == null) {
			menuitem = menu.add(Menu.NONE, 2, Menu.NONE, "");
			menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menuitem.setActionView(R.layout.menuitem_mymovebrick_notification);

			View actionview = menuitem.getActionView();

			point = actionview.findViewById(R.id.menuitem_notification_point);

			// Needs a logged-in user, since getUser() returns null otherwise.
			if (UserCenter.getInstance().getUser().notifyCount > 0) {
				point.setVisibility(View.VISIBLE);
			} else {
				point.setVisibility(View.GONE);
			}

			actionview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyMoveBrickActivity.this, NotifyActivity.class);
					startActivity(intent);
				}
			});
		}

		return true;
	}

	/**
	 * Null until the own-page menu is built, which is why every updater checks it first.
	 */
	View point;

	/**
	 * Any push broadcast shows the dot without checking notifyCount.
	 */
	public class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// the notification point only exists on one's own page
			if (point != null) {
				point.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fired after UserCenter.updateUserDetail stores a fresh user; the dot then follows
	 * notifyCount, and nothing changes while logged out.
	 */
	public class UserUpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserCenter.getInstance().isLogin()) {
				if (UserCenter.getInstance().getUser().notifyCount > 0) {
					if (point != null) {
						point.setVisibility(View.VISIBLE);
					}
				} else {
					if (point != null) {
						point.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private MenuItem menuitem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void LoadData() {
		RequestParams params = new RequestParams();
		if (otherid != null) {
			params.add("otheruserid", otherid);
		}
		dialog = ProgressDialog.show(this, "", "正在加载...", true);
		HttpManager.getManager().post(Urls.apiurl + "getuserinfo/", params,
				new MBGsonResponse<MyMoveBrickEntity>() {

					@Override
					public void onSuccess(final MyMoveBrickEntity response) {
						mData = response;
						// The toolbar is set first so that its name, gender and head views can be
						// filled from the reply.
						setToolbar(false);
						((TextView) toolbar.findViewById(R.id.toolbar_name)).setText(response.user.name);
						// As in the fan list, only gender 1 shows the male icon.
						if (response.user.gender == 1) {
							((ImageView) toolbar.findViewById(R.id.toolbar_gender))
									.setImageResource(R.drawable.setting_icon_male);
						} else {
							((ImageView) toolbar.findViewById(R.id.toolbar_gender))
									.setImageResource(R.drawable.setting_icon_female);
						}
						ImageLoader.getInstance().displayImage(response.user.headThumb,
								(RoundedImageView) toolbar.findViewById(R.id.toolbar_head));
						// The top video is shown and made clickable only when it has a thumbnail;
						// a tap passes the video, its task number and its task to
						// VideoDetailActivity.
						if (response.bestVideo.video.videoThumb != null) {
							ImageLoader.getInstance().displayImage(response.bestVideo.video.videoThumb,
									(ImageView) header.findViewById(R.id.my_topvideo));
							header.findViewById(R.id.my_topvideo).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TaskDetailEntity.Video video = response.bestVideo.video;
									Intent videointent = new Intent(MyMoveBrickActivity.this,
											VideoDetailActivity.class);
									videointent.putExtra("video", video);
									videointent.putExtra("taskno", response.bestVideo.task.task.taskNo);
									videointent.putExtra("task", response.bestVideo.task.task);
									startActivity(videointent);
								}
							});
						}

						subText.setText("订阅: " + response.user.subscribeCount);
						fanText.setText("粉丝: " + response.user.fanscount);

						// With no entries the header's empty-state view is shown and the adapter
						// keeps whatever it held before.
						if (response.userInfos.size() > 0) {
							header.findViewById(R.id.mymb_expression).setVisibility(View.GONE);
							adapter.setData(response.userInfos, otherid);
							adapter.notifyDataSetChanged();
						} else {
							header.findViewById(R.id.mymb_expression).setVisibility(View.VISIBLE);
						}
						Log.d("", response.errorMsg);
						dialog.dismiss();
					}

					@Override
					public void onFaile() {
						// On failure the toolbar is set without user details, and the header and
						// list stay unfilled.
						setToolbar();
						dialog.dismiss();
					}
				}.setType(MyMoveBrickEntity.class));
	}

	private class WeixinSharedBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing "code" extra reads as -1 and goes to the failure toast.
			int code = intent.getIntExtra("code", -1);

			if (code == BaseResp.ErrCode.ERR_OK) {

				RequestParams params = new RequestParams();
				params.add("taskid", taskNo);
				HttpManager.getManager().post(Urls.apiurl + "usershared/", params, new MBJsonResponse() {

					@Override
					public void onSuccess(JSONObject response) {
						// The reply's "error" field decides the outcome: 0 gives the reward toast,
						// anything else shows the server's errorMsg.
						if (response.optInt("error") == 0) {
							Toast.makeText(MyMoveBrickActivity.this, "奖励领取成功，可在钱包内查看", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyMoveBrickActivity.this, response.optString("errorMsg"), Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
			} else {
				Toast.makeText(MyMoveBrickActivity.this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Static, so its value is shared by every instance; it must hold the shared task's number
	 * before the share result arrives, because it is sent as taskid.
	 */
	public static String taskNo;

	WeixinSharedBroadcastReceiver weixinReceiver = new WeixinSharedBroadcastReceiver();
}
