/*
 * Shows the account settings screen: it reads the logged-in user and points from UserLocalStore,
 * refreshes them from the server when a host lookup succeeds, and reveals the settings content
 * once the data is ready. Loading starts the first time the fragment's menu becomes visible, or on
 * a pull-to-refresh. getProfileData sends the request, and the response updates the user and
 * points. AvatarTask then downloads and Base64-encodes the avatar in the background, stores the
 * user and calls setSettingData on the UI thread. currentUser, currentPoints and userLocalStore
 * are shared across these steps and are reread from storage at several points, while the remaining
 * handlers launch other activities, open external pages and show the logout and payment-cost
 * dialogs.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.LocalPhotoStore;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.Points;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.obsarix.obsarix.Slider.SliderActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh, which reruns the same load
 * used for the first display.
 */
public class SettingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * True until setMenuVisibility first sees the fragment visible; it keeps the initial automatic
     * load to a single run.
     */
    private boolean firstLoadFragment = true;
    View view;

    RelativeLayout btn_payment_info, btn_setting_layout, bnt_login_layout, bnt_signup_layout, bnt_logout_layout, bnt_tutorial, bnt_term, bnt_privacy, bnt_licenses;
    LinearLayout btn_profile,  btn_buy, btn_setting, all_setting_content, btn_review;
    TextView text_user_set, text_set_status, text_balance, text_status_set;
    Button btn_join;
    EditText textURL;
    User currentUser;
    public Points currentPoints;
    UserLocalStore userLocalStore;
    /**
     * Assigned to this instance in onCreateView; the review and logout handlers reach the context
     * and activity through it.
     */
    public static SettingsFragment settingFragment;
    /**
     * Static and assigned in onCreateView, so it holds the scroll view of the most recently
     * created view.
     */
    public static NestedScrollView nested_scroll;
    ImageView btn_facebook, btn_twitter;

    private SwipeRefreshLayout swipeRefreshLayout;
    LocalPhotoStore localPhotoStore;

    /**
     * Avatar URL from the last profile response; AvatarTask reads it on its background thread, so
     * it must be set before the task is executed.
     */
    String avatarLink;
    AvatarTask avatarTask;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        settingFragment = this;
        userLocalStore = new UserLocalStore(getActivity());
        // Read here so goProfile has a user before any load finishes; every load method reads it
        // again from storage.
        currentUser = userLocalStore.getLoggedInUser();
        nested_scroll = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        text_user_set = (TextView)view.findViewById(R.id.text_user_set);
        text_status_set = (TextView)view.findViewById(R.id.text_status_set);
        text_set_status = (TextView)view.findViewById(R.id.text_author);
        text_balance = (TextView)view.findViewById(R.id.text_balance);

        btn_payment_info = (RelativeLayout)view.findViewById(R.id.btn_payment_info);
        btn_payment_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentInfo();
            }
        });

        btn_profile = (LinearLayout)view.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goProfile();
            }
        });

        btn_setting = (LinearLayout)view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpdateInfo();
            }
        });

        btn_buy = (LinearLayout)view.findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener((View view) -> {
                MyApplication myApp = MyApplication.getInstance();
                myApp.IncBalance(getActivity());
        });

        btn_setting_layout = (RelativeLayout)view.findViewById(R.id.btn_setting_layout);
        bnt_login_layout = (RelativeLayout)view.findViewById(R.id.bnt_login_layout);
        bnt_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });

        bnt_signup_layout = (RelativeLayout)view.findViewById(R.id.bnt_signup_layout);
        bnt_signup_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSignup();
            }
        });

        bnt_logout_layout = (RelativeLayout)view.findViewById(R.id.bnt_logout_layout);
        bnt_logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogout();
            }
        });
        all_setting_content = (LinearLayout)view.findViewById(R.id.all_setting_content);
        // Stays invisible until setSettingData has filled the fields, so empty or stale values are
        // not shown while loading.
        all_setting_content.setVisibility(View.INVISIBLE);

        // web pages: tutorial, terms, privacy, licenses
        bnt_tutorial = (RelativeLayout)view.findViewById(R.id.bnt_tutorial);
        bnt_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "from" extra picks which page WebViewActivity shows, 0 through 3 in the
                // order of these four rows.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("from",0));
            }
        });

        bnt_term = (RelativeLayout)view.findViewById(R.id.bnt_term);
        bnt_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("from",1));
            }
        });

        bnt_privacy = (RelativeLayout)view.findViewById(R.id.bnt_privacy);
        bnt_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("from",2));
            }
        });

        bnt_licenses = (RelativeLayout)view.findViewById(R.id.bnt_licenses);
        bnt_licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("from",3));
            }
        });

        // Swipe to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        nested_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The 2-pixel threshold is handled once in each direction. Leaving the top raises
                // the app bar and disables pull-to-refresh, so a downward drag inside the content
                // does not start a reload. Returning to the top undoes both. Elevation needs API
                // 21, so older devices only toggle the refresh.
                if (oldScrollY <= 2 && scrollY > 2 ){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MainActivity.main_appbar.setElevation(6f);
                    }
                    swipeRefreshLayout.setEnabled(false);
                }

                if (scrollY <= 2 && oldScrollY > 2 ){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MainActivity.main_appbar.setElevation(0);
                    }
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });

        // social buttons
        btn_facebook = (ImageView)view.findViewById(R.id.btn_facebook);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/ExampleApp/"));
                startActivity(browserIntent);
            }
        });
        btn_twitter = (ImageView)view.findViewById(R.id.btn_twitter);
        btn_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/ExampleApp"));
                startActivity(browserIntent);
            }
        });
        btn_review = (LinearLayout)view.findViewById(R.id.btn_review);
        btn_review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market URI opens the store app; if no activity handles that scheme,
                // ActivityNotFoundException falls back to the web store page with the same package
                // id.
                String appPackageName = settingFragment.getContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                }
            }
        });

        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Menu visibility serves as the signal that the fragment is shown. Only the first visible
        // call spins the indicator and loads; later displays keep the existing data until the user
        // pulls to refresh.
        if (visible == true && firstLoadFragment) {
            swipeRefreshLayout.setRefreshing(true);
            firstLoadFragment = false;
            StartLoadData();
        }
    }

    @Override
    public void onRefresh() {
        StartLoadData();
    }

    /**
     * Resets the screen, rereads the user and chooses one of three paths. Logged in and online
     * fetches from the server. Logged in and offline shows stored data, or the error text if no
     * avatar is cached. Not logged in stops the spinner and shows the error text.
     */
    void StartLoadData() {

        text_set_status.setVisibility(View.GONE);
        all_setting_content.setVisibility(View.INVISIBLE);
        // The store and user are reread on every load rather than reusing the values captured in
        // onCreateView.
        userLocalStore = new UserLocalStore(getActivity());
        currentUser = userLocalStore.getLoggedInUser();
        if (authenticate()) {

            if (isInternetAvailable()) {
                getProfileData();
                return;
            }

            // offline: show cached data if an avatar was stored
            if (!"".equals(currentUser.avatar)) {
                setSettingData();
                return;
            } else {
                swipeRefreshLayout.setRefreshing(false);
                text_set_status.setVisibility(View.VISIBLE);
                text_set_status.setText(R.string.something_wrong);
                return;
            }

        } else {
            swipeRefreshLayout.setRefreshing(false);
            text_set_status.setVisibility(View.VISIBLE);
            text_set_status.setText(R.string.something_wrong);
        }
    }

    /**
     * Works like StartLoadData but does not reread the user first. When not logged in or offline
     * it returns with the spinner running and the content hidden, because only the online path
     * reaches setSettingData.
     */
    void updateData() {
        swipeRefreshLayout.setRefreshing(true);
        text_set_status.setVisibility(View.GONE);
        all_setting_content.setVisibility(View.INVISIBLE);
        if (authenticate()) {
            if (isInternetAvailable()) {
                getProfileData();
            }
        }
    }

    /**
     * Final step of every successful load. It rereads user and points from storage, so it shows
     * what AvatarTask or an earlier session saved rather than the in-memory fields, then stops the
     * spinner and reveals the content.
     */
    public void setSettingData() {
        userLocalStore = new UserLocalStore(getActivity());
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();

        text_user_set.setText(currentUser.username);
        // The balance is the points integer followed by " CP", e.g. 150 becomes "150 CP".
        text_balance.setText(String.valueOf(currentPoints.points) + " CP");

        // An autogen account keeps the login and signup rows, while a regular account keeps
        // settings and logout; each branch only hides the other pair.
        if (userLocalStore.getLoggedInUser().autogen == true) {
            btn_setting_layout.setVisibility(View.GONE);
            bnt_logout_layout.setVisibility(View.GONE);
            text_status_set.setText(R.string.profile);
        } else {
            bnt_login_layout.setVisibility(View.GONE);
            bnt_signup_layout.setVisibility(View.GONE);
            text_status_set.setText(R.string.profile);
        }

        swipeRefreshLayout.setRefreshing(false);
        all_setting_content.setVisibility(View.VISIBLE);
    }

    /**
     * Reports connectivity by resolving a host name through MyApplication.lookUp. Any exception
     * returns false, including the NullPointerException raised when a null result reaches equals.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");

            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Login state comes only from the locally stored flag; no server check is made here.
     */
    private boolean authenticate(){
        return userLocalStore.getUserLoggedIn();
    }

    void goProfile() {
        // Opens the user's own profile: is_self is true, and the id and name come from the cached
        // currentUser.
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("author_id", currentUser.user_id);
        intent.putExtra("is_self", true);
        intent.putExtra("username", currentUser.username);
        getActivity().startActivity(intent);
    }


    /**
     * Sends get_my_user_info with the stored user. The callback, not this method, ends the load,
     * either through AvatarTask and setSettingData or by showing the error text.
     */
    public void getProfileData() {
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // random request id
        Random random = new Random();
        // nextInt(999991) yields 0 to 999990, so the id sent ranges from 10 to 1000000 as a
        // decimal string.
        int nonce = (random.nextInt(999991) + 10);
        String nonce_string = String.valueOf(nonce);

        serviceApi.getUser(new PostBody("2.0", "get_my_user_info", currentUser, nonce_string)).enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    // A null body throws here and lands in the catch, which shows the error; only
                    // a non-null result updates the user.
                    if (response.body().result != null) {
                        currentUser.username = response.body().result.username;
                        currentUser.email = response.body().result.email;
                        currentUser.user_id = response.body().result.user_id;
                        currentPoints.points = response.body().result.points;
                        // Points are persisted immediately, but the user fields are stored later
                        // by AvatarTask together with the avatar.
                        userLocalStore.storePointsData(currentPoints);
                        userLocalStore.setNotification(response.body().result.is_notification_enabled);
                        avatarLink = response.body().result.avatar;
                        // A new task is created on each response because an AsyncTask instance can
                        // be executed only once.
                        avatarTask = new AvatarTask();
                        avatarTask.execute();
                    } else if (response.body().error.equals("invalid_session")
                            && RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                        // When the error is invalid_session and ErrorHandler returns true, the
                        // same request is sent again; this repeats for as long as both conditions
                        // hold.
                        getProfileData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        text_set_status.setVisibility(View.VISIBLE);
                        text_set_status.setText(R.string.something_wrong);
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_set_status.setVisibility(View.VISIBLE);
                    text_set_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_set_status.setVisibility(View.VISIBLE);
                text_set_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Rereads points from storage. The null check covers calls made before onCreateView has bound
     * text_balance.
     */
    public void refreshBalance() {
        currentPoints = userLocalStore.getPointsData();
        if (text_balance != null) text_balance.setText(String.valueOf(currentPoints.points) + " CP");
    }

    /**
     * Downloads the avatar off the UI thread. doInBackground touches only data and storage, and
     * the screen update waits for onPostExecute.
     */
    class AvatarTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            bitmap = null;
            // try-with-resources closes the stream. A failed open or read is logged and leaves
            // bitmap null.
            try (InputStream avatar = new URL(avatarLink).openStream()) {

                bitmap = BitmapFactory.decodeStream(avatar);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // If downloading or decoding fails, the previous avatar string is kept. The user is
            // still stored, so the new name, email and id persist.
            if (bitmap != null) {
                currentUser.avatar = getStringFromBitmap(bitmap);
            }

            userLocalStore.storeUserData(currentUser);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after storage has been written, so setSettingData reads the
            // updated user.
            setSettingData();
        }

    }

    /**
     * Encodes the image as Base64 JPEG text and lowers quality for large images using integer
     * division of the shorter side by 1200. For example, 1000 px keeps 100, 1300 px gives 100/1 =
     * 100, 2500 px gives 100/2 = 50, and 3700 px gives 100/3 = 33.
     */
    private String getStringFromBitmap(Bitmap bitmapPicture) {

        int maxSize = 1200;
        // shorter side of the image decides the JPEG quality
        int size = bitmapPicture.getWidth() < bitmapPicture.getHeight() ? bitmapPicture.getWidth() : bitmapPicture.getHeight();
        int quality = 100;
        if (size > maxSize)
            quality = 100 / (size/maxSize);
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, quality,
                byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Shows a confirm dialog in which cancel only dismisses. Confirm deletes the local photo file,
     * clears the stored user, sets the logged-out flag and opens SliderActivity with from set to
     * 1.
     */
    public void clickLogout() {
        final Dialog dialog = new Dialog(settingFragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView txt_dialog_delete = (TextView) dialog.findViewById(R.id.txt_dialog_delete);
        txt_dialog_delete.setText(R.string.btn_logout);
        TextView text_dialog = (TextView) dialog.findViewById(R.id.text_dialog);
        text_dialog.setText(R.string.log_out_text);
        dialog.show();
        LinearLayout btn_dialog_cancel = (LinearLayout) dialog.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        LinearLayout btn_dialog_delete = (LinearLayout) dialog.findViewById(R.id.btn_dialog_delete);
        btn_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                localPhotoStore = new LocalPhotoStore();
                try {
                    // An IOException from ClearFile is only logged, so the logout still continues.
                    localPhotoStore.ClearFile(getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                userLocalStore = new UserLocalStore(getActivity());
                userLocalStore.clearUserData();
                userLocalStore.setUserLoggedIn(false);

                Intent intent = new Intent(settingFragment.getActivity(), SliderActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
    }

    public void clickLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    public void clickSignup() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }

    void goUpdateInfo() {
        Intent intent = new Intent(getActivity(), UpdateInfoActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Shows the point costs from currentPoints, negated for display: a stored chat_opening of -5
     * appears as "5 CP". currentPoints must already be loaded, because onCreateView does not set
     * it.
     */
    void PaymentInfo() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment);
        TextView text_dialog2 = (TextView) dialog.findViewById(R.id.text_dialog2);
        TextView text_dialog3 = (TextView) dialog.findViewById(R.id.text_dialog3);
        text_dialog2.setText(getResources().getString(R.string.cp_boost) + " " + String.valueOf(-currentPoints.chat_boost_simple) + " CP");
        text_dialog3.setText(getResources().getString(R.string.cp_open) + " " + String.valueOf(-currentPoints.chat_opening)+ " CP");
        dialog.show();
        LinearLayout btn_dialog_apply = (LinearLayout) dialog.findViewById(R.id.btn_dialog_apply);
        btn_dialog_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
