/*
 * Shows a web page whose URL and action bar title come from the "url" and "title" intent extras.
 * initViews configures the WebView with JavaScript and zoom on and password and form-data saving
 * off, then loads the URL and attaches a WebPageClient built with this activity. afterInit
 * schedules a WebCloseTimerTask to run 2000 ms later.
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

public class LunboActivity extends LddBaseActivity {
	String url ;

	Dialog loadingDialog;
	private WebView webView;
	private RelativeLayout loadingView;
	private void initViews(){
		webView = (WebView)this.findViewById(R.id.lunbo_webview);
		loadingView = (RelativeLayout) this.findViewById(R.id.waitfor_lunbo);
		// The loading overlay starts hidden.
		loadingView.setVisibility(View.GONE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		url = this.getIntent().getStringExtra("url");
		webView.loadUrl(url);
		webView.setWebViewClient(new WebPageClient(this));

	}
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(this.getIntent().getStringExtra("title"));
	}
	
	@Override
	public void afterInit() {
		try{
			Timer timer = new Timer();
		// Timer runs the task on its own background thread rather than the UI thread. The timer
		// itself is handed to the task, and any exception from creating or scheduling it is
		// dropped.
		timer.schedule(new WebCloseTimerTask(this,timer), 2000);
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lubotuwebview);
		beforeInit();
		initViews();
	}
	
}
