package com.obsarix.obsarix.GUI;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the Chart tab lists the popular moments, most forwarded first; a tap opens one. */
public class ChartFragmentTest extends JobTestBase {

    @Test
    public void chartShowsPopularMomentsInOrderAndATapOpensOne() {
        loggedInAs("anna");
        MainActivity main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        ChartFragment chart = (ChartFragment) ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_CHART);
        waitFor(() -> chart.rv_chart != null);
        pager.setCurrentItem(MainActivity.TAB_CHART);
        RecyclerView list = chart.rv_chart;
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
}
