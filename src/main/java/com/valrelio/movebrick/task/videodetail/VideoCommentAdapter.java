/*
 * Feeds a list view with the comments of one video detail record, one row per comment showing a
 * nickname and the comment text. setData only swaps the record and does not call
 * notifyDataSetChanged, so the list redraws only when the caller triggers it. getView inflates a
 * row or reuses a recycled one, caching its two text views in a Holder kept as the view's tag. The
 * nickname label and color depend on whether the author is the signed-in user, an admin or anyone
 * else.
 */
package com.valrelio.movebrick.task.videodetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.task.VideoDetailEntity;
import com.valrelio.movebrick.models.user.UserCenter;

public class VideoCommentAdapter extends BaseAdapter {

	Context mContext;
	VideoDetailEntity mDetail;
	

	public VideoCommentAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(VideoDetailEntity detail)
	{
		mDetail = detail;
	}
	
	@Override
	public int getCount() {

		// A null record gives zero rows, so getView is never asked for a row before setData
		// supplies one; a set record must carry a non-null comments list.
		return mDetail==null? 0:mDetail.comments.size();
	}

	@Override
	public Object getItem(int pos) {

		return null;
	}

	@Override
	public long getItemId(int pos) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated only when the list has none to recycle; a recycled row already holds
		// its Holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_videodetail_comment, null);
			holder = new Holder();
			holder.nickname = (TextView) convertView
					.findViewById(R.id.listitem_videodetail_comment_nickname);
			holder.comment = (TextView) convertView
					.findViewById(R.id.listitem_videodetail_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		VideoDetailEntity.Comment comment = mDetail.comments.get(position);
		holder.comment.setText(comment.comment);
		// Ids are compared with ==, so the current user's own comments get the fixed self label in
		// orange instead of their name.
		if(comment.user.id == UserCenter.getInstance().getUID())
		{
			holder.nickname.setText("我:");
			holder.nickname.setTextColor(0xFFF8A449);
		}else
		{
			// Both text and color are set on every branch because rows are recycled, and a reused
			// row would otherwise keep the previous comment's color.
			if(comment.user.isadmin)
			{
				holder.nickname.setTextColor(0xFFFF0000);
			}else
			{
				holder.nickname.setTextColor(0xFF57B2FE);
			}
			holder.nickname.setText(comment.user.name + ":");
		}
		return convertView;
	}

	static class Holder {
		public TextView nickname;
		public TextView comment;
	}
}
