/*
 * Loads the subscription list, optionally for another user passed in the intent as otherid, and
 * shows it in a sticky-header list with the total number of subscribed users in the toolbar title.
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
import com.valrelio.movebrick.models.user.SubscribeEntity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SubscribeActivity extends BaseActivity {

    private SubscribeListAdapter adapter;
    private SubscribeEntity mData;
    private StickyListHeadersListView subList;
    private ProgressDialog dialog;
    private String otherid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // otherid is null when the extra is absent, and LoadData then sends no otheruserid
        // parameter.
        otherid = getIntent().getStringExtra("otherid");

        // The response handler uses adapter, which is assigned just after this call.
        LoadData();
        adapter =new SubscribeListAdapter(this);
        subList =(StickyListHeadersListView)findViewById(R.id.sub_list);
        subList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subscribe, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delegates every item to the base class.
        return super.onOptionsItemSelected(item);
    }
    private void LoadData() {
        RequestParams params = new RequestParams();
        if(otherid!=null){
            params.add("otheruserid",otherid);

        }
        dialog = ProgressDialog.show(this, "", "正在加载...", true);
        HttpManager.getManager().post(Urls.apiurl + "getsubscribes/", params, new MBGsonResponse<SubscribeEntity>() {

            @Override
            public void onSuccess(SubscribeEntity response) {
                mData = response;
                // total number of subscribed users across all groups
                int count=0;
                // For example, groups holding 3 and 4 users give 7, shown as the count inside the
                // title.
                for(SubscribeEntity.SubscribeUser user:mData.subscribeUsers){
                    count=count+user.users.size();
                }
                setToolbar("订阅（"+count+"人）");
                adapter.setData(response,otherid);
                adapter.notifyDataSetChanged();

                Log.d("",response.errorMsg);
                dialog.dismiss();
            }

            @Override
            public void onFaile() {
                // On failure the toolbar gets its default title with no count and the list stays
                // empty.
                setToolbar();
                dialog.dismiss();
            }
        }.setType(SubscribeEntity.class));
    }
}
