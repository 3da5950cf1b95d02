/*
 * Shows the account screen with the username, ticket balance and app version, plus buttons for the
 * profile, editing account details, login, signup, logout, buying tickets, help pages and social
 * and store links. On first display and on each pull-to-refresh, StartLoadData checks the stored
 * login flag and connectivity, and when online calls getProfileData. The server reply there
 * updates stored points and flags, then starts AvatarTask, which downloads the avatar off the main
 * thread, stores the user record and finally calls setSettingData to fill the views.
 * UserLocalStore is the state these steps share: setSettingData and refreshBalance reread it
 * rather than trusting the fields. The static settingsActivity and nested_scroll point at the live
 * instance until onDestroy clears them.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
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
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener{
    Toolbar mActionBarToolbar;
    /**
     * Holds the most recently created instance until it is destroyed. Click handlers, dialogs and
     * callbacks use it as their Context.
     */
    public static SettingsActivity settingsActivity;

    /**
     * Shows the loading spinner while profile data is fetched; the scroll listener below enables
     * pull-to-refresh only while the content sits at the top.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Public and static like settingsActivity, and likewise set to null in onDestroy only when
     * this instance still owns it.
     */
    public static NestedScrollView nested_scroll;
    LinearLayout  all_setting_content;


    RelativeLayout btn_setting_layout, bnt_login_layout, bnt_signup_layout, bnt_logout_layout, bnt_tutorial, bnt_term, bnt_privacy, bnt_licenses, btn_payment_info;
    UserLocalStore userLocalStore;
    LocalPhotoStore localPhotoStore;
    User currentUser;
    /**
     * Point values last read from UserLocalStore; PaymentInfo reads its cost fields, so it
     * reflects the last load or refresh.
     */
    public Points currentPoints;
    AvatarTask avatarTask;
    EditText textURL;
    private boolean firstLoadFragment=true;
    TextView text_balance, text_version;


    TextView text_set_status, text_status_set, text_user_set;
    LinearLayout btn_setting, btn_profile, btn_buy;
    ImageView btn_facebook,btn_twitter;
    LinearLayout btn_review;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // Assigned before any listener is created, because the click handlers and the network
        // callback use this static as their Context.
        settingsActivity=this;

        // Read once here so goProfile has a user even before the first load finishes;
        // StartLoadData and setSettingData read it again.
        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();

        nested_scroll=findViewById(R.id.nested_scroll);
        mActionBarToolbar = findViewById(R.id.toolbar_settings);

        setSupportActionBar(mActionBarToolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        text_user_set = findViewById(R.id.text_user_set);
        text_status_set=findViewById(R.id.text_status_set);
        text_set_status=findViewById(R.id.text_author);
        text_balance=findViewById(R.id.text_balance);

        text_version=findViewById(R.id.text_version);
        // If the package lookup fails, the version text keeps whatever the layout gave it and only
        // the stack trace is printed.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            text_version.setText(getResources().getString(R.string.version)+" "+version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btn_payment_info=findViewById(R.id.btn_payment_info);
        btn_payment_info.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                PaymentInfo();
            }
        });

        btn_profile= findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                goProfile();
            }
        });

        btn_setting= findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                goUpdateInfo();
            }
        });

        btn_buy= findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Hands the purchase flow to the application object, passing this screen as the
                // Context.
                MyApplication.getInstance().IncBalance(settingsActivity);
            }
        });

        btn_setting_layout=findViewById(R.id.btn_setting_layout);

        bnt_login_layout=findViewById(R.id.bnt_login_layout);
        bnt_login_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });

        bnt_signup_layout=findViewById(R.id.bnt_signup_layout);
        bnt_signup_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                clickSignup();
            }
        });

        bnt_logout_layout=findViewById(R.id.bnt_logout_layout);
        bnt_logout_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                clickLogout();
            }
        });






        all_setting_content=findViewById(R.id.all_setting_content);
        // Content stays hidden until setSettingData makes it visible, so half-filled views are
        // never shown while loading or after an error.
        all_setting_content.setVisibility(View.INVISIBLE);

        bnt_tutorial=findViewById(R.id.bnt_tutorial);
        bnt_tutorial.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The tutorial, terms, privacy and licenses rows each open their page in an in-app
                // web view built with this activity as the Context.
                new FinestWebView.Builder(settingsActivity).show("https://www.site.example/rules.html");
            }
        });

        bnt_term=findViewById(R.id.bnt_term);
        bnt_term.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new FinestWebView.Builder(settingsActivity).show("https://www.site.example/terms.html");
            }
        });

        bnt_privacy=findViewById(R.id.bnt_privacy);
        bnt_privacy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new FinestWebView.Builder(settingsActivity).show("https://www.site.example/policy.html");
            }
        });

        bnt_licenses=findViewById(R.id.bnt_licenses);
        bnt_licenses.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                new FinestWebView.Builder(settingsActivity).show("https://www.site.example/libraries.html");
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);

        // Posting defers the work until the view is attached and laid out, so setRefreshing(true)
        // actually shows the spinner before the first load starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                StartLoadData();
            }
        });







        nested_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A 2px threshold marks "scrolled away from the top": leaving it raises the
                // toolbar shadow to 6 and turns off pull-to-refresh, so a downward drag mid-page
                // scrolls instead of refreshing. Elevation is set only on API 21 and up, where the
                // method exists.
                if(oldScrollY<=2&&scrollY>2){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActionBarToolbar.setElevation(6);
                    }
                    swipeRefreshLayout.setEnabled(false);
                }

                if(scrollY<=2&&oldScrollY>2){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActionBarToolbar.setElevation(0);
                    }
                    swipeRefreshLayout.setEnabled(true);
                }


            }
        });


        btn_facebook = findViewById(R.id.btn_facebook);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent goes to whatever app handles web links; if none is installed,
                // startActivity throws ActivityNotFoundException, which this handler does not
                // catch.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
                startActivity(browserIntent);
            }
        });

        btn_twitter = findViewById(R.id.btn_twitter);
        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExamplePage"));
                startActivity(browserIntent);
            }
        });

        btn_review = findViewById(R.id.btn_review);
        btn_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = settingsActivity.getPackageName();
                // The market scheme opens the store app directly. When no app handles it,
                // ActivityNotFoundException makes the handler fall back to the store's web page
                // for the same package name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and just closes this screen. The
        // call still falls through to super.
        if(id == android.R.id.home){
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The same path as the first load, so a pull-to-refresh re-reads the logged-in user from
        // the store before fetching.
        StartLoadData();
    }


    /**
     * Decides how to fill the screen. A logged-out user gets the error text. Online, it fetches
     * from the server. Offline, it shows stored data only when a cached avatar string exists,
     * otherwise the error text. The store is recreated so changes made by other screens (login,
     * logout) are seen.
     */
    void StartLoadData(){
        text_set_status.setVisibility(View.GONE);
        all_setting_content.setVisibility(View.INVISIBLE);
        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();

        if (authenticate()) {

            if(isInternetAvailable()) {
                getProfileData();
            }else{
                // A non-empty stored avatar is used as the sign that a full profile was saved
                // before, since AvatarTask stores the user only after the download step.
                if(!"".equals(currentUser.avatar)){
                    setSettingData();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    text_set_status.setVisibility(View.VISIBLE);
                    text_set_status.setText(R.string.something_wrong);
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            text_set_status.setVisibility(View.VISIBLE);
            text_set_status.setText(R.string.something_wrong);
        }

    }

    /**
     * Like StartLoadData, but it turns the spinner on itself and has no offline or logged-out
     * branch. In those cases the spinner keeps running and the content stays hidden until another
     * call changes them.
     */
    void updateData(){
        swipeRefreshLayout.setRefreshing(true);
        text_set_status.setVisibility(View.GONE);
        all_setting_content.setVisibility(View.INVISIBLE);


        if (authenticate()) {

            if(isInternetAvailable()) {
                getProfileData();
            }


        }

    }


    /**
     * Fills the views from UserLocalStore rather than from the fields, because AvatarTask wrote
     * the fresh user there. Example: 120 points shows as "120" followed by the tickets string.
     */
    public void setSettingData(){
        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();
        text_user_set.setText(currentUser.username);
        text_balance.setText(String.valueOf(currentPoints.points)+" "+ getResources().getString(R.string.tickets));

        if(userLocalStore.getLoggedInUser().autogen){
            btn_setting_layout.setVisibility(View.GONE);
            bnt_logout_layout.setVisibility(View.GONE);
            text_status_set.setText(R.string.profile);
        }else {
            bnt_login_layout.setVisibility(View.GONE);
            bnt_signup_layout.setVisibility(View.GONE);
            text_status_set.setText(R.string.profile);

        }


        // Runs last so the spinner stops and the content appears only after every view has its
        // value.
        swipeRefreshLayout.setRefreshing(false);
        all_setting_content.setVisibility(View.VISIBLE);
    }

    /**
     * Counts as online only when MyApplication.lookUp returns a non-empty string; any exception,
     * including a null result hitting equals, yields false.
     */
    public boolean isInternetAvailable() {
        try {
            return !MyApplication.lookUp("www.google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Only the stored logged-in flag is checked; no server call is made here.
     */
    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Opens ProfileActivity on the current user's own profile, marked with is_self so that screen
     * can tell it from another author's.
     */
    void goProfile(){
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("author_id", currentUser.user_id);
        intent.putExtra("is_self", true);
        intent.putExtra("username", currentUser.username);
        startActivity(intent);
    }


    /**
     * Set by the network callback and read by AvatarTask on its background thread; it holds the
     * last avatar link the server sent.
     */
    String avatarLink;

    /**
     * Sends a get_my_user_info request for the stored user. On success it copies the profile
     * fields into currentUser, stores points and the notification and deletion flags, then hands
     * off to AvatarTask. Errors either retry via ErrorHandler or show the error text, and both
     * stop the spinner except the retry.
     */
    public void getProfileData(){
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        // nextInt(999991) gives 0..999990, so after adding 10 the request id is always in
        // 10..1000000.
        Random r = new Random();
        String requestId=String.valueOf(r.nextInt(999991) + 10);

        // enqueue runs the request off the main thread and delivers onResponse or onFailure back
        // on the main thread, which is why the callbacks can touch views directly.
        serviceApi.getUser(new PostBody("2.0", "get_my_user_info", currentUser, requestId)).enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    // A null body throws NullPointerException here, which the catch below turns
                    // into the error text.
                    if (response.body().result != null) {
                        currentUser.username = response.body().result.username;
                        currentUser.email = response.body().result.email;
                        currentUser.user_id = response.body().result.user_id;
                        currentUser.about = response.body().result.about;
                        currentUser.name = response.body().result.name;
                        // Points are written to the store right away. The user fields are stored
                        // only after the avatar download in AvatarTask finishes.
                        currentPoints.points = response.body().result.points;
                        userLocalStore.storePointsData(currentPoints);
                        userLocalStore.setNotification(response.body().result.is_notification_enabled);
                        userLocalStore.setDelete(response.body().result.user_deletion_scheduled);

                        // The avatar is fetched off the main thread by AvatarTask. AvatarTask reads
                        // this field when it runs, so it must be set before execute().
                        avatarLink= response.body().result.avatar;

                               avatarTask =new AvatarTask();
                               avatarTask.execute();

                    } else if (response.body().error != null
                            && RetrofitConnector.getInstance().ErrorHandler(response.body().error, settingsActivity)) {
                        // When ErrorHandler reports the error as handled it returns true, and the
                        // whole request is sent again. A handler that keeps returning true would
                        // keep repeating this call.
                        getProfileData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        text_set_status.setVisibility(View.VISIBLE);
                        text_set_status.setText(R.string.something_wrong);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing field or null body,
                    // ends loading with the generic error text.
                    swipeRefreshLayout.setRefreshing(false);
                    text_set_status.setVisibility(View.VISIBLE);
                    text_set_status.setText(R.string.something_wrong);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // Network or parsing failure: the spinner stops and the error text is shown, and
                // the content stays hidden.
                swipeRefreshLayout.setRefreshing(false);
                text_set_status.setVisibility(View.VISIBLE);
                text_set_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Rereads points from the store and updates only the balance text. The null check covers a
     * call before onCreate has bound text_balance.
     */
    public void refreshBalance(){
        currentPoints = userLocalStore.getPointsData();
        if(text_balance!=null)
            text_balance.setText(String.valueOf(currentPoints.points) + " " + getResources().getString(R.string.tickets));
    }


    /**
     * Compresses the bitmap to JPEG and returns it Base64-encoded, the form stored in
     * currentUser.avatar.
     */
    private String getStringFromBitmap(Bitmap bitmapPicture) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        int quality = 100;

        int size;
        // size is the shorter side; for a square image the height is used, and both are equal.
        if (bitmapPicture.getWidth() >= bitmapPicture.getHeight()){
            size = bitmapPicture.getHeight();
        }else{
            size = bitmapPicture.getWidth();
        }

        // lower the JPEG quality for images whose shorter side exceeds 1200px
        if(size>1200){
            // Integer division makes the quality step down only at whole multiples: 1300 gives
            // 1300/1200 = 1, so quality 100; 2500 gives 2, so 50; 3600 gives 3, so 33. A shorter
            // side of 2399 still gives 100.
            quality=100/(size/1200);
        }


        // The returned string grows with image size and quality and is kept whole in the stored
        // user record.
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Downloads and encodes the avatar on a background thread, saves the user, and then refreshes
     * the views on the main thread. It reads avatarLink, currentUser and userLocalStore from the
     * enclosing activity.
     */
    class AvatarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap=null;
            // try-with-resources closes the stream even when decoding fails. A bad or null link
            // throws MalformedURLException, an IOException, and is caught here.
            try (InputStream avatar = new URL(avatarLink).openStream()) {
                bitmap = BitmapFactory.decodeStream(avatar);
            } catch (IOException e) {
                e.printStackTrace();

            }

            // decodeStream returns null for data it cannot decode; in that case, and after a
            // download error, the previously stored avatar string is kept.
            if(bitmap!=null) {
                currentUser.avatar = getStringFromBitmap(bitmap);
            }

            // Runs whether or not the download worked, so the profile fields copied in
            // getProfileData are always saved.
            userLocalStore.storeUserData(currentUser);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so updating views and reading the
            // just-written store is allowed here.
            setSettingData();
        }

    }

    //dialogs
    public void clickLogout(){

        // Shows a confirmation dialog. Confirming clears local photos and user data, resets the
        // login flag, and restarts at PreviewActivity.
        final Dialog dialog = new Dialog(settingsActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog);
        TextView text_ok = dialog.findViewById(R.id.txt_dialog_delete);
        text_ok.setText(R.string.btn_logout);
        TextView text_dialog = dialog.findViewById(R.id.text_dialog);
        text_dialog.setText(R.string.log_out_text);

        dialog.show();
        LinearLayout btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        LinearLayout btn_dialog_delete = dialog.findViewById(R.id.btn_dialog_delete);
        btn_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // An IOException while clearing photos is only printed, so logout still clears the
                // account data and leaves.
                localPhotoStore = new LocalPhotoStore();

                try {
                    localPhotoStore.ClearFile(settingsActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A new store instance is used for clearing; the order clears user data first,
                // then the logged-in flag, so authenticate on any later screen sees a logged-out
                // state.
                userLocalStore = new UserLocalStore(settingsActivity);
                userLocalStore.clearUserData();
                userLocalStore.setUserLoggedIn(false);

                Intent intent = new Intent(settingsActivity, PreviewActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back cannot return to logged-in screens. The extra "from" = 1 tells
                // PreviewActivity where it was opened from.
                finishAffinity();
            }
        });

    }








    /**
     * Login and signup open their screens on top of this one; the data is reloaded only through a
     * refresh, not when returning here.
     */
    public void clickLogin(){
        startActivity(new Intent(settingsActivity, LoginActivity.class));
    }

    public void clickSignup(){
        startActivity(new Intent(settingsActivity, RegisterActivity.class));
    }




    /**
     * Opens the account editing screen through the static instance, which is this activity while
     * it is alive.
     */
    void goUpdateInfo(){
        Intent intent = new Intent(settingsActivity, UpdateInfoActivity.class);
        settingsActivity.startActivity(intent);
    }

    /**
     * Shows the ticket costs for boosting and opening a chat from currentPoints; these need a
     * finished load, since currentPoints is set only by a load or refresh.
     */
    void PaymentInfo(){
        final Dialog dialog = new Dialog(settingsActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_payment);
        TextView text_dialog2 = dialog.findViewById(R.id.text_dialog2);
        TextView text_dialog3 = dialog.findViewById(R.id.text_dialog3);

        // The stored costs are negated for display, so a stored -5 appears as "5" followed by the
        // tickets string.
        text_dialog2.setText(getResources().getString(R.string.cp_boost)+" "+String.valueOf(-currentPoints.chat_boost_simple)+" "+ getResources().getString(R.string.tickets));
        text_dialog3.setText(getResources().getString(R.string.cp_open)+" "+String.valueOf(-currentPoints.chat_opening)+" "+ getResources().getString(R.string.tickets));
        dialog.show();

        LinearLayout btn_dialog_apply = dialog.findViewById(R.id.btn_dialog_apply);
        btn_dialog_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have taken the static fields over.
        if (settingsActivity == this) {
            settingsActivity = null;
            nested_scroll = null;
        }
    }

}
