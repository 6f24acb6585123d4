/*
 * Shows the bundled terms page in a WebView; the back control and the options menu both leave the
 * screen. While started, the activity is reachable through the inherited static
 * sActivityTermsCondition.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyviro.R;

import cyviro.framework.BaseActivity;

public class Activity_terms_condition extends BaseActivity {
    String[] strings;
    String labels = "caption";
    String text = "";
    int index = 0;
    public TextView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        imgBack = (TextView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });

        WebView wv = (WebView) findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/terms.html");
    }

    @Override
    protected void onStart() {
        // The reference is set on each start and cleared only on destroy, so it stays set while
        // the activity is merely stopped.
        sActivityTermsCondition = this;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        sActivityTermsCondition = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
