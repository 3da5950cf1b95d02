/*
 * Signs a user in from an email and password form, then fetches their profile and opens the main
 * screen. Pressing the start menu item checks both fields, shows the loading overlay and calls
 * clickStart, which posts a "login" request. On a result, clickStart saves the user with the
 * returned session id and calls getProfileData. getProfileData reads that stored user back,
 * requests "get_my_user_info", copies the profile fields and several flags into UserLocalStore,
 * starts DeleteTokenService and hands off to startApp. Every non-success path in clickStart hides
 * the overlay and shows a dialog or toast.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsarix.obsarix.Logic.DeleteTokenService;
import com.obsarix.obsarix.Logic.LocalPhotoStore;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    Toolbar mActionBarToolbar;

    /**
     * Created in onCreate and shared by both requests. clickStart writes the logged-in user to it
     * and getProfileData reads that user back, so the session id must be stored before the profile
     * request is built.
     */
    UserLocalStore userLocalStore;
    /**
     * The user being signed in. clickStart builds it from the form, and getProfileData replaces it
     * with the stored copy before filling in the profile fields.
     */
    User newUser;
    LocalPhotoStore localPhoto;

    EditText editEmail;
    EditText editPassword;
    EditText editURL;

    TextView btn_forgot;

    /**
     * Version code read in clickStart, sent with the login request and saved by setVersion. If the
     * package lookup throws, the previous value is kept, which is 0 at first.
     */
    int verCode;

    /**
     * Full-screen loading overlay. It starts hidden, is shown when a login begins and is hidden
     * again on each failure path in clickStart.
     */
    LinearLayout progress_load_layout;

    /**
     * Reference to this activity, so anonymous listeners and Retrofit callbacks can pass it as a
     * Context.
     */
    LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);

        // Keeps the soft keyboard hidden when the window gets focus, so it does not open over the
        // form on launch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        loginActivity = this;

        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);



        btn_forgot = findViewById(R.id.btn_forgot);

        // Opens RecoveryActivity without finishing this screen, so back returns to the login form.
        btn_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(loginActivity, RecoveryActivity.class);
                startActivity(intent);
            }
        });

        mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);

        progress_load_layout = findViewById(R.id.progress_load_layout);
        progress_load_layout.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        localPhoto = new LocalPhotoStore();

        userLocalStore = new UserLocalStore(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_start:
                // Only the length is checked, so a field holding a single space counts as filled.
                if (editEmail.getText().length() > 0 && editPassword.getText().length() > 0) {
                    progress_load_layout.setVisibility(View.VISIBLE);

                    // Hides the keyboard from whichever view has focus before the request. With no
                    // focused view there is no window token, and this step is skipped.
                    InputMethodManager imm = (InputMethodManager) loginActivity.getSystemService(INPUT_METHOD_SERVICE);
                    View view = loginActivity.getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    clickStart();
                } else {
                    Dialog dialog = new Dialog(loginActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_notice);


                    TextView textNotice = dialog.findViewById(R.id.text_notice);
                    textNotice.setText(R.string.not_all_data);

                    dialog.show();
                }
                // The start item is consumed here and never reaches the superclass. The home case
                // instead finishes the activity and then falls through to super.
                return true;
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the login request with enqueue. On Android, Retrofit delivers these callbacks on the
     * main thread, so they change views directly.
     */
    public void clickStart() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String username = editEmail.getText().toString();
        String password = editPassword.getText().toString();

        // The email text goes in the username position and the password fourth. The id is 0 and
        // the other text fields stay empty until the profile request fills them.
        newUser = new User(0, username, "", password, "", "", false, "", "", "");

        ServiceApi apiService = RetrofitConnector.getInstance().getServiceApi(0);

        // nextInt(999991) yields 0 to 999990, so num ranges from 10 to 1000000. For example, a
        // draw of 5 gives "15".
        String num = String.valueOf(new Random().nextInt(999991) + 10);

        apiService.loginUser(new PostBody("2.0", "login", newUser, num, verCode)).enqueue(new Callback<ResBodyLogin>() {
            @Override
            public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                try {
                    // A null body makes this dereference throw, and the catch below then hides the
                    // overlay and shows the generic toast.
                    if (response.body().result != null) {
                        // Only the session id is taken from the login result. It must be saved
                        // with storeUserData before getProfileData runs, because that method reads
                        // the user back from the store.
                        newUser.session_id = response.body().result.session_id;

                        userLocalStore.storeUserData(newUser);
                        userLocalStore.setUserLoggedIn(true);
                        userLocalStore.setVersion(verCode);
                        getProfileData();
                    } else if (response.body().error != null) {
                        // Only "login_denied" and "old_version" get their own dialogs; any other
                        // error code falls to the generic toast.
                        if (response.body().error.equals("login_denied")) {
                            progress_load_layout.setVisibility(View.GONE);
                            Dialog dialog = new Dialog(loginActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_notice);

                            TextView textNotice = dialog.findViewById(R.id.text_notice);
                            textNotice.setText(getResources().getString(R.string.incorrect_data));
                            dialog.show();
                        } else if (response.body().error.equals("old_version")) {

                            progress_load_layout.setVisibility(View.GONE);

                            final Dialog dialog = new Dialog(loginActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Reuses the payment dialog layout, hiding its third text view and
                            // retitling it for the outdated-version notice. Its apply button only
                            // dismisses the dialog.
                            dialog.setContentView(R.layout.dialog_payment);

                            TextView text_title = dialog.findViewById(R.id.text_title);
                            TextView text_dialog2 = dialog.findViewById(R.id.text_dialog2);
                            TextView text_dialog3 = dialog.findViewById(R.id.text_dialog3);
                            text_dialog3.setVisibility(View.GONE);

                            text_title.setText(getResources().getString(R.string.old_version_title));

                            text_dialog2.setText(getResources().getString(R.string.old_version));

                            dialog.show();

                            LinearLayout btn_ok = dialog.findViewById(R.id.btn_dialog_apply);

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            progress_load_layout.setVisibility(View.GONE);
                            Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progress_load_layout.setVisibility(View.GONE);
                        Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Reached for anything thrown while reading the response, such as a null body
                    // or a view missing from a dialog layout.
                    progress_load_layout.setVisibility(View.GONE);

                    Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                progress_load_layout.setVisibility(View.GONE);

                Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the profile for the session stored by clickStart and completes the login when a
     * result arrives.
     */
    public void getProfileData() {
        // Re-reads the user from the store so the request carries the session id saved in
        // clickStart. A retry below calls this again and re-reads it the same way.
        newUser = userLocalStore.getLoggedInUser();

        ServiceApi apiService = RetrofitConnector.getInstance().getServiceApi(0);
        String num = String.valueOf(new Random().nextInt(999991) + 10);

        apiService.getUser(new PostBody("2.0", "get_my_user_info", newUser, num)).enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    if (response.body().result != null) {
                        // Each profile field is copied onto the stored user, keeping its session
                        // id, and the whole user is stored again.
                        newUser.username = response.body().result.username;
                        newUser.email = response.body().result.email;
                        newUser.user_id = response.body().result.user_id;
                        newUser.about = response.body().result.about;
                        newUser.name = response.body().result.name;
                        userLocalStore.storeUserData(newUser);
                        userLocalStore.setNotification(response.body().result.is_notification_enabled);
                        localPhoto.ClearFile(loginActivity);
                        userLocalStore.setDelete(response.body().result.user_deletion_scheduled);
                        userLocalStore.setDelicate(response.body().result.xxx_content);
                        // The tutorial and disc-message flags are set to true on every successful
                        // profile fetch, whatever the response holds.
                        userLocalStore.setTutorial(true);
                        userLocalStore.setDiscMessage(true);
                        userLocalStore.setVersion(verCode);

                        // All store writes finish before DeleteTokenService starts and before
                        // startApp closes this activity.
                        Intent msgIntent = new Intent(loginActivity, DeleteTokenService.class);
                        startService(msgIntent);

                        startApp();
                    } else if (response.body().error != null) {
                        // Other error codes go to the shared ErrorHandler. When it returns true,
                        // the profile request is sent again.
                        if(RetrofitConnector.getInstance().ErrorHandler(response.body().error, loginActivity))
                            getProfileData();
                    }
                } catch (Exception e) {
                    progress_load_layout.setVisibility(View.GONE);
                    Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                progress_load_layout.setVisibility(View.GONE);
                Toast.makeText(loginActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void startApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with finishAffinity removes this activity and those below it with the
        // same affinity, so back from MainActivity does not return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }
}
