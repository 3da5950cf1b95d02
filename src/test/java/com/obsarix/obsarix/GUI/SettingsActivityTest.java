/*
 * Exercises the settings in two places: the main screen's fourth tab, and SettingsActivity opened
 * from the history tab. Both share the same balance, tariffs dialog and ad reward flow, but differ
 * in page links and logout targets. A third test checks that the tab stops refreshing and shows an
 * error when the session cannot be renewed. mainScreenOfAnna seeds tariff values on the server and
 * waits until the app has stored them and the balance, and checkTariffsAndWatchAnAd relies on that
 * stored state.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.obsarix.obsarix.Slider.SliderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the settings, as the main screen's tab and as the screen the profile tab opens. */
public class SettingsActivityTest extends JobTestBase {

    @Test
    public void theSettingsTabShowsBalanceAndTariffsCreditsAnAdOpensThePagesAndLogsOut() {
        MainActivity main = mainScreenOfAnna();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        // settingFragment is a static reference, available once the pager has built the tab.
        View tab = SettingsFragment.settingFragment.getView();
        // The tab shows the balance in CP, while SettingsActivity shows the same 50 points as
        // tickets.
        waitFor(() -> showsText(tab.findViewById(R.id.text_balance), "50 CP"));
        assertTrue(showsText(tab.findViewById(R.id.text_user_set), "anna"));
        checkTariffsAndWatchAnAd(tab, "55 CP");

        tab.findViewById(R.id.bnt_term).performClick();
        WebViewActivity page = start(WebViewActivity.class, nextStarted(main));
        assertEquals(string(R.string.term), page.getTitle().toString());

        tab.findViewById(R.id.bnt_logout_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete).performClick();
        // Logging out from the tab leads to SliderActivity, while SettingsActivity leads to
        // PreviewActivity and finishes itself.
        assertEquals(SliderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
    }

    @Test
    public void theSettingsScreenShowsBalanceAndTariffsCreditsAnAdOpensThePagesAndLogsOut() {
        MainActivity main = mainScreenOfAnna();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // contextAllHistory is static, so the test waits until it belongs to this main screen
        // before clicking its settings button.
        waitFor(() -> AllHistoryFragment.contextAllHistory.getActivity() == main);
        AllHistoryFragment.contextAllHistory.getView().findViewById(R.id.btn_settings).performClick();
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(main));
        waitFor(() -> showsText(settings.findViewById(R.id.text_balance), "50 tickets"));
        assertTrue(showsText(settings.findViewById(R.id.text_user_set), "anna"));
        checkTariffsAndWatchAnAd(settings.getWindow().getDecorView(), "55 tickets");

        settings.findViewById(R.id.bnt_privacy).performClick();
        // Privacy opens an external ACTION_VIEW intent, unlike the terms page, which opens
        // WebViewActivity.
        Intent page = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.site.example/policy.html", page.getDataString());

        settings.findViewById(R.id.bnt_logout_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete).performClick();
        assertEquals(PreviewActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertFalse(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
    }

    @Test
    public void theSettingsTabEndsItsWaitWithANoticeWhenTheSessionCannotBeRenewed() {
        MainActivity main = mainScreenOfAnna();
        // The session has expired and the password was changed elsewhere: logging in again is refused.
        server.sessions.clear();
        server.users.get(2).password = "changed";
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        View tab = SettingsFragment.settingFragment.getView();
        // The error text appears in the author field once the failed re-login ends the load.
        waitFor(() -> showsText(tab.findViewById(R.id.text_author), string(R.string.something_wrong)));
        // The wait must end fully, with no refresh spinner left running after the failure.
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    /** Anna's main screen once it has stored the tariffs from get_charging_info. */
    private MainActivity mainScreenOfAnna() {
        loggedInAs("anna");
        // Tariffs are set as negative charges, and the dialog shows their magnitude, so -12
        // appears as 12 and -7 as 7.
        server.chatBoostSimple = -12;
        server.chatOpening = -7;
        MainActivity main = start(MainActivity.class, new Intent());
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        // Waits until the pager's pages are attached, so the static fragment references used by
        // the tests exist.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5);
        // Waits for the get_charging_info values and the balance to reach UserLocalStore before
        // any dialog is opened.
        waitFor(() -> store.getPointsData().chat_boost_simple == -12 && store.getPointsData().points == 50);
        return main;
    }

    /** The tariffs dialog, then "watch an ad": the ad runs and the reward is credited and shown. */
    private void checkTariffsAndWatchAnAd(View screen, String newBalance) {
        screen.findViewById(R.id.btn_payment_info).performClick();
        Dialog tariffs = ShadowDialog.getLatestDialog();
        // Each line is the label plus the absolute charge, for example cp_boost followed by " 12"
        // for -12.
        assertTrue(showsText(tariffs.findViewById(R.id.text_dialog2), string(R.string.cp_boost) + " 12"));
        assertTrue(showsText(tariffs.findViewById(R.id.text_dialog3), string(R.string.cp_open) + " 7"));
        tariffs.findViewById(R.id.btn_dialog_apply).performClick();

        screen.findViewById(R.id.btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_ad).performClick();
        // The ad credits 5 points on the server, taking the balance from 50 to 55, and only then
        // is the screen expected to show the new balance.
        waitFor(() -> server.users.get(2).points == 55);
        waitFor(() -> showsText(screen.findViewById(R.id.text_balance), newBalance));
    }
}
