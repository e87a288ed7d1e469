/*
 * Backs a list of subscribed users grouped under sticky date headers. setData flattens the
 * entity's user groups into one list, getHeaderId groups rows by their date value, and
 * getHeaderView shows that date formatted. Each row shows the user's avatar, name, gender icon,
 * video count and income, and opens MyMoveBrickActivity with that user's pk when tapped. A cancel
 * control shows only when setData was given a null otherid; confirming it posts an unsubscribe
 * request and removes the user on success. Until setData runs, the list has no rows.
 */
package com.valrelio.movebrick.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.SubscribeEntity;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBJsonResponse;
import com.valrelio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SubscribeListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	/**
	 * The flat list built by setData; it stays null until then, which getCount treats as an empty
	 * list.
	 */
	private List<SubscribeEntity.SubUser> mUsers;

	Context mContext;

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		Log.d("", "header: " + String.valueOf(position));
		HeaderViewHolder holder;
		// View-holder reuse: views are inflated and looked up only for a new header, and recycled
		// headers carry their holder in the tag.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_subscribe_tag, null);
			holder.heander = (TextView) convertView
					.findViewById(R.id.sub_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The text comes from the date of the row at this position, so every row that shares a
		// header id yields the same text.
		String headerText = TimeUtils.timestampToDate(mUsers.get(position).date);
		holder.heander.setText(headerText);
		return convertView;
	}

	/**
	 * Rows that share the same date value get the same id, so the list draws one header over all
	 * of them; the id is the date.
	 */
	@Override
	public long getHeaderId(int position) {
		return mUsers.get(position).date;
	}

	/**
	 * Copies the users of every group, in group order, into a new list that replaces the old one;
	 * for example, groups of 2 and 3 users give 5 rows. Nothing here calls notifyDataSetChanged,
	 * so the list redraws only when that is called.
	 */
	public void setData(SubscribeEntity data, String otherid) {
		List<SubscribeEntity.SubUser> userList = new ArrayList<SubscribeEntity.SubUser>();
		for (SubscribeEntity.SubscribeUser users : data.subscribeUsers) {
			for (SubscribeEntity.SubUser user : users.users) {
				userList.add(user);
			}
		}
		mUsers = userList;
		// otherid decides, at bind time, whether each row shows the cancel control.
		this.otherid = otherid;
	}

	public SubscribeListAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		// A null list, before setData, gives zero rows and no crash.
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever a user is removed.
		return position;
	}

	private String otherid;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("", "view: " + String.valueOf(position));
		ViewHolder holder;
		// A new row is inflated and its views are looked up once, while a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_subscribe, null);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.sub_head);
			holder.name = (TextView) convertView.findViewById(R.id.sub_name);
			holder.imgGender = (ImageView) convertView
					.findViewById(R.id.sub_gender);
			holder.video = (TextView) convertView.findViewById(R.id.sub_video);
			holder.brick = (TextView) convertView.findViewById(R.id.sub_brick);
			holder.cancel = (LinearLayout) convertView
					.findViewById(R.id.sub_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The dialog and the click handlers below capture this user; the row can be recycled before
		// the request returns.
		final SubscribeEntity.SubUser user = mUsers.get(position);
		ImageLoader.getInstance().displayImage(user.headThumb, holder.imgHead);
		holder.name.setText(user.name);
		// Gender 1 gets the male icon, and any other value gets the female one.
		if (user.gender == 1) {
			holder.imgGender.setImageResource(R.drawable.setting_icon_male);
		} else {
			holder.imgGender.setImageResource(R.drawable.setting_icon_female);
		}

		holder.video.setText("视频: " + user.videocount);
		holder.brick.setText("收入: " + user.brick);

		// A non-null otherid hides the control. Both branches set the visibility because a
		// recycled row keeps whatever state it had before.
		if (otherid != null) {
			holder.cancel.setVisibility(View.GONE);
		} else {
			holder.cancel.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, so a recycled row drops the previous user's
			// handler.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("是否取消订阅")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											RequestParams params = new RequestParams();
											// The server receives the user's pk as the attentionid
											// parameter.
											params.add("attentionid",
													String.valueOf(user.pk));

											HttpManager
													.getManager()
													.post(Urls.apiurl
															+ "unsubscribe/",
															params,
															new MBJsonResponse() {
																@Override
																public void onSuccess(
																		JSONObject response) {
																	// Removes this user, not the position the row was
																	// bound at: the list may change while the request
																	// is in flight.
																	mUsers.remove(user);
																	notifyDataSetChanged();
																}
															});
										}

									}).setNegativeButton("取消", null).show();
				}
			});
		}

		// Replaced on every bind so that a tap opens the user now bound to the row, passing that
		// pk as a string under the extra "otherid".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyMoveBrickActivity.class);
				intent.putExtra("otherid", user.pk.toString());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not search the layout again for a recycled row.
	 */
	public final class ViewHolder {
		public ImageView imgHead;
		public TextView name;
		public ImageView imgGender;
		public TextView video;
		public TextView brick;
		public LinearLayout cancel;
	}

	/**
	 * Caches the header's date TextView for recycled header views.
	 */
	public final class HeaderViewHolder {
		public TextView heander;
	}
}
