/*
 * Application subclass that builds one Retrofit client and hands out its ServiceApi, together with
 * a static ErrorHandler that reacts to server error codes. getInstance creates a single
 * RetrofitConnector on first use. The constructor must build gson, then retrofit1, then
 * serviceApi1, since each step needs the one before it. ErrorHandler reads the version code and
 * the logged-in user through MainActivity.contextMainActivity, so that field must be set before
 * any call. On invalid_session it logs in again synchronously and stores the new session. Every
 * other handled code clears stored state or restarts activities, then returns false.
 */
package com.obsarix.obsarix.Network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.GUI.PreviewActivity;
import com.obsarix.obsarix.Logic.LocalPhotoStore;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitConnector extends MultiDexApplication {
    private Gson gson;
    String URL;
    public UserLocalStore userLocalStore;
    Retrofit retrofit1;
    ServiceApi serviceApi1;

    /**
     * Stays null until the first getInstance call, which then creates and keeps the instance.
     */
    private static RetrofitConnector mInstance;
    /**
     * Package version code, refreshed at the start of each ErrorHandler call and sent with the
     * re-login request. It keeps its previous value, zero at first, if the lookup fails.
     */
    static int verCode;
    /**
     * Replaced with a new LocalPhotoStore each time ErrorHandler wipes local files.
     */
    static LocalPhotoStore localPhotoStore;

    protected RetrofitConnector() {
        gson = new GsonBuilder().create();
        retrofit1 = providesRestAdapter1(gson);
        serviceApi1 = retrofit1.create(ServiceApi.class);

    }

    /**
     * The base URL comes from the system property obsarix.server and falls back to a built-in
     * default. Two Gson converter factories are registered. Retrofit uses the first one that
     * accepts a type, so the factory built from the passed gson handles all bodies.
     */
    public Retrofit providesRestAdapter1(Gson gson) {

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("obsarix.server", "https://backend.service.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
    }
    /**
     * Both branches return the same serviceApi1, so the result is the same for any session value.
     */
    public ServiceApi getServiceApi(int session) {
        if (session == 1)
            return serviceApi1;
        else
            return serviceApi1;
    }
    /**
     * The method is synchronized, so threads making the first call at the same time cannot create
     * two instances.
     */
    public static synchronized RetrofitConnector getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitConnector();
        }
        return mInstance;
    }

    /**
     * Read and connect timeouts are set to 60 seconds each. Every other client setting is left at
     * the OkHttp defaults.
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.connectTimeout(60L, TimeUnit.SECONDS);

        return builder.build();
    }
    /**
     * Returns true only when an invalid_session re-login succeeds. Every other path returns false.
     * errorCode must be non-null, because equals is called on it. The branches that finish
     * activities cast context to Activity.
     */
    public static boolean ErrorHandler(String errorCode, Context context){
        try {
            // On NameNotFoundException the stack trace is printed and verCode keeps its old value.
            verCode = MainActivity.contextMainActivity.getPackageManager().getPackageInfo(
                    MainActivity.contextMainActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UserLocalStore userLocalStore = new UserLocalStore(MainActivity.contextMainActivity);
        User user = userLocalStore.getLoggedInUser();
        if (errorCode.equals("invalid_session")){

            ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

            // Request id in the range [10, 1000000]
            Random random = new Random();
            int min = 10;
            int max = 1000000;
            int diff = max - min;
            // nextInt(999991) yields 0 to 999990, and adding min shifts that to 10 to 1000000. For
            // example, a draw of 0 gives the id "10".
            int randInt = random.nextInt(diff + 1);
            randInt += min;
            String requestId = String.valueOf(randInt);


            // Re-sends the stored user object under the login method, with the random request id
            // and the current version code.
            Call<ResBodyLogin> resLoginUser = serviceApi.loginUser(new PostBody("2.0","login",user, requestId,verCode));

            ResBodyLogin rawResponse = null;
            try {
                // execute blocks the calling thread until the reply arrives. An IOException leaves
                // rawResponse null, and an unsuccessful HTTP status makes body() return null.
                rawResponse = resLoginUser.execute().body();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The new session is stored and the user is marked logged in, with the current version
            // recorded. loadStatus is then set on MainActivity.
            if (rawResponse != null && rawResponse.result != null) {
                user.session_id = rawResponse.result.session_id;
                userLocalStore.storeUserData(user);
                userLocalStore.setUserLoggedIn(true);
                userLocalStore.setVersion(verCode);
                MainActivity.contextMainActivity.loadStatus = true;
                return true;
            } else if (rawResponse != null && rawResponse.error != null && rawResponse.error.equals("old_version")){
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("from", 4);
                context.startActivity(intent);
                ((Activity) context).finishAffinity();
                return false;
            }

        } else if (errorCode.equals("login_denied")){
            // login_denied wipes local photos and user data, then sends the user to
            // PreviewActivity.
            localPhotoStore = new LocalPhotoStore();
            try {
                localPhotoStore.ClearFile(MainActivity.contextMainActivity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            UserLocalStore localStore = new UserLocalStore(MainActivity.contextMainActivity);
            localStore.clearUserData();
            localStore.setUserLoggedIn(false);
            Intent intent = new Intent(context, PreviewActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
            Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return false;
        } else if (errorCode.equals("access_denied")){
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity) context).finishAffinity();
            Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return false;
        } else if (errorCode.equals("old_version")){
            // old_version wipes the same local data as login_denied, but reopens MainActivity with
            // from=4.
            localPhotoStore = new LocalPhotoStore();
            try {
                localPhotoStore.ClearFile(MainActivity.contextMainActivity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            UserLocalStore localStore = new UserLocalStore(MainActivity.contextMainActivity);
            localStore.clearUserData();
            localStore.setUserLoggedIn(false);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("from", 4);
            context.startActivity(intent);
            ((Activity) context).finish();
            Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return false;
        }
        // Unrecognised codes, and an invalid_session re-login that fails without old_version,
        // change nothing beyond verCode.
        return false;
    }

}
