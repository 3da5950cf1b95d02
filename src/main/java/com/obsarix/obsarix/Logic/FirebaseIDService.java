/*
 * Sends a refreshed instance ID token to the server in a "set_fcm_token" request with the
 * logged-in user. An error reply goes to ErrorHandler, and a true result resends the same token;
 * success and network failure change nothing.
 */
package com.obsarix.obsarix.Logic;

import android.util.Log;

import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";
    UserLocalStore userLocalStore;
    public User currentUser;


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);


        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(final String token) {

        // The store is built from this service's own context on every send.
        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // Random sequence number from 10 to 1000000.
        String sequence_number = String.valueOf(new Random().nextInt(999991) + 10);
        PostBody postbody = new PostBody("2.0", "set_fcm_token", currentUser, sequence_number, token);
        Call<ResBodyUser> call = serviceApi.getUser(postbody);
        call.enqueue(new Callback<ResBodyUser>() {
            @Override

            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {


                    // A successful result needs no further action.
                    if (response.body().result != null) {

                    } else if (response.body().error != null) {
                        // Errors are handled with the context held statically in MainActivity.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, MainActivity.contextMainActivity)) {
                            sendRegistrationToServer(token);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure is dropped without a retry or a log.
            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {

            }
        });
    }
}
