/*
 * Sets up app-wide services when the process starts: analytics, the Parse backend, the chat MQTT
 * service and Dexter, in that order. It keeps a static handle to itself for getInstance, and
 * loginChatService turns the logged-in Parse user into a chat user and logs them in
 * asynchronously.
 */
package cyviro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.api.conversation.ApplozicMqttIntentService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.parse.Parse;
import com.parse.ParseUser;

public class CyviRoApplication extends Application {


    /**
     * Set in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static CyviRoApplication mInstance;
    public static RegistrationResponse chatServiceResponse = null;
    @Override
    public void onCreate() {

        super.onCreate();
        mInstance = this;

        FirebaseAnalytics.getInstance(this);

        // The server URL can be overridden through the cyviro.parseServer system property;
        // otherwise the built-in default is used.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(System.getProperty("cyviro.parseServer", "https://parseapi.back4app.com/"))
                .build()
        );


        // Passing true takes the branch that only asks the service to subscribe, without a stored
        // user key.
        startApplozicServices(true);

        Dexter.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void loginChatService(UserLoginTask.TaskListener chatLoginTaskListener){
        ParseUser parseUser = ParseUser.getCurrentUser();
        // With no logged-in Parse user nothing happens and the listener is never called.
        if(parseUser != null){
            User user = new User();
            // The Parse object id becomes the chat user id, so each Parse account maps to one chat
            // identity.
            user.setUserId(parseUser.getObjectId());
            user.setDisplayName(parseUser.getUsername());
            user.setEmail(parseUser.getEmail());

            new UserLoginTask(user, chatLoginTaskListener, getApplicationContext()).execute((Void) null);
        }
    }

    void startApplozicServices(boolean isAppInForeground) {
        if (isAppInForeground) {
            Intent intent = new Intent(this, ApplozicMqttIntentService.class);
            intent.putExtra("subscribe", true);
            startService(intent);
        } else {
            String userKeyString = MobiComUserPreference.getInstance(this).getSuUserKeyString();
            Intent subscribeIntent = new Intent(this, ApplozicMqttIntentService.class);
            subscribeIntent.putExtra("userKeyString", userKeyString);
            startService(subscribeIntent);
        }
    }

    public static CyviRoApplication getInstance(){
        return mInstance;
    }
}
