/*
 * Drives one new moment from the main screen's add button through the gallery, editor, crop, text,
 * hand-picked and popular tags, category and anonymity to publishing, then checks what the test
 * server stored and that the history list picks it up. A second test checks that tapping a listed
 * picture whose file was deleted starts nothing. Each screen is built by hand from the intent the
 * previous one recorded, using nextStarted and start, so the steps must run in this order.
 * pictureInGallery writes the JPEG the gallery is expected to list, and chip finds a popular tag
 * by its label.
 */
package com.obsarix.obsarix.GUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.adroitandroid.chipcloud.ChipCloud;
import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: a new moment from the main screen's button to the server and my History; slip 8 of issue 8. */
public class NewMomentTest extends JobTestBase {

    @Test
    public void aPhotoFromTheGalleryBecomesAMomentWithTextTagsCategoryAndAnonymity() throws Exception {
        // The login comes before MainActivity starts, so its requests carry anna's session and the
        // published moment gets her as author.
        loggedInAs("anna");
        File photo = pictureInGallery("beach.jpg", 600, 800);
        MainActivity main = start(MainActivity.class, new Intent());
        // My History, before: once the pages are in place, the profile tab lists Anna's moments, newest first.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // historyFragment is static, so the check that its activity is this main screen avoids
        // matching a fragment from an earlier activity. Seeing the seeded moment proves the list
        // loaded before the new moment exists.
        waitFor(() -> HistoryFragment.historyFragment != null && HistoryFragment.historyFragment.getActivity() == main
                && showsText(HistoryFragment.historyFragment.rv_history, "Guess where this is"));

        // The button opens the gallery, which lists the photo; a tap opens the editor.
        main.findViewById(R.id.btn_add_moment).performClick();
        // A click only records the intent; start then builds the next activity from it, so each
        // screen has to be started explicitly before it can be used.
        GalleryActivity gallery = start(GalleryActivity.class, nextStarted(main));
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // One tile is expected because the folder holds only the picture written above.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.btn_image).performClick();
        EditorActivity editor = start(EditorActivity.class, nextStarted(gallery));

        // Crop: UCrop's screen runs and its answer goes back to the editor.
        editor.findViewById(R.id.btn_edit).performClick();
        // The editor starts UCrop for a result. UCropActivity is run for real on that intent, and
        // its result code and data are fed back to the editor as the system would deliver them.
        ShadowActivity.IntentForResult toCrop = shadowOf(editor).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        shadowOf(editor).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        shadowOf(editor).clickMenuItem(R.id.action_next);
        Intent toCreate = nextStarted(editor);
        // The cropped copy must be a new file, not the gallery original, and it must exist on disk
        // before CreateChatActivity uses it.
        String cropped = toCreate.getStringExtra("namePhoto");
        assertNotEquals(photo.getAbsolutePath(), cropped);
        assertTrue(new File(cropped).exists());
        CreateChatActivity create = start(CreateChatActivity.class, toCreate);
        ((EditText) create.findViewById(R.id.edit_create_text)).setText("Sunset at the beach");

        // Tags by hand: "la" suggests "lake" (autocomplete_tag).
        create.findViewById(R.id.btn_create_tags).performClick();
        CreateTagsActivity tagsScreen = start(CreateTagsActivity.class, nextStarted(create));
        AutoCompleteTextView search = tagsScreen.findViewById(R.id.edit_search);
        search.setText("la");
        // The popup shows once suggestions have arrived for "la", and its first entry must be
        // "lake".
        waitFor(search::isPopupShowing);
        assertEquals("lake", search.getAdapter().getItem(0));
        // A tap on the drop-down's first row, once the row is laid out.
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's ListView gets rows only after a layout pass, so the click waits for them. It
        // is given the row, its position and its id, as a real tap would.
        waitFor(() -> dropDown.getChildCount() > 0);
        dropDown.performItemClick(dropDown.getChildAt(0), 0, dropDown.getItemIdAtPosition(0));
        shadowOf(tagsScreen).clickMenuItem(R.id.action_save);
        // Saving hands the picks back to CreateChatActivity, where both its tags list and the chip
        // group show them, the chip with a hash prefix.
        assertEquals(Arrays.asList("lake"), create.tags);
        assertTrue(showsText(create.findViewById(R.id.create_tag_group), "#lake"));

        // Popular tags (get_popular_tags): "lake" is already picked, "city" is added; Done hands both over.
        create.findViewById(R.id.btn_popular_tags).performClick();
        TagSelectionActivity popular = start(TagSelectionActivity.class, nextStarted(create));
        ChipCloud cloud = popular.findViewById(R.id.popularCloud);
        waitFor(() -> cloud.getChildCount() > 0);
        assertEquals(View.VISIBLE, popular.findViewById(R.id.tags_content_layout).getVisibility());
        // Tags already chosen come preselected. Clicking "city" selects it, and the saved list
        // keeps the earlier tag first.
        assertTrue(chip(cloud, "lake").isSelected());
        assertFalse(chip(cloud, "city").isSelected());
        chip(cloud, "city").performClick();
        shadowOf(popular).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList("lake", "city"), create.tags);

        // Category and anonymity, then publish.
        ((Spinner) create.findViewById(R.id.spinner_category)).setSelection(4); // Travel
        ((SwitchCompat) create.findViewById(R.id.switch_anonymous)).setChecked(true);
        // Publishing finishes both the create screen and the gallery that opened the editor.
        shadowOf(create).clickMenuItem(R.id.action_publish);
        waitFor(create::isFinishing);
        assertTrue(gallery.isFinishing());
        assertEquals(string(R.string.create_chat_published), lastToast());

        // The stored chat is checked field by field: author id 2, the typed text, the tags in
        // order, the category name behind the spinner position, source "gallery", the anonymous
        // flag, and a non-empty uploaded image stored under the chat's image key.
        BackendServer.Chat moment = server.chats.get(8);
        assertEquals(2, moment.authorId);
        assertEquals("Sunset at the beach", moment.text);
        assertEquals(Arrays.asList("lake", "city"), moment.tags);
        assertEquals("Travel", moment.category);
        assertEquals("gallery", moment.source);
        assertTrue(moment.anonymous);
        assertTrue(server.images.get(moment.image).length > 0);

        // My History reloads by itself and shows it.
        waitFor(() -> showsText(HistoryFragment.historyFragment.rv_history, "Sunset at the beach"));
    }

    /** A picture deleted after the gallery listed it opens no editor, and the gallery stays. */
    @Test
    public void aTapOnAPictureThatIsGoneOpensNothing() throws Exception {
        // As on a phone, decoding a file that holds no picture gives none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        loggedInAs("anna");
        File photo = pictureInGallery("gone.jpg", 600, 800);
        GalleryActivity gallery = start(GalleryActivity.class, new Intent());
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        waitFor(() -> grid.getChildCount() == 1);
        // Deleting after the grid is filled leaves a tile whose file is gone. With invalid image
        // data disallowed above, decoding it yields no bitmap.
        photo.delete();
        // Drains the intents already recorded, so the final null check sees only what the tap
        // started.
        while (nextStarted(gallery) != null) { }
        grid.getChildAt(0).findViewById(R.id.btn_image).performClick();
        assertNull(nextStarted(gallery));
    }

    /**
     * Searches the cloud's children by their visible text. A missing tag fails the test with its
     * label instead of a NullPointerException.
     */
    private static TextView chip(ChipCloud cloud, String label) {
        for (int i = 0; i < cloud.getChildCount(); i++) {
            TextView chip = (TextView) cloud.getChildAt(i);
            if (chip.getText().toString().equals(label)) {
                return chip;
            }
        }
        throw new AssertionError("no chip " + label);
    }

    /** A JPEG in Pictures/Obsarix, where the gallery lists the app's own photos. */
    static File pictureInGallery(String name, int width, int height) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Obsarix");
        // mkdirs does nothing when the folder already exists, so repeated calls across tests are
        // fine.
        folder.mkdirs();
        // Uses RGB without alpha because ImageIO's JPEG writer does not accept an alpha channel.
        // The result is a real, decodable file of the requested size, for example 600 by 800 for
        // beach.jpg.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF8A65));
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(folder, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
