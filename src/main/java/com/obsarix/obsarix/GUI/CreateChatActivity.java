package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.Points;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyCreateChat;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of a new moment: shows the photo chosen in the editor and takes the text, tags,
 * category, anonymity and booster, then sends create_chat. On success the gallery flow is closed
 * and the user's history is reloaded.
 */
public class CreateChatActivity extends AppCompatActivity {

    /**
     * The open screen. CreateTagsActivity and TagSelectionActivity read its tags and hand changes
     * back through UpdateTags.
     */
    public static CreateChatActivity createChatActivity;

    /**
     * The moment's tags. Never null, and always the same list object: CreateTagsActivity edits it
     * in place.
     */
    List<String> tags = new ArrayList<>();

    Toolbar mActionBarToolbar;
    LinearLayout progress_load_layout;
    ImageView image_create_chat;
    EditText edit_create_text;
    ChipGroup create_tag_group;
    TextView text_create_tags_status;
    TextView btn_create_tags, btn_popular_tags;
    Spinner spinner_category;
    SwitchCompat switch_anonymous, switch_boost;
    TextView text_boost_info;

    String namePhoto;
    String sourcePhoto;

    UserLocalStore userLocalStore;
    User currentUser;
    Points currentPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_chat_layout);

        createChatActivity = this;
        userLocalStore = new UserLocalStore(this);

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.create_chat_title);

        progress_load_layout = (LinearLayout) findViewById(R.id.progress_load_layout);
        progress_load_layout.setVisibility(View.GONE);

        // EditorActivity passes the absolute path of the photo and "camera" or "gallery".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            namePhoto = extras.getString("namePhoto");
            sourcePhoto = extras.getString("source");
        }
        if (sourcePhoto == null) {
            sourcePhoto = "gallery";
        }

        image_create_chat = (ImageView) findViewById(R.id.image_create_chat);
        if (namePhoto != null && new File(namePhoto).exists()) {
            Glide.with(this)
                    .asBitmap()
                    .load(new File(namePhoto))
                    .apply(new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(image_create_chat);
        }

        edit_create_text = (EditText) findViewById(R.id.edit_create_text);

        create_tag_group = (ChipGroup) findViewById(R.id.create_tag_group);
        text_create_tags_status = (TextView) findViewById(R.id.text_create_tags_status);
        btn_create_tags = (TextView) findViewById(R.id.btn_create_tags);
        btn_create_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(createChatActivity, CreateTagsActivity.class));
            }
        });
        btn_popular_tags = (TextView) findViewById(R.id.btn_popular_tags);
        btn_popular_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(createChatActivity, TagSelectionActivity.class);
                intent.putExtra("source", "create");
                startActivity(intent);
            }
        });
        showTags();

        // The same seven labels as the category chips of FilterDialog, so join_chat can match them.
        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(this,
                R.array.create_chat_categories, android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_category.setAdapter(categoryAdapter);

        switch_anonymous = (SwitchCompat) findViewById(R.id.switch_anonymous);

        text_boost_info = (TextView) findViewById(R.id.text_boost_info);
        switch_boost = (SwitchCompat) findViewById(R.id.switch_boost);
        showBoostInfo();
        switch_boost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As in the unlock dialog: the balance must cover the cost, which is stored as a
                // negative number. Otherwise the switch goes back off and the top-up offer opens.
                if (isChecked) {
                    currentPoints = userLocalStore.getPointsData();
                    if (currentPoints.points < -currentPoints.chat_boost_simple) {
                        switch_boost.setChecked(false);
                        MyApplication.getInstance().IncBalance(createChatActivity);
                    }
                }
                showBoostInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed while a top-up ran.
        showBoostInfo();
    }

    /**
     * Replaces the tags with the given ones and redraws them. The argument is copied first,
     * because CreateTagsActivity passes this very list.
     */
    void UpdateTags(List<String> newTags) {
        List<String> copy = new ArrayList<>();
        if (newTags != null) {
            copy.addAll(newTags);
        }
        tags.clear();
        tags.addAll(copy);
        showTags();
    }

    /**
     * One chip per tag; a chip's close icon removes that tag.
     */
    void showTags() {
        create_tag_group.removeAllViews();
        for (final String tag : tags) {
            Chip chip = new Chip(this);
            chip.setText("#" + tag);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tags.remove(tag);
                    showTags();
                }
            });
            create_tag_group.addView(chip);
        }
        text_create_tags_status.setVisibility(tags.size() == 0 ? View.VISIBLE : View.GONE);
    }

    void showBoostInfo() {
        currentPoints = userLocalStore.getPointsData();
        text_boost_info.setText(getResources().getString(R.string.cp_boost) + " "
                + String.valueOf(-currentPoints.chat_boost_simple) + " "
                + getResources().getString(R.string.tickets) + ". "
                + getResources().getString(R.string.current_balance) + " - "
                + String.valueOf(currentPoints.points) + " "
                + getResources().getString(R.string.tickets));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_publish:
                if (namePhoto == null || !new File(namePhoto).exists()) {
                    showNotice(R.string.create_chat_no_photo);
                    return true;
                }
                progress_load_layout.setVisibility(View.VISIBLE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String image = getStringFromFile(namePhoto);
                if (image == null) {
                    progress_load_layout.setVisibility(View.GONE);
                    showNotice(R.string.create_chat_no_photo);
                    return true;
                }
                createChat(image);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends create_chat. Every retry reads the form again. The booster is "simple" when switched
     * on and "" otherwise.
     */
    public void createChat(final String image) {
        currentUser = userLocalStore.getLoggedInUser();
        final boolean boosted = switch_boost.isChecked();
        String booster = boosted ? "simple" : "";
        boolean anonymous = switch_anonymous.isChecked();
        String text = edit_create_text.getText().toString().trim();
        String category = spinner_category.getSelectedItem() != null
                ? spinner_category.getSelectedItem().toString() : "";

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        Random rand = new Random();
        // nextInt(999991) gives 0..999990, so the id lies in 10..1000000.
        String id = String.valueOf(rand.nextInt(999991) + 10);

        PostBody post = new PostBody("2.0", "create_chat", currentUser, text, image, sourcePhoto,
                booster, anonymous, new ArrayList<>(tags), id, category);
        serviceApi.createChat(post).enqueue(new Callback<ResBodyCreateChat>() {
            @Override
            public void onResponse(Call<ResBodyCreateChat> call, Response<ResBodyCreateChat> response) {
                try {
                    if (response.body().result != null && response.body().result.chat_id != null) {
                        if (boosted) {
                            // The cost is negative, so adding it lowers the stored balance.
                            currentPoints = userLocalStore.getPointsData();
                            currentPoints.points = currentPoints.points + currentPoints.chat_boost_simple;
                            userLocalStore.storePointsData(currentPoints);
                            if (SettingsActivity.settingsActivity != null)
                                SettingsActivity.settingsActivity.refreshBalance();
                            if (SettingsFragment.settingFragment != null)
                                SettingsFragment.settingFragment.refreshBalance();
                        }
                        refreshHistory();
                        Toast.makeText(CreateChatActivity.this, getResources().getString(
                                R.string.create_chat_published), Toast.LENGTH_LONG).show();
                        if (GalleryActivity.galleryActivity != null) {
                            GalleryActivity.galleryActivity.finish();
                        }
                        finish();
                    } else if ("not_enough_points".equals(response.body().error)) {
                        // The stored balance was out of date: the booster goes off and the
                        // top-up offer opens, as when the switch is turned on.
                        progress_load_layout.setVisibility(View.GONE);
                        switch_boost.setChecked(false);
                        MyApplication.getInstance().IncBalance(CreateChatActivity.this);
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, CreateChatActivity.this)) {
                            createChat(image);
                        } else {
                            // ErrorHandler may already have left this screen (access_denied,
                            // login_denied, old_version); otherwise the failure is shown here.
                            progress_load_layout.setVisibility(View.GONE);
                            if (!isFinishing()) {
                                showNotice(R.string.something_wrong);
                            }
                        }
                    } else {
                        progress_load_layout.setVisibility(View.GONE);
                        Toast.makeText(CreateChatActivity.this, getResources().getString(
                                R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body throws on the first field access and ends up here.
                    progress_load_layout.setVisibility(View.GONE);
                    Toast.makeText(CreateChatActivity.this, getResources().getString(
                            R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyCreateChat> call, Throwable t) {
                progress_load_layout.setVisibility(View.GONE);
                Toast.makeText(CreateChatActivity.this, getResources().getString(
                        R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The new moment shows in the user's history: the history tab, once its view exists, reloads
     * its list from the server as a pull to refresh does.
     */
    void refreshHistory() {
        if (HistoryFragment.historyFragment != null) {
            HistoryFragment.historyFragment.onRefresh();
        }
    }

    void showNotice(int textId) {
        final Dialog dialog_notice = new Dialog(this);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.setContentView(R.layout.dialog_notice);
        TextView text_notice = (TextView) dialog_notice.findViewById(R.id.text_notice);
        text_notice.setText(textId);
        dialog_notice.show();
    }

    /**
     * Reads the photo as a Base64 JPEG. Large photos are decoded at a reduced size, so the long
     * side stays within 2560 px. Returns null when the file cannot be decoded.
     */
    String getStringFromFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > 2560) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
