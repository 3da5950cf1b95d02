package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.view.View;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.material.chip.Chip;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Slip 5 of issue 8: the tag and category filter opened by a user who never saved categories. */
public class TagSelectionActivityTest extends JobTestBase {

    @Test
    public void theFilterOpensWithNoSavedCategoriesAndShowsThePopularTags() {
        loggedInAs("anna");
        TagSelectionActivity filter = start(TagSelectionActivity.class,
                new Intent().putExtra("source", "filter"));
        ChipCloud cloud = filter.findViewById(R.id.popularCloud);
        waitFor(() -> cloud.getChildCount() > 0);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tags_content_layout).getVisibility());
        assertFalse(((Chip) filter.findViewById(R.id.chip_item)).isChecked());
    }
}
