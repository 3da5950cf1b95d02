/*
 * Checks that another user's comment on anna's moment appears first in the Notifications tab, and
 * that tapping it opens ChatActivity scrolled to that comment and highlighting it. bobComments
 * posts the comment straight to the test server's JSON-RPC endpoint under a session it registers
 * itself, so the app only learns of it through its own notification request.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: another user's comment on my moment shows in the Notifications tab and opens that chat at it. */
public class NotificationFragmentTest extends JobTestBase {

    /** Bob comments on anna's lake through the server's API, as bob's own phone would. */
    private void bobComments(String text) throws Exception {
        // Maps a session id to user 3 so the server accepts the post as bob's without a login.
        server.sessions.put("test-bob", 3);
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The text is placed into the JSON as is, so callers must pass it without quotes or
            // backslashes. Chat 2 is the lake moment.
            out.write(("{\"jsonprc\":\"2.0\",\"method\":\"post_message\",\"id\":\"1\",\"params\":"
                    + "{\"session_id\":\"test-bob\",\"chat_id\":2,\"text\":\"" + text + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; closing the input stream releases the
        // connection.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    @Test
    public void aCommentOnMyMomentShowsAsNotificationAndATapOpensTheChatAtIt() throws Exception {
        loggedInAs("anna");
        bobComments("Great colours");
        // The highest comment id is taken as the one just posted. Its id is matched later against
        // the intent's comment_reply extra.
        BackendServer.Comment comment = server.comments.get(Collections.max(server.comments.keySet()));
        assertEquals("Great colours", comment.text);

        MainActivity main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The fragment is taken from the pager's adapter, and the test waits until its list exists
        // before switching to the tab.
        NotificationFragment notify = (NotificationFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_NOTIFY);
        waitFor(() -> notify.rv_notify != null);
        pager.setCurrentItem(MainActivity.TAB_NOTIFY);
        RecyclerView list = notify.rv_notify;
        // Newest first: bob's new comment, then his seeded one.
        waitFor(() -> list.getChildCount() == 2 && showsText(list.getChildAt(0), "bob commented on your moment: Great colours"));

        list.getChildAt(0).performClick();
        Intent toChat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        // The intent carries the notify adapter, row 0 and the comment id, which ChatActivity
        // receives to find the comment.
        assertEquals("notify", toChat.getStringExtra("adapter"));
        assertEquals(0, toChat.getIntExtra("item_position", -1));
        assertEquals(comment.id, toChat.getIntExtra("comment_reply", 0));
        ChatActivity chat = start(ChatActivity.class, toChat);
        waitFor(() -> showsText(chat.getWindow().getDecorView(), "Morning light over the lake")
                && showsText(chat.getWindow().getDecorView(), "Great colours"));
        assertTrue(showsText(chat.getWindow().getDecorView(), "Beautiful!"));

        // The screen scrolls down to bob's comment, the last, below the photo, and highlights it.
        RecyclerView comments = chat.findViewById(R.id.rv_comments);
        // This is the third row of the comments list, bob's new comment. It must scroll into the
        // nested scroll view and carry a ColorDrawable background as its highlight.
        View row = comments.getChildAt(2);
        assertTrue(showsText(row, "Great colours"));
        waitFor(() -> topInView(row, chat.nested_scroll_chat));
        assertTrue(row.getBackground() instanceof ColorDrawable);
    }
}
