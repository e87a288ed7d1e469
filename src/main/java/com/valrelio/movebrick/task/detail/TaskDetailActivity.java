/*
 * Shows one task fetched by its number and lets the viewer rate its difficulty, open its videos or
 * the publisher's profile, and upload a video of their own; the publisher gets a management entry
 * instead. onResume calls loadInfo, which posts the task number and, on reply, stores the entity
 * in taskentity, rebuilds the options menu and binds the views and a fresh video adapter. A
 * successful rating or upload, and a winner chosen in the adapter, call loadInfo again. An upload
 * runs as a chain: onActivityResult receives the picked video, compresses it to a fixed cache
 * file, sends it through SpeedCloudManager, then posts the returned file id. One progress dialog
 * follows every stage of that chain. The static isfinishwhenresume flag lets other screens make
 * this one close the next time it resumes.
 */
package com.valrelio.movebrick.task.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.libs.SpeedCloudManager;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;
import com.valrelio.utils.ColorUtils;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;
import com.valrelio.utils.TimeUtils;
import com.valrelio.utils.VideoUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance and can be set from anywhere; onResume clears it
     * and finishes instead of reloading.
     */
    public static boolean isfinishwhenresume = false;
    /**
     * Null until the first loadInfo reply arrives and replaced on every reload; the menu, the item
     * listener and the buttons all read it.
     */
    TaskDetailEntity taskentity;
    /**
     * Read from the "taskno" extra and sent with every request this screen makes, under "taskid"
     * or "taskno" depending on the endpoint.
     */
    String taskno;
    HListView videoHListView;
    Button btndiffcult;
    /**
     * Written in onActivityResult from the picked video's rotation and read later in the upload
     * callback as the "rotation" parameter.
     */
    String orientation;
    LinearLayout taskdetailuser;
    /**
     * Request code for the video picker; onActivityResult handles only this code.
     */
    private static final int CAMERA_SELECT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setToolbar();

        // Every request below depends on this extra, so the starting intent must carry it.
        taskno = getIntent().getStringExtra("taskno");
        videoHListView = (HListView) findViewById(R.id.hListView1);
        btndiffcult = (Button) findViewById(R.id.taskdetail_btn_diffcult);
        // Opens a rating dialog with a number picker from 0 to 10 and the unit "分" beside it.
        btndiffcult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builde = new AlertDialog.Builder(TaskDetailActivity.this);
                View textEntryView = LayoutInflater.from(TaskDetailActivity.this).inflate(
                        R.layout.dialog_publish_pickday, null);
                final NumberPicker picker = (NumberPicker) textEntryView
                        .findViewById(R.id.show_num_picker);
                // Forces black picker text so the numbers stay readable on the dialog background.
                ColorUtils.setNumberPickerTextColor(picker, 0xFF000000);
                TextView txtday = (TextView) textEntryView.findViewById(R.id.num_picker_txt);
                txtday.setText("分");
                builde.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        params.add("taskno", taskno);
                        // The score sent is the picker's current value, so 0 is posted if the user
                        // confirms without scrolling.
                        params.add("score", String.valueOf(picker.getValue()));
                        HttpManager.getManager().post(Urls.apiurl + "userscore/", params,
                                new MBJsonResponse() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        Toast.makeText(TaskDetailActivity.this, "打分成功",
                                                Toast.LENGTH_SHORT).show();
                                        // Disables the button at once so the user cannot rate
                                        // twice; the reload then keeps it disabled through the
                                        // server's isScore flag.
                                        btndiffcult.setEnabled(false);
                                        btndiffcult.setText("已打分");
                                        btndiffcult
                                                .setBackgroundResource(R.drawable.taskdetail_diffcult_did);
                                        loadInfo();
                                    }
                                });
                    }
                });
                builde.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builde.setView(textEntryView);
                picker.setMaxValue(10);
                picker.setMinValue(0);
                picker.setValue(0);
                builde.show();
            }
        });

        // Rows exist only after loadInfo has set the adapter, so taskentity is already set here,
        // and positions index the same videos list the adapter draws.
        videoHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskDetailEntity.Video videoentity = taskentity.videos.get(position);
                Intent intent = new Intent(TaskDetailActivity.this, VideoDetailActivity.class);
                intent.putExtra("video", videoentity);
                // The task number travels under "taskid", and the whole task object goes along
                // with the chosen video.
                intent.putExtra("taskid", taskentity.task.taskNo);
                intent.putExtra("task", taskentity.task);
                startActivity(intent);
            }
        });

        findViewById(R.id.taskdetail_btn_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first response arrives does nothing.
                if (taskentity == null) {
                    return;
                }
                Intent intent = new Intent(TaskDetailActivity.this, MyMoveBrickActivity.class);
                // Opens the publisher's profile, passing the publisher id as a string under
                // "otherid".
                intent.putExtra("otherid", taskentity.task.publishUser.id.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before loading so a screen that is about to close sends no request.
        if (isfinishwhenresume) {
            isfinishwhenresume = false;
            finish();
            return;
        }
        // Reloads on every resume, so returning from video detail, task management or login shows
        // fresh data and a rebuilt menu.
        loadInfo();
    }

    /**
     * Posts the task number as "taskid" and binds the parsed reply. Besides onResume, it is called
     * after a rating, after an upload and from the adapter after a winner is chosen.
     */
    protected void loadInfo() {
        RequestParams params = new RequestParams();
        params.add("taskid", taskno);
        HttpManager.getManager().post(Urls.apiurl + "gettaskbyid/", params,
                new MBGsonResponse<TaskDetailEntity>() {

                    @Override
                    public void onSuccess(TaskDetailEntity response) {
                        taskentity = response;
                        // taskentity is assigned before the menu is invalidated, so
                        // onPrepareOptionsMenu sees the new task.
                        TaskDetailActivity.this.invalidateOptionsMenu();
                        ImageLoader.getInstance().displayImage(response.task.publishUser.headThumb,
                                (ImageView) findViewById(R.id.taskdetail_headimg));
                        ((TextView) findViewById(R.id.taskdetail_txt_taskrequire))
                                .setText(response.task.require);
                        // The average score is printed as the one-decimal difficulty and
                        // scoreCount as the bracketed count. With no ratings the text shows "暂无评分".
                        if (response.task.scoreCount > 0) {
                            // scoreAvg arrives as a string; "###.0" keeps one decimal and drops a
                            // leading zero, so 3.456 shows as "3.5" and 0.5 as ".5".
                            DecimalFormat df = new DecimalFormat("###.0");
                            String difficulty = df.format(Double.parseDouble(response.task.scoreAvg));
                            ((TextView) findViewById(R.id.taskdetail_txt_diffcult)).setText("难度："
                                    + difficulty);
                            ((TextView) findViewById(R.id.taskdetail_txt_diffcult_no)).setText("("
                                    + response.task.scoreCount + ")");

                        } else {
                            ((TextView) findViewById(R.id.taskdetail_txt_diffcult)).setText("难度：");
                            ((TextView) findViewById(R.id.taskdetail_txt_diffcult_no))
                                    .setText("暂无评分");

                        }
                        ((TextView) findViewById(R.id.taskdetail_txtnickname))
                                .setText(response.task.publishUser.name);
                        // The info line is built as "[judging type | ]reward | time left".
                        // taskType 0 adds no prefix, 1 adds "楼主评判" and any other value adds
                        // "我是大神"; for example, type 1 with reward 50 gives "楼主评判 | 奖励50砖 | 剩余"
                        // plus the time span.
                        String str = "";
                        if (response.task.taskType != 0) {
                            if (response.task.taskType == 1) {
                                str = str + "楼主评判 | ";
                            } else
                                str = str + "我是大神 | ";
                        }
                        str = str + "奖励" + response.task.reward + "砖 | ";
                        String timestr = TimeUtils.getWillEndTimeSpan(response.task.expireTime);
                        str = str + "剩余" + timestr;
                        // Any status above 3 replaces the whole line with "已完结".
                        if (response.task.status > 3)
                            ((TextView) findViewById(R.id.taskdetail_txt_taskinfo)).setText("已完结");
                        else
                            ((TextView) findViewById(R.id.taskdetail_txt_taskinfo)).setText(str);

                        // A new adapter on each reload rebinds every row to the latest status and
                        // video list.
                        TaskDetailVideoAdapter adapter = new TaskDetailVideoAdapter(
                                TaskDetailActivity.this, response);
                        videoHListView.setAdapter(adapter);
                        // This branch only disables the button; when isScore is false, the button
                        // keeps its current state.
                        if (response.task.isScore) {// 已打分
                            btndiffcult.setEnabled(false);
                            btndiffcult.setText("已打分");
                            btndiffcult.setBackgroundResource(R.drawable.taskdetail_diffcult_did);
                        }
                    }

                }.setType(TaskDetailEntity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no OK result and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CAMERA_SELECT:
                // One non-cancelable dialog spans compression, upload and registration, and each
                // failure path dismisses it.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setTitle("正在压缩视频...");
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
                Uri url = data.getData();
                // The rotation comes back as a degree string and is mapped to a name the server
                // takes as "rotation", for example 90 to "Portrait"; any other value leaves the
                // field as it was.
                int rotation = Integer.parseInt(VideoUtils.getVideoOrientation(this, url));
                switch (rotation) {
                case 0:
                    orientation = "LandscapeLeft";
                    break;
                case 90:
                    orientation = "Portrait";
                    break;
                case 180:
                    orientation = "LandscapeRight";
                    break;
                case 270:
                    orientation = "PortraitUpsideDown";
                    break;
                }
                // A fixed path under external storage, so each upload overwrites the same
                // temporary file.
                final String outfileaddr = Environment.getExternalStorageDirectory()
                        + "/mbcache/mvuploadtmp.mp4";
                VideoUtils utils = new VideoUtils();
                utils.CompressVideo(this, url, outfileaddr, new VideoUtils.CompressListener() {
                    @Override
                    public void OnSuccess() {
                        dialog.setTitle("正在上传...");
                        // The upload starts only after compression succeeds, and it sends the
                        // compressed file rather than the picked one.
                        SpeedCloudManager.getInstance().UploadVideo(
                                TaskDetailActivity.this,
                                outfileaddr,
                                new SpeedCloudManager.onUploadListener() {

                                    @Override
                                    public void onSuccess(String fileid) {
                                        // The file id returned by the cloud upload is posted with
                                        // the task number and orientation so the server attaches
                                        // the video to this task.
                                        RequestParams params = new RequestParams();
                                        params.add("file", fileid);
                                        params.add("taskid", taskno);
                                        params.add("rotation", orientation);
                                        HttpManager.getManager().post(Urls.apiurl + "uploadvideo/",
                                                params, new MBJsonResponse() {
                                                    @Override
                                                    public void onSuccess(JSONObject response) {
                                                        dialog.dismiss();
                                                        Toast.makeText(TaskDetailActivity.this,
                                                                "上传成功", Toast.LENGTH_SHORT).show();
                                                        // The reload shows the new video and refreshes
                                                        // isUploadVideo, which decides whether the next
                                                        // upload asks to replace the current video.
                                                        loadInfo();
                                                    }

                                                    @Override
                                                    public void onFaile() {
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void inProgress(int now, int total) {
                                        // The total is known only from the callback, so the
                                        // maximum is set again on each update.
                                        dialog.setMax(total);
                                        dialog.setProgress(now);
                                    }

                                    @Override
                                    public void onFailure() {
                                        dialog.dismiss();
                                        Toast.makeText(TaskDetailActivity.this, "上传失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void InProgress(long now, long total) {
                        // Compression reports longs; they are cast to int because the progress
                        // dialog takes ints.
                        dialog.setMax((int) total);
                        dialog.setProgress((int) now);
                    }

                    @Override
                    public void OnFaile() {
                        dialog.dismiss();
                        Toast.makeText(TaskDetailActivity.this, "压缩视频失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                break;
            }
        }

    }

    /**
     * Returns whether the upload tip was already seen and marks it as seen. The first call returns
     * false and writes true, and every later call returns true; commit writes synchronously.
     */
    boolean isshowTips() {
        SharedPreferences sp = MBApplication.getAppContext().getSharedPreferences("taskinfo",
                MODE_PRIVATE);
        boolean isshow = sp.getBoolean("isshowuploadtips", false);
        if (isshow == false) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isshowuploadtips", true);
            edit.commit();
        }
        return isshow;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from nothing on each invalidation, so it stays empty until the first
        // reply.
        menu.clear();
        if (taskentity != null) {
            // The publisher gets item 2 (management) when taskType is not 2 and status is below 3;
            // anyone else gets item 1 (upload) while status is below 3.
            if (taskentity.task.publishUser.id == UserCenter.getInstance().getUID()) {
                if (taskentity.task.taskType != 2 && taskentity.task.status < 3) {
                    MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, "任务管理");
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            } else {
                if (taskentity.task.status < 3) {
                    MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "我来上传");
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

            }

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case 1: // 上传
            // An ended task gets a toast instead of the picker.
            if (taskentity.task.status > 3) {
                Toast.makeText(this, "任务已经结束，不能再上传视频", Toast.LENGTH_SHORT).show();
                break;
            }
            // A user who is not logged in is sent to login; coming back triggers onResume, which
            // reloads the task and rebuilds the menu.
            if (UserCenter.getInstance().isLogin()) {
                // A user who has already uploaded must confirm the replacement before the picker
                // opens.
                if (taskentity.task.isUploadVideo) {
                    AlertDialog.Builder builde = new AlertDialog.Builder(this);
                    builde.setTitle("提示");
                    builde.setMessage("你想替换之前上传的视频吗？");
                    builde.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, CAMERA_SELECT);
                        }
                    });
                    builde.setNegativeButton("取消", null);
                    builde.show();
                } else {
                    // isshowTips returns false only the first time, so the reward explanation
                    // appears once, and later uploads go straight to the picker.
                    if (isshowTips()) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        startActivityForResult(intent, CAMERA_SELECT);
                    } else {
                        AlertDialog.Builder builde = new AlertDialog.Builder(this);
                        builde.setTitle("提示");
                        builde.setMessage("上传视频后，收到观众送砖最多的视频会获得任务奖励，其他视频上传者也能获得加砖奖励");
                        builde.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, CAMERA_SELECT);
                            }
                        });

                        builde.show();
                    }
                }
            } else {
                Intent loginintent = new Intent(this, LoginActivity.class);
                startActivity(loginintent);
            }
            break;
        case 2: // 任务管理
            Intent manageintent = new Intent(this, TaskManageActivity.class);
            manageintent.putExtra("taskid", taskno);
            manageintent.putExtra("tasktype", taskentity.task.taskType);
            // Task length in days, rounded up, treating the timestamps as seconds; a gap of 90000
            // s gives 1.04, so 2 days are passed.
            int daycount = (int) Math.ceil((taskentity.task.expireTime - taskentity.task.publishTime)
                    / 60.0 / 60 / 24);
            manageintent.putExtra("tasktime", daycount);
            // The video count is taken from the current list, which reflects the last reload.
            manageintent.putExtra("videocount", taskentity.videos.size());
            manageintent.putExtra("taskprice", taskentity.task.reward);
            startActivity(manageintent);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
