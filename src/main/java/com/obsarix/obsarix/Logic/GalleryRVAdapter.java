/*
 * Shows image files from a list of paths as a grid of square thumbnails and opens a tapped image
 * in EditorActivity. The cell size is worked out once from the display width in the constructor
 * and used both for each card's layout params and for Glide's decode size. A tap decodes the file
 * to check its aspect ratio and rejects images whose long side is more than four times the short
 * side. GalleryActivity supplies the paths and can replace them through notifyData.
 */
package com.obsarix.obsarix.Logic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.obsarix.obsarix.GUI.EditorActivity;
import com.obsarix.obsarix.GUI.GalleryActivity;
import com.obsarix.obsarix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class GalleryRVAdapter extends RecyclerView.Adapter<GalleryRVAdapter.GalleryRVViewHolder> {

    /**
     * Paths of the images to show; may be null, in which case getItemCount reports 0.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    private int CURRENT_LOAD = 0;
    GalleryActivity curActivity;
    int sizeImage;

    File photoFile;
    String namePhoto;

    private static final int MAX_WIDTH = 3000;
    private static final int MAX_HEIGHT = 2000;

    public GalleryRVAdapter(ArrayList<String> filePaths, GalleryActivity curActivity) {
        this.filePaths = filePaths;
        this.curActivity = curActivity;
        // Cell edge in pixels for four cells per row, using integer division: a 1080-pixel-wide
        // display gives 1080 / 4 - 6 = 264.
        sizeImage = (curActivity.getWindowManager().getDefaultDisplay().getWidth()) / 4 - 6;
    }

    @Override
    public int getItemCount() {
        if (this.filePaths == null){
            return 0;
        }
        return filePaths.size();
    }

    public void notifyData(ArrayList<String> pages) {
        this.filePaths = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GalleryRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layout, parent, false);
        return new GalleryRVViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final GalleryRVViewHolder holder, final int position) {
        // The lastModified signature makes Glide treat a file changed on disk as a new image
        // instead of serving its old disk-cached thumbnail, and override decodes it at cell size
        // rather than full size.
        File imgFile = new File(filePaths.get(position));

        Glide.with(curActivity)
                .load(imgFile)
                .apply(new RequestOptions().
                        skipMemoryCache(true)
                        .signature(new ObjectKey(String.valueOf(imgFile.lastModified())))
                        .override(sizeImage,sizeImage)
                        .centerCrop())
                .into(holder.imageView_gallery);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public class GalleryRVViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView ;
        CardView cv_gallery;
        LinearLayout btn_image;
        ProgressBar progress_image;


        ImageView imageView_gallery;

        GalleryRVViewHolder(View itemView, final int viewType) {
            super(itemView);

            cv_gallery = itemView.findViewById(R.id.cv_gallery);
            btn_image = itemView.findViewById(R.id.btn_image);

            progress_image = itemView.findViewById(R.id.progress_image);


            // The cast holds only while cv_gallery is the root of image_layout, because only the
            // item's root view receives the layout manager's params.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)
                    cv_gallery.getLayoutParams();

            // Equal width and height make every cell a square of sizeImage pixels.
            params.height = sizeImage;
            params.width = sizeImage;

            cv_gallery.setLayoutParams(params);

            imageView_gallery = itemView.findViewById(R.id.imageView_gallery);

            btn_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;

                    // The full bitmap is decoded here only to read its width and height.
                    Bitmap bmp = BitmapFactory.decodeFile(filePaths.get(pos));
                    // A deleted, unreadable or undecodable file gives null; the tap is then ignored.
                    if (bmp == null) return;

                    int widthOrig = bmp.getWidth();
                    int heightOrig = bmp.getHeight();

                    // The ratio is long side over short side, so it is at least 1 in either
                    // orientation: 4000x1000 gives 4.0 and opens the editor, while 4100x1000 gives
                    // 4.1 and shows the proportion_image toast.
                    float ratio = 0;
                    if(widthOrig >= heightOrig) {
                        ratio = (float) widthOrig / heightOrig;
                    } else {
                        ratio = (float) heightOrig / widthOrig;
                    }


                    if(ratio > 4) {
                        Toast.makeText(curActivity,curActivity.getResources().getString(R.string.proportion_image), Toast.LENGTH_LONG).show();
                    } else {
                        // stateGallery is static on GalleryActivity and must be non-null here,
                        // since equals is called on it.
                        if(GalleryActivity.stateGallery.equals("avatar")) {
                            // The editor receives the file path and a source extra of 2.
                            Intent intent = new Intent(curActivity, EditorActivity.class);
                            intent.putExtra("pathPhoto",filePaths.get(pos));
                            intent.putExtra("source",2);
                            curActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(curActivity, EditorActivity.class);
                            intent.putExtra("pathPhoto",filePaths.get(pos));
                            intent.putExtra("source",2);
                            curActivity.startActivity(intent);
                        }
                    }

                }
            });

        }
    }

    /**
     * Makes sure Pictures/Obsarix exists, and has the media scanner pick up the folder when it is
     * first created. As a side effect it stores a fresh UUID-named .jpg path in namePhoto and
     * photoFile.
     */
    private Uri generateFileUri() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.
                DIRECTORY_PICTURES),"Obsarix");
        if(!file.exists()){
            file.mkdirs();
            MediaScannerConnection.scanFile(curActivity, new String[] { file.
                    getAbsolutePath() }, null, null);
        }
        // A random UUID as the file name keeps each call from reusing the name of an earlier
        // photo.
        namePhoto =  UUID.randomUUID().toString();
        photoFile = new File(file, namePhoto + ".jpg");
        return Uri.fromFile(photoFile);
    }

}
