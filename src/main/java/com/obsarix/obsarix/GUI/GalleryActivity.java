package com.obsarix.obsarix.GUI;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.Logic.GalleryRVAdapter;
import com.obsarix.obsarix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Grid of the phone's pictures, four across: first the photos the editor wrote to
 * Pictures/Obsarix, then the other pictures MediaStore knows about. Tapping one opens
 * EditorActivity (GalleryRVAdapter does that). stateGallery tells the editor where the chosen
 * photo goes: "avatar" hands it to UpdateInfoActivity, anything else to CreateChatActivity.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * "avatar" while an avatar is being picked for UpdateInfoActivity, "chat" for a new moment.
     * Callers set it before starting this screen; it is never null.
     */
    public static String stateGallery = "chat";
    /**
     * Set by EditorActivity when it wrote a new crop, so the grid is read again on the next resume.
     */
    public static boolean refreshGallery = false;
    /**
     * The open gallery, finished by EditorActivity (avatar mode) and CreateChatActivity once the
     * photo has been used.
     */
    public static GalleryActivity galleryActivity;

    private static final int REQUEST_READ_IMAGES = 101;

    Toolbar mActionBarToolbar;
    RecyclerView rv_gallery;
    TextView text_gallery_status;
    GalleryRVAdapter adapter;
    ArrayList<String> filePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);

        galleryActivity = this;
        refreshGallery = false;

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if ("avatar".equals(stateGallery)) {
            setTitle(R.string.gallery_title_avatar);
        } else {
            setTitle(R.string.gallery_title_moment);
        }

        text_gallery_status = (TextView) findViewById(R.id.text_gallery_status);
        rv_gallery = (RecyclerView) findViewById(R.id.rv_gallery);
        // GalleryRVAdapter casts each cell's LayoutParams to GridLayoutManager.LayoutParams.
        rv_gallery.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GalleryRVAdapter(filePaths, this);
        rv_gallery.setAdapter(adapter);

        loadGallery();

        // The app's own folder is listed without a permission; the other pictures need one.
        if (!canReadImages()) {
            ActivityCompat.requestPermissions(this, new String[]{imagePermission()}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshGallery) {
            refreshGallery = false;
            loadGallery();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            loadGallery();
        }
    }

    /**
     * Reads the file list again and hands it to the adapter. The status text shows when there is
     * nothing to pick.
     */
    void loadGallery() {
        filePaths = new ArrayList<>();
        addObsarixFolder(filePaths);
        if (canReadImages()) {
            addMediaStoreImages(filePaths);
        }
        adapter.notifyData(filePaths);

        if (filePaths.size() == 0) {
            text_gallery_status.setVisibility(View.VISIBLE);
            text_gallery_status.setText(canReadImages() ? R.string.gallery_empty : R.string.gallery_no_permission);
        } else {
            text_gallery_status.setVisibility(View.GONE);
        }
    }

    /**
     * Pictures/Obsarix, where EditorActivity writes its crops, newest first. The crops are never
     * media-scanned, so MediaStore would not list them.
     */
    private void addObsarixFolder(ArrayList<String> list) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Obsarix");
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                list.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Every picture MediaStore knows, newest first, skipping files already listed and paths that
     * cannot be read as files.
     */
    private void addMediaStoreImages(ArrayList<String> list) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null && !list.contains(path) && new File(path).canRead()) {
                    list.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean canReadImages() {
        return ContextCompat.checkSelfPermission(this, imagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From Android 13 on, other apps' pictures are read with READ_MEDIA_IMAGES.
     */
    private String imagePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
