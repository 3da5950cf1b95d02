package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the feed tab (MainFragment's cards), its category filter, and the join_chat slips. */
public class MainFragmentTest extends JobTestBase {

    @Test
    public void theFeedShowsTheCurrentMomentsFetchesOnSwipeEndsWithTheEndCardAndRefreshStartsAgain() {
        loggedInAs("anna");
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)) && card(0) != null);
        assertTrue(showsText(card(0), string(R.string.first_obsarix)));

        swipe();
        waitFor(() -> ids().equals(List.of(1, 7, 6)));
        swipe();
        waitFor(() -> ids().equals(List.of(7, 6, 4)));
        swipe();
        waitFor(() -> ids().equals(List.of(6, 4, -1)));
        // The bike's tags show in a card that showed a moment without tags before.
        waitFor(() -> showsText(card(1), "#sport  #bike  #city"));
        swipe();
        assertTrue(showsText(card(2), string(R.string.l1_end_of_moments)));

        int fresh = addMoment(server, 4, "People");
        card(2).findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> ids().equals(List.of(4, fresh)) && card(0) != null);
        assertTrue(showsText(card(0), "My new bike"));
    }

    @Test
    public void aCameraMomentBoundIntoTheCardOfAGalleryMomentHasItsLivePhotoLabelAndNoOldTags() {
        BackendServer.User anna = loggedInAs("anna");
        anna.current = 6;
        // The cat is delicate, tagged only "xxx", a tag the feed never shows; anna lets delicate moments in.
        server.chats.get(7).tags = List.of("xxx");
        anna.xxxContent = true;
        new UserLocalStore(RuntimeEnvironment.getApplication()).setDelicate(true);
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(6, 7)) && card(0) != null);
        RecyclerView.ViewHolder concert = MainFragment.mainFragment.rv_row.findViewHolderForAdapterPosition(0);
        assertFalse(showsText(concert.itemView, string(R.string.l1_live_photo)));
        // The card is reused for the cat, a camera moment.
        MainFragment.mainFragment.rv_row.getAdapter().bindViewHolder(concert, 1);
        assertTrue(showsText(concert.itemView, string(R.string.l1_live_photo)));
        // The cat has no tag to show: the concert's tags go.
        assertFalse(showsText(concert.itemView, "#music"));
    }

    @Test
    public void theCategoryPickedInTheFilterDialogDecidesWhichMomentComesNext() {
        loggedInAs("anna");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)));

        MainFragment.mainFragment.bnt_filter.performClick();
        settle(100);
        FilterDialog filter = (FilterDialog) main.getSupportFragmentManager().findFragmentByTag(FilterDialog.TAG);
        filter.getView().findViewById(R.id.chip_item6).performClick();
        filter.getView().findViewById(R.id.btn_apply).performClick();
        settle(100);
        assertEquals("Filter 1", MainFragment.mainFragment.add_tags.getText().toString());
        assertEquals(Set.of("Sport"), new UserLocalStore(RuntimeEnvironment.getApplication()).getCategory());

        // Without the filter the newest moment (6, People) would come; Sport brings the bike.
        swipe();
        waitFor(() -> ids().equals(List.of(1, 7, 4)));
    }

    /** Slip 2: an error reply to join_chat reaches ErrorHandler, which logs in again, and the feed goes on. */
    @Test
    public void aSessionThatExpiresBeforeTheNextMomentIsRenewedAndTheMomentStillComes() {
        loggedInAs("anna");
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)) && card(0) != null);
        RecyclerView rv = MainFragment.mainFragment.rv_row;
        // Half a swipe brings card 7 in (its author is fetched) but fetches no moment yet.
        rv.scrollBy(rv.getWidth() / 2, 0);
        waitFor(() -> showsText(card(1), "bob"));
        assertEquals(List.of(1, 7), ids());

        server.sessions.clear();
        rv.scrollBy(rv.getWidth() - rv.getWidth() / 2, 0);
        waitFor(() -> ids().equals(List.of(1, 7, 6)));
        String session = new UserLocalStore(RuntimeEnvironment.getApplication()).getLoggedInUser().session_id;
        assertNotEquals("test-anna", session);
        assertEquals(Integer.valueOf(2), server.sessions.get(session));
    }

    /** Slip 3: after a filter that found nothing even without categories, the next load filters again. */
    @Test
    public void aFilterThatFindsNothingShowsTheEndCardAndStillFiltersTheNextLoad() {
        BackendServer.User anna = loggedInAs("anna");
        anna.seen.addAll(List.of(4, 6, 7)); // 5 is delicate, which anna does not see
        new UserLocalStore(RuntimeEnvironment.getApplication()).setCategory(List.of("Food"));
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, -1)) && card(0) != null);

        int food = addMoment(server, 3, "Food");
        addMoment(server, 4, "People"); // newer: it would come first without the filter
        swipe();
        card(1).findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> ids().equals(List.of(1, food)));
    }

    /** Find 44: with no current moments (the server has no welcome moment) the feed starts from join_chat. */
    @Test
    public void withNoCurrentMomentsTheFeedStartsWithTheNextOnes() {
        server.chats.remove(BackendServer.WELCOME_CHAT);
        loggedInAs("anna");
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(7, 6)) && card(0) != null);
    }

    /** Find 24: a skipped ad earns nothing, one watched to the end earns its points. */
    @Test
    public void onlyAnAdWatchedToTheEndEarnsPoints() {
        BackendServer.User anna = loggedInAs("anna");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)));
        int before = anna.points;
        UnityAds.nextFinishState = UnityAds.FinishState.SKIPPED;
        main.UnityShow();
        main.UnityShow();
        waitFor(() -> anna.points == before + server.advertisement);
        settle(300);
        assertEquals(before + server.advertisement, anna.points);
    }

    /** One card to the left, as a finger swipe does, once the feed takes swipes again. */
    void swipe() {
        waitFor(() -> !MainFragment.mainFragment.loadingNewObsarix);
        RecyclerView rv = MainFragment.mainFragment.rv_row;
        rv.scrollBy(rv.getWidth(), 0);
        settle(50);
    }

    /** A new moment on the server, newer than every other; returns its id. */
    static int addMoment(BackendServer server, int authorId, String category) {
        BackendServer.Chat c = new BackendServer.Chat();
        c.id = server.chats.keySet().stream().mapToInt(Integer::intValue).max().getAsInt() + 1;
        c.authorId = authorId;
        c.text = "A " + category + " moment";
        c.image = "lake.jpg";
        c.category = category;
        c.created = System.currentTimeMillis() / 1000;
        server.chats.put(c.id, c);
        return c.id;
    }
}
