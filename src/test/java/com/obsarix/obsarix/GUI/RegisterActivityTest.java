/*
 * Checks that signing up on a fresh install turns the anonymous account MainActivity created into
 * a named one rather than adding an account. It also checks that the form rejects a short
 * password, non-Latin characters and a taken username. openSignUp starts the main screen, waits
 * for the welcome moment, records the server's autogen user in the anonymous field and opens
 * RegisterActivity from the settings tab. Both tests read that field afterwards, so openSignUp
 * must run first.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a new phone's anonymous account becomes a named one, and the form's rules. */
public class RegisterActivityTest extends JobTestBase {

    /**
     * The server's record of the account made for the new phone, set by openSignUp. The tests
     * check whether it changes.
     */
    private BackendServer.User anonymous;

    @Test
    public void signingUpUpgradesTheAnonymousAccount() {
        RegisterActivity register = openSignUp();
        // The user count is kept to prove that sign-up updates the existing record instead of
        // creating a new one.
        int accounts = server.users.size();
        fillIn(register, "newbie@example.com", "newbie", "newbie99");
        shadowOf(register).clickMenuItem(R.id.action_start);

        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals(accounts, server.users.size());
        assertEquals("newbie", anonymous.username);
        assertEquals("newbie@example.com", anonymous.email);
        assertEquals("newbie99", anonymous.password);
        assertFalse(anonymous.autogen);
        // The locally stored user must also lose the autogen flag, not just the server's record.
        User stored = new UserLocalStore(RuntimeEnvironment.getApplication()).getLoggedInUser();
        assertEquals("newbie", stored.username);
        assertFalse(stored.autogen);
    }

    @Test
    public void aShortPasswordAForeignCharacterAndATakenUsernameAreRefused() {
        RegisterActivity register = openSignUp();
        EditText username = register.findViewById(R.id.editUsername);
        fillIn(register, "newbie@example.com", "newbie", "abc");
        // The field rejects a non-Latin letter, leaving "newbie", and shows a toast. A space is
        // turned into an underscore.
        username.getText().append("й");
        assertEquals("newbie", username.getText().toString());
        assertEquals(string(R.string.only_latin), lastToast());
        username.getText().append(" ");
        assertEquals("newbie_", username.getText().toString());

        shadowOf(register).clickMenuItem(R.id.action_start);
        // The three-letter password fails locally, so the notice shows without a wait.
        assertEquals(string(R.string.min_pass), notice());

        fillIn(register, "newbie@example.com", "bob", "newbie99");
        shadowOf(register).clickMenuItem(R.id.action_start);
        // "bob" already exists on the server, so this refusal needs a round trip and is awaited.
        // Afterwards the anonymous account must still be autogen and keep its old email.
        waitFor(() -> string(R.string.username_taken).equals(notice()));
        assertTrue(anonymous.autogen);
        assertFalse(anonymous.email.equals("newbie@example.com"));
    }

    /** A new phone opens the main screen (which makes an anonymous account and shows the welcome moment),
     *  then Sign up on the settings tab. */
    private RegisterActivity openSignUp() {
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Welcome to Obsarix"));
        // Throws if no autogen account has reached the server by the time the welcome moment
        // shows.
        anonymous = server.users.values().stream().filter(u -> u.autogen).findFirst().get();
        main.findViewById(R.id.bnt_signup_layout).performClick();
        Intent toRegister = nextStarted(main);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        return start(RegisterActivity.class, toRegister);
    }

    /** Types into the form as a user would, the password field keeping the focus. */
    private static void fillIn(RegisterActivity register, String email, String username, String password) {
        ((EditText) register.findViewById(R.id.editEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editUsername)).setText(username);
        EditText editPassword = register.findViewById(R.id.editPassword);
        shadowOf(register).setCurrentFocus(editPassword);
        editPassword.setText(password);
    }

    /** The text of the notice dialog shown last. */
    private static String notice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_notice)).getText().toString();
    }
}
