package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.RVAdapter;
import com.obsarix.obsarix.Logic.SavedAdapter;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: the Profile tab with its four lists (my moments, keep-it-ups, saved, following) and its buttons. */
public class AllHistoryFragmentTest extends JobTestBase {
    private MainActivity main;

    /** MainActivity for anna, on the Profile tab. */
    private AllHistoryFragment openProfileTab() {
        loggedInAs("anna");
        main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        AllHistoryFragment all = (AllHistoryFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_PROFILE);
        waitFor(() -> all.getView() != null);
        pager.setCurrentItem(MainActivity.TAB_PROFILE);
        waitFor(() -> all.tabLayout != null);
        return all;
    }

    /** Selects one of the profile's tabs and returns its page. */
    private Fragment tab(AllHistoryFragment all, int position) {
        ViewPager pager = all.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        return ((AllHistoryFragment.ViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The list shows the given number of rows and its first row holds the text. */
    private void waitForList(RecyclerView list, int rows, String firstText) {
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0
                && showsText(list.getChildAt(0), firstText));
    }

    @Test
    public void profileTabsListMyMomentsKeepItUpsSavedAndFollowingAndItsButtonsOpenSettingsAndProfile() {
        server.users.get(2).favourites.add(6);
        server.users.get(2).subscriptions.add(4);
        AllHistoryFragment all = openProfileTab();
        assertTrue(showsText(all.getView(), "anna"));

        // Anna's own moments, newest first (the anonymous one too), her forward of bob's bike,
        // her saved concert and cleo whom she follows.
        waitForList(((HistoryFragment) tab(all, 0)).rv_history, 2, "Guess where this is");
        waitForList(((ApprovedFragment) tab(all, 1)).rv, 1, "My new bike");
        waitForList(((SavedFragment) tab(all, 2)).rv, 1, "Street concert tonight");
        waitForList(((FollowingFragment) tab(all, 3)).rv_following, 1, "cleo");

        all.getView().findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        all.getView().findViewById(R.id.btn_profile).performClick();
        Intent toProfile = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        assertEquals(2, toProfile.getIntExtra("author_id", 0));
        assertTrue(toProfile.getBooleanExtra("is_self", false));
    }

    /** Anna's "Guess where this is" and cleo's concert lose their text and keep only the hidden tag
     *  "xxx"; anna keeps up the concert too and saves it and bob's bike. */
    private void momentsWithoutTextOrTags() {
        for (int id : new int[]{3, 6}) {
            server.chats.get(id).text = "";
            server.chats.get(id).tags = List.of("xxx");
        }
        server.users.get(2).forwarded.add(6);
        server.users.get(2).favourites.add(6);
        server.users.get(2).favourites.add(4);
    }

    /** A card shows bob's bike and is reused for cleo's concert before bob's name has come: it ends with
     *  cleo's name and no tags line; returns the card. */
    private RecyclerView.ViewHolder reusedForTheConcertBeforeBobsNameHasCome(RecyclerView list, List<Integer> ids) throws ReflectiveOperationException {
        RecyclerView.ViewHolder card = rebindBeforeReply(list, ids.indexOf(4), ids.indexOf(6));
        View author = card.itemView.findViewById(R.id.text_author);
        assertFalse(showsText(author, "bob"));
        assertEquals(View.GONE, card.itemView.findViewById(R.id.textView_tags).getVisibility());
        waitFor(() -> showsText(author, "cleo"));
        return card;
    }

    @Test
    public void aReusedCardOfMyMomentsShowsItsOwnTextAndTags() {
        momentsWithoutTextOrTags();
        HistoryFragment history = (HistoryFragment) tab(openProfileTab(), 0);
        RecyclerView list = history.rv_history;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A card shows the lake, is reused for "where" and then for the lake again.
        reusedAroundAMomentWithoutTextOrTags(list, history.chat_ids.indexOf(2), history.chat_ids.indexOf(3));
    }

    @Test
    public void aReusedCardOfMyKeepItUpsShowsItsOwnAuthorTextAndTags() throws ReflectiveOperationException {
        momentsWithoutTextOrTags();
        ApprovedFragment approved = (ApprovedFragment) tab(openProfileTab(), 1);
        RecyclerView list = approved.rv;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        int bike = approved.chat_ids.indexOf(4);
        RecyclerView.ViewHolder card = reusedForTheConcertBeforeBobsNameHasCome(list, approved.chat_ids);
        bind(list, card, bike);
        assertTrue(showsText(card.itemView, "My new bike"));

        // ChatActivity hands the bike back to a card whose author has not come yet.
        approved.adapter.notifyItem(approved.chats, new Author("bob", "", 0, 0, 0), bike, (RVAdapter.ChatViewHolder) bind(list, null, bike));
    }

    @Test
    public void aReusedSavedCardShowsItsOwnAuthorAndTags() throws ReflectiveOperationException {
        momentsWithoutTextOrTags();
        SavedFragment saved = (SavedFragment) tab(openProfileTab(), 2);
        RecyclerView list = saved.rv;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        int bike = saved.chat_ids.indexOf(4);
        reusedForTheConcertBeforeBobsNameHasCome(list, saved.chat_ids);

        // ChatActivity hands the bike back to a card whose author has not come yet.
        saved.adapter.notifyItem(saved.chats, new Author("bob", "", 0, 0, 0), bike, (SavedAdapter.ChatViewHolder) bind(list, null, bike));
    }

    /** Finds 21 and 32: the session expires once the keep-it-ups', then the saved moments' ids are in. */
    @Test
    public void keepItUpsAndSavedMomentsAllLoadWhenTheSessionExpiresOnTheWay() throws Exception {
        server.users.get(2).forwarded.add(6);
        server.users.get(2).favourites.addAll(List.of(4, 6));
        AllHistoryFragment all = openProfileTab();
        settle(500);
        ApprovedFragment approved = (ApprovedFragment) tab(all, 1);
        letRepliesArrive();
        server.sessions.clear();
        waitForList(approved.rv, 2, "Street concert tonight");

        SavedFragment saved = (SavedFragment) tab(all, 2);
        letRepliesArrive();
        server.sessions.clear();
        waitForList(saved.rv, 2, "Street concert tonight");
    }

    /** A following row that showed a user without a name shows the name of the next user who has one. */
    @Test
    public void aFollowingRowReusedForAUserWithANameShowsTheName() {
        server.users.get(3).name = "";
        server.users.get(2).subscriptions.addAll(List.of(3, 4));
        AllHistoryFragment all = openProfileTab();
        RecyclerView list = ((FollowingFragment) tab(all, 3)).rv_following;
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        int bob = showsText(list.getChildAt(0), "bob") ? 0 : 1;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(bob);
        bind(list, row, 1 - bob);
        assertTrue(showsText(row.itemView, "Cleo"));
    }

    @Test
    public void deletingMyMomentRemovesItFromTheServerAndTheList() {
        AllHistoryFragment all = openProfileTab();
        HistoryFragment history = (HistoryFragment) tab(all, 0);
        RecyclerView list = history.rv_history;
        waitForList(list, 2, "Guess where this is");

        list.getChildAt(0).findViewById(R.id.btn_chart_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_delete).performClick();
        waitForList(list, 1, "Morning light over the lake");
        assertFalse(server.chats.containsKey(3));
        // A second delete_chat for the gone chat would answer access_denied and restart the app.
        settle(500);
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unfollowingRemovesTheSubscriptionAndTheRow() {
        server.users.get(2).subscriptions.add(4);
        AllHistoryFragment all = openProfileTab();
        FollowingFragment following = (FollowingFragment) tab(all, 3);
        RecyclerView list = following.rv_following;
        waitForList(list, 1, "cleo");

        list.getChildAt(0).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unfollow).performClick();
        waitFor(() -> !server.users.get(2).subscriptions.contains(4));
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> string(R.string.unsubscribe).equals(lastToast()));
    }
}
