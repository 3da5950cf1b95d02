/*
 * Checks the tag picker in its two uses. In the first it is opened with source "filter" by a user
 * who has no saved categories, and the popular chips load unchecked. In the second, the new-moment
 * screen first gets a tag typed by hand through CreateTagsActivity and then gets the first popular
 * chip. Both tags must end up in the creation screen's tags list in that order, so saving popular
 * tags adds to the tags already there instead of replacing them.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.material.chip.Chip;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Slip 5 of issue 8: the tag and category filter opened by a user who never saved categories; popular tags for a new moment. */
public class TagSelectionActivityTest extends JobTestBase {

    @Test
    public void theFilterOpensWithNoSavedCategoriesAndShowsThePopularTags() {
        loggedInAs("anna");
        TagSelectionActivity filter = start(TagSelectionActivity.class,
                new Intent().putExtra("source", "filter"));
        ChipCloud cloud = filter.findViewById(R.id.popularCloud);
        // The popular chips come from a server reply, so the cloud stays empty until that reply is
        // handled. Waiting on the child count keeps the later checks off an empty cloud.
        waitFor(() -> cloud.getChildCount() > 0);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tags_content_layout).getVisibility());
        assertFalse(((Chip) filter.findViewById(R.id.chip_item)).isChecked());
    }

    @Test
    public void doneKeepsTheNewMomentsTagsThatAreNotPopular() {
        loggedInAs("anna");
        MyApplication.getInstance(); // it sets up the emoji texts, as at the main screen's start
        CreateChatActivity create = start(CreateChatActivity.class, new Intent());
        create.findViewById(R.id.btn_create_tags).performClick();
        CreateTagsActivity byHand = start(CreateTagsActivity.class, nextStarted(create));
        EditText field = byHand.findViewById(R.id.edit_search);
        field.setText("rooftop");
        // The Enter key turns the typed text into a tag before the save item is clicked.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(byHand).clickMenuItem(R.id.action_save);

        create.findViewById(R.id.btn_popular_tags).performClick();
        TagSelectionActivity popular = start(TagSelectionActivity.class, nextStarted(create));
        ChipCloud cloud = popular.findViewById(R.id.popularCloud);
        waitFor(() -> cloud.getChildCount() > 0);
        cloud.getChildAt(0).performClick();
        shadowOf(popular).clickMenuItem(R.id.action_save);
        // The second expected tag is read from the clicked chip's own text, so the test holds
        // whichever tag the server lists first.
        assertEquals(Arrays.asList("rooftop", ((TextView) cloud.getChildAt(0)).getText().toString()), create.tags);
    }
}
