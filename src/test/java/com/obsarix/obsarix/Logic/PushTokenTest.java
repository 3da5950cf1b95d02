/*
 * Logs in through LoginActivity with seeded credentials and then plays the system's part in
 * starting services. First it runs DeleteTokenService, which the login starts, and then whatever
 * service the package manager resolves for the next started intent. Robolectric does not run
 * started services by itself, so run builds and starts each one. The test passes when the
 * FirebaseInstanceId token is stored for user 3 and the session saved at login still maps to user
 * 3.
 */
package com.obsarix.obsarix.Logic;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obsarix.obsarix.GUI.LoginActivity;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: after logging in, the phone's new push token reaches the server under the new session. */
public class PushTokenTest extends JobTestBase {

    @Test
    public void afterLogInTheNewTokenIsSentWithTheNewSession() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.editEmail)).setText("bob");
        ((EditText) login.findViewById(R.id.editPassword)).setText("bob12345");
        shadowOf(login).clickMenuItem(R.id.action_start);
        // Login is treated as done once it starts its next activity, and only then is the stored
        // session read.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        String session = new UserLocalStore(RuntimeEnvironment.getApplication()).getLoggedInUser().session_id;

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent deleteToken = app.getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), deleteToken.getComponent().getClassName());
        run(DeleteTokenService.class, deleteToken);

        // Running DeleteTokenService leads to a second service start. Its class is found by
        // resolving that intent rather than by name.
        waitFor(() -> app.peekNextStartedService() != null);
        Intent refresh = app.getNextStartedService();
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0);
        assertNotNull(handler);
        run(Class.forName(handler.serviceInfo.name).asSubclass(Service.class), refresh);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is read after both services have run, so it is the new one that must reach the
        // server.
        waitFor(() -> token.equals(server.users.get(3).pushToken));
        assertEquals(Integer.valueOf(3), server.sessions.get(session));
    }

    /** Starts a service as the system would. */
    private static void run(Class<? extends Service> service, Intent intent) {
        // create followed by startCommand gives the service the lifecycle of a started service,
        // with zero flags and start id 0.
        Robolectric.buildService(service, intent).create().startCommand(0, 0);
    }
}
