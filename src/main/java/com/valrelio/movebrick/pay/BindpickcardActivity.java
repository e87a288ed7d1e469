package com.valrelio.movebrick.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBJsonResponse;

import org.json.JSONObject;

/**
 * Adds a card to withdraw to: an Alipay account (bank name 支付宝) or a debit card with its bank.
 */
public class BindpickcardActivity extends BaseActivity {

	RadioGroup kind;
	EditText edtname, edtnumber, edtbank, edtphone, edtidcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindpickcard);
		setToolbar();
		kind = (RadioGroup) findViewById(R.id.bindcard_kind);
		edtname = (EditText) findViewById(R.id.bindcard_name);
		edtnumber = (EditText) findViewById(R.id.bindcard_number);
		edtbank = (EditText) findViewById(R.id.bindcard_bankname);
		edtphone = (EditText) findViewById(R.id.bindcard_phone);
		edtidcard = (EditText) findViewById(R.id.bindcard_idcard);
		kind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				edtbank.setVisibility(checkedId == R.id.bindcard_bank ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.bindcard_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	void submit() {
		boolean isbank = kind.getCheckedRadioButtonId() == R.id.bindcard_bank;
		String bankname = isbank ? edtbank.getText().toString().trim() : "支付宝";
		String[] values = {edtname.getText().toString().trim(), edtnumber.getText().toString().trim(), bankname,
				edtphone.getText().toString().trim(), edtidcard.getText().toString().trim()};
		for (String value : values) {
			if (value.length() == 0) {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		RequestParams params = new RequestParams();
		params.add("personname", values[0]);
		params.add("cardnumber", values[1]);
		params.add("bankname", values[2]);
		params.add("phonenumber", values[3]);
		params.add("identitycard", values[4]);
		HttpManager.getManager().post(Urls.apiurl + "adduserbankcard/", params, new MBJsonResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(BindpickcardActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
