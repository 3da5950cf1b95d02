package com.obsarix.obsarix.Logic;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Started after each login. On its worker thread it drops the push token of the previous session
 * and asks for a new one; FirebaseIDService.onTokenRefresh then sends the new token under the new
 * session. The service stops itself when the work is done.
 */
public class DeleteTokenService extends IntentService {

    private static final String TAG = "DeleteTokenService";

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Both calls block, which is why they run here and not on the main thread.
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            Log.w(TAG, "Could not renew the push token", e);
        }
    }
}
