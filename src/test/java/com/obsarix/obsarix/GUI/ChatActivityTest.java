package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Insets;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the chat screen, opened as the app opens a shared moment's link (MainActivity, which has
 * installed the emoji provider, starts ChatActivity with "link" and the id).
 */
public class ChatActivityTest extends JobTestBase {

    @Test
    public void aMomentShowsItsPhotoTextTagsCountsAndCommentsAndTakesANewComment() {
        ChatActivity chat = chatStartedBy(mainWithLink("bob", 2));
        View root = chat.getWindow().getDecorView();
        waitFor(() -> showsText(root, "Beautiful!") && showsText(root, "@bob thanks!"));
        assertEquals(View.GONE, chat.chat_load_layout.getVisibility());
        assertTrue(showsText(root, "Morning light over the lake"));
        assertTrue(showsText(root, "#nature  #lake"));
        assertTrue(showsText(root, "2 " + string(R.string.supporters)));
        assertTrue(showsText(root, string(R.string.comments) + " 2"));
        assertEquals("anna", chat.text_author.getText().toString());

        type(chat, "What a view");
        chat.findViewById(R.id.btn_post_comment).performClick();
        waitFor(() -> showsText(root, "What a view") && showsText(root, string(R.string.comments) + " 3"));
        assertTrue(server.comments.values().stream().anyMatch(c -> c.authorId == 3 && c.chatId == 2 && c.text.equals("What a view")));
    }

    @Test
    public void commentsComeInPagesAndCanBeRepliedToCopiedAndReported() {
        // Each page shows once its avatars are in; scrolling to the end brings the rest, and the
        // reply waits until they show. A page still loading when the new comment reloads the list
        // would reveal the screen too early, and the reloaded list would then stay hidden.
        ChatActivity chat = lakeWithItsFirstPageShown(11);
        View root = chat.getWindow().getDecorView();
        RecyclerView rv = chat.findViewById(R.id.rv_comments);
        assertEquals(10, rv.getAdapter().getItemCount());
        chat.nested_scroll_chat.scrollTo(0, 100000);
        waitFor(() -> pageShown(rv, "Comment number 11"));
        assertEquals(13, rv.getAdapter().getItemCount());

        // Reply to bob's comment: "@bob " goes into the field and bob is told.
        row(rv, "Beautiful!").findViewById(R.id.text_comm_reply).performClick();
        assertEquals("@bob ", chat.autoText_comment.getText().toString());
        type(chat, "me too");
        chat.findViewById(R.id.btn_post_comment).performClick();
        waitFor(() -> showsText(root, string(R.string.comments) + " 14") && row(rv, "@bob thanks!") != null);
        List<BackendServer.Notification> toBob = server.users.get(3).notifications;
        assertEquals("cleo replied to you: @bob me too", toBob.get(toBob.size() - 1).text);

        // Copy, then report, through the comment's dialog.
        row(rv, "@bob thanks!").findViewById(R.id.comment_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
        assertEquals("@bob thanks!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.comm_buffer), lastToast());

        row(rv, "@bob thanks!").findViewById(R.id.comment_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_done).performClick();
        waitFor(() -> string(R.string.report_send).equals(lastToast()));
        assertEquals(Integer.valueOf(2), server.reports.get(0).commentId);
    }

    /** Offline, the next page's authors cannot be fetched: the page still shows, added whole. */
    @Test
    public void theNextPageIsAddedWholeAndShowsWhenItsAuthorsCannotBeFetched() {
        ChatActivity chat = lakeWithItsFirstPageShown(11);
        RecyclerView rv = chat.findViewById(R.id.rv_comments);
        List<Integer> added = new ArrayList<>();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                added.add(itemCount);
            }
        });
        server.stop();
        chat.nested_scroll_chat.scrollTo(0, 100000);
        waitFor(() -> rv.getChildCount() == 13 && rv.getChildAt(12).getHeight() > 1);
        assertEquals(List.of(3), added);
    }

    /** A row bound to another comment before its own author arrived keeps the comment it shows. */
    @Test
    public void aLateAuthorIsNotWrittenIntoARowThatNowShowsAnotherComment() {
        ChatActivity chat = lakeWithItsFirstPageShown(11);
        RecyclerView rv = chat.findViewById(R.id.rv_comments);
        RecyclerView.ViewHolder row;
        synchronized (server) {
            // The next page's authors wait at the server while its first row is bound to the first comment.
            chat.nested_scroll_chat.scrollTo(0, 100000);
            waitFor(() -> rv.getChildCount() == 13);
            row = rv.findViewHolderForAdapterPosition(10);
            bind(rv, row, 0);
        }
        waitFor(() -> pageShown(rv, "Comment number 11"));
        assertTrue(showsText(row.itemView, "Beautiful!"));
    }

    /** A row bound again, as when it comes back into view, or for a comment of an earlier page,
     *  shows that comment; the next page still shows. */
    @Test
    public void rowsBoundAgainShowTheirOwnCommentAndTheNextPageStillShows() {
        ChatActivity chat = lakeWithItsFirstPageShown(19);
        RecyclerView rv = chat.findViewById(R.id.rv_comments);
        chat.nested_scroll_chat.scrollTo(0, 100000);
        waitFor(() -> pageShown(rv, "Comment number 18"));
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(19);
        bind(rv, row, 19);
        waitFor(() -> pageShown(rv, "Comment number 18"));
        chat.nested_scroll_chat.scrollTo(0, 100000);
        waitFor(() -> pageShown(rv, "Comment number 19"));

        bind(rv, row, 0);
        assertTrue(showsText(row.itemView, "Beautiful!"));
    }

    @Test
    public void aMomentIsLikedForwardedSavedSharedAndReportedAndItsPhotoEmojiAndSideMenuOpen() {
        server.users.get(4).seen.add(4);
        ChatActivity chat = chatStartedBy(mainWithLink("cleo", 4));
        View root = chat.getWindow().getDecorView();
        waitFor(() -> showsText(root, "Nice ride"));
        BackendServer.User cleo = server.users.get(4);

        chat.findViewById(R.id.btn_boost).performClick();
        waitFor(() -> cleo.liked.contains(4) && cleo.forwarded.contains(4));
        chat.findViewById(R.id.btn_boost).performClick();
        waitFor(() -> !cleo.liked.contains(4) && !cleo.forwarded.contains(4));

        chat.findViewById(R.id.btn_saved).performClick();
        waitFor(() -> cleo.favourites.contains(4));

        while (nextStarted(chat) != null) { }
        chat.findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent share = nextStarted(chat).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/chats/4", share.getStringExtra(Intent.EXTRA_TEXT));

        chat.findViewById(R.id.button_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_authorship_violation).performClick();
        waitFor(() -> string(R.string.report_send).equals(lastToast()));
        assertEquals(Integer.valueOf(4), server.reports.get(0).chatId);
        assertEquals("authorship_violation", server.reports.get(0).type);

        // The full-screen photo, closed by a tap.
        chat.chatPhoto.performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        PhotoView photoView = photo.findViewById(R.id.chat_popup_photo);
        assertNotNull(photoView.getDrawable());
        photoView.performClick();
        assertFalse(photo.isShowing());

        // A left swipe on the side handle opens the side menu, whose bookmark undoes the save;
        // the menu closes by itself.
        swipeLeft(chat, chat.findViewById(R.id.btn_swipe));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.side_menu).getVisibility());
        chat.findViewById(R.id.fab_favorite).performClick();
        waitFor(() -> !cleo.favourites.contains(4));
        waitFor(() -> chat.findViewById(R.id.side_menu).getVisibility() == View.GONE);

        // The emoji panel opens over the keyboard (the window's bottom inset) and closes again.
        chat.findViewById(R.id.btn_smile).performClick();
        settle(100);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 600)).build());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        chat.findViewById(R.id.btn_smile).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theAuthorHidesAndShowsHerNameAndDeletesTheMoment() {
        MainActivity main = mainWithLink("anna", 2);
        // Her profile tab has been opened, so her history list is alive.
        settle(100);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        waitFor(() -> HistoryFragment.historyFragment != null && HistoryFragment.historyFragment.getActivity() == main
                && HistoryFragment.historyFragment.chats.size() == 2);
        ChatActivity chat = chatStartedBy(main);
        waitFor(() -> showsText(chat.getWindow().getDecorView(), "Beautiful!"));

        shadowOf(chat).clickMenuItem(R.id.action_anonymize);
        waitFor(() -> server.chats.get(2).anonymous);
        assertEquals(string(R.string.chat_close), lastToast());
        waitFor(() -> chat.chat_content.getVisibility() == View.VISIBLE);
        shadowOf(chat).clickMenuItem(R.id.action_anonymize);
        waitFor(() -> !server.chats.get(2).anonymous);
        assertEquals(string(R.string.chat_open), lastToast());

        shadowOf(chat).clickMenuItem(R.id.action_chat_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete).performClick();
        waitFor(() -> !server.chats.containsKey(2));
        assertTrue(server.chats.containsKey(3));
        assertTrue(chat.isFinishing());
        waitFor(() -> HistoryFragment.historyFragment.chats.size() == 1);
        assertEquals(Integer.valueOf(3), HistoryFragment.historyFragment.chats.get(0).id);
    }

    /** Find 2: the comments cannot be fetched (the server is gone) while a moment from the feed opens. */
    @Test
    public void aMomentOpenedWhileTheServerIsUnreachableShowsAndCanBePulledToRefresh() {
        loggedInAs("anna");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)) && card(0) != null);
        card(0).findViewById(R.id.btn_more).performClick();
        server.stop();
        ChatActivity chat = chatStartedBy(main);
        assertEquals(View.GONE, chat.findViewById(R.id.progressBar_full_content).getVisibility());
        assertTrue(chat.findViewById(R.id.swipe_refresh_layout_chat).isEnabled());
    }

    /** Find 22: the author deletes her moment opened from a link, before her history list was ever shown. */
    @Test
    public void theAuthorDeletesHerMomentOpenedFromALinkWithoutHerHistoryList() {
        HistoryFragment.historyFragment = null; // as in an app just started by the link
        ChatActivity chat = chatStartedBy(mainWithLink("anna", 2));
        waitFor(() -> showsText(chat.getWindow().getDecorView(), "Beautiful!"));
        shadowOf(chat).clickMenuItem(R.id.action_chat_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete).performClick();
        assertTrue(chat.isFinishing());
        waitFor(() -> !server.chats.containsKey(2));
        assertTrue(server.chats.containsKey(3));
    }

    /** Cleo opens the lake by its link, with the given number of comments by bob after the two it has,
     *  and its first page of comments shows. */
    private ChatActivity lakeWithItsFirstPageShown(int count) {
        for (int i = 1; i <= count; i++) {
            BackendServer.Comment c = new BackendServer.Comment();
            c.id = 100 + i;
            c.chatId = 2;
            c.authorId = 3;
            c.text = "Comment number " + i;
            c.created = server.chats.get(2).created + 3 * 3600 + i;
            server.comments.put(c.id, c);
        }
        ChatActivity chat = chatStartedBy(mainWithLink("cleo", 2));
        waitFor(() -> pageShown(chat.findViewById(R.id.rv_comments), "Comment number 8"));
        return chat;
    }

    /** A shared moment's link as the app gets it: MainActivity with page "chat" and the id. */
    private MainActivity mainWithLink(String user, int chatId) {
        loggedInAs(user);
        return start(MainActivity.class, new Intent().putExtra("page", "chat").putExtra("pageID", String.valueOf(chatId)));
    }

    /** The chat screen MainActivity started, once it shows its moment. */
    private ChatActivity chatStartedBy(MainActivity main) {
        Intent intent = nextStarted(main);
        while (!intent.getComponent().getClassName().equals(ChatActivity.class.getName())) intent = nextStarted(main);
        ChatActivity chat = start(ChatActivity.class, intent);
        waitFor(() -> chat.chat_content.getVisibility() == View.VISIBLE);
        return chat;
    }

    /** The user taps the comment field and types. */
    private static void type(ChatActivity chat, String text) {
        chat.autoText_comment.requestFocus();
        shadowOf(chat).setCurrentFocus(chat.autoText_comment);
        chat.autoText_comment.append(text);
    }

    /** The shown row of the list that holds the text, or null. */
    private static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (showsText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** True when the row that holds the text has its full height: its page's avatars are in. */
    private static boolean pageShown(RecyclerView rv, String text) {
        return row(rv, text) != null && row(rv, text).getHeight() > 1;
    }

    /** A finger moving 300 px to the left across the view, through the window as a touch arrives. */
    private void swipeLeft(ChatActivity chat, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() - 2, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
    }
}
