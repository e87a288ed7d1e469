package com.valrelio.movebrick.task;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;

/**
 * Shows a page of the web site by its type extra; type 2 is the rules page.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		switch (getIntent().getIntExtra("type", 0)) {
			case 2:
				setToolbar("活动奖励规则");
				webview.loadUrl(Urls.defaulturl + "rule/");
				break;
			default:
				setToolbar();
				break;
		}
	}
}
