package com.valrelio.movebrick.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;

/**
 * The balance and payment history (BalanceFragment), with a withdrawal action.
 */
public class WalletActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		setToolbar("我的钱包");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.wallet_content, new BalanceFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "提现").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, BindingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
