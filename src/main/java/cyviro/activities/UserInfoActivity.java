package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import cyviro.framework.BaseActivity;
import dal.CyviRoDBHelper;
import helper.Prefs;

/**
 * The signed-in user's profile: Medical ID, e-mail change, about, terms and log-out.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_EMAIL = 1;
    TextView txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        sActivityUserInfo = this;
        ParseUser user = ParseUser.getCurrentUser();
        String name = user.getString("firstName");
        if (user.getString("lastName") != null) name += " " + user.getString("lastName");
        ((TextView) findViewById(R.id.txtName)).setText(name);
        if (user.getString("contactNumber") != null)
            ((TextView) findViewById(R.id.txtPhone)).setText("+" + user.getString("contactNumber").substring(2));
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtEmail.setText(user.getEmail());
        int[] buttons = {R.id.btnMedicalId, R.id.btnUpdateEmail, R.id.btnAbout, R.id.btnTerms, R.id.btnLogout};
        for (int id : buttons) findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMedicalId) {
            startActivity(new Intent(this, Medical_ID_Activity.class).putExtra("userInfo", true));
        } else if (id == R.id.btnUpdateEmail) {
            startActivityForResult(new Intent(this, UpdateEmail.class), REQUEST_EMAIL);
        } else if (id == R.id.btnAbout) {
            startActivity(new Intent(this, Activity_aboutCyviRo.class));
        } else if (id == R.id.btnTerms) {
            startActivity(new Intent(this, Activity_terms_condition_Verified.class));
        } else {
            logOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMAIL && resultCode == RESULT_OK) {
            txtEmail.setText(data.getStringExtra("email"));
        }
    }

    private void logOut() {
        showLoadingDialog();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("user");
        installation.saveInBackground();
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                dismissLoadingDialog();
                new CyviRoDBHelper(UserInfoActivity.this).logOutAll();
                Prefs.create(UserInfoActivity.this).isFirstTimeLogout(UserInfoActivity.this);
                Prefs.create(UserInfoActivity.this).clearUserInfo();
                Intent intent = new Intent(UserInfoActivity.this, SplashViewPager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sActivityUserInfo == this) sActivityUserInfo = null;
        super.onDestroy();
    }
}
