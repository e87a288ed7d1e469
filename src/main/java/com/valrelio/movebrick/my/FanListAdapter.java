/*
 * Turns a FanEntity's grouped fans into one flat list for a sticky-header list view. Each row
 * shows the fan's head image, name and gender icon. Headers are keyed by each fan's date, so
 * neighbouring rows with equal dates share one header. Tapping a row opens MyMoveBrickActivity for
 * that fan.
 */
package com.valrelio.movebrick.my;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.FanEntity;
import com.valrelio.movebrick.models.user.SubscribeEntity;
import com.valrelio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FanListAdapter extends BaseAdapter
		implements StickyListHeadersAdapter {
	Context mContext;
	// 粉丝列表
	private List<SubscribeEntity.SubUser> mUsers;

	public FanListAdapter(Context c) {
		super();
		mContext = c;
	}

	/**
	 * Replaces any earlier list, keeping group order and then the order inside each group: groups
	 * [a, b] and [c] give a, b, c at positions 0 to 2. The caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(FanEntity data) {
		List<SubscribeEntity.SubUser> users = new ArrayList<SubscribeEntity.SubUser>();
		for (SubscribeEntity.SubscribeUser u : data.fansUsers) {
			for (SubscribeEntity.SubUser user : u.users) {
				users.add(user);
			}
		}
		mUsers = users;

	}

	@Override
	public int getCount() {
		// Before setData runs the count is 0, so getItem, getView and the header methods, which
		// read mUsers directly, are not asked for positions.
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("", "view: " + String.valueOf(position));
		ViewHolder viewHolder;
		// Inflates only when the list has no recycled row; otherwise it reuses the holder stored
		// in the row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listitem_fan, null);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.fan_head);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.fan_name);
			viewHolder.imgGender = (ImageView) convertView
					.findViewById(R.id.fan_gender);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SubscribeEntity.SubUser user = mUsers.get(position);
		ImageLoader.getInstance().displayImage(user.headThumb,
				viewHolder.imgHead);
		viewHolder.name.setText(user.name);
		// Only gender 1 shows the male icon; any other value, including -1, shows the female icon.
		if (user.gender == 1) {
			viewHolder.imgGender.setImageResource(R.drawable.setting_icon_male);
		} else {
			viewHolder.imgGender
					.setImageResource(R.drawable.setting_icon_female);
		}
		// The listener is set again on every bind, so a recycled row opens the fan it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyMoveBrickActivity.class);
				// The fan's pk goes out as "otherid", which makes the opened page load that user
				// and not the viewer.
				intent.putExtra("otherid", user.pk.toString());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {

		public ImageView imgHead;
		public TextView name;
		public ImageView imgGender;
	}

	public final class HeaderViewHolder {
		public TextView heander;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		Log.d("", "header: " + String.valueOf(position));
		HeaderViewHolder headerViewHolder;
		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listitem_subscribe_tag,
					null);
			headerViewHolder.heander = (TextView) convertView
					.findViewById(R.id.sub_header);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		String headerText = TimeUtils
				.timestampToDate(mUsers.get(position).date);
		headerViewHolder.heander.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The list starts a new header wherever this id differs from the row before, so one header
		// covers each run of equal dates.
		return mUsers.get(position).date;
	}
}
