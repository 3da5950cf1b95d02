/*
 * Checks logging in. Right credentials start MainActivity, finish the login screen and store the
 * profile, session and notification setting. An empty password or a wrong password each show a
 * notice dialog and store nothing. A profile request that finds the server gone ends with a toast
 * and a hidden progress layout. logIn fills both fields and presses the start menu item, and
 * notice reads the text of the latest dialog. Each test starts its own LoginActivity against the
 * test server.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: logging in, with its empty-field, wrong-password and no-server notices. */
public class LoginActivityTest extends JobTestBase {

    @Test
    public void rightCredentialsReachTheMainScreenWithTheProfileAndTheNotificationSettingStored() {
        // Turned off on the server, so the last check shows that the stored setting comes from the
        // reply.
        server.users.get(2).notificationsOn = false;
        LoginActivity login = start(LoginActivity.class, new Intent());
        logIn(login, "anna@example.com", "anna1234");

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        User stored = store.getLoggedInUser();
        assertTrue(store.getUserLoggedIn());
        assertEquals(2, stored.user_id);
        assertEquals("anna", stored.username);
        assertEquals("Anna", stored.name);
        // The stored session id must be one the server maps to user 2.
        assertEquals(Integer.valueOf(2), server.sessions.get(stored.session_id));
        assertFalse(store.getNotification());
    }

    @Test
    public void anEmptyFieldAndAWrongPasswordShowTheirNotices() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // An empty password is refused before any request: the notice shows at once with no wait,
        // and no session exists.
        logIn(login, "anna@example.com", "");
        assertEquals(string(R.string.not_all_data), notice());
        assertTrue(server.sessions.isEmpty());

        logIn(login, "anna@example.com", "wrong-password");
        // A wrong password needs a round trip to the server, so this check waits for the notice.
        waitFor(() -> string(R.string.incorrect_data).equals(notice()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
    }

    @Test
    public void aProfileRequestThatFindsNoServerEndsTheWaitWithANotice() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        logIn(login, "anna@example.com", "anna1234");
        // Once no request is on its way the login reply is in, not yet handled (the main looper is not run):
        // the profile request that it sends then finds no server.
        letRepliesArrive();
        // With the login reply already in, stopping here makes only the later profile request
        // fail.
        server.stop();
        waitFor(() -> string(R.string.something_wrong).equals(lastToast()));
        assertEquals(View.GONE, login.findViewById(R.id.progress_load_layout).getVisibility());
        // The login itself was handled, so the user stays marked as logged in even though the
        // profile fetch failed.
        assertTrue(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
    }

    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        // Login starts from the action bar's menu item.
        shadowOf(login).clickMenuItem(R.id.action_start);
    }

    /** The text of the notice dialog shown last. */
    private static String notice() {
        // This reads whichever dialog was shown last, so it is valid only right after a notice
        // appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_notice)).getText().toString();
    }
}
