/*
 * Follows one profile edit from the settings screen through UpdateInfoActivity. A new avatar is
 * picked through the gallery, editor and crop screens. The notification and delete switches are
 * checked on the server as soon as they change. The text fields and the delicate switch are
 * checked only after the save item finishes the screen. At the end the test decodes the stored
 * avatar to check its width and waits for the settings screen to show the new username.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.JobTestBase;
import com.obsarix.obsarix.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: editing the profile from the settings, with a new avatar picked through the gallery. */
public class UpdateInfoActivityTest extends JobTestBase {

    @Test
    public void theFieldsSwitchesAndANewAvatarReachTheServer() throws Exception {
        BackendServer.User anna = loggedInAs("anna");
        // One 900 by 900 picture is the single grid item the test waits for. It is wider than the
        // 720 px cap, so the resize can be seen in the result.
        NewMomentTest.pictureInGallery("me.jpg", 900, 900);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // Waiting for the username means the user has loaded before the edit screen is opened from
        // settings.
        waitFor(() -> showsText(settings.findViewById(R.id.text_user_set), "anna"));
        settings.findViewById(R.id.btn_setting).performClick();
        UpdateInfoActivity edit = start(UpdateInfoActivity.class, nextStarted(settings));
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.edit_update_name)).getText().toString());

        // The avatar: gallery (avatar mode) -> editor -> crop -> back to this screen.
        edit.findViewById(R.id.btn_update_avatar).performClick();
        GalleryActivity gallery = start(GalleryActivity.class, nextStarted(edit));
        // The title string shows that the gallery was opened in avatar mode.
        assertEquals(string(R.string.gallery_title_avatar), gallery.getTitle().toString());
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.btn_image).performClick();
        EditorActivity editor = start(EditorActivity.class, nextStarted(gallery));
        editor.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(editor).getNextStartedActivityForResult();
        // The crop screen is built directly from the intent the editor asked a result for. Its
        // result code and intent are then handed back with receiveResult, because Robolectric does
        // not route that result between activities on its own.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        shadowOf(editor).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(editor).clickMenuItem(R.id.action_next);
        // Choosing next in the editor finishes both the editor and the gallery, which leaves the
        // edit screen on top.
        assertTrue(editor.isFinishing());
        assertTrue(gallery.isFinishing());

        // The switches change at once; deleting the account asks first.
        ((SwitchCompat) edit.findViewById(R.id.switch_update_notification)).setChecked(false);
        // The notification switch takes effect on change, so the server flag is waited on with no
        // save click.
        waitFor(() -> !anna.notificationsOn);
        ((SwitchCompat) edit.findViewById(R.id.switch_update_delete)).setChecked(true);
        // Turning the delete switch on opens a dialog. The deletion is waited on only after that
        // dialog's delete button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete).performClick();
        waitFor(() -> anna.deletionScheduled);

        // The fields and the delicate switch go with Save.
        ((EditText) edit.findViewById(R.id.edit_update_name)).setText("Anna Lind");
        ((EditText) edit.findViewById(R.id.edit_update_about)).setText("Lakes, mostly");
        ((EditText) edit.findViewById(R.id.edit_update_username)).setText("annalind");
        ((EditText) edit.findViewById(R.id.edit_update_email)).setText("lind@example.com");
        ((EditText) edit.findViewById(R.id.edit_update_password)).setText("lakes2024");
        ((SwitchCompat) edit.findViewById(R.id.switch_update_delicate)).setChecked(true);
        // The saved toast is read only once the screen has finished.
        shadowOf(edit).clickMenuItem(R.id.action_update_save);
        waitFor(edit::isFinishing);
        assertEquals(string(R.string.update_info_saved), lastToast());

        assertEquals("Anna Lind", anna.name);
        assertEquals("Lakes, mostly", anna.about);
        assertEquals("annalind", anna.username);
        assertEquals("lind@example.com", anna.email);
        assertEquals("lakes2024", anna.password);
        // xxxContent is the server field that the delicate switch sets.
        assertTrue(anna.xxxContent);
        // The avatar is now the cropped photo (the editor caps it at 720 px), not the old 128 px one.
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(server.images.get(anna.avatar)));
        // server.images maps the avatar id to the stored bytes, which ImageIO decodes. A width of
        // 720 from a 900 px source shows the cropped, capped photo was uploaded.
        assertEquals(720, avatar.getWidth());
        // The settings screen loads the user again.
        waitFor(() -> showsText(settings.findViewById(R.id.text_user_set), "annalind"));
    }
}
