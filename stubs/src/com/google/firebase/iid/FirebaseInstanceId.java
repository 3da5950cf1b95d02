// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid with FirebaseInstanceIdService, not
// served): a push token made on this phone (a random UUID) and kept in SharedPreferences. When getToken()
// makes a new token it starts the app's service registered for com.google.firebase.INSTANCE_ID_EVENT,
// whose onTokenRefresh() then runs. deleteInstanceId() drops the token.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance for the running application, found through ActivityThread.currentApplication(). */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    /** The kept token; a new one is made, kept and announced to the app's service when there is none. */
    public synchronized String getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            Intent intent = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
            try {
                context.startService(intent);
            } catch (RuntimeException e) {
                // A background app may not start services (Android 8+); the token is kept anyway.
                Log.w("FirebaseInstanceId", "Could not start the token refresh service", e);
            }
        }
        return token;
    }

    /** Drops the token, so the next getToken() makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context currentApplication() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
        throw new IllegalStateException("No running application");
    }
}
