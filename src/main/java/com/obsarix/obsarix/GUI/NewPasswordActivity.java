/*
 * Lets a user set a new password from a recovery link. onCreate reads the "id" query parameter of
 * the launching intent's data URI into secretKey. Pressing the start menu item checks that both
 * fields have text and that the password has at least four characters, then shows the loading
 * overlay and calls RecoverPassword. RecoverPassword posts a "recover_password" request with
 * secretKey, the new password and the email, through the same loginUser call used for sign-in. On
 * success the form is replaced by a success message and the menu item is hidden; errors lead to a
 * dialog, a toast, or a resend through the shared ErrorHandler.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends AppCompatActivity {

    Toolbar mActionBarToolbar;

    /**
     * The form inputs are read each time RecoverPassword builds a request, so a resend picks up
     * their current text.
     */
    TextInputEditText editEmail;
    TextInputEditText editPassword;
    /**
     * Message area whose text is replaced with the new_pass_success string once the password
     * change succeeds.
     */
    TextView textView;

    /**
     * Both input layouts are hidden on success, which removes the form from view so only the
     * message remains.
     */
    TextInputLayout etEmailLayout;
    TextInputLayout etPasswordLayout;

    /**
     * Value of the "id" query parameter from the launch URI, sent with every recovery request.
     * Uri.getQueryParameter returns null when the parameter is absent. For example, a URI ending
     * "?id=abc" gives "abc".
     */
    String secretKey;

    /**
     * Loading overlay, shown while a request is in flight and hidden on success, access_denied,
     * exceptions and network failure.
     */
    LinearLayout progress_load_layout;

    /**
     * Reference to this activity, so the Retrofit callbacks and dialogs can use it as a Context.
     */
    NewPasswordActivity newPasswordActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_password_layout);

        newPasswordActivity = this;

        mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        editPassword = findViewById(R.id.editPassword);
        editEmail = findViewById(R.id.editEmail);
        textView = findViewById(R.id.textView);
        etEmailLayout = findViewById(R.id.etEmailLayout);
        etPasswordLayout = findViewById(R.id.etPasswordLayout);

        progress_load_layout = findViewById(R.id.progress_load_layout);
        progress_load_layout.setVisibility(View.GONE);

        // The activity expects to be started with a data URI. The key is read once here and reused
        // for every request, including resends.
        Uri data = getIntent().getData();
        secretKey = data.getQueryParameter("id");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_start:
                // Both fields must have text.
                if (editEmail.getText().length() > 0 && editPassword.getText().length() > 0) {
                    // The four-character minimum is checked only after both fields are non-empty,
                    // so an empty email shows not_all_data even when the password is short. A
                    // password of "abc" (3 characters) gets the min_pass dialog, while "abcd"
                    // proceeds.
                    if (editPassword.getText().length() >= 4) {
                        progress_load_layout.setVisibility(View.VISIBLE);

                        // Hides the keyboard from the focused view before the request, so the
                        // overlay and any result are not covered. With no focused view, this step
                        // is skipped.
                        InputMethodManager imm = (InputMethodManager) newPasswordActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = newPasswordActivity.getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // The menu item is passed along so a successful response can hide it, and
                        // a resend keeps the same item.
                        RecoverPassword(item);
                    } else {
                        Dialog dialog = new Dialog(newPasswordActivity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_notice);


                        TextView textNotice = dialog.findViewById(R.id.text_notice);
                        textNotice.setText(R.string.min_pass);

                        dialog.show();
                    }
                } else {
                    // Shown when either field is empty, whatever the password length.
                    Dialog dialog = new Dialog(newPasswordActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_notice);


                    TextView textNotice = dialog.findViewById(R.id.text_notice);
                    textNotice.setText(R.string.not_all_data);

                    dialog.show();
                }

                // The start item is consumed here. The home case finishes the activity and then
                // falls through to super.
                return true;
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the recovery request with enqueue. Retrofit on Android runs the callbacks on the main
     * thread, so they change views directly.
     */
    void RecoverPassword(MenuItem item) {
        ServiceApi apiService = RetrofitConnector.getInstance().getServiceApi(0);
        // nextInt(999991) yields 0 to 999990, so num ranges from 10 to 1000000.
        String num = String.valueOf(new Random().nextInt(999991) + 10);

        // The body's arguments follow this order: num, secretKey, the new password, then the
        // email, which differs from the login body. The reply is parsed as ResBodyLogin, and only
        // its result and error are read.
        apiService.loginUser(new PostBody("2.0", "recover_password", num, secretKey, editPassword.getText().toString(), editEmail.getText().toString())).enqueue(new Callback<ResBodyLogin>() {
                                                                                                                                                                           @Override
                                                                                                                                                                           public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                                                                                                                                                                               try {
                                                                                                                                                                                   // A null body makes this dereference throw, and the
                                                                                                                                                                                   // catch below hides the overlay and shows the
                                                                                                                                                                                   // generic toast.
                                                                                                                                                                                   if (response.body().result != null) {
                                                                                                                                                                                       progress_load_layout.setVisibility(View.GONE);
                                                                                                                                                                                       textView.setText(getResources().getString(R.string.new_pass_success));

                                                                                                                                                                                       // Hiding the item together with both input layouts
                                                                                                                                                                                       // leaves only the success text, so the request
                                                                                                                                                                                       // cannot be sent again from this screen.
                                                                                                                                                                                       item.setVisible(false);

                                                                                                                                                                                       etEmailLayout.setVisibility(View.GONE);
                                                                                                                                                                                       etPasswordLayout.setVisibility(View.GONE);

                                                                                                                                                                                   } else if (response.body().error != null) {
                                                                                                                                                                                       // "access_denied" hides the overlay and shows the
                                                                                                                                                                                       // incorrect_data notice. The form stays visible so
                                                                                                                                                                                       // the user can correct it and retry.
                                                                                                                                                                                       if (response.body().error.equals("access_denied")) {
                                                                                                                                                                                           progress_load_layout.setVisibility(View.GONE);
                                                                                                                                                                                           Dialog dialog = new Dialog(newPasswordActivity);
                                                                                                                                                                                           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                                                                                                                           dialog.setContentView(R.layout.dialog_notice);

                                                                                                                                                                                           TextView textNotice = dialog.findViewById(R.id.text_notice);
                                                                                                                                                                                           textNotice.setText(R.string.incorrect_data);

                                                                                                                                                                                           dialog.show();
                                                                                                                                                                                       } else if (response.body().error != null) {
                                                                                                                                                                                           // Any other error code goes to the shared
                                                                                                                                                                                           // ErrorHandler. A true return resends the request
                                                                                                                                                                                           // with the same item, re-reading both fields and
                                                                                                                                                                                           // secretKey.
                                                                                                                                                                                           if(RetrofitConnector.getInstance().ErrorHandler(response.body().error, newPasswordActivity))
                                                                                                                                                                                               RecoverPassword(item);
                                                                                                                                                                                       }
                                                                                                                                                                                   }
                                                                                                                                                                               } catch (Exception e) {
                                                                                                                                                                                   // Reached for anything thrown while handling the
                                                                                                                                                                                   // response, such as a null body or a view missing
                                                                                                                                                                                   // from the dialog layout.
                                                                                                                                                                                   progress_load_layout.setVisibility(View.GONE);

                                                                                                                                                                                   Toast.makeText(newPasswordActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                                                                                                                                                                                   e.printStackTrace();
                                                                                                                                                                               }
                                                                                                                                                                           }

                                                                                                                                                                           @Override
                                                                                                                                                                           public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                                                                                                                                                                               // On a network failure the overlay is hidden and the
                                                                                                                                                                               // generic toast is shown. The form and menu item are
                                                                                                                                                                               // left as they were, so start can be pressed again.
                                                                                                                                                                               progress_load_layout.setVisibility(View.GONE);

                                                                                                                                                                               Toast.makeText(newPasswordActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                                                                                                                                                                           }
                                                                                                                                                                       }
        );
    }
}
