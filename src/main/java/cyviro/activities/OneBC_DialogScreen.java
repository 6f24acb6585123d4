/*
 * Asks the user a Yes/No question, stores the answer as is1BC on the current user in the
 * background, and closes. Yes opens OneBCRiskActivity and passes on fromMainScreen. No and the
 * back button, when fromMainScreen is set and the user has not yet been suggested RCRC, mark
 * isRCRCSuggested and open RCRC_DialogScreen once that save finishes.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyviro.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import cyviro.framework.BaseActivity;

public class
OneBC_DialogScreen extends BaseActivity {


    Button btnYes;
    Button btnNo;
    ImageView imgBack;
    /**
     * Set by callers. Only when it is true is it passed to OneBCRiskActivity on Yes, and only then can
     * No or back open the RCRC prompt.
     */
    public static boolean fromMainScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_bc_dialog);

        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParseUser pUser = ParseUser.getCurrentUser();
                pUser.put("is1BC", true);
                // The save has no callback, so the screen finishes and moves on without waiting
                // for it.
                pUser.saveInBackground();
                finish();
                // Only a true value is passed on; when this flag is false, OneBCRiskActivity's
                // flag is left as it was.
                if (fromMainScreen) {
                    OneBCRiskActivity.fromMainScreen = true;
                }
                startActivity(new Intent(OneBC_DialogScreen.this, OneBCRiskActivity.class));
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParseUser pUser = ParseUser.getCurrentUser();
                pUser.put("is1BC", false);
                pUser.saveInBackground();
                finish();
                if (fromMainScreen) {
                    if (ParseUser.getCurrentUser() != null) {
                        // The condition reduces to "isRCRCSuggested is missing or false", so each
                        // user sees the RCRC prompt at most once after the field is saved.
                        // Clearing fromMainScreen stops a later open of this screen from prompting
                        // unless a caller sets it again.
                        if (!ParseUser.getCurrentUser().has("isRCRCSuggested") || (ParseUser.getCurrentUser().has("isRCRCSuggested") && !ParseUser.getCurrentUser().getBoolean("isRCRCSuggested"))) {
                            fromMainScreen = false;

                            ParseUser pUserRC = ParseUser.getCurrentUser();
                            pUserRC.put("isRCRCSuggested", true);
                            // RCRC_DialogScreen starts in the save callback whether or not the
                            // save failed.
                            pUserRC.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    startActivity(new Intent(OneBC_DialogScreen.this, RCRC_DialogScreen.class));
                                }
                            });
                        }
                    }
                }
            }
        });

        // Does the same as No, except that it writes no is1BC answer.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (fromMainScreen) {
                    if (ParseUser.getCurrentUser() != null) {
                        if (!ParseUser.getCurrentUser().has("isRCRCSuggested") || (ParseUser.getCurrentUser().has("isRCRCSuggested") && !ParseUser.getCurrentUser().getBoolean("isRCRCSuggested"))) {
                            fromMainScreen = false;

                            ParseUser pUserRC = ParseUser.getCurrentUser();
                            pUserRC.put("isRCRCSuggested", true);
                            pUserRC.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    startActivity(new Intent(OneBC_DialogScreen.this, RCRC_DialogScreen.class));
                                }
                            });
                        }
                    }
                }
            }
        });

    }
}
