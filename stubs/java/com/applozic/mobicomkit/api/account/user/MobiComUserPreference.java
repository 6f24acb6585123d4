// Stand-in for Applozic's MobiComUserPreference: keeps the chat user key in shared preferences.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

public class MobiComUserPreference {
    private final SharedPreferences prefs;

    private MobiComUserPreference(Context context) {
        prefs = context.getSharedPreferences("applozic", Context.MODE_PRIVATE);
    }

    public static MobiComUserPreference getInstance(Context context) {
        // Builds a new instance on each call, unlike Applozic, which keeps one shared instance.
        return new MobiComUserPreference(context.getApplicationContext());
    }

    public String getSuUserKeyString() { return prefs.getString("user_key_string", null); }

    void setSuUserKeyString(String key) { prefs.edit().putString("user_key_string", key).apply(); }
}
