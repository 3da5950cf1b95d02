/*
 * Covers password recovery end to end. The login screen's forgot button opens RecoveryActivity,
 * which makes the test server mail a link; that link is resolved through the manifest to
 * NewPasswordActivity, which stores a new password, and a fresh login with it reaches
 * MainActivity. The second test checks refusals: an unknown email gets a notice and no mail, and a
 * new-password form without an email gets a notice while the stored password and the recovery
 * secret stay unchanged.
 */
package com.obsarix.obsarix.GUI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a forgotten password is replaced through the mailed link, and the forms' rules. */
public class PasswordRecoveryTest extends JobTestBase {

    @Test
    public void theMailedLinkSetsANewPasswordThatLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_forgot).performClick();
        Intent toRecovery = nextStarted(login);
        assertEquals(RecoveryActivity.class.getName(), toRecovery.getComponent().getClassName());
        RecoveryActivity recovery = start(RecoveryActivity.class, toRecovery);
        type(recovery, R.id.editEmail, "anna@example.com");
        shadowOf(recovery).clickMenuItem(R.id.action_start);
        waitFor(() -> showsText(recovery.findViewById(R.id.textView), string(R.string.forgot_success)));
        // Exactly one mail is queued, and its content is parsed directly as the link.
        assertEquals(1, server.outbox.size());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.outbox.get(0)));
        // Resolves the link through the package manager, proving the manifest's intent filter
        // routes it to NewPasswordActivity rather than assuming that class.
        assertEquals(NewPasswordActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        NewPasswordActivity newPassword = start(NewPasswordActivity.class, link);
        type(newPassword, R.id.editEmail, "anna@example.com");
        type(newPassword, R.id.editPassword, "fresh123");
        shadowOf(newPassword).clickMenuItem(R.id.action_start);
        waitFor(() -> showsText(newPassword.findViewById(R.id.textView), string(R.string.new_pass_success)));
        assertEquals("fresh123", server.users.get(2).password);

        LoginActivity again = start(LoginActivity.class, new Intent());
        type(again, R.id.editEmail, "anna@example.com");
        type(again, R.id.editPassword, "fresh123");
        shadowOf(again).clickMenuItem(R.id.action_start);
        // Login is asynchronous, so the test waits until an intent is recorded before taking it.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void anUnknownEmailAndAnEmptyEmailOnTheNewPasswordFormAreRefused() {
        RecoveryActivity recovery = start(RecoveryActivity.class, new Intent());
        type(recovery, R.id.editEmail, "nobody@example.com");
        shadowOf(recovery).clickMenuItem(R.id.action_start);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(string(R.string.incorrect_data), notice());
        assertTrue(server.outbox.isEmpty());

        // A known secret for user 2 makes the link below valid, so only the missing email can
        // cause the refusal.
        server.recoverySecrets.put("s3cret", 2);
        NewPasswordActivity newPassword = start(NewPasswordActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("obsarix://recover?id=s3cret")));
        type(newPassword, R.id.editPassword, "fresh123");
        shadowOf(newPassword).clickMenuItem(R.id.action_start);
        // The notice is checked with no wait, so the empty email must be refused before any
        // request is made.
        assertEquals(string(R.string.not_all_data), notice());
        // Gives any stray request time to run, then confirms that the password and the secret are
        // untouched.
        settle(300);
        assertEquals("anna1234", server.users.get(2).password);
        assertTrue(server.recoverySecrets.containsKey("s3cret"));
    }

    /** Types into a field, which then has the focus as after a tap. */
    private static void type(Activity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** The text of the notice dialog shown last. */
    private static String notice() {
        // getLatestDialog returns null when no dialog has been shown, and this then fails with a
        // NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_notice)).getText().toString();
    }
}
