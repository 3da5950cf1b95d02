/*
 * Shows a user's profile screen: a header with name, about text, counters and avatar, followed by
 * a paged list of that user's open chats. Loading runs as a chain of asynchronous Retrofit
 * callbacks. The refresh start checks connectivity and fetches the profile, then loads the avatar
 * with Glide, and only when that load finishes or fails does it request the list of chat ids. Chat
 * details are then fetched one id at a time, each response starting the next, and the adapter
 * hears about a whole page once it is complete. The paging counters and the loading flag are
 * shared by those callbacks and the scroll listener, and initialDataRV resets them before any
 * reload.
 */
package com.obsarix.obsarix.GUI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.Methods;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.ProfileAdapter;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyChats;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vanniktech.emoji.EmojiTextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    Toolbar mActionBarToolbar, toolbar_profile;
    MenuItem followMenuItem, moreMenuItem;
    CoordinatorLayout profile_content;
    RoundedImageView profile_avatar;
    LinearLayout about_user_layout;
    AppBarLayout main_appbar;
    EmojiTextView text_about, text_name;
    TextView text_forwards, text_chats, text_followers, text_empty_list, text_in_chart, text_notice, toolbar_title;
    String avatar, username;
    Author currentAuthor;
    public User currentUser;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progress_load;
    Menu profileMenu;
    boolean linkOpen = false;
    public static ProfileActivity profileActivity;
    UserLocalStore userLocalStore;
    public RecyclerView rv_chart;
    ProfileAdapter adapter;
    /**
     * Page size: each lazyLoad call extends the target by at most this many chat ids.
     */
    public int MAX_COUNT_LOAD = 10;
    /**
     * Index in chat_ids up to which the current page should be fetched; goGetData stops once
     * CURRENT_LOAD reaches it.
     */
    public int COUNT_LOAD = 0;
    /**
     * Number of chat ids already requested, counted from the start of chat_ids; it is also the
     * position of the next id to fetch.
     */
    public int CURRENT_LOAD = 0;
    /**
     * Item count before the current page started, passed to the adapter so it knows where the new
     * rows begin.
     */
    public int OLD_STATE;
    /**
     * True only when showData found that more chat ids remain unfetched; the scroll listener loads
     * the next page only while it is set.
     */
    private boolean loading = false;
    boolean is_self;
    int author_id;
    public List<Chat> chats = new ArrayList<>();
    public List<Integer> chat_ids = new ArrayList<>();
    /**
     * Not read or written anywhere else in this class.
     */
    private boolean firstLoadFragment = true;
    LinearLayoutManager llm;
    public int currentPosition = 0;
    public boolean is_subscribed = false;
    /**
     * Scratch values filled by the scroll listener on each downward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        profileActivity = this;
        // Lowers Glide's memory use for as long as this screen lives; onDestroy sets it back to
        // NORMAL.
        Glide.get(profileActivity).setMemoryCategory(MemoryCategory.LOW);

        // Placeholder menu; the real menu items are captured in onCreateOptionsMenu.
        profileMenu = new MenuBuilder(getApplicationContext());

        Bundle b = getIntent().getExtras();
        // The extras are required: every field below comes from the Intent that opened this
        // screen.
        assert b != null;
        author_id = b.getInt("author_id");
        is_self = b.getBoolean("is_self");
        linkOpen = b.getBoolean("linkOpen");
        username = b.getString("username");
        avatar = b.getString("avatar");

        userLocalStore = new UserLocalStore(this);
        currentUser = userLocalStore.getLoggedInUser();

        // When the screen shows the signed-in user, the id from the extras is replaced by the
        // stored user's own id.
        if (is_self) {
            author_id = currentUser.user_id;
        }

        profile_avatar = (RoundedImageView) findViewById(R.id.profile_avatar);
        profile_content = (CoordinatorLayout) findViewById(R.id.profile_content);
        text_notice = (TextView) findViewById(R.id.text_notice);
        text_chats = (TextView) findViewById(R.id.text_chats);
        text_in_chart = (TextView) findViewById(R.id.text_in_chart);
        text_forwards = (TextView) findViewById(R.id.text_forwards);
        text_followers = (TextView) findViewById(R.id.text_followers);
        text_empty_list = (TextView) findViewById(R.id.text_empty_list);
        text_about = (EmojiTextView) findViewById(R.id.text_about);
        text_name = (EmojiTextView) findViewById(R.id.text_name);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        main_appbar = (AppBarLayout) findViewById(R.id.main_appbar);
        toolbar_profile = (Toolbar) findViewById(R.id.toolbar_profile);
        about_user_layout = (LinearLayout) findViewById(R.id.about_user_layout);

        getWindowManager().getDefaultDisplay();

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_profile);
        setSupportActionBar(mActionBarToolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mActionBarToolbar.setElevation(6);

        rv_chart = (RecyclerView) findViewById(R.id.rv_chart);

        // Must run before the first load, because lazyLoad reads the item count from the layout
        // manager created here.
        initialDataRV();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //SwipeRefresh Start
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);

        // Posted so the spinner and the first load start after the layout is attached; calling
        // setRefreshing directly in onCreate may not show the indicator.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                StartLoadData();
            }
        });

        //Sensivity of Load More

        rv_chart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward ones skip the
                // paging check.
                if (dy > 0) {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    // The last row is visible when first visible position plus visible count
                    // reaches the total, e.g. total 10, first visible 6, 4 visible gives 10 >= 10.
                    if (loading && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        View last = llm.findViewByPosition(chats.size() - 1);
                        ProfileAdapter.ChatViewHolder viewHolder = (ProfileAdapter.ChatViewHolder) rv_chart.getChildViewHolder(last);
                        // The progress bar lives inside the last chat row, so it is shown only
                        // when that row has a view; showData hides it again.
                        if (last != null) {
                            progress_load = (ProgressBar) last.findViewById(R.id.progress_load);
                            progress_load.setVisibility(View.VISIBLE);
                        }

                        // lazyLoad clears the loading flag at once, so further scroll events do
                        // not start a second page while this one is being fetched.
                        lazyLoad();
                    }

                }

                // While the list can still scroll upward, a pull gesture must scroll the list
                // rather than trigger a refresh.
                if (recyclerView.canScrollVertically(-1)) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        main_appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded, the only state in which
                // pull-to-refresh is allowed.
                if (verticalOffset == 0) swipeRefreshLayout.setEnabled(true);
                else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

        });

        // Tapping the toolbar title jumps the list back to its first chat.
        toolbar_profile.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv_chart.getLayoutManager().scrollToPosition(0);
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull resets the counters, list and adapter before fetching everything again from the
        // profile onward.
        initialDataRV();
        StartLoadData();
    }

    void initialDataRV() {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        // The chats list is cleared in place because the new adapter is built on the same list
        // object.
        chats.clear();
        loading = false;
        // The content stays hidden until showData makes it visible after a load ends.
        profile_content.setVisibility(View.INVISIBLE);
        text_empty_list.setVisibility(View.GONE);
        text_notice.setVisibility(View.GONE);

        adapter = new ProfileAdapter(chats, this);
        rv_chart.setAdapter(adapter);
        llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_chart.setLayoutManager(llm);
    }

    /**
     * Entry point of the load chain; without connectivity it stops the spinner and shows the
     * offline notice instead.
     */
    void StartLoadData() {
        profile_content.setVisibility(View.INVISIBLE);
        text_notice.setVisibility(View.GONE);
        if (isInternetAvailable()) {
            getProfileData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            text_notice.setVisibility(View.VISIBLE);
            text_notice.setText(R.string.not_internet);
        }
    }

    /**
     * Treats the device as online when resolving a fixed host name through MyApplication.lookUp
     * returns a non-empty result. Any exception counts as offline.
     */
    public boolean isInternetAvailable() {

        try {

            return !MyApplication.lookUp("www.google.com").equals("");

        } catch (Exception e) {

            return false;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        followMenuItem = menu.findItem(R.id.action_profile_follow);
        moreMenuItem = menu.findItem(R.id.action_profile_more);
        // Both items start hidden. getProfileData decides whether they are shown once the profile
        // has arrived.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        if (is_self) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // When the screen was opened from a link, going up or back starts MainActivity
                // with CLEAR_TOP, so the user lands on the main screen.
                if (linkOpen) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else finish();
                break;
            case R.id.action_profile_follow:
                follow();
                return true;
            case R.id.action_profile_more:
                openDialogMore();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the home button: the main screen when opened from a link, otherwise
        // simply close.
        if (linkOpen) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else finish();
    }

    /**
     * First network step: fills the header from the user-info response and then hands over to
     * loadAvatar, which starts the chat list load.
     */
    public void getProfileData() {

        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // Value between 10 and 1000000 inclusive (nextInt(999991) yields 0 to 999990), sent with
        // every request in this class.
        String secureRandom = String.valueOf(new SecureRandom().nextInt(999991) + 10);

        serviceApi.getUser(new PostBody("2.0", "get_user_info", currentUser, secureRandom, author_id)).enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    if (response.body().result != null) {

                        currentAuthor = new Author(response.body().result.username, response.body().result.avatar, response.body().result.chat_count,
                                response.body().result.chart_chat_count, response.body().result.received_forwards_count);

                        text_chats.setText(String.valueOf(currentAuthor.chat_count));
                        text_forwards.setText(String.valueOf(currentAuthor.received_forwards_count));

                        text_about.setText(String.valueOf(response.body().result.about));
                        text_name.setText(String.valueOf(response.body().result.name));
                        text_followers.setText(String.valueOf(response.body().result.subscribers_count));
                        is_subscribed = response.body().result.is_subscribed;

                        // Follow is offered only for another user whom the current user does not
                        // follow yet; unfollowing is reached through the more dialog.
                        if (!is_subscribed && !is_self) {
                            followMenuItem.setVisible(true);
                        } else {
                            followMenuItem.setVisible(false);
                        }
                        moreMenuItem.setVisible(true);
                        // String.valueOf turns a null field into the text "null", so only an empty
                        // string hides these views.
                        if (String.valueOf(response.body().result.about).equals("")) {
                            text_about.setVisibility(View.GONE);
                        }
                        if (String.valueOf(response.body().result.name).equals("")) {
                            text_name.setVisibility(View.GONE);
                        }
                        // The whole about block is hidden only when both name and about are empty.
                        if (String.valueOf(response.body().result.name).equals("") && String.valueOf(response.body().result.about).equals("")) {
                            about_user_layout.setVisibility(View.GONE);
                        }

                        toolbar_title.setText(currentAuthor.username);

                        // The chat list is requested from the avatar load's listener, so the chain
                        // continues only after Glide reports success or failure.
                        loadAvatar();


                    } else if (response.body().error != null) {
                        // When the error handler returns true the same request is sent again; on
                        // false the chain stops with the spinner left as it is.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, profileActivity)) {
                            getProfileData();
                        }
                    }


                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_notice.setVisibility(View.VISIBLE);
                    text_notice.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_notice.setVisibility(View.VISIBLE);
                text_notice.setText(R.string.something_wrong);
            }
        });

    }


    /**
     * Second network step: fetches all open chat ids of the author, then either starts the first
     * page or shows the empty-list text.
     */
    public void loadDataChats() {

        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String secureRandom = String.valueOf(new SecureRandom().nextInt(999991) + 10);

        serviceApi.getChats(new PostBody("2.0", "get_user_open_chat_list", currentUser, secureRandom, author_id)).enqueue(new Callback<ResBodyChats>() {
            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                try {
                    if (response.body().result != null) {
                        // Copied into a resizable list, replacing the previous ids, so every page
                        // is cut from this fresh list.
                        chat_ids = new ArrayList<>(Arrays.asList(response.body().result.chat_ids));

                        if (chat_ids.size() > 0) {
                            lazyLoad();
                        } else {
                            // With no ids the content is still made visible, so the header appears
                            // above the empty-list message.
                            showData();
                            swipeRefreshLayout.setRefreshing(false);
                            text_empty_list.setVisibility(View.VISIBLE);
                            text_empty_list.setText(R.string.not_open);
                        }

                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, profileActivity)) {
                            loadDataChats();
                        }
                    }

                } catch (Exception e) {
                    showData();
                    swipeRefreshLayout.setRefreshing(false);
                    text_empty_list.setVisibility(View.VISIBLE);
                    text_empty_list.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChats> call, Throwable t) {
                showData();
                swipeRefreshLayout.setRefreshing(false);
                text_empty_list.setVisibility(View.VISIBLE);
                text_empty_list.setText(R.string.something_wrong);
            }
        });

    }


    /**
     * Sets the end of the next page from how many items the list already has. Example with 25 ids:
     * from 10 items, 25 > 20 so the target becomes 20; from 20 items, 25 > 30 fails so the target
     * becomes 20 + 5 = 25, i.e. all ids.
     */
    public void lazyLoad() {
        COUNT_LOAD = llm.getItemCount();
        OLD_STATE = COUNT_LOAD;
        // Cleared before fetching so the scroll listener cannot start another page until showData
        // sets it again.
        loading = false;
        if (chat_ids.size() > COUNT_LOAD + MAX_COUNT_LOAD) {
            COUNT_LOAD = COUNT_LOAD + MAX_COUNT_LOAD;

        } else {
            COUNT_LOAD = COUNT_LOAD + (chat_ids.size() - COUNT_LOAD);
        }

        goGetData();

    }


    /**
     * Fetches one chat per call and is re-entered from each successful response, so chats arrive
     * in chat_ids order, one request at a time.
     */
    public void goGetData() {
        if (CURRENT_LOAD < COUNT_LOAD) {
            CURRENT_LOAD++;

            getDataChat(chat_ids.get(CURRENT_LOAD - 1));
        } else {
            // Once the page is complete, the adapter is told about all chats added from OLD_STATE
            // on in one step.
            adapter.notifyDataInserted(chats, OLD_STATE);

        }
    }

    /**
     * Third network step, repeated per id: appends the chat to chats and continues the page
     * through goGetData.
     */
    public void getDataChat(Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();
        String secureRandom = String.valueOf(new SecureRandom().nextInt(999991) + 10);

        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "get_chat", currentUser, secureRandom, chat_id))
                .enqueue(new Callback<ResBodyChat>() {
                    @Override
                    public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                        try {
                            if (response.body().result != null) {

                                // Local display flag fixed to false here; every other field comes
                                // from the response.
                                chats.add(new Chat(chat_id, response.body().result.chat_image, response.body().result.chat_text, response.body().result.chat_source,
                                        response.body().result.can_forward, response.body().result.forward_count,
                                        response.body().result.is_author, response.body().result.comment_count, response.body().result.author_id, response.body().result.is_anonymous, response.body().result.creation_time,
                                        response.body().result.view_count, response.body().result.is_popular, false, response.body().result.is_favourite ,response.body().result.tags, response.body().result.can_like, response.body().result.like_count, response.body().result.seen_this_chat));


                                goGetData();
                            } else if (response.body().error != null) {
                                if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, profileActivity)) {
                                    // Retries the same id after the error handler approves; the
                                    // page continues from there on success.
                                    getDataChat(chat_id);
                                }
                            }


                        } catch (Exception e) {
                            // A failed chat stops the page; CURRENT_LOAD has already moved past
                            // this id, so the id is not requested again.
                            swipeRefreshLayout.setRefreshing(false);
                            text_notice.setVisibility(View.VISIBLE);
                            text_notice.setText(R.string.something_wrong);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResBodyChat> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        text_notice.setVisibility(View.VISIBLE);
                        text_notice.setText(R.string.something_wrong);
                    }

                });

    }

    /**
     * Decodes a Base64 string with the default flags into a Bitmap. It returns null if decoding
     * throws, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Both listener callbacks return false so Glide still sets the placeholder, image or error
     * drawable into the view.
     */
    void loadAvatar() {
        Glide.with(this).load(currentAuthor.avatar)
                .apply(new RequestOptions().placeholder(R.color.color_card).error(R.drawable.anonymous_user).centerCrop())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadDataChats();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadDataChats();
                        return false;
                    }
                })
                .into(profile_avatar);
    }

    /**
     * Ends a load phase: hides the notice and spinner, reveals the content, and decides whether
     * scrolling may fetch another page.
     */
    public void showData() {
        text_notice.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        profile_content.setVisibility(View.VISIBLE);

        if(progress_load != null){
            progress_load.setVisibility(View.GONE);
        }

        // Paging stays on until every id in chat_ids has been requested; when CURRENT_LOAD equals
        // the id count, no further page is loaded.
        if (CURRENT_LOAD == chat_ids.size()) {
            loading = false;
        } else {
            loading = true;
        }
    }


    /**
     * Replaces one chat and refreshes its row; the view holder passed on is null when that
     * position is not currently laid out.
     */
    public void refreshProfileChats(final int position, Chat newChat, Author author) {
        chats.set(position, newChat);
        adapter.notifyItem(chats, author, position, (ProfileAdapter.ChatViewHolder)rv_chart.findViewHolderForAdapterPosition(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(profileActivity).setMemoryCategory(MemoryCategory.NORMAL);
    }

    /**
     * Options dialog for sharing the profile or copying its link, with unfollow added for a
     * followed author.
     */
    void openDialogMore() {
        final Dialog dialogMore = new Dialog(this);
        final RelativeLayout btn_share, btn_copy_link, btn_unfollow;
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.setContentView(R.layout.dialog_profile);
        dialogMore.show();

        btn_share = (RelativeLayout) dialogMore.findViewById(R.id.btn_share);
        btn_copy_link = (RelativeLayout) dialogMore.findViewById(R.id.btn_copy_link);
        btn_unfollow = (RelativeLayout) dialogMore.findViewById(R.id.btn_unfollow);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 is used by the share button and mode 2 by the copy-link button of the
                // same call.
                Methods.getInstance().shareProfile(author_id, profileActivity, 1);
                dialogMore.dismiss();
            }
        });

        btn_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.getInstance().shareProfile(author_id, profileActivity, 2);
                dialogMore.dismiss();
            }
        });

        // The unfollow button keeps the layout's default visibility unless this is a followed
        // author who is not the current user.
        if(is_subscribed && !is_self) {
            btn_unfollow.setVisibility(View.VISIBLE);
        }
        btn_unfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollow();
                dialogMore.dismiss();
            }
        });

    }

    /**
     * The menu is updated right after the subscribe call is made, without waiting for the server's
     * reply.
     */
    void follow(){
        Methods.getInstance().subscribe(author_id, profileActivity);
        is_subscribed = true;
        followMenuItem.setVisible(false);
        moreMenuItem.setVisible(true);
    }

    /**
     * Mirror of follow: the follow item reappears as soon as the unsubscribe call is made.
     */
    void unfollow(){
        Methods.getInstance().unsubscribe(author_id, profileActivity);
        is_subscribed = false;
        followMenuItem.setVisible(true);
        moreMenuItem.setVisible(true);
    }
}
