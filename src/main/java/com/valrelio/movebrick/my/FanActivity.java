/*
 * Shows the fans of the current user, or of the user whose id arrives as the "otherid" extra.
 * onCreate attaches a FanListAdapter to the sticky-header list and calls LoadData. LoadData posts
 * to getfans/ behind a blocking progress dialog, sums the fans across the returned groups for the
 * toolbar title and passes the response to the adapter. The dialog is dismissed on success and on
 * failure.
 */
package com.valrelio.movebrick.my;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.FanEntity;
import com.valrelio.movebrick.models.user.SubscribeEntity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FanActivity extends BaseActivity {
	private FanListAdapter adapter;
	private ProgressDialog dialog;
	private StickyListHeadersListView fanList;
	private FanEntity mData;
	/**
	 * Null means the viewer's own fans; otherwise it is sent as otheruserid.
	 */
	private String otherid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan);
		otherid = getIntent().getStringExtra("otherid");
		fanList = (StickyListHeadersListView) findViewById(R.id.fan_list);
		adapter = new FanListAdapter(this);
		fanList.setAdapter(adapter);
		LoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fan, menu);
		return true;
	}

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
		HttpManager.getManager().post(Urls.apiurl + "getfans/", params, new MBGsonResponse<FanEntity>() {

			@Override
			public void onSuccess(FanEntity response) {
				mData = response;
				// Sums each group's user list: groups of 2 and 3 users give count 5, and the title
				// shows 5.
				int count = 0;
				for (SubscribeEntity.SubscribeUser users : mData.fansUsers) {
					count += users.users.size();
				}
				setToolbar("粉丝（" + count + "人）");
				adapter.setData(response);
				adapter.notifyDataSetChanged();
				Log.d("", response.errorMsg);
				dialog.dismiss();
			}

			@Override
			public void onFaile() {
				// On failure the toolbar gets no count, and the adapter keeps no data, so the list
				// stays empty.
				setToolbar();
				dialog.dismiss();
			}
		}.setType(FanEntity.class));
	}
}
