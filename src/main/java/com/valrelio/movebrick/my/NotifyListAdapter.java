/*
 * Renders each notification as a row with the sender's name, a coloured sentence built from its
 * type, a formatted time and a read or unread mark. The whole NotifyEntity is held and its
 * notifyInfos list is indexed by position; before setData the list has no rows.
 */
package com.valrelio.movebrick.my;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.NotifyEntity;
import com.valrelio.utils.TimeUtils;

public class NotifyListAdapter extends BaseAdapter {

    Context mContext;

    public NotifyListAdapter(Context context) {
        mContext = context;
    }

    private NotifyEntity mData;
    public void setData(NotifyEntity data){
        mData =data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.notifyInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.notifyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("","view: "+String.valueOf(position));
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_notify, null);
            holder.name =(TextView)convertView.findViewById(R.id.notify_name);
            holder.content =(TextView)convertView.findViewById(R.id.notify_content);
            holder.time =(TextView)convertView.findViewById(R.id.notify_time);
            holder.isread =(TextView)convertView.findViewById(R.id.notify_isread);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotifyEntity.NotifyInfo info = mData.notifyInfos.get(position);
        holder.name.setText(info.user.name);
        String text1="";
        String text2="";
        String text3="";
        // Each type builds up to three HTML font spans, grey for fixed text and blue for the task
        // or user name; names and task text go through htmlEncode so characters such as angle
        // brackets show literally instead of being parsed by Html.fromHtml, and String.valueOf
        // turns a null into the text null. A type outside 1 to 4 leaves all parts empty, giving a
        // blank content line.
        switch (info.type){
            case 1:
                text1="<font color=\"#4c4c4c\">你在任务</font>";
                text2="<font color=\"#57b2ff\">"+TextUtils.htmlEncode(String.valueOf(info.task.require))+"</font>";
                text3="<font color=\"#4c4c4c\">中获得了胜利，奖励已进入余额</font>";
                break;
            case 2:
                text1="<font color=\"#57b2ff\">"+TextUtils.htmlEncode(String.valueOf(info.fromUser.name))+"</font>";
                text2="<font color=\"#4c4c4c\">在你任务中上传了视频，快去看看</font>";
                text3="";
                break;
            case 3:
                text1="<font color=\"#4c4c4c\">观众在你的视频</font>";
                text2="<font color=\"#57b2ff\">"+TextUtils.htmlEncode(String.valueOf(info.task.require))+"</font>";
                text3="<font color=\"#4c4c4c\">中送了好多砖，快去感谢他们哟</font>";
                break;
            case 4:
                text1="<font color=\"#4c4c4c\">你订阅的</font>";
                text2="<font color=\"#57b2ff\">"+TextUtils.htmlEncode(String.valueOf(info.fromUser.name))+"</font>";
                text3="<font color=\"#4c4c4c\">上传了新视频</font>";
                break;

        }
        String text =text1+text2+text3;
        holder.content.setText(Html.fromHtml(text));
        holder.time.setText(TimeUtils.timestampToChinaTime(info.notifyTime));
        // Both text and colour are set in each branch because recycled rows keep the previous
        // row's values; read rows use an opaque light grey, unread ones red.
        if(info.isRead){
            holder.isread.setText("已读");
            holder.isread.setTextColor(0xffd9d9da);
        }else{
            holder.isread.setText("未读");
            holder.isread.setTextColor(Color.RED);
        }


        return convertView;
    }


    /**
     * Cached child views of one row, stored in its tag so recycled rows skip the lookups.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView isread;

    }
}
