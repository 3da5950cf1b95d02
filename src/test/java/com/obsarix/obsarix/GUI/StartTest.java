/*
 * Drives the first launch through real activities, each one started from the intent the one before
 * it fired. A logged-out preview's start button leads to a five-page slider, and the slider's last
 * page leads to the main screen. The main screen then logs the phone in with an account that the
 * server marks autogen, found by its stored email. A second test shows that a stored login makes
 * the preview hand over to the main screen and finish.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.View;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.obsarix.obsarix.Slider.SliderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import androidx.viewpager.widget.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the launcher, the intro slider, and the first feed of a new phone. */
public class StartTest extends JobTestBase {

    @Test
    public void loggedOutPreviewOffersLoginAndStartAndTheSliderLeadsToTheWelcomeMoment() {
        PreviewActivity preview = start(PreviewActivity.class, new Intent());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_login).getVisibility());
        preview.findViewById(R.id.btn_start).performClick();
        Intent toSlider = nextStarted(preview);
        assertEquals(SliderActivity.class.getName(), toSlider.getComponent().getClassName());

        SliderActivity slider = start(SliderActivity.class, toSlider);
        ViewPager pager = slider.findViewById(R.id.viewpager);
        // Index 4 is the last of the five pages. The 100 ms of looper time lets the page change
        // settle before the slide button is clicked.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        settle(100);
        slider.findViewById(R.id.btn_slide).performClick();
        Intent toMain = nextStarted(slider);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, toMain);
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        // The wait runs the main looper, so the server's replies are handled before the stored
        // login is read. The stored email must then match an autogen user on the server.
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Welcome to Obsarix"));
        assertTrue(store.getUserLoggedIn());
        assertTrue(server.users.values().stream().anyMatch(u -> u.autogen && u.email.equals(store.getLoggedInUser().email)));
    }

    @Test
    public void loggedInPreviewGoesStraightToTheMainScreen() {
        // A stored session is what sends the preview straight on.
        loggedInAs("anna");
        PreviewActivity preview = start(PreviewActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
