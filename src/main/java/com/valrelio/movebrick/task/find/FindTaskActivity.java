/*
 * Shows a paged task list from gettasks, with pull-to-refresh, load-more and a sort filter.
 * Refresh resets page to 0 and empties Tasks before LoadData runs. LoadData sends the last known
 * location, page and type. It appends each response to Tasks and advances page when the response
 * counts as data. Tasks is the same list object the adapter reads, and a tap opens
 * TaskDetailActivity with that task's number.
 */
package com.valrelio.movebrick.task.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.FindTaskEntity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.LocationUtils;
import com.valrelio.utils.MBGsonResponse;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class FindTaskActivity extends BaseActivity {

	private FindTaskEntity mData;
	private ZrcListView findlist;
	/**
	 * type is the filter index 0–3 from the dialog; page is the next page to request.
	 */
	int type=0,page=0;
	private FindTaskAdapter adapter;
	/**
	 * Handed to the adapter by reference on the first page, so later addAll calls show up after
	 * notifyDataSetChanged.
	 */
	List<FindTaskEntity.Task> Tasks=new ArrayList<FindTaskEntity.Task>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_task);
		setToolbar();
		findlist = (ZrcListView) findViewById(R.id.list_find);
		adapter=new FindTaskAdapter(this,this);


		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		findlist.setHeadable(header);
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		findlist.setFootable(footer);
		findlist.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				RefreshData();
			}
		});
		findlist.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				LoadData();
			}
		});
		// Starts the first load through the refresh listener, RefreshData and then LoadData.
		findlist.refresh();
		findlist.setAdapter(adapter);
		findlist.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				// position indexes Tasks directly, so the row order must match Tasks.
				String taskno = Tasks.get(position).taskNo;
				Intent intent = new Intent(FindTaskActivity.this, TaskDetailActivity.class);
				intent.putExtra("taskno", taskno);
				startActivity(intent);
			}
		});
	}
	/**
	 * Clears the list before loading so that page 0's result replaces the old items instead of
	 * following them.
	 */
	private void RefreshData()
	{
		page=0;
		Tasks.clear();
		adapter.notifyDataSetChanged();
		LoadData();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_find_task, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.action_filter)
		{
			final String[] choices = {"默认", "难度最高", "距离最近", "奖励最多"};
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("筛选").setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which follows the order of choices. The refresh then reloads from
							// page 0 with the new type.
							type=which;
							page=0;
							if(Tasks!=null)
								Tasks.clear();
							findlist.refresh();
						}
					}).create();
			dialog.show();
		}

		return super.onOptionsItemSelected(item);
	}
	private void LoadData()
	{
		RequestParams params=new RequestParams();
		// With no known location, an empty gps value is sent.
		LocationUtils.LatLng gps=LocationUtils.getInstance(this).getLastKnowLocation();
		if(gps!=null)
			params.add("gps",String.valueOf(gps.lat)+","+String.valueOf(gps.lng));
		else
			params.add("gps","");
		params.add("page",String.valueOf(page));
		params.add("type",String.valueOf(type));
		HttpManager.getManager().post(Urls.apiurl + "gettasks/", params, new MBGsonResponse<FindTaskEntity>() {
			@Override
			public void onSuccess(FindTaskEntity response) {
				mData=response;
				boolean hasdata=false;
				// Page 0 always counts as data, so page moves to 1 even on an empty result. Later
				// pages advance only when tasks arrive, so an empty page 3 is requested again on
				// the next load-more.
				if(page==0) {
					hasdata=true;
					Tasks.addAll(response.tasks);
					adapter.setData(Tasks);
					findlist.setRefreshSuccess();
				}else {
					if(response.tasks.size()>0)
						hasdata=true;
					Tasks.addAll(response.tasks);
					findlist.setLoadMoreSuccess();
				}
				if (hasdata) {
					adapter.notifyDataSetChanged();
					page++;
				}
			}
			@Override
			public void onFaile() {
				setToolbar();
				// Only a first-page failure is shown as a failed refresh. The load-more indicator
				// is always ended so it doesn't keep spinning.
				if(page==0)
					findlist.setRefreshFail();
				findlist.setLoadMoreSuccess();
			}
		}.setType(FindTaskEntity.class));
	}
}
