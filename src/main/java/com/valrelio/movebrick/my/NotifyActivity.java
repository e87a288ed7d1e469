/*
 * Lists notifications, opens the screen each one refers to when tapped, and tells the server when
 * an unread one has been opened. onCreate attaches an empty adapter and starts LoadData, whose
 * response is stored both in mData and in the adapter so that click positions index the same
 * notifyInfos list the rows were drawn from. Until that response arrives the adapter reports no
 * rows, so no click can reach mData while it is still null.
 */
package com.valrelio.movebrick.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.user.NotifyEntity;
import com.valrelio.movebrick.pay.WalletActivity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

public class NotifyActivity extends BaseActivity {

    private NotifyEntity mData;
    private NotifyListAdapter adapter;
    private ProgressDialog dialog;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        setToolbar();

        listView =(ListView)findViewById(R.id.notify_list);
        adapter =new NotifyListAdapter(this);
        listView.setAdapter(adapter);
        LoadData();
        // Types 1 to 4 open the wallet, the task detail, or the video detail screen with the video
        // and task number; types 3 and 4 are handled the same way, and any other type opens
        // nothing but is still marked read below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (mData.notifyInfos.get(position).type){
                    case 1:
                        Intent intent =new Intent(NotifyActivity.this,WalletActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent =new Intent(NotifyActivity.this,TaskDetailActivity.class);
                        String taskno =mData.notifyInfos.get(position).task.taskNo;
                        intent.putExtra("taskno",taskno);
                        startActivity(intent);
                        break;
                    case 3:
                        TaskDetailEntity.Video video =mData.notifyInfos.get(position).video;
                        Intent videointent =new Intent(NotifyActivity.this,VideoDetailActivity.class);
                        videointent.putExtra("video",video);
                        videointent.putExtra("taskno",mData.notifyInfos.get(position).task.taskNo);
                        videointent.putExtra("task",mData.notifyInfos.get(position).task);
                        startActivity(videointent);
                        break;
                    case 4:
                        video =mData.notifyInfos.get(position).video;
                        videointent =new Intent(NotifyActivity.this,VideoDetailActivity.class);
                        videointent.putExtra("video",video);
                        videointent.putExtra("taskno",mData.notifyInfos.get(position).task.taskNo);
                        videointent.putExtra("task",mData.notifyInfos.get(position).task);
                        startActivity(videointent);
                        break;

                }
                // mark the notification as read on the server
                if (!mData.notifyInfos.get(position).isRead){
                    RequestParams params =new RequestParams();
                    params.add("id", String.valueOf(mData.notifyInfos.get(position).pk));
                    // The server is sent the notification's pk as id. Only on success is the local
                    // flag set and the list refreshed, switching its label to read; a failure
                    // leaves it unread, so a later tap sends the request again.
                    HttpManager.getManager().post(Urls.apiurl + "setnotifyreaded/", params, new MBJsonResponse() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            mData.notifyInfos.get(position).isRead =true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFaile() {

                        }
                    });
                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delegates every item to the base class.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts an empty parameter set and covers the screen with an indeterminate progress dialog
     * until either callback dismisses it.
     */
    private void LoadData() {
        RequestParams params = new RequestParams();

        dialog = ProgressDialog.show(this, "", "正在加载...", true);
        HttpManager.getManager().post(Urls.apiurl + "getusernotify/", params, new MBGsonResponse<NotifyEntity>() {

            @Override
            public void onSuccess(NotifyEntity response) {
                mData = response;
                adapter.setData(response);
                adapter.notifyDataSetChanged();

                Log.d("",response.errorMsg);
                dialog.dismiss();
            }

            @Override
            public void onFaile() {
                dialog.dismiss();
            }
        }.setType(NotifyEntity.class));
    }
}
