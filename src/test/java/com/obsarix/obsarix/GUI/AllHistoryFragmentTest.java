package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
