/*
 * Checks that a hidden feed card offers an ad when the user has too few points, that the ad's
 * reward reaches both the server and local storage, and that a second tap then unlocks the card.
 * The test runs MainActivity against the test server, scrolls the feed onto the hidden card, and
 * calls openUnlockDialog before each step to check the dialog's label and balance. storedPoints
 * reads the points the app keeps locally.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: a hidden (blurred) moment in the feed, the ad that pays for it, and unlocking it. */
public class HiddenMomentTest extends JobTestBase {

    @Test
    public void tooFewPointsOfferTheAdWhoseRewardThenPaysForUnlocking() {
        BackendServer.User anna = loggedInAs("anna");
        // Trace of the balance: 2 is below the price, so credit is offered; the ad gives 2 + 5 =
        // 7, and unlocking leaves 7 - 5 = 2, the values the later waits expect.
        anna.points = 2; // unlocking costs 5, the ad brings 5
        start(MainActivity.class, new Intent());
        waitFor(() -> ids().equals(List.of(1, 7)) && card(0) != null);
        RecyclerView rv = MainFragment.mainFragment.rv_row;
        // The scroll is made only once no new moment is loading.
        waitFor(() -> !MainFragment.mainFragment.loadingNewObsarix);
        rv.scrollBy(rv.getWidth(), 0); // onto the cat, which is hidden
        waitFor(() -> ids().equals(List.of(1, 7, 6)));
        View card = card(1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.close_layout).getVisibility());

        Dialog offer = openUnlockDialog(card, string(R.string.add_credit), 2);
        offer.findViewById(R.id.btn_dialog_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_ad).performClick();
        // The toast is matched by its prefix, so any text after the amount is ignored.
        waitFor(() -> anna.points == 7 && lastToast() != null && lastToast().startsWith(string(R.string.you_got) + " 5"));
        assertEquals(7, storedPoints());
        // Earning points does not unlock anything; the card stays hidden until unlocking is
        // applied.
        assertEquals(View.VISIBLE, card.findViewById(R.id.close_layout).getVisibility());

        Dialog unlock = openUnlockDialog(card, string(R.string.unlock), 7);
        unlock.findViewById(R.id.btn_dialog_apply).performClick();
        // The strip hides at once, but the deduction and the opened record reach the server and
        // local store later, so they are waited for.
        assertEquals(View.GONE, card.findViewById(R.id.close_layout).getVisibility());
        waitFor(() -> anna.points == 2 && anna.opened.contains(7) && storedPoints() == 2);
    }

    /** Taps the hidden card's unlock strip and waits for the dialog to show the balance and its offer. */
    private Dialog openUnlockDialog(View card, String action, int balance) {
        card.findViewById(R.id.btn_slide).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The texts are read only after the button row shows.
        waitFor(() -> dialog.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        assertEquals(action, ((TextView) dialog.findViewById(R.id.txt_dialog_apply)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog3)).getText().toString()
                .startsWith(string(R.string.current_balance) + " - " + balance + " "));
        return dialog;
    }

    /**
     * A fresh UserLocalStore on each call lets waits see the latest saved points.
     */
    private static int storedPoints() {
        return new UserLocalStore(RuntimeEnvironment.getApplication()).getPointsData().points;
    }
}
