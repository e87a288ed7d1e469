/*
 * Binds each video of one task entity into a row of the horizontal list: thumbnail, uploader name,
 * brick count, relative upload time, a winner badge and a new badge. A Holder cached in each
 * recycled view's tag saves repeated view lookups. When the viewer is the publisher of an open
 * task of type 1, each row shows a button to pick that video as winner. Picking posts the task and
 * video ids, updates the row, then casts the context to TaskDetailActivity and calls loadInfo,
 * which replaces this adapter. The context must therefore be a TaskDetailActivity.
 */
package com.valrelio.movebrick.task.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBJsonResponse;
import com.valrelio.utils.TimeUtils;

import java.util.Date;

import org.json.JSONObject;

public class TaskDetailVideoAdapter extends BaseAdapter {

    Context mContext;
    TaskDetailEntity mEntity;

    public TaskDetailVideoAdapter(Context context, TaskDetailEntity entity) {
        mContext = context;
        mEntity = entity;

    }

    @Override
    public int getCount() {
        // The count comes straight from the entity's list, which must be non-null.
        return mEntity.videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item here; TaskDetailActivity looks up the video by position in its own
        // entity.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflates and caches the views only when no recycled view is passed in.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.taskdetail_videoitem, null);
            holder.videoimg = (ImageView) convertView.findViewById(R.id.taskdetail_item_videoimg);
            holder.nickname = (TextView) convertView.findViewById(R.id.taskdetail_item_nickname);
            holder.txttime = (TextView) convertView.findViewById(R.id.taskdetail_item_time);
            holder.txtzhuan = (TextView) convertView.findViewById(R.id.taskdetail_item_zhuan);
            holder.winnerimg = (ImageView) convertView.findViewById(R.id.taskdetail_item_winner);
            holder.newimg = (ImageView) convertView.findViewById(R.id.taskdetail_item_new);
            holder.btnchoosewin = (Button) convertView.findViewById(R.id.taskdetail_btn_choosewin);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final TaskDetailEntity.Video video = mEntity.videos.get(position);
        ImageLoader.getInstance().displayImage(video.videoThumb, holder.videoimg);
        holder.nickname.setText(video.user.name);
        holder.txtzhuan.setText("砖：" + video.reward);
        holder.txttime.setText(TimeUtils.getShortTimeSpan(video.uploadTime));
        // Recycled rows keep their old visibility, so the winner badge is reset before each bind.
        holder.winnerimg.setVisibility(View.GONE);
        // Once status reaches 3, the first video in the server's order is drawn as the winner.
        if (mEntity.task.status >= 3 && position == 0)// 完结并且为第一个！
        {
            holder.winnerimg.setVisibility(View.VISIBLE);
            holder.newimg.setVisibility(View.GONE);
        }
        // The winner row has no new badge; the others show it by upload time.
        if (holder.winnerimg.getVisibility() == View.GONE) {
            // 259200 s is 3 × 86400, so a video uploaded within the last three days shows the new
            // badge; uploadTime is compared in seconds.
            if (new Date().getTime() / 1000 - video.uploadTime > 259200)// 此时间戳说的是秒钟！
                holder.newimg.setVisibility(View.GONE);
            else
                holder.newimg.setVisibility(View.VISIBLE);
        }

        // Reset on each bind so a recycled row does not keep the button from another task state.
        holder.btnchoosewin.setVisibility(View.INVISIBLE);
        // The button appears only to the task's publisher, only for taskType 1 and only while
        // status is below 3.
        if (mEntity.task.publishUser.id == UserCenter.getInstance().getUID()
                && mEntity.task.taskType == 1 && mEntity.task.status < 3) {// 且楼主评判！
            holder.btnchoosewin.setVisibility(View.VISIBLE);
            // Captured for the callback. If the view is recycled before the reply arrives, the
            // update lands on whichever row now uses it until the reload rebinds every row.
            final Holder itemHolder = holder;
            holder.btnchoosewin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builde = new AlertDialog.Builder(mContext);
                    builde.setMessage("选为优胜后该用户将获得任务奖励，且不可修改");
                    builde.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            params.add("taskid", mEntity.task.taskNo);
                            // The video is identified by its pk, and the task by taskNo rather
                            // than the activity's extra.
                            params.add("videoid", String.valueOf(video.pk));
                            HttpManager.getManager().post(Urls.apiurl + "settaskcompleted/", params,
                                    new MBJsonResponse() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            itemHolder.newimg.setVisibility(View.GONE);
                                            itemHolder.btnchoosewin.setVisibility(View.INVISIBLE);
                                            itemHolder.winnerimg.setVisibility(View.VISIBLE);
                                            // The task is closed now: reload it so every row
                                            // binds the new status.
                                            ((TaskDetailActivity) mContext).loadInfo();
                                        }
                                    });
                        }
                    });
                    builde.setNegativeButton("取消", null);
                    builde.show();

                }
            });
        }
        return convertView;
    }

    static class Holder {
        public TextView txtzhuan;
        public TextView txttime;
        public TextView nickname;
        public ImageView videoimg;
        public ImageView winnerimg;
        public ImageView newimg;
        public Button btnchoosewin;
    }
}
