/*
 * Runs the home screen: an auto-playing banner above a pull-to-refresh, load-more list of
 * uncompleted and completed tasks, a toolbar with the user's avatar and a gift progress bar, and a
 * side drawer of account pages that is built only once a user is logged in. Five broadcast
 * receivers are registered in onCreate and unregistered in onDestroy. They keep the toolbar,
 * drawer and options menu in step with the UserCenter singleton. RefreshData and LoadData share
 * the page field and the two task lists that the adapter reads. A drawer click closes the drawer,
 * then a delayed Handler message carrying the row position opens the matching page.
 */
package com.valrelio.movebrick.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allthelucky.common.view.AutoPlayManager;
import com.allthelucky.common.view.network.NetworkImageIndicatorView;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.HomeBannerEntity;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.user.LoginEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.movebrick.pay.WalletActivity;
import com.valrelio.movebrick.setting.SettingActivity;
import com.valrelio.movebrick.task.classic.ClassicTaskActivity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.movebrick.task.find.FindTaskActivity;
import com.valrelio.movebrick.task.publish.PublishTaskActivity;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MainActivity extends BaseActivity {
    /**
     * Built over the uncompletedTasks and completedTasks instances, which are only cleared and
     * appended and never reassigned, so the adapter always reads the current rows.
     */
    MainListAdapter adapter;
    StickyListHeadersListView listview;

    /**
     * Copied from the user's taskcount by setupDrawer and updatedrawer, but only when that count
     * is above zero, so a zero count leaves the previous value in place. Being static, it outlives
     * this activity instance.
     */
    public static int taskTipsCount = 0;
    NetworkImageIndicatorView imageIndicatorView;

    RoundedImageView headimg, headimgpoint;
    public TextView giftValueTxt;
    public RoundedImageView giftPoint;
    public ProgressBar giftValueProgress;
    /**
     * Set true on a login with pending notifications or on a notification push, and passed as the
     * showtips extra when drawer item 1 opens MyMoveBrickActivity. Nothing in this class sets it
     * back to false.
     */
    public static  boolean showNotificationTips = false;


    /**
     * Index of the next page LoadData asks for. Page 0 fills both lists and ends a refresh, while
     * later pages only add completed tasks. The index advances only when a response brings data.
     */
    int page = 0;

    DrawerLayout drawerLayout;
    RoundedImageView drawerheadimg;
    DrawerAdapter drawerAdapter;
    ActionBarDrawerToggle mDrawerToggle;

    /**
     * Created with the activity so the very instances registered in onCreate are the ones passed
     * to unregisterReceiver in onDestroy, which only accepts a receiver that was registered.
     */
    LoginBroadcastReceiver receiver = new LoginBroadcastReceiver();
    LogoutBroadcastReceiver outreceiver = new LogoutBroadcastReceiver();
    UserUpdateBroadcastReceiver userupdatereceiver = new UserUpdateBroadcastReceiver();
    GiftBroadcastReceiver giftreceiver = new GiftBroadcastReceiver();
    NotificationBroadcastReceiver notificationreceiver = new NotificationBroadcastReceiver();

    // Whether the drawer has already been set up
    boolean isSetupDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init top menu widget and action bar views.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitle("");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListview = (ListView) findViewById(R.id.left_drawer);
        headimg = (RoundedImageView) toolbar.findViewById(R.id.main_toolbar_headimg);
        headimgpoint = (RoundedImageView) toolbar.findViewById(R.id.headpoint);
        giftValueTxt = (TextView) toolbar.findViewById(R.id.main_gift_valuetxt);
        giftPoint = (RoundedImageView) toolbar.findViewById(R.id.giftpoint);
        giftValueProgress = (ProgressBar) toolbar.findViewById(R.id.main_gift_valueprogress);

        // When logged in, the drawer is built now. When logged out, it stays locked closed until
        // LoginBroadcastReceiver builds or unlocks it.
        if (UserCenter.getInstance().isLogin()) {
            setupDrawer();
            ImageLoader.getInstance().displayImage(UserCenter.getInstance().getUser().headThumb, headimg);

            //提醒用户
            if ( UserCenter.getInstance().getUser().notifyCount > 0 ) {
                headimgpoint.setVisibility(View.VISIBLE);
                showNotificationTips = true;
            } else {
                headimgpoint.setVisibility(View.GONE);
            }

            showSexChooseifNeed();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        //Init zlistview for show content data.
        adapter = new MainListAdapter(MainActivity.this, uncompletedTasks, completedTasks);

        // Add broadcast receivers to handle user and push events.
        IntentFilter filter = new IntentFilter();
        // Each receiver gets its own filter with exactly one action. These action strings must
        // match the ones broadcast elsewhere, or the receiver never fires.
        filter.addAction("com.valrelio.movebrick.loginsuccess");
        registerReceiver(receiver, filter);

        IntentFilter outfilter = new IntentFilter();
        outfilter.addAction("com.valrelio.movebrick.logoutsuccess");
        registerReceiver(outreceiver, outfilter);

        IntentFilter updatefilter = new IntentFilter();
        updatefilter.addAction("com.valrelio.movebrick.userupdatesuccess");
        registerReceiver(userupdatereceiver, updatefilter);

        IntentFilter giftfilter = new IntentFilter();
        giftfilter.addAction("com.valrelio.movebrick.giftpushmsg");
        registerReceiver(giftreceiver, giftfilter);

        IntentFilter notificationfilter = new IntentFilter();
        notificationfilter.addAction("com.valrelio.movebrick.notificationpushmsg");
        registerReceiver(notificationreceiver, notificationfilter);

        //Init top banner. auto play. 5times.
        View headerv = getLayoutInflater().inflate(R.layout.listheader_main_banner, null);
        imageIndicatorView = (NetworkImageIndicatorView) headerv.findViewById(R.id.network_indicate_view);
        AutoPlayManager autoBrocastManager = new AutoPlayManager(imageIndicatorView);
        autoBrocastManager.setBroadcastEnable(true);
        autoBrocastManager.setBroadCastTimes(5);
        autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 3 * 1000);
        autoBrocastManager.loop();

        //Init listview.
        listview = (StickyListHeadersListView) findViewById(R.id.zListView);
        listview.getWrappedList().addHeaderView(headerv);

        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.getWrappedList().setHeadable(header);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        listview.getWrappedList().setFootable(footer);

        // Pulling down runs RefreshData, which resets to page 0 and also reloads the banner.
        // Pulling up runs LoadData for whatever page is current.
        listview.getWrappedList().setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                RefreshData();
            }
        });

        listview.getWrappedList().setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                LoadData();
            }
        });

        // Start to refresh task list.
        listview.getWrappedList().refresh();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                String taskno;
                // Position 0 of the wrapped list is the banner header view, so the data index is
                // position minus one. Rows are laid out as all uncompleted tasks first, then
                // completed tasks; position 3 with 2 uncompleted tasks maps to completedTasks
                // index 0. The banner row itself opens nothing here.
                int i = position - 1;
                if (i < 0) {
                    return;
                }
                if ( i < uncompletedTasks.size()) {
                    taskno = uncompletedTasks.get(i).taskNo;
                    Intent intent = new Intent(MainActivity.this, TaskDetailActivity.class);
                    intent.putExtra("taskno", taskno);
                    startActivity(intent);

                } else {
                    // Completed rows carry the task two levels down (task.task), and the same
                    // nested object is passed on as the task extra below.
                    taskno = completedTasks.get(i - uncompletedTasks.size()).task.task.taskNo;
                    Intent intent = new Intent(MainActivity.this, TaskDetailActivity.class);
                    intent.putExtra("taskno", taskno);
                    startActivity(intent);

                    TaskDetailEntity.Video video = completedTasks.get(i - uncompletedTasks.size()).video;
                    Intent videointent = new Intent(MainActivity.this, VideoDetailActivity.class);
                    videointent.putExtra("video", video);
                    videointent.putExtra("taskno", taskno);
                    videointent.putExtra("task", completedTasks.get(i - uncompletedTasks.size()).task.task);
                    startActivity(videointent);

                }
            }
        });

        listview.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // Only the sticky header whose first item is at position 0 reacts, opening
                // FindTaskActivity; clicks on every other header are ignored.
                switch (itemPosition) {
                    case 0:
                        Intent intent = new Intent(MainActivity.this, FindTaskActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Set up release task button click listener
        findViewById(R.id.main_btn_publish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishing needs a logged-in user; anyone else is sent to the login screen
                // instead.
                if (UserCenter.getInstance().isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, PublishTaskActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Set up action bar click listener, toggle slide drawer for user actions.
        toolbar.findViewById(R.id.main_toolbar_headimg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A locked-closed drawer means no user is logged in, so the avatar click then does
                // nothing. setupDrawer and the login receiver unlock it.
                if (drawerLayout.getDrawerLockMode(drawerListview) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    drawerLayout.openDrawer(drawerListview);
                }
            }
        });

        // Set up gift action bar onclick listener.
        toolbar.findViewById(R.id.main_toolbar_gift).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a logged-in user whose canGiveDegree is set claims the gift through the
                // givebrick endpoint. Every other case opens WebViewActivity with type 2, the same
                // page as drawer item 3.
                if(UserCenter.getInstance().isLogin()) {
                    if (UserCenter.getInstance().getUser().canGiveDegree) {
                        HttpManager.getManager().post(Urls.apiurl + "givebrick/", null, new MBJsonResponse() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                // The message grows one part per field present. brick adds a line
                                // and is also added to the local user, and vouchers add a line
                                // only when the count is above zero. For example, voucherFee 5
                                // with voucher 2 appends 5 followed by the label and *2. An empty
                                // message shows no dialog and leaves the gift bar as it was.
                                String message = "";
                                if (response.has("brick")) {
                                    message += "银砖:" + response.opt("brick");
                                    LoginEntity.User user = UserCenter.getInstance().getUser();
                                    // Adding locally lets the drawer show the new balance without
                                    // fetching the user again. optInt yields 0 when the field is
                                    // not a number.
                                    user.brick += response.optInt("brick");
                                    updatedrawer();
                                }
                                if (response.has("voucher") && response.optInt("voucher") > 0) {
                                    int voucher = response.optInt("voucherFee");
                                    int vouchercount = response.optInt("voucher");
                                    message += "\n" + voucher + "砖抵用券*" + vouchercount;
                                }
                                if (message.length() > 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("礼包");
                                    builder.setMessage(message);
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();
                                    // After a claim, the bar shows the user's current activeDegree
                                    // and the red dot is hidden, since showpoint is false.
                                    UpdateGiftValue(UserCenter.getInstance().getUser().activeDegree, false);
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows value against a fixed maximum of 100 in both text and progress bar; value 40 gives the
     * text 40/100 and progress 40. showpoint alone decides whether the gift red dot is visible or
     * gone.
     */
    public void UpdateGiftValue(int value,boolean showpoint){
        if(giftValueTxt !=null){
            giftValueTxt.setText(value+"/100");
        }
        if(giftValueProgress!=null){
            giftValueProgress.setProgress(value);
        }

        if(showpoint){
            giftPoint.setVisibility(View.VISIBLE);
        }else{
            giftPoint.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means nothing picked yet, 0 is set by the female button and 1 by the male button. It is
     * reset to -1 each time the dialog opens.
     */
    int choosesex = -1;
    // 选择性别对话框
    void showSexChooseifNeed(){
        // Asks only a logged-in user whose gender is still -1, so once the server stores a gender
        // and the user detail is refreshed, the dialog stops appearing.
        if(UserCenter.getInstance().isLogin() && UserCenter.getInstance().getUser().gender == -1){
            choosesex = -1;
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.dialog_choose_sex);
            // Not cancelable, so the dialog only goes away through a successful submit.
            dialog.setCancelable(false);
            dialog.setTitle("选一下性别呗");
            final ImageView femalebtn = (ImageView) dialog.findViewById(R.id.dialog_sexchoose_female);
            final ImageView malebtn = (ImageView) dialog.findViewById(R.id.dialog_sexchoose_male);
            femalebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    malebtn.setImageResource(R.drawable.male);
                    femalebtn.setImageResource(R.drawable.female_press);
                    choosesex = 0;
                }
            });
            malebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    malebtn.setImageResource(R.drawable.male_press);
                    femalebtn.setImageResource(R.drawable.female);
                    choosesex = 1;
                }
            });
            dialog.findViewById(R.id.dialog_sexchoose_submit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Submit does nothing until a sex is picked. On a successful post, the user
                    // detail is reloaded with no listener and the dialog closes. If the post
                    // fails, the dialog stays open for another try.
                    if(choosesex != -1){
                        RequestParams params = new RequestParams();
                        params.add("gender", ""+choosesex);
                        HttpManager.getManager().post(Urls.apiurl + "updateusergender/", params, new MBJsonResponse() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                UserCenter.getInstance().updateUserDetail(null);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All five receivers registered in onCreate are released here, matching them one for one.
        unregisterReceiver(receiver);

        unregisterReceiver(outreceiver);
        unregisterReceiver(userupdatereceiver);

        unregisterReceiver(giftreceiver);
        unregisterReceiver(notificationreceiver);
    }

    /**
     * Collects the thumbnail of each banner video in response order and hands the list to the
     * indicator view. It is called by RefreshData on every refresh.
     */
    private void LoadBannerData() {
        HttpManager.getManager().post(Urls.apiurl + "getbannercontents/", null, new MBGsonResponse<HomeBannerEntity>() {

            @Override
            public void onSuccess(HomeBannerEntity response) {
                List<String> urlList = new ArrayList<String>();
                for (int i = 0; i < response.videos.size(); i++) {
                    urlList.add(response.videos.get(i).videoThumb);
                }
                imageIndicatorView.setupLayoutByImageUrl(urlList);
                imageIndicatorView.show();
            }

        }.setType(HomeBannerEntity.class));
    }

    // 顺序加载首页数据
    private void LoadData() {
        RequestParams params = new RequestParams();
        params.add("page", String.valueOf(page));
        // Captured so the callback can compare the page it asked for with the page current when
        // the answer arrives.
        final int requestpage = page;
        HttpManager.getManager().post(Urls.apiurl + "getvideocontents/", params, new MBGsonResponse<HomeEntity>() {

            @Override
            public void onSuccess(HomeEntity response) {
                boolean hasdata = false;
                // A load-more that a refresh overtook is dropped: its page is not the one now asked.
                if (requestpage != page) {
                    listview.getWrappedList().setLoadMoreSuccess();
                    return;
                }

                // Page 0 sets hasdata even when both lists come back empty, so a successful
                // refresh always moves page to 1.
                if (page == 0) {
                    hasdata = true;
                    uncompletedTasks.addAll(response.uncompletedTasks);
                    completedTasks.addAll(response.completedTasks);
                    listview.getWrappedList().setRefreshSuccess();
                } else {
                    // Later pages only append completed tasks; their uncompleted tasks are not
                    // used. An empty page leaves page unchanged, so the next load-more asks for
                    // the same page again; for example, page 2 returning nothing keeps page at 2.
                    if( response.completedTasks.size() > 0 ){
                        hasdata = true;
                    }
                    listview.getWrappedList().setLoadMoreSuccess();
                    completedTasks.addAll(response.completedTasks);

                }
                if (hasdata) {
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void onFaile() {
                // A refresh failure is reported only for the first page, while the load-more state
                // is ended in every case so the footer stops spinning.
                if (requestpage == 0) {
                    listview.getWrappedList().setRefreshFail();
                }
                listview.getWrappedList().setLoadMoreSuccess();
            }

        }.setType(HomeEntity.class));
    }

    // 刷新全部首页数据
    private void RefreshData() {
        // The page is reset and both lists are cleared before the request, and the list is told.
        // Rows from the last load must not stay, because LoadData on page 0 appends rather than
        // replaces.
        page = 0;
        uncompletedTasks.clear();
        completedTasks.clear();
        adapter.notifyDataSetChanged();

        LoadData();
        // The banner request goes out alongside the page-0 request, and the two answers arrive
        // independently.
        LoadBannerData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every prepare, so invalidateOptionsMenu after a
        // login or logout switches between the two menus.
        menu.clear();
        if (!UserCenter.getInstance().isLogin()) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main_logined, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        // Only the classic item is marked handled here. The find-task and login items start their
        // page and still fall through to super, whose result is returned.
        if (id == R.id.action_classic) {
            Intent intent = new Intent(this, ClassicTaskActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            if (id == R.id.action_findtask) {
                Intent intent = new Intent(this, FindTaskActivity.class);
                startActivity(intent);
            }
            if (id == R.id.action_login) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    ListView drawerListview;

    List<HomeEntity.UncompletedTask> uncompletedTasks = new ArrayList<HomeEntity.UncompletedTask>();
    List<HomeEntity.CompletedTasks> completedTasks = new ArrayList<HomeEntity.CompletedTasks>();

    // Broadcast receiver when user has logged out.
    public class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout only locks the drawer, rebuilds the menu and resets the avatar. The drawer
            // contents and isSetupDrawer stay as they are, so the next login calls updatedrawer
            // rather than setupDrawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            invalidateOptionsMenu();
            headimg.setImageResource(R.drawable.defalutface);
        }
    }

    // Broadcast receiver when user info has been updated.
    public class UserUpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored when logged out. Otherwise it refreshes the gift bar, drawer, menu and
            // avatar, and the avatar red dot follows notifyCount.
            if(UserCenter.getInstance().isLogin()) {
                UpdateGiftValue(UserCenter.getInstance().getUser().activeDegree, UserCenter.getInstance().getUser().canGiveDegree);
                updatedrawer();
                invalidateOptionsMenu();
                ImageLoader.getInstance().displayImage(UserCenter.getInstance().getUser().headThumb, headimg);

                //提醒用户
                if ( UserCenter.getInstance().getUser().notifyCount > 0 ) {
                    headimgpoint.setVisibility(View.VISIBLE);
                } else {
                    headimgpoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rewrites the drawer header from the current user. It relies on setupDrawer having run, since
     * drawerAdapter and drawerheadimg are first assigned there. The nickname and balance views are
     * found through drawerLayout because the header lives inside it. The default face is shown
     * while the avatar loads.
     */
    private void updatedrawer() {

        LoginEntity.User user = UserCenter.getInstance().getUser();
        if (user.taskcount > 0) {
            taskTipsCount = user.taskcount;
        }
        drawerAdapter.notifyDataSetChanged();
        ImageLoader.getInstance().displayImage(user.headThumb, drawerheadimg, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalutface).build());
        TextView txtnick = (TextView) drawerLayout.findViewById(R.id.drawer_nickname);
        txtnick.setText(user.name);
        TextView txtblance = (TextView) drawerLayout.findViewById(R.id.drawer_zhuan);
        txtblance.setText("我的银砖：" + user.brick);
    }

    public class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The avatar red dot is shown even when logged out, while the drawer is only redrawn
            // when it exists.
            showNotificationTips = true;
            headimgpoint.setVisibility(View.VISIBLE);
            // Logged out, the drawer is not set up or has no user to show; it reads the flag at the
            // next login.
            if (drawerAdapter != null && UserCenter.getInstance().isLogin()) {
                drawerAdapter.notifyDataSetChanged();
            }
        }
    }

    public class GiftBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A gift push reloads the user detail from the server. On success, the gift bar and
            // its red dot follow the new activeDegree and canGiveDegree. A failure changes
            // nothing.
            if (UserCenter.getInstance().isLogin()) {
                UserCenter.getInstance().updateUserDetail(new UserCenter.OnUpdateListener() {

                    @Override
                    public void onSuccess() {
                        UpdateGiftValue(UserCenter.getInstance().getUser().activeDegree, UserCenter.getInstance().getUser().canGiveDegree);
                    }

                    @Override
                    public void onFaile() {

                    }
                });

            }
        }
    }

    public class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A logged-in user gets the gift bar, avatar, the sex prompt if needed and an unlocked
            // drawer. The drawer is then built the first time or refreshed on later logins.
            if (UserCenter.getInstance().isLogin()) {
                UpdateGiftValue(UserCenter.getInstance().getUser().activeDegree, UserCenter.getInstance().getUser().canGiveDegree);
                ImageLoader.getInstance().displayImage(UserCenter.getInstance().getUser().headThumb, headimg);
                showSexChooseifNeed();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            // setupDrawer runs only once per activity, because it adds a header view to the drawer
            // list and each further call would add another header.
            if (!isSetupDrawer) {
                setupDrawer();
            } else {
                updatedrawer();
            }
            invalidateOptionsMenu();
        }
    }

    // Opens the page for the clicked drawer item after the drawer has closed.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the clicked drawer row position. Position 0 is the drawer header and
            // does nothing; 1 to 4 open my page, wallet, the type 2 web page and settings. Any
            // other position is ignored.
            switch (msg.what) {
                case 0:
                    break;
                case 1: {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MyMoveBrickActivity.class);
                    intent.putExtra("showtips", showNotificationTips);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, WalletActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent myintent = new Intent();
                    myintent.setClass(MainActivity.this, WebViewActivity.class);
                    myintent.putExtra("type", 2);
                    startActivity(myintent);
                    break;
                }
                case 4: {
                    Intent myintent = new Intent();
                    myintent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(myintent);
                    break;
                }
            }
        }
    };

    /**
     * Builds the drawer once for the logged-in user: it unlocks the drawer, ties the toggle to the
     * toolbar, and fills a header with name, balance and avatar. It then installs the adapter and
     * the click path. It needs UserCenter to hold a user, since it reads that user's fields
     * directly.
     */
    private void setupDrawer() {
        isSetupDrawer = true;
        if (UserCenter.getInstance().getUser().taskcount > 0) {
            taskTipsCount = UserCenter.getInstance().getUser().taskcount;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Tying the toggle to the toolbar and setting it as the drawer listener lets the toolbar
        // navigation control follow the drawer as it opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
        };

        drawerLayout.setDrawerListener(mDrawerToggle);
        drawerListview.setDividerHeight(3);
        Drawable divider = getResources().getDrawable(R.drawable.drawer_line);
        drawerListview.setDivider(divider);
        // Inflated against the drawer list with attach false, so it gets the list's layout
        // parameters and is then added as the list header at position 0.
        View drawerHeader = LayoutInflater.from(this).inflate(R.layout.listheader_drawer, drawerListview, false);
        TextView txtnick = (TextView) drawerHeader.findViewById(R.id.drawer_nickname);
        LoginEntity.User user = UserCenter.getInstance().getUser();
        txtnick.setText(user.name);
        TextView txtblance = (TextView) drawerHeader.findViewById(R.id.drawer_zhuan);
        txtblance.setText("我的银砖：" + user.brick);
        drawerheadimg = (RoundedImageView) drawerHeader.findViewById(R.id.drawer_headimg);
        ImageLoader.getInstance().displayImage(user.headThumb, drawerheadimg);

        drawerListview.addHeaderView(drawerHeader);
        drawerAdapter = new DrawerAdapter(this);
        drawerListview.setAdapter(drawerAdapter);
        drawerListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The row position is sent as the message code, and the 220 ms delay lets the
                // drawer finish closing before the new page starts.
                handler.sendEmptyMessageDelayed(position, 220);
            }
        });
    }

}
