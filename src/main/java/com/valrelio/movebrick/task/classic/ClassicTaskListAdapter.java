/*
 * Feeds the classic video list: each row binds one ClassicEntity.Video to a recycled row view, and
 * all rows share a single sticky header. Data arrives only through setData, which replaces the
 * list reference without notifying, so the caller must call notifyDataSetChanged afterwards.
 * Tapping a row opens the task detail screen for that video's task number.
 */
package com.valrelio.movebrick.task.classic;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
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
import com.valrelio.movebrick.task.detail.TaskDetailActivity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ClassicTaskListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Context mContext;
    private List<ClassicEntity.Video> mData;

    /**
     * The header view is reused when one is passed in and is never filled with data, so it shows
     * only its layout's fixed content.
     */
    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listsection_head_classic, null);
        }

        return view;
    }

    /**
     * Returning the same id for every position puts all rows under one section, so only one sticky
     * header appears.
     */
    @Override
    public long getHeaderId(int i) {
        return 1;
    }

    public void setData(List<ClassicEntity.Video> data){
        this.mData=data;
    }

    public ClassicTaskListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list, as before the first load finishes, counts as empty, so the list draws no
        // rows.
        return mData==null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; this relies on the list only asking for positions below
        // getCount.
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
        // A new row is inflated only when no recycled view is given; its child views are cached in
        // a ViewHolder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.listitem_classic,null);
            holder.video = (ImageView) convertView.findViewById(R.id.classic_video);
            holder.require = (TextView) convertView.findViewById(R.id.classic_require);
            holder.editor = (TextView) convertView.findViewById(R.id.classic_editor);
            holder.playcount = (TextView) convertView.findViewById(R.id.classic_playCount);
            holder.uploaduser = (TextView) convertView.findViewById(R.id.classic_uploadUser);
            holder.line = (LinearLayout)convertView.findViewById(R.id.classic_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassicEntity.Video video = mData.get(position);

        ImageLoader.getInstance().displayImage(video.videoThumb, holder.video);
        holder.require.setText(video.title);
        // Visibility is set in both branches because a recycled row may still carry the state of
        // an earlier video; a null or empty comment, for example, hides the line.
        if(video.editorComment!=null && video.editorComment.length()>0) {
            holder.editor.setText("小编点评: " + video.editorComment);
            holder.editor.setVisibility(View.VISIBLE);
        }
        else holder.editor.setVisibility(View.GONE);
        holder.playcount.setText("砖: " + video.reward);
        String pre = "<font color=\"#4c4c4c\">由</font>";
        // The uploader name is escaped into the HTML markup, and a null user here throws.
        String center = "<font color=\"#57b2ff\">" + TextUtils.htmlEncode(video.user.name) + "</font>";
        String last = "<font color=\"#4c4c4c\">上传</font>";

        // The three spans join into one HTML string, a grey prefix, the blue escaped name and a
        // grey suffix, which Html.fromHtml turns into styled text.
        holder.uploaduser.setText(Html.fromHtml(pre + center + last));
        // The listener is replaced on every bind so a recycled row opens the task of the video it
        // now shows, captured through the final local.
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,TaskDetailActivity.class);
                intent.putExtra("taskno",video.taskNo);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public ImageView video;
        public TextView require;
        public TextView editor;
        public TextView playcount;
        public TextView uploaduser;
        public LinearLayout line;
    }
}
