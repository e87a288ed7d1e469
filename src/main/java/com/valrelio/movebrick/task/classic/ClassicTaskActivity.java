/*
 * Shows a screen of classic task videos under a sticky section header, topped by a horizontal
 * strip of users. onCreate wires each adapter to its list and then starts one POST request. Its
 * callback hands the returned videos to the main list adapter and the users to the strip adapter.
 * The progress dialog field is shared between LoadData and that callback.
 */
package com.valrelio.movebrick.task.classic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.ClassicEntity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;

import it.sephiroth.android.library.widget.HListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClassicTaskActivity extends BaseActivity {

    private ClassicTaskListAdapter adapter;
    private ClassicUserListAdapter userAdapter;
    private StickyListHeadersListView classicList;
    private HListView userList;
    private View headerUser;
    private ProgressDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classic_task);
        setToolbar();

        adapter = new ClassicTaskListAdapter(this);
        userAdapter = new ClassicUserListAdapter(this);
        classicList = (StickyListHeadersListView) findViewById(R.id.classic_list);
        // The header is inflated with no parent view, and the user strip is looked up inside it,
        // so userList is only reachable through headerUser.
        headerUser = LayoutInflater.from(this).inflate(R.layout.listhead_classic, null);
        userList = (HListView) headerUser.findViewById(R.id.classic_header_list);
        classicList.setAdapter(adapter);
        userList.setAdapter(userAdapter);
        // Attaching the header makes the user strip scroll with the classic list as its first row.
        classicList.addHeaderView(headerUser);

        // Both adapters start with no data and report a count of zero until the request answers.
        LoadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_classic_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to the base handler.
        return super.onOptionsItemSelected(item);
    }

    private void LoadData(){
        // The dialog is dismissed when the request succeeds or fails.
        dialog = ProgressDialog.show(this, "", "正在加载...", true);
        RequestParams params = new RequestParams();
        // Posts with empty parameters to the API base URL plus the classic contents path; the
        // callback is typed to ClassicEntity both by its generic type and by the class given to
        // setType.
        HttpManager.getManager().post(Urls.apiurl + "getclassiccontents/", params, new MBGsonResponse<ClassicEntity>() {
            @Override
            public void onSuccess(ClassicEntity classic) {
                // setData only swaps the list reference, so each notifyDataSetChanged call is what
                // makes the matching list redraw.
                adapter.setData(classic.videos);
                adapter.notifyDataSetChanged();
                userAdapter.setData(classic.users);
                userAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }

            @Override
            public void onFaile() {
                dialog.dismiss();
            }
        }.setType(ClassicEntity.class));
    }


}
