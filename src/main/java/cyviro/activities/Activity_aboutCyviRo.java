/*
 * Shows a bundled HTML about page in a WebView, choosing the asset by the device language, and
 * closes on any options-menu selection.
 */
package cyviro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cyviro.R;

import java.util.Locale;

import noghteh.JustifiedTextView;

public class Activity_aboutCyviRo extends Activity {
    private JustifiedTextView mJTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_cyviro);

        WebView wv = (WebView) findViewById(R.id.WebView);
        // Only the language code picks the page: "en" loads aboutus.html and "es" loads
        // aboutus_es.html. Any other language falls back to aboutus.html. The
        // country is only logged.
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // Writes the detected language and country to the log at error level before the page is
        // chosen.
        Log.e(getClass().getSimpleName(), "lang is " + lang + " and country is "
                + country);

        if (lang.equals("en")) {
            Log.e(getClass().getSimpleName(), "language is EN");
            wv.loadUrl("file:///android_asset/aboutus.html");
        } else if (lang.equals("es")) {
            Log.e(getClass().getSimpleName(), "language is ES");
            wv.loadUrl("file:///android_asset/aboutus_es.html");
        } else {
            wv.loadUrl("file:///android_asset/aboutus.html");
        }

    }

    /**
     * Every menu item closes the screen, because the switch has only a default branch. super is
     * called first, but its result is ignored and true is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            default:
                finish();
        }
        return true;
    }

}
