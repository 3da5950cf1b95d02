/*
 * Fills an account form from the stored user and UserLocalStore flags, then sends it as one
 * request when the save item is tapped. A new avatar comes back from the gallery's editor through
 * the static thisContext and updateAvatar, and waits in newAvatar until that save. The
 * notification and deletion switches each send their own request through toggleStatus as soon as
 * they flip. settingSwitch keeps a switch changed in code from sending a request. When
 * ErrorHandler returns true, updateInfo or toggleStatus calls itself again with a freshly read
 * user.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account settings: name, about, username, e-mail, password, avatar and the delicate-content
 * switch are sent together as update_my_user_info. The notification and account-deletion switches
 * take effect at once through their own toggle calls. UserLocalStore keeps the flags.
 */
public class UpdateInfoActivity extends AppCompatActivity {

    /**
     * The open screen. EditorActivity hands it the cropped avatar through updateAvatar.
     */
    public static UpdateInfoActivity thisContext;

    Toolbar mActionBarToolbar;
    LinearLayout progress_load_layout;
    ImageView image_update_avatar;
    TextView btn_update_avatar;
    EditText edit_update_name, edit_update_about, edit_update_username, edit_update_email, edit_update_password;
    SwitchCompat switch_update_delicate, switch_update_notification, switch_update_delete;

    /**
     * Kept as a field; the reads of the stored flags and user go through it throughout the screen.
     */
    UserLocalStore userLocalStore;
    /**
     * Read once, only to fill the form and avatar; updateInfo does not use it and loads its own
     * copy.
     */
    User currentUser;
    /**
     * The new avatar as Base64 JPEG, or null while the stored one is kept.
     */
    String newAvatar;

    /**
     * Set while a switch is put back in code, so its listener does not send a toggle.
     */
    boolean settingSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_info_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Assigned after setContentView so a caller of updateAvatar finds the avatar view already
        // bound.
        thisContext = this;
        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.update_info_title);

        progress_load_layout = (LinearLayout) findViewById(R.id.progress_load_layout);
        // The overlay stays hidden until a save passes validation, and each outcome of updateInfo
        // hides it again except a retry.
        progress_load_layout.setVisibility(View.GONE);

        // ErrorHandler logs in again synchronously on the main thread after "invalid_session".
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        image_update_avatar = (ImageView) findViewById(R.id.image_update_avatar);
        btn_update_avatar = (TextView) findViewById(R.id.btn_update_avatar);
        // One listener serves both the picture and its text button.
        View.OnClickListener pickAvatar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery's editor calls updateAvatar and closes the gallery again.
                GalleryActivity.stateGallery = "avatar";
                startActivity(new Intent(UpdateInfoActivity.this, GalleryActivity.class));
            }
        };
        image_update_avatar.setOnClickListener(pickAvatar);
        btn_update_avatar.setOnClickListener(pickAvatar);
        showAvatar(currentUser.avatar);

        edit_update_name = (EditText) findViewById(R.id.edit_update_name);
        edit_update_about = (EditText) findViewById(R.id.edit_update_about);
        edit_update_username = (EditText) findViewById(R.id.edit_update_username);
        edit_update_email = (EditText) findViewById(R.id.edit_update_email);
        edit_update_password = (EditText) findViewById(R.id.edit_update_password);
        edit_update_name.setText(currentUser.name);
        edit_update_about.setText(currentUser.about);
        edit_update_username.setText(currentUser.username);
        edit_update_email.setText(currentUser.email);
        // The password field stays empty; empty keeps the current password.

        switch_update_delicate = (SwitchCompat) findViewById(R.id.switch_update_delicate);
        switch_update_notification = (SwitchCompat) findViewById(R.id.switch_update_notification);
        switch_update_delete = (SwitchCompat) findViewById(R.id.switch_update_delete);
        // The stored states are applied before any listener is attached, so these setChecked calls
        // send no toggle.
        switch_update_delicate.setChecked(userLocalStore.getDelicate());
        switch_update_notification.setChecked(userLocalStore.getNotification());
        switch_update_delete.setChecked(userLocalStore.getDelete());

        switch_update_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch put back by setSwitch fires this listener too; the flag makes it return
                // without a request.
                if (!settingSwitch) {
                    toggleStatus("toggle_notification_status", switch_update_notification);
                }
            }
        });
        switch_update_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingSwitch) {
                    return;
                }
                // Turning deletion on waits for confirmation; turning it off sends the toggle at
                // once.
                if (isChecked) {
                    confirmDeletion();
                } else {
                    toggleStatus("toggle_my_user_deletion", switch_update_delete);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the gallery (avatar chosen or not): later galleries pick photos for moments.
        GalleryActivity.stateGallery = "chat";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this instance, so a newer screen that has already
        // set it keeps its reference.
        if (thisContext == this) {
            thisContext = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up leaves without saving; edits in the form and a chosen avatar are dropped.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update_save:
                // Username and e-mail are required; a new password needs at least 4 characters.
                if (edit_update_username.getText().toString().trim().length() > 0
                        && edit_update_email.getText().toString().trim().length() > 0) {
                    // The password length is not trimmed, while username and e-mail are. A
                    // password of "abc" (3) is refused, "" keeps the old one, and "abcd" (4) is
                    // sent.
                    int passwordLength = edit_update_password.getText().length();
                    if (passwordLength == 0 || passwordLength >= 4) {
                        progress_load_layout.setVisibility(View.VISIBLE);
                        // The keyboard is hidden before the request so the progress overlay is not
                        // covered.
                        View focus = getCurrentFocus();
                        if (focus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        updateInfo();
                    } else {
                        showNotice(R.string.min_pass);
                    }
                } else {
                    showNotice(R.string.not_all_data);
                }
                return true;
        }
        // Home breaks out of the switch and reaches this call as well; the save branch has already
        // returned true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by EditorActivity with the cropped photo. The picture is shown at once and sent with
     * the next save.
     */
    public void updateAvatar(String path) {
        // The first decode reads only the size, so no pixels are loaded yet.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // An avatar needs no more than about 600 px on its short side.
        while (shortSide / (options.inSampleSize * 2) >= 600) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return;
        }
        // Stored only in the field; it reaches the server and UserLocalStore only with a
        // successful save.
        newAvatar = getStringFromBitmap(bitmap);
        image_update_avatar.setImageBitmap(bitmap);
    }

    /**
     * Sends update_my_user_info with the form. Each call reads the stored user again, so a retry
     * after a new login uses the new session.
     */
    public void updateInfo() {
        // A fresh copy from the store is changed here; it is written back only after the server
        // accepts it, so a failed save leaves the stored user unchanged.
        final User user = userLocalStore.getLoggedInUser();
        user.name = edit_update_name.getText().toString().trim();
        user.about = edit_update_about.getText().toString().trim();
        user.username = edit_update_username.getText().toString().trim();
        user.email = edit_update_email.getText().toString().trim();
        // With an empty field, the password loaded from the store goes out unchanged.
        if (edit_update_password.getText().length() > 0) {
            user.password = edit_update_password.getText().toString();
        }
        if (newAvatar != null) {
            user.avatar = newAvatar;
        }
        // Read now and captured for the callback, since the delicate flag is stored with
        // setDelicate and not with storeUserData.
        final boolean delicate = switch_update_delicate.isChecked();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random rand = new Random();
        // nextInt(999991) gives 0..999990, so the id lies in 10..1000000.
        String requestId = String.valueOf(rand.nextInt(999991) + 10);

        // The delicate flag travels as a separate argument of PostBody, next to the edited user.
        PostBody post = new PostBody("2.0", "update_my_user_info", user, requestId, delicate);
        serviceApi.loginUser(post).enqueue(new Callback<ResBodyLogin>() {
            @Override
            public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                try {
                    // A non-null result means the update succeeded; error is checked only when
                    // result is null.
                    if (response.body().result != null) {
                        // The edited copy, including any new password or avatar, replaces the
                        // stored user.
                        userLocalStore.storeUserData(user);
                        userLocalStore.setDelicate(delicate);
                        progress_load_layout.setVisibility(View.GONE);
                        Toast.makeText(UpdateInfoActivity.this, getResources().getString(R.string.update_info_saved),
                                Toast.LENGTH_LONG).show();
                        // The settings screens show the username; they load it again.
                        if (SettingsActivity.settingsActivity != null && !SettingsActivity.settingsActivity.isDestroyed())
                            SettingsActivity.settingsActivity.updateData();
                        if (SettingsFragment.settingFragment != null && SettingsFragment.settingFragment.getView() != null)
                            SettingsFragment.settingFragment.updateData();
                        finish();
                    } else if (response.body().error != null) {
                        String error = response.body().error;
                        // These errors and "username_exists" each show a notice and leave the form
                        // open for another try.
                        if (error.equals("access_denied") || error.equals("internal_error")) {
                            progress_load_layout.setVisibility(View.GONE);
                            showNotice(R.string.incorrect_data);
                        } else if (error.equals("username_exists")) {
                            progress_load_layout.setVisibility(View.GONE);
                            showNotice(R.string.username_taken);
                        } else if (RetrofitConnector.getInstance().ErrorHandler(error, UpdateInfoActivity.this)) {
                            updateInfo();
                        } else {
                            progress_load_layout.setVisibility(View.GONE);
                        }
                    } else {
                        progress_load_layout.setVisibility(View.GONE);
                        Toast.makeText(UpdateInfoActivity.this, getResources().getString(R.string.something_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body throws on the first field access and ends up here.
                    progress_load_layout.setVisibility(View.GONE);
                    Toast.makeText(UpdateInfoActivity.this, getResources().getString(R.string.something_wrong),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                // A network failure leaves the form as it was, so the save can be tapped again.
                progress_load_layout.setVisibility(View.GONE);
                Toast.makeText(UpdateInfoActivity.this, getResources().getString(R.string.something_wrong),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks before scheduling the account's deletion; "cancel" puts the switch back.
     */
    void confirmDeletion() {
        // Reached with the switch already checked by the user.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView dialog_text_delete = (TextView) dialog.findViewById(R.id.txt_dialog_delete);
        dialog_text_delete.setText(R.string.update_info_delete_confirm);
        TextView dialog_description = (TextView) dialog.findViewById(R.id.text_dialog);
        dialog_description.setText(R.string.update_info_delete_text);
        // Not cancelable, so the dialog can only close through its two buttons and the switch
        // never stays checked without either a request or a reset.
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout dialogNo = (LinearLayout) dialog.findViewById(R.id.btn_dialog_cancel);
        dialogNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setSwitch unchecks it without the listener sending toggle_my_user_deletion.
                setSwitch(switch_update_delete, false);
                dialog.dismiss();
            }
        });
        LinearLayout dialogYes = (LinearLayout) dialog.findViewById(R.id.btn_dialog_delete);
        dialogYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The switch is still checked here, so toggleStatus captures true as the new
                // state.
                toggleStatus("toggle_my_user_deletion", switch_update_delete);
            }
        });
    }

    /**
     * Sends toggle_notification_status or toggle_my_user_deletion. The server flips its flag; on
     * success the switch's new state is stored, otherwise the switch is put back.
     */
    void toggleStatus(final String method, final SwitchCompat switchView) {
        // The state after the user's flip; the switch stays disabled until the answer comes so it
        // cannot flip again meanwhile.
        final boolean newState = switchView.isChecked();
        switchView.setEnabled(false);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random rand = new Random();
        String requestId = String.valueOf(rand.nextInt(999991) + 10);

        // The body is built without the delicate argument; only the method name decides which flag
        // the server changes.
        serviceApi.getUser(new PostBody("2.0", method, userLocalStore.getLoggedInUser(), requestId))
                .enqueue(new Callback<ResBodyUser>() {
                    @Override
                    public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                        try {
                            // On success the switch is enabled again and the captured state is
                            // stored under the flag that matches the method.
                            if (response.body().result != null) {
                                switchView.setEnabled(true);
                                if (method.equals("toggle_notification_status")) {
                                    userLocalStore.setNotification(newState);
                                } else {
                                    userLocalStore.setDelete(newState);
                                }
                            } else if (response.body().error != null) {
                                // When ErrorHandler returns true, the call repeats. The switch is
                                // still disabled, so its checked state, and with it newState, is
                                // unchanged.
                                if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, UpdateInfoActivity.this)) {
                                    toggleStatus(method, switchView);
                                } else {
                                    switchView.setEnabled(true);
                                    // Other server errors put the switch back without a message,
                                    // unlike toggleFailed.
                                    setSwitch(switchView, !newState);
                                }
                            } else {
                                toggleFailed(switchView, newState);
                            }
                        } catch (Exception e) {
                            toggleFailed(switchView, newState);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResBodyUser> call, Throwable t) {
                        toggleFailed(switchView, newState);
                    }
                });
    }

    /**
     * Shared by the three failure paths that end with a message: enables the switch, puts back the
     * state from before the flip, and shows the error toast.
     */
    void toggleFailed(SwitchCompat switchView, boolean newState) {
        switchView.setEnabled(true);
        setSwitch(switchView, !newState);
        Toast.makeText(UpdateInfoActivity.this, getResources().getString(R.string.something_wrong),
                Toast.LENGTH_LONG).show();
    }

    /**
     * setChecked calls the change listener synchronously, so the flag is set only around that one
     * call and is false again afterwards.
     */
    void setSwitch(SwitchCompat switchView, boolean checked) {
        settingSwitch = true;
        switchView.setChecked(checked);
        settingSwitch = false;
    }

    /**
     * The stored avatar is Base64 JPEG; without one the default picture shows.
     */
    void showAvatar(String avatar) {
        // An empty or null value skips decoding; text that is not valid Base64 throws
        // IllegalArgumentException and bytes that are no image give a null bitmap, so both fall
        // back to the default picture.
        Bitmap bitmap = null;
        if (avatar != null && !avatar.equals("")) {
            try {
                byte[] bytes = Base64.decode(avatar, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            image_update_avatar.setImageBitmap(bitmap);
        } else {
            image_update_avatar.setImageResource(R.drawable.anonymous_user);
        }
    }

    void showNotice(int textId) {
        // A new dialog is built on each call and shows only the given string resource.
        final Dialog dialog_notice = new Dialog(this);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.setContentView(R.layout.dialog_notice);
        TextView text_notice = (TextView) dialog_notice.findViewById(R.id.text_notice);
        text_notice.setText(textId);
        dialog_notice.show();
    }

    /**
     * Base64 JPEG of the bitmap, as SettingsActivity stores avatars.
     */
    private String getStringFromBitmap(Bitmap bitmapPicture) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 of 100; the flag below is the same one showAvatar uses to decode.
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
