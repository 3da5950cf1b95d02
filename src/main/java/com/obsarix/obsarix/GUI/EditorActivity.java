/*
 * Shows a photo taken by the camera or chosen from the gallery and lets the user crop it with
 * UCrop before passing it on. Each successful crop writes a new UUID-named JPEG under
 * Pictures/Obsarix; photoFile then points at it and originalPhoto turns false. A replaced crop is
 * deleted, but the original photo is not. Next hands the current file's path either to
 * CreateChatActivity or, when the gallery is in avatar mode, to UpdateInfoActivity. Back closes at
 * once for an unedited photo and otherwise asks whether to keep the crop, deleting it on refusal.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.vanniktech.emoji.EmojiEditText;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.UUID;

public class EditorActivity extends AppCompatActivity {

    Toolbar mActionBarToolbar;

    File photoFile;
    /**
     * Target of the crop in progress; generateFileUri sets it, and it becomes photoFile when the
     * crop succeeds.
     */
    File destinationPhotoFile;

    Bundle extras;
    String sourceImage;
    String namePhoto;
    String yourFilePath = "";

    /**
     * Stays true until the first successful crop; it decides whether back needs the save dialog
     * and whether photoFile may be deleted.
     */
    boolean originalPhoto = true;

    ImageView chatPhoto;
    RelativeLayout btn_edit;

    EmojiEditText yourText;
    EditorActivity editorActivity;


    User currentUser;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_layout);

        editorActivity = this;


        btn_edit = (RelativeLayout) findViewById(R.id.btn_edit);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        extras = getIntent().getExtras();

        // A "source" extra of 1 means camera; any other value means gallery. Camera photos are
        // found by name under Pictures/Obsarix, gallery photos by full path.
        if (extras.getInt("source") == 1) {
            sourceImage = "camera";
        } else {
            sourceImage = "gallery";
        }

        if (sourceImage == "camera") {
            // For example, a namePhoto of "abc" gives the public Pictures directory plus
            // /Obsarix/abc.jpg.
            yourFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Obsarix/" + extras.getString("namePhoto") + ".jpg";
        } else {
            yourFilePath = extras.getString("pathPhoto");
        }

        if (yourFilePath != null) {
            photoFile = new File(yourFilePath);
        }

        chatPhoto = findViewById(R.id.chat_photo);

        showPhoto(photoFile);


        //GUI
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Crops whatever photoFile currently is, so repeated edits build on the last crop;
                // the output keeps the source aspect ratio and is capped at 720 by 1280 pixels.
                Uri imgUrl = Uri.fromFile(photoFile);
                // Also stores the target file in destinationPhotoFile for onActivityResult.
                Uri destinationUri = generateFileUri(1);
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(ContextCompat.getColor(editorActivity, R.color.color_background));
                options.setStatusBarColor(ContextCompat.getColor(editorActivity, R.color.color_background));
                options.setActiveWidgetColor(ContextCompat.getColor(editorActivity, R.color.color_spec_subtitle));
                UCrop.of(imgUrl, destinationUri)
                        .useSourceImageAspectRatio()
                        .withOptions(options)
                        .withMaxResultSize(720, 1280)
                        .start(editorActivity);

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        return true;

    }

    /**
     * The system back button follows the same path as the up arrow.
     */
    @Override
    public void onBackPressed() {
        BackBehaviour();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                BackBehaviour();
                break;
            case R.id.action_next:

                // Outside avatar mode, the file path and source label go to the chat creation
                // screen. In avatar mode, the path goes to the profile screen if it is open, and
                // the gallery closes along with this screen.
                if (!GalleryActivity.stateGallery.equals("avatar")) {
                    Intent imageIntent = new Intent(this, CreateChatActivity.class);
                    imageIntent.putExtra("namePhoto", photoFile.toURI().getPath());
                    imageIntent.putExtra("source", sourceImage);
                    startActivity(imageIntent);
                    finish();
                } else {
                    if (UpdateInfoActivity.thisContext != null) {
                        UpdateInfoActivity.thisContext.updateAvatar(photoFile.toURI().getPath());
                    }
                    GalleryActivity.galleryActivity.finish();
                    finish();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    void BackBehaviour() {
        // An untouched photo needs no prompt, and the gallery is told there is nothing to refresh.
        if (originalPhoto) {
            GalleryActivity.refreshGallery = false;
            finish();
        } else {
            // Custom Dialog
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);

            TextView dialog_text_save = (TextView) dialog.findViewById(R.id.txt_dialog_delete);
            dialog_text_save.setText(R.string.btn_save);

            TextView dialog_description = (TextView) dialog.findViewById(R.id.text_dialog);
            dialog_description.setText(R.string.save_changes);

            dialog.show();
            // if decline button is clicked, discard the edited photo and close the custom dialog
            LinearLayout dialogNo = (LinearLayout) dialog.findViewById(R.id.btn_dialog_cancel);
            dialogNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GalleryActivity.refreshGallery = false;
                    // photoFile is the cropped copy here because originalPhoto is false, so
                    // declining removes the crop and leaves the source photo in place.
                    photoFile.delete();
                    dialog.dismiss();
                    finish();
                }
            });

            // while accept button is clicked, close custom dialog
            LinearLayout dialogYes = (LinearLayout) dialog.findViewById(R.id.btn_dialog_delete);
            // Keeping the crop just closes the screen; refreshGallery stays true from the crop.
            dialogYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                    finish();
                }
            });
        }

    }

    void showPhoto(final File pathPhoto) {
        // Does nothing when the file is absent, leaving the previous image on screen.
        if (pathPhoto.exists()) {

            // Memory and disk caching are off, so each call decodes the file afresh; RGB_565 takes
            // 2 bytes per pixel instead of the 4 of ARGB_8888.
            Glide.with(this)
                    .asBitmap()
                    .load(pathPhoto)
                    .apply(new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(chatPhoto);
        }
    }

    /**
     * Creates Pictures/Obsarix on first use and reports it to the media scanner, then returns a
     * file URI for a new UUID-named JPEG there.
     */
    private Uri generateFileUri(int intentRequestCode) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Obsarix");
        if (!file.exists()) {
            file.mkdirs();
            // Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        }

        namePhoto = UUID.randomUUID().toString();

        destinationPhotoFile = new File(file, namePhoto + ".jpg");
        return Uri.fromFile(destinationPhotoFile);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a successful UCrop result with an output URI changes state; a cancelled crop leaves
        // everything as it was.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);

            if (resultUri != null) {
                GalleryActivity.refreshGallery = true;

                // Deletes the previous crop when this is a re-crop, but never the original photo,
                // so earlier crops do not pile up.
                if (!originalPhoto && photoFile.exists()) {
                    photoFile.delete();
                }

                photoFile = destinationPhotoFile;
                originalPhoto = false;
                showPhoto(new File(resultUri.getPath()));
            }


        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
        }
    }

}
