/*
 * Shows HTML that arrives in the "url" extra inside a WebView, with the action bar title taken
 * from the "title" extra. JavaScript is on, and a bridge object is exposed to page scripts under
 * the name "androidjsdemo". onCreate sets the layout, then beforeInit fills the action bar, then
 * initViews wires up and loads the WebView. afterInit hands a task both the activity and its
 * Timer, to run two seconds later.
 */
package com.android.liduoduo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.xiongmaojinfu.R;

import java.util.Timer;

public class CommonH5Activity extends LddBaseActivity {

	
	private WebView webView;
	RelativeLayout waitLayout;
	Dialog loadingDialog;
	String pageTitle;
	String currentUrl;

	
	private void initViews() {
		webView = (WebView) findViewById(R.id.common_webview);
		waitLayout = (RelativeLayout) findViewById(R.id.waitfor_rl);
				
		WebSettings webSettings = webView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
				
		webView.setWebViewClient(new H5WebViewClient(CommonH5Activity.this));
		webView.addJavascriptInterface(new H5JsBridge(CommonH5Activity.this), "androidjsdemo");
		// the "url" extra carries the HTML content itself
		currentUrl = getIntent().getStringExtra("url");
		// loadData treats the string as page content, not as an address, so currentUrl holds
		// markup; both the MIME type and the encoding are UTF-8.
		webView.loadData(currentUrl, "text/html; charset=UTF-8", "UTF-8");
	}
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getIntent().getStringExtra("title"));
		
	}
	
	
	@Override
	public void afterInit() {
		try {
			Timer timer = new Timer();
			// The task gets its own Timer along with the activity, with a 2000 ms delay; any
			// exception while scheduling is swallowed.
			timer.schedule(new DelayedFinishTask(CommonH5Activity.this, timer), 2000);
		}catch(Exception e) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_h5);
		beforeInit();
		// initViews looks up views by id in activity_common_h5, so it must run after
		// setContentView.
		initViews();
	}
	

}
