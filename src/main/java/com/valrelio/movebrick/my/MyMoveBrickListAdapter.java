/*
 * Shows a flat list of task entries under sticky date headers and lets each row open its task or
 * share its video to the WeChat timeline. setData flattens grouped entries into mInfos, which
 * every other method indexes by position; until it is called the list reports zero rows.
 * getItemViewType splits rows into a plain text layout for infoType 0 and a video layout for every
 * other type, and getView picks the matching holder. Headers are keyed by each row's infoDate and
 * labelled either as today or with a short date.
 */
package com.valrelio.movebrick.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.MyMoveBrickEntity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.utils.ByteUtil;
import com.valrelio.utils.SharedUtils;
import com.valrelio.utils.TimeUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyMoveBrickListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context mContext;

    public MyMoveBrickListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Flattened rows in display order; null until setData runs, which getCount treats as an empty
     * list.
     */
    private List<MyMoveBrickEntity.Info> mInfos;

    /**
     * Copies every Info of every UserInfo, group by group, into one new list, so two groups
     * holding 2 and 3 entries give 5 rows in that order. The previous list is replaced rather than
     * appended to, and a null data argument throws when the loop starts.
     */
    public void setData(List<MyMoveBrickEntity.UserInfo> data, String otherid) {
        List<MyMoveBrickEntity.Info> infoList = new ArrayList<>();
        for (MyMoveBrickEntity.UserInfo userInfo : data) {
            for (MyMoveBrickEntity.Info info : userInfo.infos) {
                infoList.add(info);
            }
        }
        mInfos = infoList;

    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Log.d("", "header: " + String.valueOf(position));
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_mymovebrick_tag, null);
            holder.headerContent = (TextView) convertView.findViewById(R.id.mymb_head_content);
            holder.headerImg = (ImageView) convertView.findViewById(R.id.mymb_head_img);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The row timestamp is turned into a string and parsed back to a Date so it can be loaded
        // into a Calendar for the comparison below.
        String time =TimeUtils.timestampToStr(mInfos.get(position).infoDate);
        Date date =TimeUtils.getDateByString(time);
        Calendar calendar =Calendar.getInstance();
        Calendar todayStart =Calendar.getInstance();
        todayStart.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
        todayStart.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
        todayStart.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DATE));
        todayStart.set(Calendar.HOUR_OF_DAY,0);
        todayStart.set(Calendar.MINUTE,0);
        todayStart.set(Calendar.SECOND,0);
        // calendar is overwritten with the row's time only after todayStart has copied today's date
        // from it; moving this line earlier would make todayStart the row's day instead of today.
        calendar.setTime(date);
            String dateText;
        // Any time after today's midnight gets the today label: a row at 09:00 today passes, while
        // one at 23:00 yesterday falls through to the short date text.
        if(calendar.after(todayStart)){
            dateText="今天";
        }else{
            dateText=TimeUtils.timestampToSimpleDate(mInfos.get(position).infoDate);
        }

        holder.headerContent.setText(dateText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Each distinct infoDate value is its own header id, so rows share a header only when
        // their timestamps are exactly equal; consecutive rows with the same id are drawn under
        // one header.
        return mInfos.get(position).infoDate;
    }


    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returning 0 only for infoType 0 and 1 for every other type keeps recycled views matched to
     * the holder class that getView casts the tag to.
     */
    @Override
    public int getItemViewType(int position) {
        MyMoveBrickEntity.Info info =mInfos.get(position);
        return info.infoType==0?0:1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PushViewHolder pushHolder=null;
        final MyMoveBrickEntity.Info info =mInfos.get(position);
        // A new row inflates the layout for its type and caches its child views in the tag; a
        // recycled row reuses the cached holder, which matches because the list only hands back
        // views of the same view type.
        if (convertView == null) {
            if(info.infoType==0){
                pushHolder =new PushViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_move_brick_push, null);
                pushHolder.content = (TextView) convertView.findViewById(R.id.mymb_push_content);
                pushHolder.line =(LinearLayout) convertView.findViewById(R.id.mymb_push_line);
                convertView.setTag(pushHolder);

            }else{
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_move_brick, null);
                holder.imgVideo =(ImageView)convertView.findViewById(R.id.mymb_video);
                holder.content =(TextView)convertView.findViewById(R.id.mymb_content);
                holder.upload =(TextView)convertView.findViewById(R.id.mymb_upload);
                holder.share =(Button)convertView.findViewById(R.id.mymb_share);
                holder.line =(LinearLayout)convertView.findViewById(R.id.mymb_line);
                convertView.setTag(holder);
            }


        } else {
            if(info.infoType==0){
                pushHolder =(PushViewHolder)convertView.getTag();
            }else{
                holder =(ViewHolder)convertView.getTag();
            }
        }
        // infoType decides what the video layout shows: 1, 3 and 4 show the upload label with
        // different text, 2 hides it and shows the share button, and any other value hides both.
        // Every branch sets both visibilities because recycled rows keep the previous row's state.
        switch (info.infoType){
            case 0:
                pushHolder.content.setText(info.task.require);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(info.video.videoThumb, holder.imgVideo);
                holder.content.setText(info.task.require);
                holder.upload.setVisibility(View.VISIBLE);
                holder.upload.setText("上传视频");
                holder.share.setVisibility(View.GONE);

                break;
            case 2:
                ImageLoader.getInstance().displayImage(info.video.videoThumb, holder.imgVideo);
                holder.content.setText(info.task.require);
                holder.upload.setVisibility(View.GONE);
                holder.share.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind so a recycled button always shares the
                // entry currently shown.
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share runs on a new thread: it stores the task number in the static
                        // MyMoveBrickActivity.taskNo, loads the thumbnail from its URL, converts
                        // it to bytes and sends the request for the timeline scene.
                        new Thread() {
                            @Override
                            public void run() {
                                MyMoveBrickActivity.taskNo = info.task.taskNo;

                                /**
                                 * 分享到微信朋友圈
                                 */
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = SharedUtils.getShareUrl(info.video.user.id, info.task.status, info.video.pk);
                                WXMediaMessage msg = new WXMediaMessage(webpage);

                                msg.title = info.task.require;
                                msg.description = "先有"+info.video.user.name+"后有天 搬砖在手虐神仙";
                                Bitmap thumb = ByteUtil.urlToBitMap(info.video.videoThumb);
                                msg.thumbData = ByteUtil.bmpToByteArray(thumb, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                MBApplication.wxApi.sendReq(req);
                            }
                        }.start();

                    }
                });

                break;
            case 3:
                ImageLoader.getInstance().displayImage(info.video.videoThumb, holder.imgVideo);
                holder.content.setText(info.task.require);
                holder.upload.setVisibility(View.VISIBLE);
                holder.upload.setText("完成任务");
                holder.share.setVisibility(View.GONE);
                break;
            case 4:
                ImageLoader.getInstance().displayImage(info.video.videoThumb, holder.imgVideo);
                holder.content.setText(info.task.require);
                holder.upload.setVisibility(View.VISIBLE);
                holder.upload.setText("我是大神");
                holder.share.setVisibility(View.GONE);
                break;
            default:

                ImageLoader.getInstance().displayImage(info.video.videoThumb, holder.imgVideo);
                holder.content.setText(info.task.require);
                holder.upload.setVisibility(View.GONE);
                holder.share.setVisibility(View.GONE);
                break;
        }

        // Every row, push rows included, opens the task detail screen with the entry's task number
        // under the key taskno.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TaskDetailActivity.class);
                intent.putExtra("taskno",info.task.taskNo);
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }


    /**
     * Cached child views of the video row layout, kept in the row's tag.
     */
    public final class ViewHolder {
        public ImageView imgVideo;
        public TextView content;
        public TextView upload;
        public Button share;
        public LinearLayout line;
    }
    public final class HeaderViewHolder{
        public TextView headerContent;
        public ImageView headerImg;
    }
    public final class PushViewHolder{
        public TextView content;
        public LinearLayout line;
    }
}
