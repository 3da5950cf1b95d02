/*
 * Lets the user pick up to five tags from a server-supplied cloud of popular tags and, when opened
 * for filtering, a set of category chips; the result goes either to the stored feed filter or back
 * to the chat being created. onCreate reads the "source" extra and calls fullLoadData, which
 * pull-to-refresh repeats. getPopularTags fetches tags asynchronously, and its callback builds the
 * cloud in setPopularCloud, which also reselects earlier choices. Chip taps update selectTags
 * through addSelectTags and removeSelectTags, and the Done action writes the picks to
 * UserLocalStore or to CreateChatActivity.createChatActivity before closing the screen.
 * popularTagsView is shared by all these steps and stays null until a tag list has arrived.
 */
package com.obsarix.obsarix.GUI;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.adroitandroid.chipcloud.FlowLayout;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.Tags;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyPopularTags;
import com.obsarix.obsarix.Network.ResBodyTags;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagSelectionActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    //The view:
    FlexboxLayout selectFlexbox;
    ChipCloud popularCloud;
    FlexboxLayout popularFlexbox;
    TextView text_status_select, text_status_popular, text_tags_status;
    private SwipeRefreshLayout swipeRefreshLayout;

    //The vars:
    String source;
    /**
     * Labels the user has picked; the chip listener keeps this at five entries or fewer.
     */
    List<String> selectTags = new ArrayList<>();
    List<Tags> popularTags = new ArrayList<>();
    /**
     * Labels shown in the cloud, in chip-index order; null until a tag response has been handled,
     * which the save action checks before it writes any tags.
     */
    String[] popularTagsView;
    UserLocalStore userLocalStore;
    User currentUser;
    /**
     * Holds this activity so the anonymous callbacks can pass it as a Context to Toast and to the
     * error handler.
     */
    TagSelectionActivity tagSelectionActivity;
    LinearLayout tags_content_layout;
    Toolbar mActionBarToolbar;
    List<String> selectCategory = new ArrayList<>();
    /**
     * The seven category chips from the layout, read by setCategory and checked by
     * selectCategoryInit.
     */
    List<Chip> categoryChips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_selection_layout);
        tagSelectionActivity = this;


        userLocalStore = new UserLocalStore(this);


        categoryChips.add((Chip) findViewById(R.id.chip_item));
        categoryChips.add((Chip) findViewById(R.id.chip_item1));
        categoryChips.add((Chip) findViewById(R.id.chip_item2));
        categoryChips.add((Chip) findViewById(R.id.chip_item3));
        categoryChips.add((Chip) findViewById(R.id.chip_item4));
        categoryChips.add((Chip) findViewById(R.id.chip_item5));
        categoryChips.add((Chip) findViewById(R.id.chip_item6));


        // The launching intent must carry a "source" extra; "filter" switches the screen to
        // feed-filter mode, and any other value makes Done write the tags back to the chat being
        // created.
        source = getIntent().getExtras().getString("source");
        if (source.equals("create")) {
            setTitle(R.string.tags);
        }


        //text view
        text_status_select = (TextView) findViewById(R.id.text_status_select);
        text_status_popular = (TextView) findViewById(R.id.text_status_popular);
        text_tags_status = (TextView) findViewById(R.id.text_tags_status);
        tags_content_layout = (LinearLayout) findViewById(R.id.tags_content_layout);

        //Action bar
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_tags);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);

        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        selectFlexbox = (FlexboxLayout) findViewById(R.id.flexbox_select);
        popularCloud = (ChipCloud) findViewById(R.id.popularCloud);
        // Loading starts here and runs again on every pull-to-refresh through onRefresh.
        fullLoadData();

    }

    //add to new select  section:
    void addSelectTags(int index) {
        // index is a chip position in the cloud, so it maps straight into popularTagsView.
        selectTags.add(popularTagsView[index]);
        selectFlexbox.removeAllViews();
        text_status_select.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        fullLoadData();
    }

    void removeSelectTags(int index) {
        for (int i = 0; i < selectTags.size(); i++) {
            // Compares the label at the deselected chip index with each picked tag; on a match the
            // tag is dropped and the cloud is redrawn so chip states follow selectTags.
            if (popularTagsView[index].equals(selectTags.get(i))) {
                selectTags.remove(i);
                if (selectTags.size() == 0) {
                    selectFlexbox.removeAllViews();
                }
                selectedPopularTags();
            }
        }
    }


    void selectedPopularTags() {
        // Rebuilding the chips from popularTagsView clears every selection; the loops below then
        // reselect the chip of each label still in selectTags, removing each matched label from
        // selectTags as its chip is reselected.
        popularCloud.removeAllViews();
        popularCloud.addChips(popularTagsView);
        for (int i = 0; i < popularTagsView.length; i++) {
            for (int j = 0; j < selectTags.size(); j++) {


                if (popularTagsView[i].equals(selectTags.get(j))) {
                    selectTags.remove(j);
                    popularCloud.setSelectedChip(i);

                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set, menu);
        // The menu resource is reused here with its first item retitled as Done.
        menu.getItem(0).setTitle(R.string.done);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                if (selectTags != null) {
                    // Filter mode saves the checked categories, and the selected tags once the
                    // tag cloud has loaded.
                    if (source.equals("filter")) {
                        if (popularTagsView != null) userLocalStore.setTags(selectTags);
                        setCategory();
                        MainFragment.mainFragment.FilterStatusUpdate();
                    } else {
                        //create or edit: the moment keeps its tags that the cloud does not list
                        List<String> tags = new ArrayList<>(CreateChatActivity.createChatActivity.tags);
                        // Example: chat tags [a, b], cloud labels [b, c], picks [c]; b is dropped
                        // because the cloud lists it and c is added, giving [a, c].
                        if (popularTagsView != null) tags.removeAll(Arrays.asList(popularTagsView));
                        tags.addAll(selectTags);
                        CreateChatActivity.createChatActivity.UpdateTags(tags);
                    }

                }
                // Save closes the screen whether or not anything was written.
                finish();
                return true;
            case android.R.id.home:
                // Home closes the screen and then still falls through to the superclass handler.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    void fullLoadData() {
        // All status views and the content start hidden; each path below shows the one that
        // applies.
        text_status_popular.setVisibility(View.GONE);
        text_tags_status.setVisibility(View.GONE);
        tags_content_layout.setVisibility(View.GONE);
        // Online, every source loads the popular tags; the filter source also its categories.
        if (isInternetAvailable()) {
            getPopularTags();
            if (source.equals("filter")) {
                // This runs at once while the tag request is still pending, so the categories and
                // content appear before the cloud is built.
                selectCategoryInit();
            }
        } else {
            // Offline, the spinner stops and the no-internet message is shown while the content
            // stays hidden.
            swipeRefreshLayout.setRefreshing(false);
            text_tags_status.setVisibility(View.VISIBLE);
            text_tags_status.setText(R.string.not_internet);
        }
    }


    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }


    public void getTags() {
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random r = new Random();
        // Request id is a random number from 10 to 1000000: nextInt returns 0 to 999990 and 10 is
        // added, so 0 gives "10".
        String idRequestSt = String.valueOf(r.nextInt(999991) + 10);
        PostBody requestbodyTags = new PostBody(
                "2.0",
                "autocomplete_tag",
                currentUser,
                idRequestSt,
                "");
        Call<ResBodyTags> tagsResBodyCall = serviceApi.getTags(requestbodyTags);

        tagsResBodyCall.enqueue(new Callback<ResBodyTags>() {
            @Override
            public void onResponse(Call<ResBodyTags> call, Response<ResBodyTags> response) {
                try {


                    // A null body throws here and lands in the catch block, which shows the
                    // generic error message.
                    if (response.body().result != null) {

                        popularTagsView = response.body().result.tags;
                        // Only the first label equal to "xxx" is dropped; the loop stops after one
                        // removal.
                        for (int i = 0; i < popularTagsView.length; i++) {
                            if (response.body().result.tags[i].equals("xxx")) {
                                popularTagsView = ArrayUtils.remove(popularTagsView, i);
                                break;
                            }
                        }
                        if (popularTagsView.length > 0) {
                            setPopularCloud();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            tags_content_layout.setVisibility(View.VISIBLE);
                            text_status_popular.setVisibility(View.VISIBLE);
                            text_status_popular.setText(R.string.no_popular_tags);

                        }
                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the same request is built and sent again
                        // from scratch.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, tagSelectionActivity)) {
                            getTags();
                        }
                    }

                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_tags_status.setVisibility(View.VISIBLE);
                    text_tags_status.setText(R.string.something_wrong);
                    // Any exception while handling the response stops the spinner and shows the
                    // generic error instead of the cloud.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyTags> call, Throwable t) {
                // A transport failure leaves popularTagsView as it was and only reports the error.
                swipeRefreshLayout.setRefreshing(false);
                text_tags_status.setVisibility(View.VISIBLE);
                text_tags_status.setText(R.string.something_wrong);
            }
        });
    }


    public void getPopularTags() {
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random r = new Random();
        String idRequestSt = String.valueOf(r.nextInt(999991) + 10);
        PostBody requestbody_popularTags = new PostBody(
                "2.0",
                "get_popular_tags",
                currentUser,
                idRequestSt);
        Call<ResBodyPopularTags> popularTagsResBodyCall = serviceApi.getPopularTags(requestbody_popularTags);
        popularTagsResBodyCall.enqueue(new Callback<ResBodyPopularTags>() {
            @Override
            public void onResponse(Call<ResBodyPopularTags> call, Response<ResBodyPopularTags> response) {
                try {


                    if (response.body().result != null) {

                        popularTags = response.body().result.tags;
                        // Drops tags whose count is below one; i is stepped back so the element
                        // that shifts into the freed slot is checked too. Example: counts [0, 0,
                        // 3] lose both zeros and keep the third.
                        for (int i = 0; i < popularTags.size(); i++) {
                            if (popularTags.get(i).count < 1) {
                                popularTags.remove(i);
                                i--;
                            }
                        }
                        // Labels are copied in list order, so chip index i names
                        // popularTags.get(i).tag.
                        popularTagsView = new String[popularTags.size()];
                        for (int i = 0; i < popularTags.size(); i++) {
                            popularTagsView[i] = popularTags.get(i).tag;
                        }
                        // With no tags left after filtering, the content is shown with a
                        // no-popular-tags message instead of a cloud.
                        if (popularTagsView.length > 0) {
                            setPopularCloud();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            tags_content_layout.setVisibility(View.VISIBLE);

                            text_status_popular.setVisibility(View.VISIBLE);
                            text_status_popular.setText(R.string.no_popular_tags);

                        }
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, tagSelectionActivity)) {
                            // Same retry rule as in getTags: each true result from ErrorHandler
                            // repeats the popular-tags request.
                            getPopularTags();
                        }
                    }

                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_tags_status.setVisibility(View.VISIBLE);
                    text_tags_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyPopularTags> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_tags_status.setVisibility(View.VISIBLE);
                text_tags_status.setText(R.string.something_wrong);

            }
        });
    }

    void setPopularCloud() {
        // MULTI mode lets several chips be selected at once; the listener below routes each change
        // into selectTags.
        new ChipCloud.Configure()
                .chipCloud(popularCloud)
                .selectedColor(Color.parseColor("#f956ae"))
                .selectedFontColor(Color.parseColor("#ffffff"))
                .deselectedColor(getResources().getColor(R.color.color_card_light))
                .deselectedFontColor(Color.parseColor("#FFFEFEFF"))
                .selectTransitionMS(50)
                .deselectTransitionMS(50)
                .labels(popularTagsView)
                .mode(ChipCloud.Mode.MULTI)
                .allCaps(false)
                .gravity(FlowLayout.Gravity.CENTER)
                .textSize(getResources().getDimensionPixelSize(R.dimen.default_textsize))
                .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Limit of five: with four picks a fifth is accepted, but with five
                        // already picked the tap is undone by redrawing the cloud from selectTags
                        // and a message is shown.
                        if (selectTags.size() < 5) {
                            addSelectTags(index);
                        } else {
                            selectedPopularTags();
                            Toast.makeText(tagSelectionActivity, getResources().getString(R.string.no_more_five), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void chipDeselected(int index) {
                        removeSelectTags(index);
                    }
                }).build();
        // selectTags is rebuilt from scratch for the new cloud; preselected labels are applied
        // again through setSelectedChip below.
        selectTags.clear();
        List<String> preselectedTags = new ArrayList<>();
        if (source.equals("filter")) {
            // In filter mode only the stored tags that match a cloud label are kept, ordered by
            // the cloud, and MainFragment is told the filter changed.
            if (userLocalStore.getTags() != null) {
                for (int i = 0; i < popularTagsView.length; i++) {
                    for (String str : userLocalStore.getTags()) {
                        if (str.equals(popularTagsView[i])) {
                            preselectedTags.add(str);
                        }
                    }
                }
                // The stored filter keeps the saved tags that can still be shown and changed here.
                userLocalStore.setTags(preselectedTags);
                MainFragment.mainFragment.FilterStatusUpdate();
            }
        } else {
            // In other modes the chat's current tags are the starting selection; those not in the
            // cloud match no chip and are kept by the save action.
            if (CreateChatActivity.createChatActivity.tags != null) {
                preselectedTags.addAll(CreateChatActivity.createChatActivity.tags);
            }
        }

        // A label listed twice in preselectedTags just selects the same chip twice.
        for (int i = 0; i < popularTagsView.length; i++) {
            for (String str : preselectedTags) {
                if (str.equals(popularTagsView[i])) {
                    popularCloud.setSelectedChip(i);

                }
            }
        }
        // The spinner stops and the content appears only after the cloud has been built and its
        // selections applied.
        swipeRefreshLayout.setRefreshing(false);
        tags_content_layout.setVisibility(View.VISIBLE);
    }

    void setCategory() {
        // Rebuilt on every save, so the stored list holds exactly the chips checked at that
        // moment, in chip order.
        selectCategory = new ArrayList<>();
        selectCategory.clear();
        for (Chip chip : categoryChips) {
            if (chip.isChecked()) {
                selectCategory.add(chip.getText().toString());
            }
        }

        // Saving categories also refreshes the main screen's filter status.
        userLocalStore.setCategory(selectCategory);
        MainFragment.mainFragment.FilterStatusUpdate();
    }

    void selectCategoryInit() {
        // Checks each chip whose text equals a stored category name; with nothing stored, every
        // chip keeps its layout state.
        if (userLocalStore.getCategory() != null) {
            selectCategory.addAll(userLocalStore.getCategory());
            for (Chip chip : categoryChips) {
                for (String str : selectCategory) {
                    if (chip.getText().toString().equals(str)) {
                        chip.setChecked(true);
                    }
                }
            }
        }
        // Shows the content and stops the spinner even if the tag request has not answered yet.
        tags_content_layout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

}
