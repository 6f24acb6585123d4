/*
 * Requires the user to accept the terms before leaving. It shows a terms page loaded over the
 * network and a button that sets isAgreed to true on the current Parse user and saves it in the
 * background. Back and the options menu only show a toast, so the accept button is the one path by
 * which this screen closes itself. Every exception around the save call, and every save outcome,
 * ends with finish and a toast.
 */
package cyviro.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import cyviro.framework.BaseActivity;

public class Activity_terms_condition_Verified extends BaseActivity {
    String[] strings;
    String labels = "caption";
    String text = "";
    int index = 0;
    Button btnAcceptTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition_verified);

        WebView view = (WebView) findViewById(R.id.webView1);
        btnAcceptTerms = (Button) findViewById(R.id.btnAcceptTerms);

        WebView wv = (WebView) findViewById(R.id.webView1);
        // Loaded over the network rather than from the bundled assets used by the other terms
        // screen.
        wv.loadUrl("http://app-vendor.example/verified.html");

        btnAcceptTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    showLoadingDialog();
                    // With no logged-in user this is null and the put below throws, landing in the
                    // NullPointerException handler, which closes the screen with a retry message.
                    ParseUser user = ParseUser.getCurrentUser();
                    // The flag is set on the local user object before saving, so it stays set in
                    // memory even if the save fails.
                    user.put("isAgreed", true);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The screen closes whether the save succeeds or not. Success
                            // shows the confirmation; on failure isAgreed stays unsaved on the
                            // server and a retry message appears.
                            dismissLoadingDialog();
                            finish();
                            if (e == null) {
                                Toast.makeText(getApplicationContext(), R.string.terms_and_conditions_are_agreed, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                            }

                        }
                    });


                }
                catch (NullPointerException e)
                {
                    // All three handlers do the same thing: close the screen and ask the user to
                    // try again.
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();

                }
                catch (RuntimeException e)
                {
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });




    }

    @Override
    protected void onStart() {
        // Held in the inherited static field from each start until destroy.
        sActivityTermsCondition_Verified = this;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        sActivityTermsCondition_Verified = null;
        super.onDestroy();
    }

    /**
     * Routed to onBackPressed, so menu items also only show the toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Replaces the default back behaviour entirely; super is not called, so the back key never
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Please accept it first", Toast.LENGTH_LONG).show();
    }



}
