/*
 * Collects an email, username and password, sends them to the server as an update to the stored
 * logged-in user, and opens the main screen once the server accepts them. onCreate wires the
 * views, a username input filter and the link back to login. The toolbar's start action checks the
 * three fields and calls clickStart, which sends the request and handles the reply asynchronously.
 * The user object read from UserLocalStore is changed in memory and written back to the store only
 * after the server returns a result. Error replies either show a notice dialog, repeat the whole
 * request through the shared error handler, or show a toast.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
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

import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners and callbacks can use it as a Context; it is
     * set in onCreate before any of them can run.
     */
    RegisterActivity registerActivity;

    LinearLayout progress_load_layout;
    EditText editEmail;
    EditText editUsername;
    EditText editPassword;
    Toolbar mActionBarToolbar;
    TextView btn_login;
    User newUser;
    UserLocalStore userLocalStore;
    /**
     * Filled from the store and the form in clickStart, and stored as the logged-in user when the
     * server accepts the update.
     */
    public User currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_layout);
        // Keeps the keyboard closed when the screen opens, so it appears only once the user taps a
        // field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        registerActivity = this;
        editEmail = (EditText)findViewById(R.id.editEmail);
        editUsername = (EditText)findViewById(R.id.editUsername);
        editPassword = (EditText)findViewById(R.id.editPassword);
        btn_login = (TextView)findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP brings back a LoginActivity already in the task, if
                // there is one, by finishing the activities above it, this one included.
                Intent intent = new Intent(registerActivity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mActionBarToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        progress_load_layout = (LinearLayout) findViewById(R.id.progress_load_layout);
        // The loading overlay stays hidden until a valid submit in onOptionsItemSelected shows it.
        progress_load_layout.setVisibility(View.GONE);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes this
        // screen.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // On API levels above 9, this thread's StrictMode policy is replaced with one that permits
        // every operation.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        userLocalStore = new UserLocalStore(this);

        // Checks each inserted character in order and acts on the first match for the whole
        // insertion: whitespace turns it into a single underscore, and a character outside Latin
        // letters, digits, underscore and hyphen removes it and shows a toast. Returning null
        // keeps the input as typed. Example: pasting "a b" passes 'a', then finds the space at
        // index 1, so the field receives "_" instead of all three characters.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) { // Prevent space.
                        return "_";
                    }
                    // This check fires only at source index 0 and removes the insertion without a
                    // toast; a '#' at any other index fails the next test and shows the toast.
                    if (String.valueOf(source.charAt(i)).matches("[#]") && i == 0){
                        return "";
                    }
                    if (!String.valueOf(source.charAt(i)).matches("[0-9a-zA-Z_-]+")){
                        Toast.makeText(registerActivity, getResources().getString(R.string.only_latin),
                                Toast.LENGTH_LONG).show();
                        return "";
                    }
                }
                return null;
            }
        };
        // Filters run in array order, so the 30-character limit applies to the text left after the
        // character filter has replaced or removed it.
        editUsername.setFilters(new InputFilter[]{ filter ,  new InputFilter.LengthFilter(30)});
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_start item that submits the form.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_start:
                // All three fields must be non-empty before the password length is checked. Each
                // failure shows the same notice layout with a different message and leaves the
                // overlay hidden.
                if (editEmail.getText().length() > 0
                        && editUsername.getText().length() > 0
                        && editPassword.getText().length() > 0){
                    // Example: a 3-character password shows min_pass, while 4 or more characters
                    // continues to the request.
                    if (editPassword.getText().length() >= 4){
                        progress_load_layout.setVisibility(View.VISIBLE);
                        // Hides the keyboard so the loading overlay stays in view while the
                        // request runs.
                        if (registerActivity != null){
                            InputMethodManager imm =
                                    (InputMethodManager) registerActivity.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(registerActivity.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        clickStart();
                    } else {
                        final Dialog dialog_notice = new Dialog(registerActivity);
                        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_notice.setContentView(R.layout.dialog_notice);
                        TextView text_notice = (TextView) dialog_notice.findViewById(
                                R.id.text_notice);
                        text_notice.setText(R.string.min_pass);
                        dialog_notice.show();
                    }
                } else {
                    final Dialog dialog_notice = new Dialog(registerActivity);
                    dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_notice.setContentView(R.layout.dialog_notice);
                    TextView text_notice = (TextView) dialog_notice.findViewById(
                            R.id.text_notice);
                    text_notice.setText(R.string.not_all_data);
                    dialog_notice.show();
                }
                // Returns true for both valid and invalid input, marking the start action as
                // handled.
                return true;
        }
        // Unmatched items reach the default handling. Home also ends up here, because its case
        // breaks out of the switch after finish.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds the update request from the stored user with the form values written over it and
     * sends it asynchronously. Retrofit runs the callback on the main thread, which either stores
     * the user and opens MainActivity, or hides the overlay and reports the error. When the shared
     * error handler asks for a retry, this method calls itself again and reads the user and the
     * fields afresh.
     */
    public void clickStart(){
        // The form values below change this object in memory only; nothing is saved until the
        // server returns a result.
        currentUser = userLocalStore.getLoggedInUser();

        currentUser.email = editEmail.getText().toString();
        currentUser.username = editUsername.getText().toString();
        currentUser.password = editPassword.getText().toString();
        currentUser.autogen = false;

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        Random rand = new Random();
        // nextInt(999991) returns 0 to 999990, so requestId ranges from 10 to 1000000 inclusive.
        Integer requestId = rand.nextInt(999991) + 10;

        PostBody post = new PostBody("2.0", "update_my_user_info",
                currentUser, String.valueOf(requestId), false);
        serviceApi.loginUser(post).enqueue(new Callback<ResBodyLogin>() {
            @Override
            public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                try {
                    // A non-null result is the only success path. A null body throws here and is
                    // handled by the catch below.
                    if (response.body().result != null){
                        userLocalStore.storeUserData(currentUser);
                        userLocalStore.setUserLoggedIn(true);
                        startApp();
                    } else {
                        if (response.body().error != null){
                            // access_denied and internal_error are both shown as incorrect data,
                            // and username_exists as a taken name; these three replies end the
                            // attempt with a dialog.
                            if (response.body().error.equals("access_denied")
                                    || response.body().error.equals("internal_error")){
                                progress_load_layout.setVisibility(View.GONE);
                                final Dialog dialog_notice = new Dialog(registerActivity);
                                dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog_notice.setContentView(R.layout.dialog_notice);
                                TextView text_notice = (TextView) dialog_notice.findViewById(R.id.text_notice);
                                text_notice.setText(R.string.incorrect_data);
                                dialog_notice.show();
                            } else if (response.body().error.equals("username_exists")) {
                                progress_load_layout.setVisibility(View.GONE);
                                final Dialog dialog_notice = new Dialog(registerActivity);
                                dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog_notice.setContentView(R.layout.dialog_notice);
                                TextView text_notice = (TextView) dialog_notice.findViewById(R.id.text_notice);
                                text_notice.setText(R.string.username_taken);
                                dialog_notice.show();
                            } else {
                                // Any other error goes to the shared handler. When it returns
                                // true, the whole request is sent again and the overlay stays
                                // visible; when it returns false, the attempt ends with a toast.
                                if (response.body().error != null){
                                    if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, 
                                            registerActivity)){
                                        clickStart();
                                    } else {
                                        progress_load_layout.setVisibility(View.GONE);
                                        Toast.makeText(registerActivity, getResources().getString(
                                                R.string.something_wrong), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            progress_load_layout.setVisibility(View.GONE);
                            Toast.makeText(registerActivity, getResources().getString(
                                    R.string.something_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e){
                    // Any exception while handling the reply, including a missing body, hides the
                    // overlay and shows the generic message.
                    progress_load_layout.setVisibility(View.GONE);
                    Toast.makeText(registerActivity, getResources().getString(
                            R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                // Network or conversion failures end the attempt the same way as an error reply
                // the handler cannot resolve.
                progress_load_layout.setVisibility(View.GONE);
                Toast.makeText(registerActivity, getResources().getString(
                        R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Opens MainActivity with CLEAR_TOP, so a MainActivity already in the task is brought back and
     * the activities above it are finished. This activity is not finished here by any other means.
     */
    public void startApp(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
