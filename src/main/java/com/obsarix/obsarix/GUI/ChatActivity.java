/*
 * Shows one chat post (photo, text, tags, author, date, support and like counts) with its comment
 * thread, and lets the user support or like, save, share, report, comment on, anonymize or delete
 * it. onCreate binds the views and picks the chat by the "adapter" extra. For list sources it
 * takes the Chat from that list's static fragment and calls outputChat at once. For "profile",
 * "notify" and "link" it goes through getDataChat, then getProfileData, then outputChat.
 * outputChat loads the photo and, on success or failure, calls getMessages, which fetches every
 * comment and hands them to the adapter in pages through lazyLoadComments. The paging counters,
 * currentChat and currentAuthor are shared by these steps, and updateAdapter copies each change
 * back into the list the chat came from.
 */
package com.obsarix.obsarix.GUI;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.CommentsRVAdapter;
import com.obsarix.obsarix.Logic.Message;
import com.obsarix.obsarix.Logic.Methods;
import com.obsarix.obsarix.Logic.OnSwipeTouchListener;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyComments;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.github.bluzwong.swipeback.SwipeBackActivityHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.thefinestartist.finestwebview.FinestWebView;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.one.EmojiOneProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import net.danlew.android.joda.JodaTimeAndroid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pull-to-refresh calls onRefresh here. That rebuilds the comment adapter and fetches the chat
 * again by id, so the whole screen is redrawn from server data.
 */
public class ChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private float imageScale;
    MenuItem anonMenuItem, deleteMenuItem;
    /**
     * sideMenuStatus is true while the side action-button menu is shown, which stops a swipe from
     * opening it twice. clickStatus is set by the action-button taps and cleared in HideFAB.
     * moveComments asks showData to scroll down to the comments. firstLoading makes showData
     * reveal the content only once per load or refresh. loading is true only while more comment
     * pages remain, and the scroll listener checks it before loading the next page.
     */
    boolean sideMenuStatus = false, clickStatus = false, moveComments = false, firstLoading = true, loading, smile_status, likeClick;
    public EmojiEditText autoText_comment;
    LinearLayoutManager llm;
    ImageView imageViewSaved, button_boost, button_more, icon_btn, image_smile, chatPhoto, image_fab_like;
    EmojiTextView chatText;
    TextView text_chat_comments, text_comments, textView_tags, text_load_error, text_chat_forwards, text_date_chat, text_author, text_chart;
    CircleImageView profile_avatar;
    FloatingActionButton fab_like, fab_back, fab_favorite, fab_up;
    RelativeLayout btn_back, btn_profile, chat_load_layout, chat_content, full_chat_content, btn_saved, btn_share, btn_side, btn_side_click, side_menu_content;
    RelativeLayout btn_boost;
    Bundle extras;
    NestedScrollView nested_scroll_chat;
    LinearLayout btn_swipe, btn_smile, corner_end, bot_layout, bot_button_register;
    ConstraintLayout side_menu;
    Toolbar toolbar_actionbar_chat, mActionBarToolbar;

    CardView comments_content, btn_post_comment, chat_card_view;
    public User currentUser;
    public Chat currentChat;
    public Author currentAuthor;
    ProgressBar progressBar_full_content, progress_comments_load;
    public ChatActivity thisContext;
    /**
     * notifyCommentID comes from the "comment_reply" extra and is the id of a comment to scroll to
     * and highlight; 0 means none. NUMBER_COMMENT is that comment's index in messages.
     * itemPosition is the chat's index in the source list and is used by updateAdapter to write
     * changes back. sizePhoto is the display width in pixels.
     */
    public int notifyCommentID = 0, NUMBER_COMMENT = 0, current_chat_id, itemPosition, sizePhoto;
    /**
     * Holds the chat photo once Glide has delivered it. It stays null while loading and after a
     * failed load, and the full-screen viewer needs it.
     */
    Bitmap photoResource;
    /**
     * messages holds the whole fetched comment list. getMessages replaces it with the server's
     * list rather than filling it, and lazyLoadComments passes the current list object to the
     * adapter on every page.
     */
    public List<Message> messages = new ArrayList<>(), currentMessages = new ArrayList<>();
    public List<User> authors = new ArrayList<>();
    CommentsRVAdapter adapter;
    UserLocalStore userLocalStore;

    /**
     * Comment paging state. MAX_COUNT_LOAD is the page size: 10 by default, enlarged by
     * getMessages so the first page reaches a notified comment, and put back to 10 in showData.
     * COUNT_LOAD is how many comments have been handed to the adapter so far. CURRENT_LOAD is the
     * size of the page just added.
     */
    public int MAX_COUNT_LOAD = 10, COUNT_LOAD = 0, CURRENT_LOAD = 0;
    RecyclerView rv_comments;

    /**
     * Which screen opened this chat ("row", "history", "chart", "profile", "promote", "saved",
     * "notify" or "link"). It decides where the chat data comes from, whether a tap counts as a
     * forward or a like, how back navigation works, and which list updateAdapter writes back to.
     */
    String state_adapter;
    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);

        Window window = this.getWindow();
        // Keeps the soft keyboard closed when the screen opens, even though the comment field is
        // on screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sets the emoji set used by the comment field, the chat text view and the emoji popup
        // built below.
        EmojiManager.install(new EmojiOneProvider());
        JodaTimeAndroid.init(this);

        thisContext = this;

        // Screen width in pixels. outputChat uses it as the height of the photo's loading area, so
        // the placeholder is a square as wide as the screen.
        Display display = getWindowManager().getDefaultDisplay();
        sizePhoto = display.getWidth();

        userLocalStore = new UserLocalStore(this);

        chatPhoto = findViewById(R.id.chat_photo_inside);

        chatText = findViewById(R.id.chat_text);


        text_chat_forwards = findViewById(R.id.text_chat_forwards);
        text_chat_comments = findViewById(R.id.text_chat_comments);
        text_comments = findViewById(R.id.text_comments);

        autoText_comment = findViewById(R.id.autoText_comment);

        btn_post_comment = findViewById(R.id.btn_post_comment);

        chat_load_layout = findViewById(R.id.chat_load_layout);
        full_chat_content = findViewById(R.id.full_chat_content);
        side_menu_content = findViewById(R.id.side_menu_content);

        progress_comments_load = findViewById(R.id.progress_comments_load);
        progressBar_full_content = findViewById(R.id.progressBar_full_content);

        nested_scroll_chat = findViewById(R.id.nested_scroll_chat);

        comments_content = findViewById(R.id.comments_content);
        chat_card_view = findViewById(R.id.chat_card_view);
        chat_content = findViewById(R.id.chat_content);

        text_author = findViewById(R.id.text_author);
        profile_avatar = findViewById(R.id.profile_avatar);
        text_date_chat = findViewById(R.id.text_date_chat);
        text_chart = findViewById(R.id.text_chart);

        text_load_error = findViewById(R.id.text_load_error);

        btn_boost = findViewById(R.id.btn_boost);
        btn_back = findViewById(R.id.btn_back);
        btn_profile = findViewById(R.id.btn_profile);

        button_boost = findViewById(R.id.button_boost);

        btn_smile = findViewById(R.id.btn_smile);
        corner_end = findViewById(R.id.corner_end);
        image_smile = findViewById(R.id.image_smile);

        bot_layout = findViewById(R.id.bot_layout);
        bot_button_register = findViewById(R.id.bot_button_register);


        icon_btn = findViewById(R.id.icon_btn);
        textView_tags = findViewById(R.id.textView_tags);
        button_more = findViewById(R.id.button_more);
        imageViewSaved = findViewById(R.id.imageViewSaved);
        btn_saved = findViewById(R.id.btn_saved);
        btn_share = findViewById(R.id.btn_share);
        toolbar_actionbar_chat = findViewById(R.id.toolbar_actionbar_chat);
        btn_swipe = findViewById(R.id.btn_swipe);
        fab_like = findViewById(R.id.fab_like);
        fab_back = findViewById(R.id.fab_back);
        fab_favorite = findViewById(R.id.fab_favorite);
        fab_up = findViewById(R.id.fab_up);
        btn_side = findViewById(R.id.btn_side);
        btn_side_click = findViewById(R.id.btn_side_click);
        side_menu = findViewById(R.id.side_menu);
        image_fab_like = findViewById(R.id.image_fab_like);

        side_menu.setVisibility(View.GONE);
        text_author.setText("");

        rv_comments = findViewById(R.id.rv_comments);
        // The adapter and layout manager are attached before any chat source is chosen. The first
        // page of comments can arrive from a Glide callback started inside the switch below, and
        // it must find an adapter ready.
        initializationComments();

        // Missing keys fall back to the Bundle defaults: false for "comment", 0 for the ints and
        // null for "adapter". A null "adapter" skips the whole switch, so nothing is loaded.
        extras = getIntent().getExtras();
        moveComments = extras.getBoolean("comment");
        notifyCommentID = extras.getInt("comment_reply");
        itemPosition = extras.getInt("item_position");
        current_chat_id = extras.getInt("chat_id");
        state_adapter = extras.getString("adapter");

        // For the list sources, the Chat object is read from the static list at item_position. The
        // author is built from the username and avatar extras with zero counts, so outputChat can
        // draw at once without a network call. When that source's static instance is null, no chat
        // is loaded and the screen keeps its progress bar. "profile" ignores the list and fetches
        // by chat_id.
        if (state_adapter != null) {
            switch (state_adapter) {
                case "row":
                    if (MainFragment.mainFragment != null) {
                        currentChat = MainFragment.chats_row.get(extras.getInt("item_position"));
                        String username = extras.getString("username");
                        String avatar = extras.getString("avatar");
                        currentAuthor = new Author(username, avatar, 0, 0, 0);
                        outputChat();
                    }
                    break;
                case "history":
                    if (HistoryFragment.historyFragment != null) {
                        currentChat = HistoryFragment.historyFragment.chats.get(extras.getInt("item_position"));
                        String username = extras.getString("username");
                        String avatar = extras.getString("avatar");
                        currentAuthor = new Author(username, avatar, 0, 0, 0);
                        outputChat();
                    }
                    break;
                case "chart":
                    if (ChartFragment.chartFragment != null) {
                        currentChat = ChartFragment.chartFragment.chats.get(itemPosition);
                        String username = extras.getString("username");
                        String avatar = extras.getString("avatar");
                        currentAuthor = new Author(username, avatar, 0, 0, 0);
                        outputChat();
                    }
                    break;
                case "profile":
                    if (ProfileActivity.profileActivity != null) {
                        getDataChat(current_chat_id);
                    }
                    break;
                case "promote":
                    if (ApprovedFragment.approvedFragment != null) {
                        currentChat = ApprovedFragment.approvedFragment.chats.get(itemPosition);
                        String username = extras.getString("username");
                        String avatar = extras.getString("avatar");
                        currentAuthor = new Author(username, avatar, 0, 0, 0);
                        outputChat();
                    }
                    break;
                case "saved":
                    if (SavedFragment.savedFragment != null) {
                        currentChat = SavedFragment.savedFragment.chats.get(itemPosition);
                        String username = extras.getString("username");
                        String avatar = extras.getString("avatar");
                        currentAuthor = new Author(username, avatar, 0, 0, 0);
                        outputChat();
                    }
                    break;
                case "notify":
                    // The chat id is read from the notification at item_position. A placeholder
                    // Chat carrying that id and an empty tag list gives currentChat a usable id
                    // until getDataChat's reply replaces the whole object.
                    Integer chat_id = NotificationFragment.notificationFragment.notifications.get(extras.getInt("item_position")).chat_id;
                    ArrayList<String> tags = new ArrayList<>();
                    currentChat = new Chat(chat_id, null, null, null, false, 0, false, 0, -1, false, 0L, 0, false, false, false, tags, false, 0, false);
                    getDataChat(NotificationFragment.notificationFragment.notifications.get(extras.getInt("item_position")).chat_id);
                    break;
                case "link":
                    // pageID arrives as a string and is parsed to an int. A non-numeric value
                    // throws NumberFormatException here. Like "notify", it starts from an id-only
                    // placeholder Chat.
                    Integer chat_link = Integer.valueOf(extras.getString("pageID"));
                    ArrayList<String> tagnew = new ArrayList<>();
                    currentChat = new Chat(chat_link, null, null, null, false, 0, false, 0, -1, false, 0L, 0, false, false, false, tagnew, false, 0, false);
                    getDataChat(Integer.valueOf(extras.getString("pageID")));

                    break;
            }
        }

        // The content stays hidden behind the full-screen progress bar until showData runs or one
        // of getMessages' other paths reveals it.
        chat_content.setVisibility(View.INVISIBLE);
        side_menu_content.setVisibility(View.INVISIBLE);
        progressBar_full_content.setVisibility(View.VISIBLE);


        // The popup is bound to the root view and the comment field. Closing the keyboard also
        // closes the popup, so the icon is reset to grey to match the closed state.
        final EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(android.R.id.content))
                .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        image_smile.setImageResource(R.drawable.ic_insert_emoticon_grey);
                    }
                })
                .build(autoText_comment);

        // Only a left swipe does anything. It opens the side action-button menu unless it is
        // already showing.
        btn_swipe.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {

            }

            public void onSwipeLeft() {
                if (!sideMenuStatus)
                    ShowFAB();
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {

            }
        });

        button_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportMomentDialog();
            }
        });
        // Each action-button handler makes its own button unclickable at once, so a second tap
        // during the menu's short life can't repeat the action. ShowFAB makes the buttons
        // clickable again.
        fab_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStatus = true;
                fab_favorite.setClickable(false);
                savedClick();
            }
        });
        fab_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStatus = true;
                fab_up.setClickable(false);
                nested_scroll_chat.scrollTo(0, 0);
            }
        });
        fab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStatus = true;
                fab_back.setClickable(false);
                finish();
            }
        });
        fab_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStatus = true;
                fab_like.setClickable(false);
                forwardClick();
            }
        });

        mActionBarToolbar = findViewById(R.id.toolbar_actionbar_chat);

        setSupportActionBar(mActionBarToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Refresh starts disabled. It is turned on by the reveal paths in getMessages and
        // showData, and by the scroll listener when the view returns to the top.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_chat);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);

        btn_smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emojiPopup.isShowing()) {
                    image_smile.setImageResource(R.drawable.ic_insert_emoticon_pink);
                    emojiPopup.toggle();
                } else {
                    image_smile.setImageResource(R.drawable.ic_insert_emoticon_grey);
                    emojiPopup.toggle();
                }
            }
        });
        // Empty text is ignored. The button stays unclickable until postComment's reply re-enables
        // it. moveComments is set so that, after the post triggers a refresh, showData scrolls to
        // the comments.
        btn_post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoText_comment.getText().toString().equals("")) {
                    btn_post_comment.setClickable(false);
                    InputMethodManager imm = (InputMethodManager) thisContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(thisContext.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    moveComments = true;
                    postComment();
                }
            }
        });
        btn_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardClick();
            }
        });
        btn_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedClick();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.getInstance().shareChat(currentChat.id, thisContext);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The full-screen viewer opens only after the image has loaded; until then photoResource
        // is null and taps do nothing. Tapping the enlarged photo closes it.
        chatPhoto.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                if (photoResource != null) {
                    final Dialog dialog_image = new Dialog(thisContext, R.style.MyDialogTheme);
                    dialog_image.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_image.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog_image.getWindow().setWindowAnimations(R.style.DialogAnimation);
                    dialog_image.setContentView(R.layout.popup_image);

                    dialog_image.show();
                    PhotoView photoView = dialog_image.findViewById(R.id.chat_popup_photo);
                    photoView.setImageBitmap(photoResource);

                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_image.dismiss();
                        }
                    });
                }
            }
        });


        // The next comment page loads when the scroll position is within 100 px of the bottom of
        // the content, the user is scrolling down, and loading is true. For example, with content
        // 3000 px tall in an 1800 px view, it triggers at scrollY 1100 or more. lazyLoadComments
        // sets loading to false at once, so further scroll events don't load the same page twice.
        nested_scroll_chat.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (view.getChildAt(view.getChildCount() - 1) != null) {

                    if (scrollY >= view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight() - 100) {
                        if (scrollY > oldScrollY) {
                            if (loading) {
                                progress_comments_load.setVisibility(View.VISIBLE);
                                lazyLoadComments();
                            }
                        }
                    }
                }
                // Refresh is allowed only at the top. Crossing the 2 px line downward disables it,
                // and crossing it upward enables it, so pull-to-refresh doesn't fight ordinary
                // scrolling.
                if (oldScrollY <= 2 && scrollY > 2)
                    swipeRefreshLayout.setEnabled(false);
                if (scrollY <= 2 && oldScrollY > 2)
                    swipeRefreshLayout.setEnabled(true);
            }
        });
        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goProfile();
            }
        });

        if (userLocalStore.getLoggedInUser().autogen || !authenticate()) {
            bot_layout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.bot_button_register);
            nested_scroll_chat.setLayoutParams(params);

            bot_button_register.setVisibility(View.VISIBLE);
        }



        bot_button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(thisContext, RegisterActivity.class));
            }
        });

        // Links in the chat text open in an in-app web view, and a long press shows the same page
        // with an "open with" menu. Linkify acts on the text present now, so outputChat repeats
        // this after it sets the text.
        BetterLinkMovementMethod.linkify(Linkify.ALL, chatText)
                .setOnLinkClickListener((tv, url) -> {
                    new FinestWebView.Builder(thisContext).show(url);
                    return true;
                })
                .setOnLinkLongClickListener((tv, url) -> {
                    new FinestWebView.Builder(thisContext).showMenuOpenWith(true).show(url);

                    return true;
                });

        // Tapping the toolbar title jumps back to the top of the chat.
        toolbar_actionbar_chat.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nested_scroll_chat.scrollTo(0, 0);
            }
        });
    }

    /**
     * Slides the side menu in from 240 px to the right while it fades in. It makes the action
     * buttons clickable again, and then schedules HideFAB 3000 ms later, so the menu always closes
     * by itself.
     */
    @SuppressLint("RestrictedApi")
    public void ShowFAB() {
        sideMenuStatus = true;
        side_menu.setVisibility(View.VISIBLE);

        // fillAfter keeps the menu at its final position after the 200 ms slide instead of
        // snapping back.
        TranslateAnimation anim = new TranslateAnimation(240, 0, 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);

        AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
        animAlpha.setInterpolator(new DecelerateInterpolator());
        animAlpha.setStartOffset(50);
        animAlpha.setDuration(300);

        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(animAlpha);
        animationSet.addAnimation(anim);
        side_menu.setAnimation(animationSet);

        fab_like.setVisibility(View.VISIBLE);
        fab_up.setVisibility(View.VISIBLE);
        fab_favorite.setVisibility(View.VISIBLE);

        side_menu.setClickable(true);
        fab_like.setClickable(true);
        fab_up.setClickable(true);
        fab_back.setClickable(true);
        fab_favorite.setClickable(true);

        btn_side.setAlpha(1);
        icon_btn.setRotation(180);

        // Each call posts its own timer. Because the swipe handler calls ShowFAB only while
        // sideMenuStatus is false, at most one timer is pending from swipes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                HideFAB();
            }
        }, 3000);
    }

    /**
     * Disables every action button and the side click area first, so nothing can be tapped during
     * the slide-out. It then slides the menu 240 px right and, 300 ms later, after the 200 ms
     * animation has ended, hides it and re-enables swiping and the side area.
     */
    public void HideFAB() {
        fab_like.setClickable(false);
        fab_up.setClickable(false);
        fab_back.setClickable(false);
        fab_favorite.setClickable(false);

        btn_side_click.setClickable(false);
        side_menu.setClickable(false);

        TranslateAnimation anim = new TranslateAnimation(0, 240, 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);

        AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
        animAlpha.setInterpolator(new AccelerateInterpolator());
        animAlpha.setDuration(200);

        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(animAlpha);
        animationSet.addAnimation(anim);
        side_menu.setAnimation(anim);

        // sideMenuStatus is cleared only here, after the delay, so a swipe during the slide-out
        // doesn't start a new ShowFAB.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                side_menu.setVisibility(View.GONE);
                sideMenuStatus = false;
                btn_side_click.setClickable(true);
            }
        }, 300);
        clickStatus = false;
    }

    /**
     * Toggles the user's support and updates the UI first, then sends the server call. Chats from
     * the main row feed toggle can_forward and forward_count through MainFragment. Every other
     * source toggles can_like and like_count through Methods, and also forwards or undoes a
     * forward when seen_this_chat is set. Chat id 1 changes only locally. Example for a row chat
     * with forward_count 5 and can_forward true: the label becomes "6 …", the count becomes 6 and
     * can_forward becomes false; a second tap returns it to 5.
     */
    void forwardClick() {

        if (state_adapter.equals("row")) {
            if (currentChat.can_forward) {
                text_chat_forwards.setText(String.valueOf(currentChat.forward_count + 1) + " " + getResources().getString(R.string.supporters));
                fab_like.setImageResource(R.drawable.ic_action_obsarix_pink);
                button_boost.setImageResource(R.drawable.ic_vote_active);
                button_boost.startAnimation(AnimationUtils.loadAnimation(thisContext, R.anim.keepitup_scale));

                currentChat.can_forward = false;
                currentChat.forward_count = currentChat.forward_count + 1;
                if (currentChat.id != 1) {
                    MainFragment.mainFragment.forwardChat(currentChat.id);
                    MainFragment.mainFragment.likeChat(currentChat.id);
                }

                updateAdapter();
            } else if (!currentChat.can_forward) {
                text_chat_forwards.setText(String.valueOf(currentChat.forward_count - 1) + " " + getResources().getString(R.string.supporters));
                fab_like.setImageResource(R.drawable.ic_action_obsarix_side);
                button_boost.setImageResource(R.drawable.ic_vote);
                button_boost.startAnimation(AnimationUtils.loadAnimation(thisContext, R.anim.keepitup_scale));

                currentChat.can_forward = true;
                currentChat.forward_count = currentChat.forward_count - 1;

                if (currentChat.id != 1) {
                    MainFragment.mainFragment.undoForwardChat(currentChat.id);
                    MainFragment.mainFragment.undoLikeChat(currentChat.id);
                }
                updateAdapter();
            }
            // The stored forward state comes from a row position that depends on the feed size:
            // index 0 when it holds two chats, index 1 when it holds three. Any other size stores
            // nothing.
            if (MainFragment.chats_row.size() == 2) {
                userLocalStore.setCurrentForward(MainFragment.chats_row.get(0).can_forward);
            } else if (MainFragment.chats_row.size() == 3) {
                userLocalStore.setCurrentForward(MainFragment.chats_row.get(1).can_forward);
            }
        } else {
            // The author also sees the like count in parentheses. For example, with forward_count
            // 5 and like_count 2, a like shows "5 (3) …" and sets like_count to 3.
            if (currentChat.can_like) {
                text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " " + getResources().getString(R.string.supporters));
                if (currentChat.is_author) {
                    text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " ("+ String.valueOf(currentChat.like_count + 1) + ") " + getResources().getString(R.string.supporters));
                }
                fab_like.setImageResource(R.drawable.ic_action_obsarix_pink);
                button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
                button_boost.startAnimation(AnimationUtils.loadAnimation(thisContext, R.anim.keepitup_scale));
                currentChat.can_like = false;
                currentChat.like_count = currentChat.like_count + 1;

                if (currentChat.id != 1) {
                    Methods.getInstance().likeChat(currentChat.id, thisContext);
                    if (currentChat.seen_this_chat) {
                        Methods.getInstance().forwardChat(currentChat.id, thisContext);
                    }
                }

                updateAdapter();
            } else if (!currentChat.can_like) {
                text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " " + getResources().getString(R.string.supporters));
                if (currentChat.is_author) {
                    text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " ("+ String.valueOf(currentChat.like_count - 1) + ") " + getResources().getString(R.string.supporters));
                }
                fab_like.setImageResource(R.drawable.ic_action_obsarix_side);
                button_boost.setImageResource(R.drawable.ic_just_keepitup);
                button_boost.startAnimation(AnimationUtils.loadAnimation(thisContext, R.anim.keepitup_scale));

                currentChat.can_like = true;
                currentChat.like_count = currentChat.like_count - 1;

                if (currentChat.id != 1) {
                    Methods.getInstance().undoLikeChat(currentChat.id, thisContext);
                    if (currentChat.seen_this_chat) {
                        Methods.getInstance().undoForwardChat(currentChat.id, thisContext);
                    }
                }
                updateAdapter();

            }

        }
    }

    /**
     * True when the local store records a logged-in user. onCreate uses it, with the autogen flag,
     * to decide whether to show the comment bar.
     */
    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Flips the saved state locally and swaps the bookmark icon. It then sends the matching mark
     * or unmark request and copies the changed chat back to its source list.
     */
    void savedClick() {
        if (currentChat.is_favourite) {
            imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            currentChat.is_favourite = false;
            Methods.getInstance().unmarkFavourite(currentChat.id);
        } else {
            imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            currentChat.is_favourite = true;
            Methods.getInstance().markFavourite(currentChat.id);
        }
        updateAdapter();
    }


    /**
     * Sets firstLoading so showData will reveal the content again. It resets comment paging and
     * builds a fresh adapter, then fetches the chat by currentChat's id. The post button is
     * re-enabled, and the content is hidden until the new load finishes. currentChat must be set,
     * which is true for every source that ran the switch in onCreate.
     */
    @Override
    public void onRefresh() {
        this.firstLoading = true;
        initializationComments();
        getDataChat(currentChat.id);
        btn_post_comment.setClickable(true);
        chat_content.setVisibility(View.INVISIBLE);
        side_menu_content.setVisibility(View.INVISIBLE);

    }

    /**
     * The first two menu items, by position, start hidden and are shown only to the chat's author.
     * A non-anonymous chat gets the visibility-off icon on the first item. When currentChat is
     * still null they stay hidden; getDataChat calls invalidateOptionsMenu, so this runs again
     * once the chat arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_chat, menu);
        anonMenuItem = menu.findItem(R.id.action_anonymize);
        deleteMenuItem = menu.findItem(R.id.action_chat_delete);
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        if (currentChat != null) {

            if (currentChat.is_author) {
                menu.getItem(1).setVisible(true);
                menu.getItem(0).setVisible(true);
            }
            if (!currentChat.is_anonymous)
                menu.getItem(0).setIcon(R.drawable.ic_visibility_off_white_24dp);
        }


        return true;
    }

    /**
     * anonMenuItem and deleteMenuItem are looked up by id in onCreateOptionsMenu, but the
     * visibility there is set by position, so menu_chat's item order matters.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // A chat opened from a link may have no app screen beneath it, so back goes to
            // MainActivity with CLEAR_TOP rather than just closing.
            case android.R.id.home:
                if (state_adapter.equals("link")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            // The flag and icon flip locally with a toast before the server call. toggleAnonymity
            // then refreshes the screen from the server's state on success.
            case R.id.action_anonymize:

                if (currentChat.is_anonymous) {
                    item.setIcon(R.drawable.ic_visibility_off_white_24dp);
                    currentChat.is_anonymous = false;
                    Toast.makeText(thisContext, getResources().getString(R.string.chat_open), Toast.LENGTH_LONG).show();
                } else {
                    item.setIcon(R.drawable.ic_visibility_white_24dp);
                    currentChat.is_anonymous = true;
                    Toast.makeText(thisContext, getResources().getString(R.string.chat_close), Toast.LENGTH_LONG).show();
                }
                toggleAnonymity(currentChat.id);
                return true;
            case R.id.action_chat_delete:
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                dialog.show();

                LinearLayout btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
                btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                LinearLayout btn_dialog_delete = dialog.findViewById(R.id.btn_dialog_delete);
                btn_dialog_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleted by id through the history list, whatever list the chat was
                        // opened from, or straight from here when that list was never created
                        // (e.g. opened from a link); the screen closes right after.
                        if (HistoryFragment.historyFragment != null)
                            HistoryFragment.historyFragment.sendDeleteChat(currentChat.id);
                        else
                            deleteChat(currentChat.id);
                        dialog.dismiss();
                        finish();
                    }
                });
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same rule as the toolbar's up button: the "link" source returns to MainActivity, and every
     * other source just closes.
     */
    @Override
    public void onBackPressed() {

        if (state_adapter.equals("link")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Draws the whole chat from currentChat and currentAuthor and starts the photo load, whose
     * callbacks go on to fetch the comments. getProfileData also calls it each time the author
     * arrives, so it must tolerate running more than once.
     */
    public void outputChat() {
        // creation_time is in seconds and Date needs milliseconds. The result is formatted as "MMM
        // dd, HH:mm" in the device's time zone.
        final long time = currentChat.creation_time * 1000;
        Date date = new Date(time);
        DateFormat format = new SimpleDateFormat("MMM dd, HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String formattedDate = format.format(date);

        text_date_chat.setText(formattedDate);

        // Sizes the loading area to the screen width before the photo arrives, so the layout
        // doesn't jump when the image replaces it.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) chat_load_layout.getLayoutParams();
        param.height = sizePhoto;

        chat_load_layout.setLayoutParams(param);
        Glide.with(thisContext)
                .load(currentAuthor.avatar)
                .apply(new RequestOptions()
                        .override(100, 100)
                        .skipMemoryCache(true)
                        .error(R.drawable.anonymous_user)
                        .centerCrop()
                )
                .into(profile_avatar);
        chat_load_layout.setVisibility(View.VISIBLE);
        // The two branches differ only in the grey placeholder used for the main row feed. In
        // both, each callback calls getMessages, so comments load whether the photo succeeds or
        // fails.
        if (state_adapter.equals("row")) {

            Glide.with(this)
                    .asBitmap()
                    .load(currentChat.image_id)
                    .apply(new RequestOptions()
                            .placeholder(R.color.color_card)
                            .skipMemoryCache(true)

                            .error(R.drawable.loading_error)
                    )
                    .listener(new RequestListener<Bitmap>() {
                        // Returning true tells Glide the failure was handled here, so the target
                        // isn't notified. The text_load_error label shows instead, and
                        // photoResource stays null, which keeps the full-screen viewer closed.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            text_load_error.setVisibility(View.VISIBLE);
                            getMessages();
                            return true;
                        }

                        // The bitmap is kept for the full-screen viewer. Returning false lets
                        // Glide still put it into chatPhoto itself.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            photoResource = resource;
                            chat_load_layout.setVisibility(View.GONE);
                            getMessages();
                            return false;
                        }
                    })
                    .into(chatPhoto);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(currentChat.image_id)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .error(R.drawable.loading_error)
                    )
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            text_load_error.setVisibility(View.VISIBLE);
                            getMessages();
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            photoResource = resource;
                            chat_load_layout.setVisibility(View.GONE);
                            getMessages();
                            return false;
                        }
                    })
                    .into(chatPhoto);
        }

        text_author.setText(currentAuthor.username);
        // Tags are joined as "#tag" with two trailing spaces each, and any tag equal to "xxx" is
        // skipped. For example, ["art","xxx","sky"] gives "#art  #sky  ". If every tag is skipped,
        // the view keeps its earlier text and stays visible.
        if (currentChat.tags != null) {
            if (currentChat.tags.size() != 0) {
                String tag = "";
                for (int i = 0; i < currentChat.tags.size(); i++) {
                    if (!currentChat.tags.get(i).equals("xxx")) {
                        tag += "#"+currentChat.tags.get(i) + "  ";
                    }
                }
                if (tag.length() != 0) {
                    textView_tags.setText(tag);
                }
            } else {
                textView_tags.setVisibility(View.GONE);
            }
        } else {
            textView_tags.setVisibility(View.GONE);
        }
        // Chat id 1 shows a fixed string resource instead of chat_text. The visibility check below
        // still looks at chat_text, so an empty chat_text hides the view in either case.
        if (currentChat.id == 1) {
            chatText.setText(R.string.first_obsarix);
        } else {
            chatText.setText(currentChat.chat_text);
        }
        if (currentChat.chat_text.length() <= 0) {
            chatText.setVisibility(View.GONE);
        }
        BetterLinkMovementMethod.linkify(Linkify.ALL, chatText)
                .setOnLinkClickListener((tv, url) -> {
                    new FinestWebView.Builder(thisContext).show(url);
                    return true;
                })
                .setOnLinkLongClickListener((tv, url) -> {
                    new FinestWebView.Builder(thisContext).showMenuOpenWith(true).show(url);
                    return true;
                });

        // The vote icons reflect can_forward by default. For every source except "row" and
        // "history", and for the author's own chat, the keep-it-up icons reflecting can_like
        // replace them.
        if (!currentChat.can_forward) {
            button_boost.setImageResource(R.drawable.ic_vote_active);
        } else button_boost.setImageResource(R.drawable.ic_vote);

        if (state_adapter.equals("chart") || state_adapter.equals("profile") || state_adapter.equals("promote")
        || state_adapter.equals("notify") || state_adapter.equals("saved") || currentChat.is_author) {
            if (!currentChat.can_like) {
                button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            } else {
                button_boost.setImageResource(R.drawable.ic_just_keepitup);
            }
            text_chat_forwards.setTextColor(getResources().getColor(R.color.color_caps_title));

        }

        if (currentChat.is_favourite) {
            imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        } else {
            imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }
        // The author's view adds the like count in parentheses, the same format forwardClick uses
        // when it toggles.
        text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " " + getResources().getString(R.string.supporters));
        if (currentChat.is_author) {
            text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " ("+ String.valueOf(currentChat.like_count) + ") " + getResources().getString(R.string.supporters));
        }

        // Uses whatever comments are loaded so far, which is usually none on the first draw.
        // getMessages rewrites both labels when the comments arrive.
        text_chat_comments.setText(String.valueOf(messages.size()));
        text_comments.setText(getResources().getString(R.string.comments) + " " + String.valueOf(messages.size()));
        if (currentChat.is_popular) {
            text_chart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts an author fetch, which redraws through outputChat, and refreshes the counters from
     * currentChat and messages. Chat id 1 is always shown as forwardable.
     */
    void updateDataChat() {
        getProfileData(currentChat.author_id);
        if (currentChat.id == 1) currentChat.can_forward = true;
        text_chat_forwards.setText(String.valueOf(currentChat.forward_count) + " " + getResources().getString(R.string.supporters));
        text_chat_comments.setText(String.valueOf(messages.size()));

        text_comments.setText(getResources().getString(R.string.comments) + " " + String.valueOf(messages.size()));

        if (currentChat.is_popular) {
            text_chart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets paging to page size 10 and clears the comment list. It then binds a fresh adapter and
     * layout manager, so a refresh starts from an empty thread rather than adding to the old rows.
     */
    void initializationComments() {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        MAX_COUNT_LOAD = 10;
        messages.clear();

        corner_end.setVisibility(View.GONE);


        adapter = new CommentsRVAdapter(messages, this);
        rv_comments.setAdapter(adapter);
        llm = new LinearLayoutManager(this);
        rv_comments.setLayoutManager(llm);

    }

    /**
     * Fetches every comment of the current chat in one request, then hands them to the adapter
     * page by page. It is called from both photo-load callbacks in outputChat and again from
     * itself when ErrorHandler asks for a retry.
     */
    public void getMessages() {

        currentUser = userLocalStore.getLoggedInUser();
        // nextInt(999991) gives 0 to 999990, so result runs from 10 to 1000000. It goes into the
        // request body as a string.
        Random r = new Random();
        int low = 10;
        int high = 1000001;

        int result = r.nextInt(high - low) + low;

        RetrofitConnector.getInstance().getServiceApi(0).getMessages(new PostBody("2.0", "get_messages", currentUser, String.valueOf(result), currentChat.id, true)).enqueue(new Callback<ResBodyComments>() {
            @Override
            public void onResponse(Call<ResBodyComments> call, Response<ResBodyComments> response) {

                if (response.isSuccessful()) {
                    try {
                        if (response.body().result != null) {

                            // When a notified comment sits at index i, the first page is enlarged
                            // to the next multiple of the page size past i. For example, i = 23
                            // gives (23 / 10 + 1) * 10 = 30, so the first page holds 30 comments
                            // and row 23 exists for showData to scroll to.
                            messages = response.body().result.messages;
                            if (notifyCommentID != 0) {
                                for (int i = 0; i < messages.size(); i++) {
                                    if (messages.get(i).id == notifyCommentID) {
                                        MAX_COUNT_LOAD = (i / MAX_COUNT_LOAD + 1) * MAX_COUNT_LOAD;
                                        NUMBER_COMMENT = i;
                                    }
                                }
                            }
                            // With comments, the content stays hidden while the first page loads,
                            // and the reveal is left to showData. With none, nothing will call
                            // showData's reveal, so the screen is revealed here directly.
                            if (messages.size() > 0) {

                                    progress_comments_load.setVisibility(View.VISIBLE);
                                    comments_content.setVisibility(View.VISIBLE);
                                    chat_content.setVisibility(View.INVISIBLE);
                                    
                                    lazyLoadComments();

                            } else {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                                progressBar_full_content.setVisibility(View.GONE);
                                chat_content.setVisibility(View.VISIBLE);
                                side_menu_content.setVisibility(View.VISIBLE);
                            }


                            // The chat's comment_count is updated from the fetched list and copied
                            // back to the source list, so the list's counter matches the thread.
                            text_chat_comments.setText(String.valueOf(messages.size()));
                            text_comments.setText(getResources().getString(R.string.comments) + " " + String.valueOf(messages.size()));

                            currentChat.comment_count = messages.size();
                            updateAdapter();


                        } else if (response.body().error != null) {

                            // When ErrorHandler returns true, the same request is sent again with
                            // a fresh random number. This repeats for as long as it returns true.
                            if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                                getMessages();
                            }
                        }
                    } catch (Exception e) {
                        // An exception here, including one from a null body, is only logged. The
                        // content then stays hidden behind the progress bar.
                        e.printStackTrace();
                    }
                } else {
                    // A non-success HTTP status still reveals the chat, just without comments.
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                    progressBar_full_content.setVisibility(View.GONE);
                    chat_content.setVisibility(View.VISIBLE);
                    side_menu_content.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResBodyComments> call, Throwable e) {
                // A network failure reveals the chat without comments, the same way as a
                // non-success status.
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                progressBar_full_content.setVisibility(View.GONE);
                chat_content.setVisibility(View.VISIBLE);
                side_menu_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds the next page to the adapter. COUNT_LOAD grows by one page, or up to the total when
     * fewer remain, and CURRENT_LOAD becomes the size of that page. For example, with 23 comments
     * and a page size of 10, three calls give COUNT_LOAD 10, 20, 23 and CURRENT_LOAD 10, 10, 3.
     */
    void lazyLoadComments() {
        // Cleared before anything else so repeated scroll events can't start a second load.
        // showData sets it again only while comments remain.
        loading = false;
        if (messages.size() > COUNT_LOAD + MAX_COUNT_LOAD) {
            COUNT_LOAD = COUNT_LOAD + MAX_COUNT_LOAD;
        } else {
            COUNT_LOAD = COUNT_LOAD + (messages.size() - COUNT_LOAD);
        }

        // An exact multiple means a full page. For example, 20 of 20 gives 20 % 10 = 0, so
        // CURRENT_LOAD is 10, not 0.
        if (COUNT_LOAD % MAX_COUNT_LOAD != 0) {
            CURRENT_LOAD = COUNT_LOAD % MAX_COUNT_LOAD;
        } else {
            CURRENT_LOAD = MAX_COUNT_LOAD;
        }
        // The adapter receives the whole list plus the number of newest items to add.
        adapter.notifyDataInserted(messages, CURRENT_LOAD);
    }

    /**
     * Sends the comment field's text as a new comment, along with the first mentioned user name if
     * there is one. On success it clears the field and refreshes the whole screen. On any failure
     * it re-enables the post button and shows a toast.
     */
    public void postComment() {

        currentUser = userLocalStore.getLoggedInUser();

        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;

        String text = autoText_comment.getText().toString();
        String sub = "";
        // Mentioned user name: from after '@' up to the next space
        if (text.contains("@")) {
            // The name starts just after the first '@' and ends at the first space after it, or at
            // the end of the text. For example, "hi @anna thanks" gives start 4 and end 8, so sub
            // is "anna". The loop's test doesn't depend on i, so every pass sets the same end.
            int start = text.indexOf("@");
            start = start + 1;
            int end = text.length();
            int space = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.indexOf(" ", start) >= start) {
                    space = text.indexOf(" ", start);
                    end = space;
                }
            }
            sub = text.substring(start, end);
        }
        // A text ending in '@', or with a space right after it, yields an empty name. That becomes
        // null, so the request carries no mention.
        if (sub.equals("")) sub = null;
        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "post_message", currentUser, String.valueOf(result), currentChat.id, text, sub)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    // On success the refresh reloads the chat and comments. Because the click
                    // handler set moveComments, showData then scrolls to the comment list.
                    if (response.body().result != null) {
                        autoText_comment.setText("");
                        btn_post_comment.setClickable(true);
                        progressBar_full_content.setVisibility(View.VISIBLE);

                        thisContext.onRefresh();

                    } else if (response.body().error != null) {
                        // A server-side error isn't retried. The button is re-enabled so the user
                        // can send again.
                        btn_post_comment.setClickable(true);
                        Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception, such as a null body, also re-enables the button, so posting
                    // is never left locked.
                    btn_post_comment.setClickable(true);
                    Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable e) {
                btn_post_comment.setClickable(true);
                Toast.makeText(thisContext, getResources().getString(R.string.incorrect_comment), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finishes a load once the comment pages are in place. It reveals the content the first time,
     * scrolls to a notified comment or to the comment list if asked, and decides whether the
     * scroll listener may load more.
     */
    public void showData() {
        // Cleared at once, so only the first call after a load or refresh reveals the content and
        // handles the notified comment.
        if (firstLoading) {
            firstLoading = false;
            // The 100 ms delay gives the new rows time to lay out before the screen is revealed
            // and measured for scrolling.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                    progressBar_full_content.setVisibility(View.GONE);
                    chat_content.setVisibility(View.VISIBLE);
                    side_menu_content.setVisibility(View.VISIBLE);
                    if (state_adapter.equals("notify")) {
                        if (notifyCommentID != 0) {
                            // The notified comment's row is scrolled to and highlighted.
                            View row = rv_comments.getChildAt(NUMBER_COMMENT);
                            // offsetDescendantRectToMyCoords turns the row's bounds into the
                            // scroll view's coordinates, so rect.top is the scroll offset that
                            // puts the row at the top.
                            Rect rect = new Rect(0, 0, row.getWidth(), row.getHeight());
                            nested_scroll_chat.offsetDescendantRectToMyCoords(row, rect);
                            nested_scroll_chat.scrollTo(0, rect.top);
                            AnimateComment(NUMBER_COMMENT);
                            // Cleared so later refreshes don't scroll back to and flash the same
                            // comment.
                            notifyCommentID = 0;
                        }

                    }
                }
            }, 100);
        }
        // The flag is one-shot. It is set by the comment-post click or the "comment" extra and
        // consumed here.
        if (moveComments) {
            moveComments = false;
            // The comments are brought into view after the reveal above, when the rows are laid out.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    nested_scroll_chat.scrollTo(0, comments_content.getTop());
                }
            }, 100);
        }

        // loading opens the scroll listener for another page only while some comments haven't been
        // handed over. When all are shown, the bottom spinner is hidden.
        if (COUNT_LOAD == messages.size()) {
            loading = false;
            progress_comments_load.setVisibility(View.GONE);
        } else {
            loading = true;
        }
        // Puts the page size back after an enlarged first page. For example, with a notified
        // comment at index 23 and 50 comments, the pages end at 30, then 40 and 50.
        MAX_COUNT_LOAD = 10;
    }

    /**
     * Flashes a comment row by fading its background from the hover colour to white over 3
     * seconds. It recolours the child at that index on every frame.
     */
    void AnimateComment(final int number_item) {
        int colorFrom = getResources().getColor(R.color.color_hover);
        int colorTo = getResources().getColor(R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(3000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rv_comments.getChildAt(number_item).setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Fetches the author's name and avatar for the chat, then redraws through outputChat and
     * copies the chat back to its source list. outputChat also starts the photo load that leads to
     * getMessages, so this call drives the rest of the load for chats fetched by id.
     */
    public void getProfileData(int author_id) {

        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;
        serviceApi.getUser(new PostBody("2.0", "get_user_info", currentUser, String.valueOf(result), author_id)).enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    // The author is rebuilt from the reply with zero counts, matching the Author
                    // objects made from intent extras in onCreate.
                    if (response.body().result != null) {

                        currentAuthor = new Author(response.body().result.username, response.body().result.avatar, 0, 0, 0);
                        text_author.setText(currentAuthor.username);
                        Glide.with(thisContext)
                                .load(currentAuthor.avatar)
                                .apply(new RequestOptions()
                                        .override(100, 100)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.anonymous_user)
                                        .centerCrop()
                                )
                                .into(profile_avatar);
                        outputChat();
                        updateAdapter();
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                            getProfileData(author_id);
                        }
                    }
                } catch (Exception e) {
                    // On an exception or a network failure only the refresh spinner stops. The
                    // content stays hidden, because outputChat is never reached.
                    swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable e) {
                swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
            }
        });
    }

    /**
     * Fetches one chat by id and replaces currentChat with a new object built from the reply,
     * keeping the requested id. It rebuilds the menu and then fetches the author, which goes on to
     * draw the chat and load its comments.
     */
    public void getDataChat(Integer chat_id) {

        currentUser = userLocalStore.getLoggedInUser();
        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;

        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "get_chat", currentUser, String.valueOf(result), chat_id)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        // Every field is taken from the reply except the id, which comes from the
                        // argument, and the fourteenth constructor argument, which is always false
                        // here.
                        currentChat = new Chat(chat_id, response.body().result.chat_image, response.body().result.chat_text, response.body().result.chat_source, response.body().result.can_forward, response.body().result.forward_count, response.body().result.is_author, response.body().result.comment_count, response.body().result.author_id, response.body().result.is_anonymous, response.body().result.creation_time, response.body().result.view_count, response.body().result.is_popular, false, response.body().result.is_favourite, response.body().result.tags, response.body().result.can_like, response.body().result.like_count, response.body().result.seen_this_chat);
                        // Makes the system call onCreateOptionsMenu again, so the author-only
                        // items follow the new chat.
                        thisContext.invalidateOptionsMenu();
                        // Chat id 1 is always forwardable and never shown as saved, whatever the
                        // server says.
                        if (currentChat.id == 1) {
                            currentChat.can_forward = true;
                            currentChat.is_favourite = false;
                        }
                        // Before the first menu exists (a fast reply), onCreateOptionsMenu sets
                        // these items from currentChat instead.
                        if (anonMenuItem != null && !currentChat.is_author) {
                            anonMenuItem.setVisible(false);
                            deleteMenuItem.setVisible(false);
                        }
                        if (anonMenuItem != null && !currentChat.is_anonymous)
                            anonMenuItem.setIcon(R.drawable.ic_visibility_off_white_24dp);

                        // This call chains into outputChat, so the chat is drawn only after the
                        // author is known.
                        getProfileData(response.body().result.author_id);

                    } else if (response.body().error != null) {
                        // Retries with the same id while ErrorHandler returns true, like the other
                        // requests in this class.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                            getDataChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable e) {
                swipeRefreshLayout.setRefreshing(false); // отключаем анимацию
            }
        });
    }


    /**
     * Copies currentChat and currentAuthor into the source list at itemPosition, so the list shows
     * the new counts and flags when the user goes back. "notify" and "link" match no branch, so
     * nothing is written. Each branch uses that source's static instance.
     */
    void updateAdapter() {
        if (state_adapter.equals("row")) {
            MainFragment.mainFragment.refreshRowChats(itemPosition, currentChat, currentAuthor);
        } else if (state_adapter.equals("history")) {
            HistoryFragment.historyFragment.refreshHistoryChats(itemPosition, currentChat, currentAuthor);
        } else if (state_adapter.equals("promote")) {
            ApprovedFragment.approvedFragment.refreshPromoteChats(itemPosition, currentChat, currentAuthor);
        } else if (state_adapter.equals("chart")) {
            ChartFragment.chartFragment.refreshChartChats(itemPosition, currentChat, currentAuthor);
        } else if (state_adapter.equals("profile")) {
            ProfileActivity.profileActivity.refreshProfileChats(itemPosition, currentChat, currentAuthor);
        } else if (state_adapter.equals("saved")) {
            SavedFragment.savedFragment.refreshSavedChats(itemPosition, currentChat, currentAuthor);
        }
    }

    /**
     * Asks the server to flip the chat's anonymity. On success it refreshes the whole screen, so
     * the menu icon and flag follow the server's state rather than the local toggle made in
     * onOptionsItemSelected.
     */
    public void toggleAnonymity(final Integer chat_id) {

        currentUser = userLocalStore.getLoggedInUser();
        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;

        // On success the progress bar is shown before onRefresh, which also hides the content
        // until the reload finishes.
        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "toggle_chat_anonymity", currentUser, String.valueOf(result), chat_id)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {

                        progressBar_full_content.setVisibility(View.VISIBLE);
                        thisContext.onRefresh();

                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                            toggleAnonymity(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable e) {

                Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to delete the chat, for when no history list exists to do it.
     */
    public void deleteChat(final Integer chat_id) {

        currentUser = userLocalStore.getLoggedInUser();
        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;

        // Only errors are handled in the reply. On success nothing more is needed, since the
        // delete button's handler has already closed the screen.
        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "delete_chat", currentUser, String.valueOf(result), chat_id)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                            deleteChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable e) {

                Toast.makeText(thisContext, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Author id 1 opens no profile. Otherwise the profile screen gets the id, whether it is the
     * user's own, and the name and avatar already shown here.
     */
    void goProfile() {
        if (currentChat.author_id != 1) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("author_id", currentChat.author_id);
            intent.putExtra("is_self", currentChat.is_author);
            intent.putExtra("username", currentAuthor.username);
            intent.putExtra("avatar", currentAuthor.avatar);
            startActivity(intent);
        }
    }

    /**
     * Shows the report dialog. Each of its three buttons sends a fixed reason string for the
     * current chat and then closes the dialog.
     */
    void reportMomentDialog() {
        final Dialog dialog_report = new Dialog(thisContext);
        dialog_report.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report.setContentView(R.layout.dialog_report);
        dialog_report.show();

        RelativeLayout btn_authorship_violation = dialog_report.findViewById(R.id.btn_authorship_violation);
        btn_authorship_violation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportChat(currentChat.id, "authorship_violation");
                dialog_report.dismiss();
            }
        });
        RelativeLayout btn_defective_content = dialog_report.findViewById(R.id.btn_defective_content);
        btn_defective_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportChat(currentChat.id, "defective_content");
                dialog_report.dismiss();
            }
        });
        RelativeLayout btn_umarked_delicate_content = dialog_report.findViewById(R.id.btn_umarked_delicate_content);
        btn_umarked_delicate_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportChat(currentChat.id, "unmarked_delicate_content");
                dialog_report.dismiss();
            }
        });
    }

    /**
     * Sends a report for the chat with the given reason. A toast confirms success, server errors
     * are retried through ErrorHandler, and exceptions or network failures show a generic error
     * toast.
     */
    public void reportChat(Integer chat_id, String reason) {

        currentUser = userLocalStore.getLoggedInUser();
        Random r = new Random();
        int low = 10;
        int high = 1000001;
        int result = r.nextInt(high - low) + low;

        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "report_chat", currentUser, String.valueOf(result), chat_id, reason)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        Toast.makeText(thisContext, thisContext.getResources().getString(R.string.report_send), Toast.LENGTH_LONG).show();
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, thisContext)) {
                            reportChat(chat_id, reason);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(thisContext, thisContext.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable e) {
                Toast.makeText(thisContext, thisContext.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

}
