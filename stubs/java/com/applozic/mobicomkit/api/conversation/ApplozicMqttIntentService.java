// Stand-in for Applozic's chat connection service: there is no chat server to subscribe to.
package com.applozic.mobicomkit.api.conversation;

import android.app.IntentService;
import android.content.Intent;

public class ApplozicMqttIntentService extends IntentService {
    public ApplozicMqttIntentService() { super("ApplozicMqttIntentService"); }

    @Override
    protected void onHandleIntent(Intent intent) { }
}
