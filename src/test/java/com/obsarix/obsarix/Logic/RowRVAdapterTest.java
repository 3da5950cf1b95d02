/*
 * Exercises the buttons on a feed card of the main screen, plus two cases where a card is rebound
 * or updated while a reply is still on its way. openConcertCard logs in, sets the user's current
 * moment to chat 6 and marks it seen. It then starts MainActivity and waits until the feed holds
 * chats 6 and 7 and the first card shows its author. The tests that hold the server's lock use it
 * to keep a reply waiting, which makes it arrive late on purpose. Each test checks both the card's
 * text and the server's records.
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.GUI.MainFragment;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the actions on a feed card (RowRVAdapter), here on cleo's street concert (chat 6). */
public class RowRVAdapterTest extends JobTestBase {

    private BackendServer.User anna;
    private MainActivity main;

    /** Anna's feed stands on chat 6, with its author shown. */
    private View openConcertCard() {
        anna = loggedInAs("anna");
        anna.current = 6;
        anna.seen.add(6);
        main = start(MainActivity.class, new Intent());
        // card(0) exists only once the feed is laid out. The author text comes with a later reply,
        // hence the second wait.
        waitFor(() -> ids().equals(List.of(6, 7)) && card(0) != null);
        View card = card(0);
        waitFor(() -> showsText(card, "cleo"));
        return card;
    }

    /** Also slip 7: undoing a forward takes back the like the forward gave. */
    @Test
    public void forwardLikesUndoUnlikesAndSaveToggles() {
        View card = openConcertCard();
        TextView supporters = card.findViewById(R.id.text_forwards);

        card.findViewById(R.id.btn_boost).performClick();
        waitFor(() -> anna.forwarded.contains(6) && anna.liked.contains(6));
        // The supporters text starts with the count: "1 " after one forward and "0 " after the
        // undo.
        assertTrue(supporters.getText().toString().startsWith("1 "));

        card.findViewById(R.id.btn_boost).performClick();
        // The liked set must be empty, not merely missing chat 6, because undoing the forward
        // takes back its like.
        waitFor(() -> !anna.forwarded.contains(6) && anna.liked.isEmpty());
        assertTrue(supporters.getText().toString().startsWith("0 "));

        // A third click shows that forwarding works again after an undo.
        card.findViewById(R.id.btn_boost).performClick();
        waitFor(() -> anna.forwarded.contains(6) && anna.liked.contains(6));

        card.findViewById(R.id.btn_saved).performClick();
        // Saving also shows the moment_saved toast, and a second click empties the favourites.
        waitFor(() -> anna.favourites.contains(6) && string(R.string.moment_saved).equals(lastToast()));
        card.findViewById(R.id.btn_saved).performClick();
        waitFor(() -> anna.favourites.isEmpty());
    }

    /** A card rebound to another moment before its author arrived keeps the author it shows. */
    @Test
    public void aLateAuthorIsNotWrittenIntoACardThatNowShowsAnotherMoment() throws Exception {
        View card = openConcertCard();
        RecyclerView rv = MainFragment.mainFragment.rv_row;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        // The holder at position 0 is bound to position 1 by hand, as RecyclerView does when it
        // reuses a card.
        bind(rv, holder, 1);
        // letRepliesArrive does not run the looper, so the author reply for position 1 is queued
        // but not handled.
        letRepliesArrive();
        // Inside the lock the reply for position 0 is held back at the server while the queued
        // reply for position 1 is handled. The card must keep the first moment's author.
        synchronized (server) {
            // Back on the concert, whose author waits at the server; bob's reply for the cat is handled.
            bind(rv, holder, 0);
            settle(100);
            assertEquals("cleo", ((TextView) card.findViewById(R.id.text_author)).getText().toString());
        }
    }

    /** A vote on the chat screen reaches the card it came from while the card's author is still on its way. */
    @Test
    public void aVoteReachesACardWhoseAuthorHasNotArrived() {
        anna = loggedInAs("anna");
        anna.current = 6;
        server.chats.get(7).blurred = false;
        main = start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(6, 7)) && card(0) != null);
        RecyclerView rv = MainFragment.mainFragment.rv_row;
        synchronized (server) {
            // Scrolling by half the width brings the second card into layout while its author
            // reply is held back.
            rv.scrollBy(rv.getWidth() / 2, 0);
            waitFor(() -> card(1) != null);
            card(1).findViewById(R.id.btn_more).performClick();
            ChatActivity chat = start(ChatActivity.class, nextStarted(main));
            chat.findViewById(R.id.btn_boost).performClick();
            // The card is checked right after the click, still inside the lock, so the count must
            // come from the chat screen and not from a later reply.
            assertTrue(showsText(card(1), "1 " + string(R.string.supporters)));
        }
    }

    @Test
    public void shareReportProfileAndChatLeaveFromTheCard() {
        View card = openConcertCard();

        card.findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = nextStarted(main);
        // The share button starts a chooser. The send intent sits in its EXTRA_INTENT and carries
        // the moment's server link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.url() + "/chats/6", share.getStringExtra(Intent.EXTRA_TEXT));

        // button_delete opens the report dialog. Choosing defective content files one report for
        // chat 6 and closes the dialog.
        card.findViewById(R.id.button_delete).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btn_defective_content).performClick();
        waitFor(() -> server.reports.size() == 1);
        assertEquals(Integer.valueOf(6), server.reports.get(0).chatId);
        assertEquals("defective_content", server.reports.get(0).type);
        assertFalse(report.isShowing());
        waitFor(() -> string(R.string.report_send).equals(lastToast()));

        card.findViewById(R.id.btn_profile).performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the card's author id and username.
        assertEquals(4, profile.getIntExtra("author_id", 0));
        assertEquals("cleo", profile.getStringExtra("username"));

        card.findViewById(R.id.btn_more).performClick();
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // "adapter" set to "row" and item_position 0 tell the chat screen which feed card opened
        // it. The more button sets comment to false.
        assertEquals("row", chat.getStringExtra("adapter"));
        assertEquals(0, chat.getIntExtra("item_position", -1));
        assertFalse(chat.getBooleanExtra("comment", false));

        // The comment button opens the moment with its comments in view.
        BackendServer.Comment comment = new BackendServer.Comment();
        // The comment is put straight on the server, 60 after the moment's created value, so the
        // chat screen has a comment to show.
        comment.id = 100;
        comment.chatId = 6;
        comment.authorId = 3;
        comment.text = "Loud and great";
        comment.created = server.chats.get(6).created + 60;
        server.comments.put(comment.id, comment);
        card.findViewById(R.id.btn_comm).performClick();
        Intent comments = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), comments.getComponent().getClassName());
        ChatActivity opened = start(ChatActivity.class, comments);
        waitFor(() -> showsText(opened.getWindow().getDecorView(), "Loud and great"));
        // The comment button must open the moment scrolled so that the top of the comments section
        // lies inside the visible part of the scroll view.
        waitFor(() -> topInView(opened.findViewById(R.id.comments_content), opened.findViewById(R.id.nested_scroll_chat)));
    }
}
