/*
 * Sets up the home screen: health and safety pagers, service buttons, the bottom bar and two
 * unread badges. onCreate also starts the location service and a background contact upload, and
 * onDestroy stops the location service. Badges are refreshed in onResume and whenever
 * onLoadUnreadedNotifications is called. The notification badge counts unseen rows on the server,
 * the chat badge counts unread messages in the local database. Two broadcast receivers are held
 * from onStart to onStop, and showMessageToast sends incoming messages either to the notification
 * display or to the chat display, based on the channel's first word.
 */
package cyviro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.sql.SQLException;

import cyviro.adapters.SafetyViewPagerAdapter;
import cyviro.framework.BaseActivity;
import dal.CyviRoDBHelper;
import fragments.SafetyFragment;
import helper.ChatUtils;
import helper.Constants;
import helper.Prefs;
import helper.UploadContactsAsync;
import views.HealthViewPagerAdapter;

/**
 * Home screen: health and safety pages, the other services, the bottom bar and unread badges.
 */
public class MainLandingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selects which of the two badge TextViews setBadge updates.
     */
    public enum Badge {CHAT, NOTIFICATION}

    /**
     * Buttons hidden when the India flag is set.
     */
    private static final int[] ONE_BC = {R.id.btnRCRC_1BC, R.id.btnOneBCEvents, R.id.btnOneBCAction, R.id.btnJoin1BC};
    /**
     * Bottom-bar entries that need location turned on before their screen opens; onClick shows the
     * enable-location dialog instead.
     */
    private static final int[] BOTTOM = {R.id.ll_Requests, R.id.ll_Notifications, R.id.llFamily, R.id.ll_Feeds};

    TextView txtChatBadge, txtNotificationBadge;
    private CyviRoDBHelper mDB;

    public static boolean isLocationEnabled(Context context) {
        return SafetyFragment.isLocationEnabled(context);
    }

    public static void showGPSDisabledAlertToUser(final Activity ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage("Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
                .setCancelable(false)
                .setPositiveButton("Enable Location", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_landing);
        sActivityMain = this;
        // The intent extra wins; without one the current static value is kept.
        Constants.selectedIndia = getIntent().getBooleanExtra("selectedIndia", Constants.selectedIndia);

        ((ViewPager) findViewById(R.id.pagerHealth)).setAdapter(new HealthViewPagerAdapter(getSupportFragmentManager()));
        ((ViewPager) findViewById(R.id.pagerSafety)).setAdapter(new SafetyViewPagerAdapter(getSupportFragmentManager()));
        txtChatBadge = (TextView) findViewById(R.id.txtChatBadge);
        txtNotificationBadge = (TextView) findViewById(R.id.txtNotificationBadge);

        int[] buttons = {R.id.btnUserInfo, R.id.btnEmergency, R.id.btnMedicalConnect, R.id.btnMedicalAssist,
                R.id.btnChats, R.id.btnHistory};
        for (int id : buttons) findViewById(id).setOnClickListener(this);
        for (int id : BOTTOM) findViewById(id).setOnClickListener(this);
        // Red Cross and 1BC are offered outside India only.
        for (int id : ONE_BC) {
            findViewById(id).setOnClickListener(this);
            findViewById(id).setVisibility(Constants.selectedIndia ? View.GONE : View.VISIBLE);
        }

        startLocationService();

        // The static fields are set before execute. Contacts are marked for update when the stored
        // sync flag is false.
        UploadContactsAsync.updateContact = !Prefs.create(this).getSync();
        UploadContactsAsync.contactDB = true;
        UploadContactsAsync.contactDBActivity = this;
        new UploadContactsAsync(this).execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only BOTTOM ids are checked against location, so the other buttons open even with
        // location off.
        for (int b : BOTTOM) {
            if (b == id && !isLocationEnabled(this)) {
                showGPSDisabledAlertToUser(this);
                return;
            }
        }
        Class<?> target;
        if (id == R.id.btnUserInfo) target = UserInfoActivity.class;
        else if (id == R.id.btnEmergency) target = EmergencyActivity.class;
        else if (id == R.id.btnRCRC_1BC) target = RCRC_1BC.class;
        else if (id == R.id.btnOneBCEvents) target = One_BC_Events.class;
        else if (id == R.id.btnOneBCAction) target = One_BC_Action.class;
        else if (id == R.id.btnJoin1BC) {
            OneBC_DialogScreen.fromMainScreen = true;
            target = OneBC_DialogScreen.class;
        } else if (id == R.id.btnMedicalConnect) target = Activity_Medical_Connect.class;
        else if (id == R.id.btnMedicalAssist) target = MedicalAssist.class;
        else if (id == R.id.btnChats) target = ConversationActivity.class;
        else if (id == R.id.btnHistory) target = HistoryActivity.class;
        else if (id == R.id.ll_Requests) target = MyRequestsActivity.class;
        else if (id == R.id.ll_Notifications) {
            // Resets this static flag before the notification list opens.
            TrustedNetworkActivity.trustedNetwork = false;
            target = NotificationsActivity.class;
        } else if (id == R.id.ll_Feeds) target = SampleFeedScreen.class;
        else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.join_cyviro__un_reseau_global_de_reponse_durgence_one_global_emergency_response_network__your_safety_network_in_an_emergency_download_link_httponelinktopfgkhz) + "http://onelink.to/pfgkhz");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
            return;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop; the pairs must match, or
        // unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
        registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBadges();
    }

    @Override
    protected void onDestroy() {
        stopLocationService();
        // Clears the static handle only if it still points here, so destroying an older instance
        // does not wipe a newer one's handle.
        if (sActivityMain == this) sActivityMain = null;
        super.onDestroy();
    }

    @Override
    protected void onLoadUnreadedNotifications(String name, String msg) {
        loadBadges();
    }

    void loadBadges() {
        // Counts notifications addressed to the current user whose seen value is not true; that
        // includes rows where seen was never set. The count arrives later, and a failed count
        // leaves the badge unchanged.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.sNOTIFICATION_TABLE);
        query.whereEqualTo("owner", ParseUser.getCurrentUser());
        query.whereNotEqualTo("seen", true);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e == null) setBadge(Badge.NOTIFICATION, count);
            }
        });
        try {
            // The database helper is made once and reused for every later badge load.
            if (mDB == null) mDB = new CyviRoDBHelper(this);
            // The chat count is read at once from the local message table, so the chat badge is
            // updated before the server count returns.
            setBadge(Badge.CHAT, (int) mDB.getMessageIntDataDao().queryBuilder().where().eq("Unreaded", true).countOf());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setBadge(Badge badge, int count) {
        TextView txt = badge == Badge.CHAT ? txtChatBadge : txtNotificationBadge;
        txt.setText(String.valueOf(count));
        // A count of zero hides the badge and does not show "0".
        txt.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showMessageToast(String msg, String channel, boolean fromPeople) {
        // The first word of the trimmed channel must equal one of the listed words, ignoring case,
        // because matches() needs the whole word to match. "SHOUTOUT N needs help nearby" goes to
        // the notification display, while "Asking" or a blank channel (split gives "") falls
        // through to the chat display.
        if (channel != null && channel.trim().split("\\s+")[0].matches("(?i)CyviRo|Virtual|SHOUTOUT|Responder|Emergency|Ask|Medical|Request")) {
            ChatUtils.showNotificationMessage(this, msg);
        } else {
            ChatUtils.showChatMessage(this, msg, channel, fromPeople);
        }
    }
}
