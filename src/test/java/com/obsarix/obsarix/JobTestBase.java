package com.obsarix.obsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.GUI.MainFragment;
import com.obsarix.obsarix.Logic.Methods;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.R;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each job against a fresh backend stand-in on a loopback port that RetrofitConnector is
 * pointed at (the port stays the same for the whole run, as RetrofitConnector keeps its client).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    private static int port;
    protected BackendServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        // Frames run as the clock moves on, so the endless view animations (the preview's
        // slideshow) take their turns instead of running all at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        server = BackendServer.start(port);
        port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        System.setProperty("obsarix.server", server.url());
    }

    /** Methods keeps the UserLocalStore of the first MainActivity it met, and Robolectric gives each test
     *  new preferences: a Methods kept from an earlier test would send that test's session. */
    @Before
    public void forgetMethods() throws ReflectiveOperationException {
        Field instance = Methods.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The feed's moments are a static list, which a test run keeps from one test to the next: until the
     *  new feed clears it, a wait on it would end on the last test's moments. */
    @Before
    public void forgetFeed() {
        MainFragment.chats_row.clear();
    }

    /** The ids of the feed's moments, in order. */
    protected static List<Integer> ids() {
        return MainFragment.chats_row.stream().map(c -> c.id).collect(Collectors.toList());
    }

    /** The feed's card at the position, once it is laid out; else null. */
    protected static View card(int position) {
        RecyclerView.ViewHolder holder = MainFragment.mainFragment.rv_row.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Lets the replies still on their way reach the activities that asked for them, then ends those
     *  activities, last first, as a phone does when they go away: that clears their image requests.
     *  Else a reply or an image could land in the next test. */
    @After
    public void endActivitiesAndServer() throws ReflectiveOperationException {
        Dispatcher requests = requests();
        waitFor(() -> requests.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        server.stop();
    }

    /** The requests that RetrofitConnector's client has on their way. */
    private static Dispatcher requests() throws ReflectiveOperationException {
        Field retrofit = RetrofitConnector.class.getDeclaredField("retrofit1");
        retrofit.setAccessible(true);
        return ((OkHttpClient) ((Retrofit) retrofit.get(RetrofitConnector.getInstance())).callFactory()).dispatcher();
    }

    /** Waits, running nothing on the main looper, until the replies on their way have arrived and
     *  wait there to be handled. */
    protected static void letRepliesArrive() throws ReflectiveOperationException {
        Dispatcher requests = requests();
        long end = System.currentTimeMillis() + 30000;
        while (requests.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    /** Runs the main looper while replies arrive, until the condition holds (30 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Binds the card (a new one of the list's adapter when null) at each position in turn, as
     *  RecyclerView binds a card it reuses; returns the card. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bind(RecyclerView list, RecyclerView.ViewHolder card, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = card != null ? card : adapter.createViewHolder(list, 0);
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return holder;
    }

    /** A new card of the list shows anna's lake, is reused for a moment without text whose tags are all
     *  hidden (its tags line goes), then for the lake again (its text shows again); returns the card. */
    protected static RecyclerView.ViewHolder reusedAroundAMomentWithoutTextOrTags(RecyclerView list, int lake, int bare) {
        RecyclerView.ViewHolder card = bind(list, null, lake, bare);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.textView_tags).getVisibility());
        bind(list, card, lake);
        assertTrue(showsText(card.itemView, "Morning light over the lake"));
        return card;
    }

    /** Binds a new card of the list at row from and, before the author asked for there has come, reuses
     *  it for row to. Hands that late reply over while the server holds back the one for row to;
     *  returns the card. */
    protected RecyclerView.ViewHolder rebindBeforeReply(RecyclerView list, int from, int to) throws ReflectiveOperationException {
        RecyclerView.ViewHolder card = bind(list, null, from);
        // A call is over once its reply is handed to the main looper, which runs only below.
        letRepliesArrive();
        synchronized (server) {
            bind(list, card, to);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return card;
    }

    /** Runs the main looper for the given time, for replies that change nothing to wait on. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A seeded user with a session, stored on the phone as LoginActivity stores it. */
    protected BackendServer.User loggedInAs(String username) {
        BackendServer.User seeded = null;
        for (BackendServer.User u : server.users.values()) {
            if (u.username.equals(username)) {
                seeded = u;
            }
        }
        String session = "test-" + username;
        server.sessions.put(session, seeded.id);
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.storeUserData(new User(seeded.id, seeded.email, seeded.username, seeded.password, session, "", false, "", seeded.about, seeded.name));
        store.setUserLoggedIn(true);
        store.setVersion(1);
        return seeded;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        started.add(controller);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the given one started last, or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** True when the view's top edge lies in the part of the frame that is on screen. */
    protected static boolean topInView(View view, View frame) {
        int[] viewAt = new int[2], frameAt = new int[2];
        view.getLocationInWindow(viewAt);
        frame.getLocationInWindow(frameAt);
        return viewAt[1] >= frameAt[1] && viewAt[1] < frameAt[1] + frame.getHeight();
    }

    /** True when a shown TextView under the view holds the text. */
    protected static boolean showsText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
