/*
 * Binds each FindTaskEntity.Task to a listitem_findtask row, caching the row's views in a
 * ViewHolder kept in the view tag. The list set by setData is read directly, and the count is 0
 * until it is set. Each bind fills the text fields and loads the avatar through ImageLoader. It
 * then rebuilds the participant strip, one rounded avatar per participant or a 暂无 label when there
 * are none.
 */
package com.valrelio.movebrick.task.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.task.FindTaskEntity;
import com.valrelio.utils.TimeUtils;

import java.util.List;

public class FindTaskAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Keeps the caller's list, so any change the caller makes shows after notifyDataSetChanged.
     */
    List<FindTaskEntity.Task> Tasklist;
    /**
     * Used only to read display metrics for dp-to-pixel sizes.
     */
    Activity activity;
    public FindTaskAdapter(Context context,final Activity activity)
    {
        this.mContext=context;
        this.activity=activity;
    }

    public void setData(List<FindTaskEntity.Task> data)
    {
        this.Tasklist=data;
    }

    @Override
    public int getCount() {
        return Tasklist==null?0:Tasklist.size();
    }

    @Override
    public Object getItem(int position) {
        return Tasklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Log.d("","view: "+String.valueOf(position));
        // A row is inflated and its views looked up only when no recycled view exists; after that
        // the holder is taken from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_findtask, null);
            holder.userHead=(ImageView)convertView.findViewById(R.id.fuserhead);
            holder.userName=(TextView)convertView.findViewById(R.id.fuserName);
            holder.difficulty=(TextView)convertView.findViewById(R.id.fscore);
            holder.require=(TextView)convertView.findViewById(R.id.frequire);
            holder.type=(TextView)convertView.findViewById(R.id.ftype);
            holder.brick=(TextView)convertView.findViewById(R.id.fbrick);
            holder.distance=(TextView)convertView.findViewById(R.id.fdistance);
            holder.time=(TextView)convertView.findViewById(R.id.ftime);
            holder.limittime=(TextView)convertView.findViewById(R.id.flimittime);
            holder.fimage=(ImageView)convertView.findViewById(R.id.fimage);
            holder.viewgroup=(LinearLayout)convertView.findViewById(R.id.viewGroup);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FindTaskEntity.Task task=Tasklist.get(position);
        ImageLoader.getInstance().displayImage(task.publishUser.headThumb,holder.userHead);
        holder.userName.setText(task.publishUser.name);
        holder.brick.setText(task.reward.toString()+"砖");
        holder.require.setText(task.require);
        // Type 0 hides the image and leaves the label empty, type 1 shows 楼主评判, and any other
        // value shows 我是大神.
        if(task.taskType==0) {
            holder.type.setText("");
            holder.fimage.setVisibility(View.GONE);
        }
        else if(task.taskType==1){
            holder.fimage.setVisibility(View.VISIBLE);
            holder.type.setText("楼主评判");
        }
        else {
            holder.fimage.setVisibility(View.VISIBLE);
            holder.type.setText("我是大神");
        }
        // scoreAvg is a string parsed to a double and shown to two decimals with the count; for
        // example 3.456 with 12 ratings gives 3.46(12).
        if(task.scoreCount>0) {
            double avg=Double.parseDouble(task.scoreAvg);
            String format_avg=String.format("%.2f",avg);
            holder.difficulty.setText(format_avg+"("+ task.scoreCount+")");
        }else{
            holder.difficulty.setText("暂无评分");
        }
        holder.limittime.setText(TimeUtils.getWillEndTimeSpan(task.expireTime));
        String timeText= TimeUtils.getShortTimeSpan(task.publishTime);
        holder.time.setText(timeText);
        // location holds a distance in km as text; "1.5" shows as 1.50km, and null or empty shows
        // 未知.
        if(task.location!=null&&!task.location.equals("")) {
            double distance = Double.parseDouble(task.location);
            String strDistance=String.format("%.2fkm",distance);
            holder.distance.setText(strDistance);
        }else{
            holder.distance.setText("未知");

        }


        LinearLayout line = holder.viewgroup;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // A recycled row still holds the previous task's avatars, so the strip is emptied before
        // each bind.
        if (line.getChildCount() > 0) {
            line.removeAllViews();
        }
        if (task.participants.size()!= 0) {
            for (FindTaskEntity.Participant participant : task.participants) {

                RoundedImageView imageView = new RoundedImageView(mContext);
                imageView.setAdjustViewBounds(true);
                // The radius of 15dp is half the 30dp size, so each avatar is round; at density 2
                // that is 30px on a 60px image.
                imageView.setCornerRadius((int)(15* displaymetrics.density));

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.defalutface).build();

                ImageLoader.getInstance().displayImage(participant.user.headThumb, imageView,options);

                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        (int)(30* displaymetrics.density),(int)(30* displaymetrics.density)));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                // The 8 right margin is in raw pixels and is not scaled by density.
                params.setMargins(0, 0, 8, 0);
                imageView.setLayoutParams(params);

                line.addView(imageView);
            }
        }else{
            TextView none = new TextView(mContext);
            none.setTextSize(14);
            none.setTextColor(Color.parseColor("#2d2d2d"));
            none.setText("暂无");
            line.addView(none);
        }

        return convertView;
    }
    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView userHead;
        public TextView userName;
        public TextView difficulty;// score
        public TextView require;
        public TextView type;
        public TextView brick;
        public TextView distance;
        public TextView time;
        public TextView limittime;
        public ImageView fimage;
        public LinearLayout viewgroup;
    }
}
