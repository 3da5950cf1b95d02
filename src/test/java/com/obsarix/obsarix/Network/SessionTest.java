/*
 * Runs MainActivity against the test backend from JobTestBase in two session cases. First, the
 * backend's sessions are emptied before launch; after the welcome text shows, the stored session
 * id must be one the backend holds. Then, with the backend stopped, ErrorHandler must return false
 * and leave that id stored. Second, a raised lowestVersion must make MainActivity relaunch itself
 * with a "from" extra of 4, and the relaunched screen shows the old_version notice.
 */
package com.obsarix.obsarix.Network;

import android.content.Intent;
import android.widget.TextView;

import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: an expired session is renewed and the request repeated; a refused version shows the update notice. */
public class SessionTest extends JobTestBase {

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestRepeatedButAFailedReLoginIsNotTakenForOne() {
        loggedInAs("anna");
        // Emptying the map leaves the session stored for anna unknown to the backend when the app
        // starts.
        server.sessions.clear();
        MainActivity main = start(MainActivity.class, new Intent());
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Welcome to Obsarix"));
        String renewed = store.getLoggedInUser().session_id;
        // Integer.valueOf makes assertEquals compare two boxed values, matching what the map
        // returns.
        assertEquals(Integer.valueOf(2), server.sessions.get(renewed));

        // A request met invalid_session and then the server went away: the re-login fails, so
        // nothing is stored and no retry is asked for.
        server.stop();
        assertFalse(RetrofitConnector.ErrorHandler("invalid_session", main));
        // Still equal to the id read before the stop, so the failed re-login stored nothing.
        assertEquals(renewed, store.getLoggedInUser().session_id);
    }

    @Test
    public void aRefusedVersionShowsTheUpdateNotice() {
        loggedInAs("anna");
        server.sessions.clear();
        server.lowestVersion = 2;
        MainActivity main = start(MainActivity.class, new Intent());
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent again = nextStarted(main);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Defaulting to 0 makes a missing extra fail instead of passing.
        assertEquals(4, again.getIntExtra("from", 0));
        assertTrue(main.isFinishing());

        start(MainActivity.class, again);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.old_version), notice.getText().toString());
    }
}
