/*
 * Feeds the horizontal strip of users in the classic screen header, binding one ClassicEntity.User
 * per cell with the same recycle-and-ViewHolder scheme as the video list. setData swaps the list
 * without notifying, so the caller must call notifyDataSetChanged. Tapping a cell opens that
 * user's page in MyMoveBrickActivity.
 */
package com.valrelio.movebrick.task.classic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.task.ClassicEntity;
import com.valrelio.movebrick.my.MyMoveBrickActivity;

import java.util.List;

public class ClassicUserListAdapter extends BaseAdapter {

    Context mContext;
    private List<ClassicEntity.User> mData;



    public void setData(List<ClassicEntity.User> data){
        this.mData=data;
    }

    public ClassicUserListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero users, so the strip stays empty until data is set.
        return mData==null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("", "view: " + String.valueOf(position));

        final ViewHolder holder;
        // Inflation and view lookups happen only for a fresh cell; recycled cells reuse the holder
        // kept in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_classic_topman,null);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.classic_header_img);
            holder.name = (TextView) convertView.findViewById(R.id.classic_header_name);
            holder.video = (TextView) convertView.findViewById(R.id.classic_header_video);
            holder.brick = (TextView) convertView.findViewById(R.id.classic_header_brick);
            holder.fans = (TextView) convertView.findViewById(R.id.classic_header_fans);
            holder.line = (LinearLayout)convertView.findViewById(R.id.classic_header_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassicEntity.User user = mData.get(position);
        ImageLoader.getInstance().displayImage(user.headThumb, holder.imgHead);
        holder.name.setText(user.name);
        // The video count, income and fan count are each shown after a fixed text label, joined by
        // string concatenation.
        holder.video.setText("视频: " + user.videoCount);
        holder.brick.setText("收入: " + user.reward);
        holder.fans.setText("粉丝: " + user.fansCount);

        // The listener is set again on each bind so a recycled cell opens the user it now shows.
        // The id is passed as a string under the otherid extra, and a null id would throw when
        // tapped.
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyMoveBrickActivity.class);
                intent.putExtra("otherid",user.id.toString());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public ImageView imgHead;
        public TextView name;
        public TextView video;
        public ImageView imgGender;
        public TextView brick;
        public TextView fans;
        public LinearLayout line;
    }
}
