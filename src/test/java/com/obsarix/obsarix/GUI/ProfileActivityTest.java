package com.obsarix.obsarix.GUI;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.ProfileAdapter;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: another user's profile: their moments or a notice, follow and unfollow, share and copy the link. */
public class ProfileActivityTest extends JobTestBase {

    /** Bob (who follows anna in the seed) opens anna's profile from the app, as a card's author button does. */
    private ProfileActivity openAnnasProfileAsBob() {
        ProfileActivity profile = startAnnasProfileAsBob();
        RecyclerView list = profile.rv_chart;
        waitFor(() -> list.getChildCount() > 0 && showsText(list.getChildAt(0), "Morning light over the lake"));
        return profile;
    }

    private ProfileActivity startAnnasProfileAsBob() {
        loggedInAs("bob");
        start(MainActivity.class, new Intent());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("author_id", 2);
        intent.putExtra("is_self", false);
        return start(ProfileActivity.class, intent);
    }

    @Test
    public void profileShowsTheirOpenMomentsAndFollowAndUnfollowReachTheServer() {
        ProfileActivity profile = openAnnasProfileAsBob();
        // Anna's anonymous moment (chat 3) is not listed.
        assertEquals(1, profile.rv_chart.getAdapter().getItemCount());
        // The lake is a camera photo.
        assertEquals(View.VISIBLE, profile.rv_chart.getChildAt(0).findViewById(R.id.text_set_status).getVisibility());
        assertTrue(showsText(profile.getWindow().getDecorView(), "anna"));
        assertFalse(profile.followMenuItem.isVisible());

        shadowOf(profile).clickMenuItem(R.id.action_profile_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unfollow).performClick();
        waitFor(() -> string(R.string.unsubscribe).equals(lastToast()));
        assertFalse(server.users.get(3).subscriptions.contains(2));
        assertTrue(profile.followMenuItem.isVisible());

        shadowOf(profile).clickMenuItem(R.id.action_profile_follow);
        waitFor(() -> string(R.string.subscribe).equals(lastToast()));
        assertTrue(server.users.get(3).subscriptions.contains(2));
    }

    @Test
    public void aMomentListRequestThatFindsNoServerShowsANotice() {
        // Else the avatar could come from memory at once, and the moment list be asked for before the server stops.
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        ProfileActivity profile = startAnnasProfileAsBob();
        // The profile is in; the moment list is asked for once the avatar has loaded.
        waitFor(() -> profile.toolbar_title.getText().toString().equals("anna"));
        server.stop();
        waitFor(() -> showsText(profile.text_empty_list, string(R.string.something_wrong)));
    }

    @Test
    public void aReusedCardShowsItsOwnTextAndTagsAndTakesBackAMomentBeforeItsAuthorHasCome() {
        // Anna's "Guess where this is" is open, without text and tagged only "xxx".
        BackendServer.Chat where = server.chats.get(3);
        where.anonymous = false;
        where.text = "";
        where.tags = List.of("xxx");
        ProfileActivity profile = startAnnasProfileAsBob();
        RecyclerView list = profile.rv_chart;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        int lake = profile.chat_ids.indexOf(2);

        // A card shows the lake, is reused for "where" and then for the lake again.
        RecyclerView.ViewHolder card = reusedAroundAMomentWithoutTextOrTags(list, lake, profile.chat_ids.indexOf(3));
        // ChatActivity hands the lake back before this card's author has come.
        profile.adapter.notifyItem(profile.chats, new Author("anna", "", 0, 0, 0), lake, (ProfileAdapter.ChatViewHolder) card);
        assertTrue(showsText(card.itemView.findViewById(R.id.text_author), "anna"));
    }

    @Test
    public void theProfileLinkCanBeSharedAndCopied() {
        ProfileActivity profile = openAnnasProfileAsBob();
        String link = server.url() + "/users/2";

        shadowOf(profile).clickMenuItem(R.id.action_profile_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chooser = nextStarted(profile);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(profile).clickMenuItem(R.id.action_profile_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.link_copied), lastToast());
    }
}
