// Stand-in for Applozic's UserLoginTask: signs the user in on the device (a key made here, no outside call)
// and answers through the listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

import java.util.UUID;

public class UserLoginTask extends AsyncTask<Void, Void, RegistrationResponse> {
    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);
        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User user;
    private final TaskListener listener;
    private final Context context;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected RegistrationResponse doInBackground(Void... params) {
        MobiComUserPreference.getInstance(context).setSuUserKeyString(
                UUID.nameUUIDFromBytes(String.valueOf(user.getUserId()).getBytes()).toString());
        return new RegistrationResponse();
    }

    @Override
    protected void onPostExecute(RegistrationResponse response) {
        // This stub always reports success and never calls onFailure; Applozic's task calls
        // onFailure when sign-in fails.
        listener.onSuccess(response, context);
    }
}
