/*
 * Lets the user withdraw balance to one of their bound cards and manage those cards. LoadData
 * fetches the cards into mData, marks the first as selected, sets pk to it, and opens
 * BindpickcardActivity when there are none. A tap selects a card and sets pk. A long press offers
 * deletion and reloads after a delete. The confirm button validates the typed amount against the
 * balance and posts it with pk to userwithdrawals. The menu opens the add-card screen. The inner
 * adapter reads mData and its own selectItem to draw the check mark.
 */
package com.valrelio.movebrick.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.BankcardEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

public class BindingActivity extends BaseActivity {
	private BankcardListAdapter adapter;
	/**
	 * Null until the first getuserbankcard response; the adapter shows zero rows until then.
	 */
	private BankcardEntity mData;
	private View footer;
	private TextView canwithdrawals;
	private ListView bankcardList;
	/**
	 * The card a withdrawal goes to: the first card when the list loads, then the tapped one.
	 */
	Integer pk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		setToolbar();

		canwithdrawals = (TextView) findViewById(R.id.binding_canwithdrawals);
		// The hint shows the balance divided by 10, to two decimals, as read when the screen is
		// created; it is not refreshed afterwards.
		canwithdrawals
				.setHint("本次可提取"
						+ String.format(
								"%.2f",
								UserCenter.getInstance().getUser().balance / 10)
						+ "元");

		bankcardList = (ListView) findViewById(R.id.binding_list);
		adapter = new BankcardListAdapter(this);
		bankcardList.setAdapter(adapter);
		bankcardList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		footer = LayoutInflater.from(this).inflate(
				R.layout.listfooer_binding, null);
		// The footer sits after the card rows, so its position equals getCount(). The item
		// handlers compare positions against getCount for that reason.
		bankcardList.addFooterView(footer);

		findViewById(R.id.exchange_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Withdrawal checks run in this order: empty, not a plain number or zero,
						// not a multiple of 100, more than the balance.
						if (canwithdrawals.getText().toString().equals(""))
							Toast.makeText(BindingActivity.this, "请输入提现金额",
									Toast.LENGTH_SHORT).show();
						else if (!canwithdrawals.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+"))
							Toast.makeText(BindingActivity.this, "请输入有效金额",
									Toast.LENGTH_SHORT).show();
						else {
							// Worked cases: "250" leaves 50 and is rejected, "300.5" leaves 0.5
							// and is rejected, and "300" leaves 0 and passes.
							double remainder = Double.valueOf(canwithdrawals.getText()
									.toString()) % 100;
							// Catches "0", "0.00" and the like, which pass the pattern and also
							// leave a zero remainder.
							if (Double.valueOf(canwithdrawals.getText()
									.toString()) == 0)
								Toast.makeText(BindingActivity.this, "请输入有效金额",
										Toast.LENGTH_SHORT).show();
							else if (remainder != 0)
								Toast.makeText(BindingActivity.this, "请输入整百金额",
										Toast.LENGTH_SHORT).show();
							else if (Double.valueOf(canwithdrawals.getText()
									.toString()) > UserCenter.getInstance()
									.getUser().balance / 10.0)
								Toast.makeText(BindingActivity.this, "余额不足",
										Toast.LENGTH_SHORT).show();
							else {
								// pk is null when no card has loaded, so the user is asked to bind
								// a card instead of sending a request.
								if (pk != null) {
									String serviceUrl = Urls.apiurl
											+ "userwithdrawals/";
									RequestParams params = new RequestParams();
									// The card pk and the amount that was checked above.
									params.add("pk", String.valueOf(pk));
									params.add("amount", canwithdrawals.getText().toString());
									HttpManager.getManager().post(serviceUrl,
											params, new MBJsonResponse() {
												@Override
												public void onSuccess(
														JSONObject response) {
													Toast.makeText(BindingActivity.this,
															"提现成功",
															Toast.LENGTH_SHORT)
															.show();
												}

												@Override
												public void onFaile() {
													Toast.makeText(BindingActivity.this,
															"提现失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								} else
									Toast.makeText(BindingActivity.this,
											"请绑定银行卡", Toast.LENGTH_SHORT)
											.show();
							}
						}
					}
				});

		// Runs after the list is laid out and marks row 0 before any card has loaded; LoadData
		// sets the same selection again when the cards arrive.
		bankcardList.post(new Runnable() {
			@Override
			public void run() {
				adapter.setSelectItem(0);
				adapter.notifyDataSetInvalidated();
			}
		});

		bankcardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the footer leaves pk on the earlier card.
				if (position < adapter.getCount()) {
					pk = mData.payment.get(position).pk;
				}
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
			}
		});

		bankcardList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The footer, or any row before the cards have loaded, has no card.
						if (position >= adapter.getCount()) {
							return false;
						}
						// A local pk captured for the delete request, so the field that holds the
						// withdrawal card is not changed.
						final Integer pk = mData.payment.get(position).pk;

						final String[] choices = { "删除" };
						AlertDialog dialog = new AlertDialog.Builder(
								BindingActivity.this)
								.setItems(choices,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (choices[which] == "删除") {
													String serviceUrl = Urls.apiurl
															+ "deleteuserbankcard/";
													RequestParams params = new RequestParams();
													params.add("pk",
															String.valueOf(pk));
													HttpManager.getManager()
															.post(serviceUrl,
																	params,
																	new MBJsonResponse() {
																		@Override
																		public void onSuccess(
																				JSONObject response) {
																			// Reloading resets both the mark and pk to the first
																			// remaining card, and opens the add-card screen if
																			// none are left.
																			LoadData();
																			Toast.makeText(
																					BindingActivity.this,
																					"删除银行卡成功",
																					Toast.LENGTH_SHORT)
																					.show();
																		}

																		@Override
																		public void onFaile() {
																			Toast.makeText(
																					BindingActivity.this,
																					"删除银行卡失败",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	});
												}
											}
										}).create();
						dialog.show();
						return true;
					}
				});
		// The initial load. Its callback also overrides the row-0 selection that was posted above.
		LoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_binding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add-card item opens the card-binding screen, and the event still goes on to the
		// superclass.
		if (item.getItemId() == R.id.action_addcard) {
			Intent intent = new Intent();
			intent.setClass(BindingActivity.this, BindpickcardActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	private void LoadData() {
		// The request carries no parameters.
		String serviceUrl = Urls.apiurl + "getuserbankcard/";
		RequestParams params = new RequestParams();

		HttpManager.getManager().post(serviceUrl, params,
				new MBGsonResponse<BankcardEntity>() {

					@Override
					public void onSuccess(BankcardEntity response) {

						mData = response;
						// The first card is marked, and picked, until another is tapped.
						adapter.setSelectItem(0);
						// pk becomes null when there are no cards, which makes the withdraw button
						// ask for a card.
						pk = response.payment.size() > 0 ? response.payment.get(0).pk : null;
						adapter.notifyDataSetChanged();
						// With no cards at all, the add-card screen opens at once.
						if (response.payment.size() <= 0) {
							Intent intent = new Intent();
							intent.setClass(BindingActivity.this,
									BindpickcardActivity.class);
							startActivity(intent);
						}
					}
				}.setType(BankcardEntity.class));
	}

	public class BankcardListAdapter extends BaseAdapter {

		/**
		 * Index of the marked card row, or -1 for none. It changes only through setSelectItem.
		 */
		private int selectItem = -1;
		Context mContext;

		public BankcardListAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.payment.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.payment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_binding, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.binding_cardtext);
				holder.type = (TextView) convertView
						.findViewById(R.id.binding_cardtype);
				holder.check = (ImageView) convertView
						.findViewById(R.id.binding_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BankcardEntity.Payment payment = mData.payment.get(position);
			// Entries whose bank name equals the first literal show the full number. Others show
			// the bank name plus the last four digits, for example a number ending in 1234 shows
			// as the name, the tail label and 1234. This needs cardNumber to have at least four
			// characters.
			if (payment.bankName.equals("支付宝")) {
				holder.type.setText("支付宝");
				holder.text.setText(payment.cardNumber);
			} else {
				holder.type.setText("储蓄卡");

				String cardText = payment.bankName
						+ " 尾号"
						+ payment.cardNumber.substring(
								payment.cardNumber.length() - 4,
								payment.cardNumber.length());
				holder.text.setText(cardText);
			}
			// Both branches set the check and the text colour because recycled rows keep the
			// previous row's state.
			if (position == selectItem) {
				holder.check.setVisibility(View.VISIBLE);
				holder.text.setTextColor(0xFF57B2FF);
			} else {
				holder.check.setVisibility(View.GONE);
				holder.text.setTextColor(0xFF000000);
			}

			return convertView;
		}

		/**
		 * Only stores the index; callers must notify the adapter for the mark to redraw.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		/**
		 * Caches a card row's child views for reuse by recycled rows.
		 */
		public final class ViewHolder {
			public TextView type;
			public TextView text;
			public ImageView check;
		}
	}
}
