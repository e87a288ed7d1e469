/*
 * Shows the user's balance and a list of payment records. onCreateView wires the list to the inner
 * adapter, which reads the fragment's mData, and then calls LoadData. LoadData starts two
 * requests: one refreshes the user detail and writes the balance divided by 10, to two decimals,
 * into the text view; the other posts to getuserpaymentdetail, parses the JSON body with Gson into
 * a list, stores it in mData and notifies the adapter. The list stays empty until that response
 * arrives.
 */
package com.valrelio.movebrick.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.PaymentEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class BalanceFragment extends Fragment {

	/**
	 * Shared with BalanceListAdapter; it is null until the payment request returns.
	 */
	private List<PaymentEntity> mData;
	private BalanceListAdapter adapter;
	TextView balanceview;

	public BalanceFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance, container,
				false);

		ListView balancelist = (ListView) view.findViewById(R.id.balance_list);
		adapter = new BalanceListAdapter(getActivity());
		balancelist.setAdapter(adapter);

		// Must be assigned before LoadData, because both balance callbacks write to it.
		balanceview = (TextView) view.findViewById(R.id.balance_value);

		// Runs every time the view is created, so the data is refetched whenever the fragment
		// rebuilds its view.
		LoadData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void LoadData() {
		UserCenter.getInstance().updateUserDetail(
				new UserCenter.OnUpdateListener() {

					@Override
					public void onSuccess() {
						// The same text is written on failure as well, so a failed refresh still
						// shows whatever balance UserCenter already holds.
						balanceview.setText(String.format("%.2f",
								UserCenter.getInstance().getUser().balance
										/ 10));
					}

					@Override
					public void onFaile() {
						balanceview.setText(String.format("%.2f",
								UserCenter.getInstance().getUser().balance
										/ 10));
					}
				});
		String serviceUrl = Urls.apiurl + "getuserpaymentdetail/";
		// The request carries no parameters.
		RequestParams params = new RequestParams();

		HttpManager.getManager().post(serviceUrl, params,
				new BaseJsonHttpResponseHandler<List<PaymentEntity>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							List<PaymentEntity> response) {
						// parseResponse returns null for a body Gson cannot read, and the adapter
						// shows that as an empty list.
						mData = response;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<PaymentEntity> errorResponse) {
						Log.d("", "error");
					}

					@Override
					protected List<PaymentEntity> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {

						// Bodies from failed responses are never parsed, and parse exceptions are
						// swallowed, so either case yields null instead of an exception.
						List<PaymentEntity> data = null;
						if (!isFailure) {
							try {
								Gson gson = new GsonBuilder()
										.serializeNulls()
										.create();
								// The TypeToken keeps the List element type, so Gson builds
								// PaymentEntity objects.
								Type type = new TypeToken<List<PaymentEntity>>() {
								}.getType();
								data = gson.fromJson(rawJsonData, type);
							} catch (Exception e) {
							}
						}
						return data;
					}
				});
	}

	/**
	 * A non-static inner class, so it reads the fragment's mData directly and sees each new list
	 * after notifyDataSetChanged.
	 */
	public class BalanceListAdapter extends BaseAdapter {

		Context mContext;

		public BalanceListAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_balance, null);

				holder.content = (TextView) convertView
						.findViewById(R.id.balance_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.balance_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the record's transaction log text and its timestamp formatted by
			// TimeUtils.
			PaymentEntity payment = mData.get(position);
			holder.content.setText(payment.fields.transactionLog);
			holder.time.setText(TimeUtils
					.timestampToDate(payment.fields.transactionDateTime));
			return convertView;
		}

		public final class ViewHolder {
			public TextView content;
			public TextView time;
		}
	}
}
