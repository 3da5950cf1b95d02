package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.ChartAdapter;
import com.obsarix.obsarix.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: the Chart tab lists the popular moments, most forwarded first; a tap opens one. */
public class ChartFragmentTest extends JobTestBase {

    private MainActivity main;
    private ChartFragment chart;

    /** Anna opens the app and turns to the Chart tab. */
    private RecyclerView openChart() {
        loggedInAs("anna");
        main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        chart = (ChartFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_CHART);
        waitFor(() -> chart.rv_chart != null);
        pager.setCurrentItem(MainActivity.TAB_CHART);
        return chart.rv_chart;
    }

    @Test
    public void chartShowsPopularMomentsInOrderAndATapOpensOne() {
        RecyclerView list = openChart();
        // Seeded: the lake (chat 2) is forwarded by bob and cleo, the bike (chat 4) by anna only.
        // The lake is anna's own, so its card also shows its likes: "2 (1) supporters".
        waitFor(() -> list.getChildCount() > 0 && showsText(list.getChildAt(0), "Morning light over the lake"));
        assertTrue(showsText(list.getChildAt(0), "2 (1) " + string(R.string.supporters)));
        assertEquals(2, list.getAdapter().getItemCount());
        list.scrollToPosition(1);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && showsText(list.findViewHolderForAdapterPosition(1).itemView, "My new bike"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_chart_photo).performClick();
        Intent toChat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("chart", toChat.getStringExtra("adapter"));
        ChatActivity chat = start(ChatActivity.class, toChat);
        waitFor(() -> showsText(chat.getWindow().getDecorView(), "My new bike"));
    }

    /** Find 43: a pull to refresh while the second page of moments is coming lists each once, in order. */
    @Test
    public void aRefreshWhileAPageIsComingListsEachMomentOnceInOrder() {
        List<Integer> order = new ArrayList<>(List.of(2));
        for (int i = 0; i < 10; i++) {
            order.add(1, MainFragmentTest.addMoment(server, 4, "Art"));
            server.users.get(3).forwarded.add(order.get(1));
        }
        order.add(4);
        RecyclerView list = openChart();
        SwipeRefreshLayout pull = chart.getView().findViewById(R.id.swipe_refresh_layout_chart);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !pull.isRefreshing());
        list.scrollBy(0, 100000); // the last two moments are asked for
        list.scrollBy(0, -100000);
        chart.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() >= 10 && !pull.isRefreshing());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        settle(500);
        assertEquals(order, chart.chats.stream().map(c -> c.id).collect(Collectors.toList()));
    }

    @Test
    public void aReusedCardShowsItsOwnAuthorTextAndTags() throws ReflectiveOperationException {
        // Bob's bike has no text and only the hidden tag "xxx".
        server.chats.get(4).text = "";
        server.chats.get(4).tags = List.of("xxx");
        RecyclerView list = openChart();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // A card shows anna's lake and is reused for the bike before anna's name has come.
        RecyclerView.ViewHolder holder = rebindBeforeReply(list, 0, 1);
        View card = holder.itemView;
        assertFalse(showsText(card.findViewById(R.id.text_author), "anna"));
        assertEquals(View.GONE, card.findViewById(R.id.textView_tags).getVisibility());
        waitFor(() -> showsText(card.findViewById(R.id.text_author), "bob"));
        // Reused for the lake again, it shows the lake's text.
        bind(list, holder, 0);
        assertTrue(showsText(card, "Morning light over the lake"));

        // ChatActivity hands the bike back to a card whose author has not come yet.
        ChartFragment chart = ChartFragment.chartFragment;
        chart.adapter.notifyItem(chart.chats, new Author("bob", "", 0, 0, 0), 1, (ChartAdapter.ChatViewHolder) bind(list, null, 1));
    }

    @Test
    public void onlyCameraMomentsCarryTheCameraPhotoLabel() {
        // Bob forwards cleo's concert, a gallery photo, so it comes between the camera lake and bike.
        server.users.get(3).forwarded.add(6);
        RecyclerView list = openChart();
        String[] rows = {"Morning light over the lake", "Street concert tonight", "My new bike"};
        int[] label = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < rows.length; i++) {
            int position = i;
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                    && showsText(list.findViewHolderForAdapterPosition(position).itemView, rows[position]));
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            assertEquals(rows[i], label[i], row.findViewById(R.id.text_set_status).getVisibility());
        }
    }
}
