/*
 * Lets the user build a list of up to ten tags for the chat being created. Typed text is debounced
 * and sent to the server for autocomplete suggestions, and pressing Enter or picking a suggestion
 * adds a tag through addTags. When CreateChatActivity.createChatActivity has a tag list, this
 * screen works on that same list object, and each add or removal is also pushed back with
 * UpdateTags. setTags rebuilds the chip group from the list, and each chip's close icon removes
 * its tag. The hint text_status is hidden while any tag exists and shown again when the last one
 * is removed.
 */
package com.obsarix.obsarix.GUI;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adroitandroid.chipcloud.ChipCloud;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyTags;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateTagsActivity extends AppCompatActivity {

    Toolbar mActionBarToolbar;
    AutoCompleteTextView textView;
    /**
     * Latest suggestions from the server; they become the data of the dropdown adapter.
     */
    String[] suggestedTags;

    TextView text_status;
    FlexboxLayout deleteableFlexbox;
    /**
     * Starts empty and is replaced in onCreate by the chat screen's list when that list exists.
     */
    List<String> tags = new ArrayList<>();
    ChipCloud deleteableCloud;

    ImageView image_delete;

    User currentUser;
    UserLocalStore userLocalStore;

    CreateTagsActivity createTagsActivity;

    private long lastInputTime;
    /**
     * Debounce delay in milliseconds: a lookup runs only after typing pauses this long.
     */
    private static final long INTERVAL_TIME = 700;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_tags_layout);

        createTagsActivity = this;
        userLocalStore = new UserLocalStore(this);

        text_status = findViewById(R.id.text_status);
        deleteableFlexbox = findViewById(R.id.flexbox_deleteable);

        //TAGS
        if (CreateChatActivity.createChatActivity.tags != null) {
            // Keeps the chat screen's list object itself, not a copy, so adds and removals made
            // here are seen there too.
            tags = CreateChatActivity.createChatActivity.tags;
            if (tags.size() != 0) {
                text_status.setVisibility(View.GONE);
            }

            // Draws a chip for each tag chosen before this screen opened.
            setTags(tags);
        }

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);

        textView = (AutoCompleteTextView) findViewById(R.id.edit_search);

        image_delete = findViewById(R.id.image_delete);
        // Clears the search field; the text watcher shows the cross again once text is typed.
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText("");
                image_delete.setVisibility(View.INVISIBLE);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Created on the main thread, so the delayed lookups it posts run there and can touch
        // views directly.
        Handler handler = new Handler();


        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // если пользователь перестал печатать, то получить данные по сети

                handler.removeMessages(0);

                // The clear cross is visible only while the field holds text.
                if (s.length() != 0) {
                    image_delete.setVisibility(View.VISIBLE);
                } else {
                    image_delete.setVisibility(View.INVISIBLE);
                }


                // Each keystroke first drops any pending lookup, because posted runnables carry
                // message code 0. With two or more characters, only the text present after a 700
                // ms pause is sent, so quickly typing "mus" sends one request instead of one per
                // letter. One character or an empty field sends nothing.
                if (s.length() >= 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            lastInputTime = System.currentTimeMillis();

                            // Reads the field when the lookup runs rather than using s, so the
                            // request carries the current text.
                            getAutoCompleteTag(textView.getText().toString());

                        }
                    }, INTERVAL_TIME);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        textView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key down only, so one Enter press adds one tag; returning true keeps
                // Enter from reaching the field, and other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            addTags(textView.getText().toString());

                            return true;
                    }
                }
                return false;
            }
        });

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion goes through the same rules in addTags as typed text.
                String selection = parent.getItemAtPosition(position).toString();


                addTags(selection);
            }
        });

    }

    /**
     * Rules: at most 10 tags. The emptiness check uses the field's text, not the argument. A
     * leading '#' is stripped once, and the tag is stored trimmed and lowercased, so "  #Music "
     * becomes "music". A tag already in the list is skipped.
     */
    void addTags(String tag) {
        // With ten tags already stored nothing is added, a toast is shown, and the field is still
        // cleared below.
        if (tags.size() < 10) {
            if (!textView.getText().toString().trim().equals("")) {
                String tag_new = tag;
                if (tag.trim().charAt(0) == '#') {
                    tag_new = tag.trim().replaceFirst("#", "");
                }

                // Adding changes the shared list; setTags then redraws all chips and UpdateTags
                // sends the list back to the chat screen.
                if (!tags.contains(tag_new.trim().toLowerCase())) {
                    tags.add(tag_new.trim().toLowerCase());
                    setTags(tags);

                    CreateChatActivity.createChatActivity.UpdateTags(tags);

                }
                if (tags.size() != 0) {
                    text_status.setVisibility(View.GONE);
                }
            }
        } else {
            Toast.makeText(createTagsActivity, getResources().getString(R.string.no_more_five), Toast.LENGTH_LONG).show();
        }
        // Reached on every path, including rejected tags, so the field and cross reset after each
        // Enter or pick.
        textView.setText("");
        image_delete.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set, menu);


        // The first item of the shared menu is retitled as the done action.
        menu.getItem(0).setTitle(R.string.done);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both the up arrow and done only close the screen; the chat screen already received the
        // list at each change, so nothing more is saved here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:

                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the text to the autocomplete_tag call as the logged-in user and, on a result, shows
     * the returned tags in the field's dropdown. The user is reread from local storage on each
     * call.
     */
    public void getAutoCompleteTag(String text) {

        currentUser = userLocalStore.getLoggedInUser();

        final ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        Random rand = new Random();
        // The request id is a random number from 10 to 1000000: nextInt(999991) yields 0 to
        // 999990, and 10 is added.
        String id = String.valueOf(rand.nextInt(999991) + 10);

        PostBody post = new PostBody("2.0", "autocomplete_tag", currentUser, id, text);

        Call<ResBodyTags> call = serviceApi.getTags(post);

        call.enqueue(new Callback<ResBodyTags>() {

            @Override
            public void onResponse(Call<ResBodyTags> call, Response<ResBodyTags> response) {
                try {
                    // A body with neither a result nor an error does nothing; a missing body
                    // throws, lands in the catch and shows a toast.
                    if (response.body().result != null) {


                        suggestedTags = response.body().result.tags;

                        ArrayAdapter adapter = new ArrayAdapter(createTagsActivity, android.R.layout.simple_list_item_1, suggestedTags);

                        textView.setAdapter(adapter);
                        textView.showDropDown();

                    } else if (response.body().error != null) {
                        // When the error handler returns true the same text is requested again,
                        // and this repeats as long as it keeps returning true.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, createTagsActivity)) {

                            getAutoCompleteTag(text);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(createTagsActivity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyTags> call, Throwable t) {

            }
        });
    }


    /**
     * Rebuilds the chip group from scratch, so the chips follow the list in the same order after
     * each change.
     */
    private void setTags(final List<String> tagList) {

        final ChipGroup chipGroup = (ChipGroup) findViewById(R.id.tag_group);


        chipGroup.removeAllViews();

        for (int i = 0; i < tagList.size(); i++) {

            final String tagName = tagList.get(i);

            // Each chip is inflated from the chip_item layout with no parent, then added to the
            // group below.
            final Chip localChip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_item, null, false);

            localChip.setText(tagName);

            // Closing a chip removes its tag from the list, removes only that chip view without a
            // full redraw, and shows the hint again when the list becomes empty.
            localChip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int j = 0; j< tags.size(); j++){
                        if (tags.get(j) == tagName){
                            tags.remove(j);

                            CreateChatActivity.createChatActivity.UpdateTags(tags);
                        }
                    }

                    tagList.remove(tagName);
                    chipGroup.removeView(localChip);

                    if (tags.size() == 0) {
                        text_status.setVisibility(View.VISIBLE);
                    }
                }
            });
            chipGroup.addView(localChip);
        }

    }

    private void setTag(final String tagName) {
        final ChipGroup chipGroup = (ChipGroup) findViewById(R.id.tag_group);

        final Chip localChip = new Chip(this);
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        localChip.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        localChip.setText(tagName);
        localChip.setTextColor(getResources().getColor(R.color.color_card_white));
        localChip.setCloseIconResource(R.drawable.ic_action_delete);
        localChip.setChipBackgroundColorResource(R.color.color_spec_subtitle);

        localChip.setCloseIconEnabled(true);
        localChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int j = 0; j< tags.size(); j++){
                    if (tags.get(j) == tagName){
                        tags.remove(j);
                        CreateChatActivity.createChatActivity.UpdateTags(tags);

                    }
                }

                chipGroup.removeView(localChip);

            }
        });

        chipGroup.addView(localChip);
    }


}
