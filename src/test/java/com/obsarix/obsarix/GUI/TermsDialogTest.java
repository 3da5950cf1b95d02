/*
 * Covers the dialog the main screen shows when the logged-in user's lastTermsAccepted flag is
 * false on the server. termsDialog logs the user in, clears the flag, starts MainActivity and
 * waits for the dialog, keeping the user and the activity in fields. Accepting must set the flag
 * on the server and close the dialog. Exiting must log out, finish the main screen and open the
 * preview with "from" set to 1, leaving the flag false.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: the dialog the feed shows when the server says the last terms are not accepted. */
public class TermsDialogTest extends JobTestBase {

    private BackendServer.User anna;
    private MainActivity main;

    private Dialog termsDialog() {
        anna = loggedInAs("anna");
        anna.lastTermsAccepted = false;
        main = start(MainActivity.class, new Intent());
        // Looking for the accept button makes sure the latest dialog is the terms one and not just
        // any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_accept) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptTellsTheServerAndClosesTheDialog() {
        Dialog dialog = termsDialog();
        dialog.findViewById(R.id.btn_dialog_accept).performClick();
        waitFor(() -> anna.lastTermsAccepted && !dialog.isShowing());
    }

    @Test
    public void exitLogsOutToThePreview() {
        Dialog dialog = termsDialog();
        dialog.findViewById(R.id.btn_dialog_exit).performClick();
        Intent preview = nextStarted(main);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("from", 0));
        assertFalse(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
        assertTrue(main.isFinishing());
        assertFalse(anna.lastTermsAccepted);
    }
}
