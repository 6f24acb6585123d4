/*
 * Shows the page at the static url in a WebView, so a caller must set url before starting this
 * screen; the back image and any menu item close it.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyviro.R;

import cyviro.framework.BaseActivity;

public class RedCross_OneBC_Urls extends BaseActivity {

	int index = 0;
	String text = "";
	ImageView imgBack;

	static public String url = "";
	String urls[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_terms_condition);

		final WebView myWebView = (WebView) findViewById(R.id.webView1);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		myWebView.getSettings().setBuiltInZoomControls(true);
		// Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
		myWebView.getSettings().setDisplayZoomControls(false);
		android.webkit.WebSettings webSettings = myWebView.getSettings();
		myWebView.getSettings().setJavaScriptEnabled(true);

		// url is read once here, so changing it later does not affect an open screen.
		myWebView.loadUrl(url);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, such as the action-bar home button, acts as back; returning true
		// marks the event handled.
		onBackPressed();
		return true;
	}

}
