package com.obsarix.obsarix.GUI;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.ScrollAwareFABBehavior;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: five pages (feed, chart, own profile, settings, notifications) under icon tabs,
 * and the button that starts a new moment. Other classes reach it through contextMainActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set first in onCreate. Methods, RetrofitConnector, MyApplication, FirebaseIDService and the
     * fragments read it.
     */
    public static MainActivity contextMainActivity;
    /**
     * The app bar above the pages. MainFragment and SettingsFragment change its elevation and
     * RowRVAdapter subtracts its height from the card height.
     */
    public static AppBarLayout main_appbar;
    static FloatingActionButton btnAdd;

    /**
     * False only after a start with extra "from" = 4 (the server refused this app version); the
     * feed then does not load.
     */
    public boolean loadStatus = true;
    /**
     * True when new notifications wait; NotificationFragment then loads them at once and clears it.
     */
    public boolean notifyRefresh = false;
    /**
     * True when this start opened a chat or profile link; feed cards then drop their loading
     * overlay as soon as the photo is ready.
     */
    public boolean linkOpenStatus = false;

    /**
     * Page order; NotificationFragment calls changeNotification(TAB_NOTIFY) for its own tab.
     */
    static final int TAB_FEED = 0, TAB_CHART = 1, TAB_PROFILE = 2, TAB_SETTINGS = 3, TAB_NOTIFY = 4;
    final int[] tabIcons = {R.drawable.bg_main_feed, R.drawable.bg_main_chart,
            R.drawable.bg_main_profile, R.drawable.bg_main_settings, R.drawable.bg_main_notify};
    final int[] tabDescriptions = {R.string.main_tab_feed, R.string.main_tab_chart,
            R.string.main_tab_profile, R.string.main_tab_settings, R.string.main_tab_notify};

    ViewPager viewPager;
    TabLayout tabLayout;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so fragments restored there already find it.
        contextMainActivity = this;

        // The lists re-login on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Installs the emoji provider the cards' EmojiTextViews need.
        MyApplication.getInstance();

        userLocalStore = new UserLocalStore(this);
        loadStatus = getIntent().getIntExtra("from", 0) != 4;
        notifyRefresh = userLocalStore.getNewNotifications();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        main_appbar = findViewById(R.id.main_appbar);
        main_appbar.setElevation(0);

        btnAdd = findViewById(R.id.btn_add_moment);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMoment();
            }
        });
        ScrollAwareFABBehavior.btnState = true;
        ScrollAwareFABBehavior.btnHideState = true;

        viewPager = findViewById(R.id.main_viewpager);
        // Every page stays alive: their setMenuVisibility hooks use their views, which then
        // exist before any of them becomes the current page.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        if (!loadStatus) {
            showOldVersion();
        } else if (savedInstanceState == null) {
            openLink(getIntent().getStringExtra("page"), getIntent().getStringExtra("pageID"));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MainFragment());
        adapter.addFragment(new ChartFragment());
        adapter.addFragment(new AllHistoryFragment());
        adapter.addFragment(new SettingsFragment());
        adapter.addFragment(new NotificationFragment());
        viewPager.setAdapter(adapter);
    }

    private void setupTabs() {
        // Selected tab in the accent colour, the others grey.
        tabLayout.setTabIconTint(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ContextCompat.getColor(this, R.color.colorAccent),
                        ContextCompat.getColor(this, R.color.color_spec_subtitle)}));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabIcons[i]);
            tab.setContentDescription(tabDescriptions[i]);
        }
        if (notifyRefresh) {
            tabLayout.getTabAt(TAB_NOTIFY).setIcon(R.drawable.bg_main_notify_new);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again scrolls its page back to the top.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case TAB_FEED:
                        if (MainFragment.nested_scroll != null)
                            MainFragment.nested_scroll.smoothScrollTo(0, 0);
                        break;
                    case TAB_CHART:
                        if (ChartFragment.chartFragment != null && ChartFragment.chartFragment.rv_chart != null)
                            ChartFragment.chartFragment.rv_chart.scrollToPosition(0);
                        break;
                    case TAB_SETTINGS:
                        if (SettingsFragment.nested_scroll != null)
                            SettingsFragment.nested_scroll.smoothScrollTo(0, 0);
                        break;
                    case TAB_NOTIFY:
                        if (NotificationFragment.nested_scroll != null)
                            NotificationFragment.nested_scroll.smoothScrollTo(0, 0);
                        break;
                }
            }
        });
    }

    /**
     * Puts the given tab's icon back to its "nothing new" state.
     */
    public void changeNotification(int tab) {
        if (tabLayout == null || tab < 0 || tab >= tabIcons.length) {
            return;
        }
        TabLayout.Tab current = tabLayout.getTabAt(tab);
        if (current != null) {
            current.setIcon(tabIcons[tab]);
        }
    }

    /**
     * Brings back the button that ScrollAwareFABBehavior hid, with the behaviour's own show
     * animation. Nothing happens while a hide is still running; the next call shows it.
     */
    public static void ShowFAB() {
        if (btnAdd == null || !ScrollAwareFABBehavior.btnHideState) {
            return;
        }
        TranslateAnimation animate = new TranslateAnimation(0, 0, 150, 0);
        animate.setDuration(300);
        animate.setFillAfter(false);
        btnAdd.startAnimation(animate);
        ObjectAnimator.ofFloat(btnAdd, "alpha", 1f).setDuration(400).start();
        btnAdd.setClickable(true);
        ScrollAwareFABBehavior.btnState = true;
    }

    /**
     * A new moment starts from the gallery in chat mode; the editor then goes on to
     * CreateChatActivity.
     */
    void newMoment() {
        GalleryActivity.stateGallery = "chat";
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * The rewarded ad; MainFragment's Unity Ads listener credits the points when it finishes.
     * Without a ready ad, the app's own AdActivity plays a clip and credits them.
     */
    public void UnityShow() {
        if (UnityAds.isReady()) {
            UnityAds.show(this);
        } else {
            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
        }
    }

    public void NotInternetMess() {
        Toast.makeText(this, getResources().getString(R.string.not_internet), Toast.LENGTH_LONG).show();
    }

    /**
     * The server no longer accepts this version; the user is asked to update.
     */
    void showOldVersion() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment);

        TextView text_title = dialog.findViewById(R.id.text_title);
        TextView text_dialog2 = dialog.findViewById(R.id.text_dialog2);
        TextView text_dialog3 = dialog.findViewById(R.id.text_dialog3);
        text_dialog3.setVisibility(View.GONE);
        text_title.setText(getResources().getString(R.string.old_version_title));
        text_dialog2.setText(getResources().getString(R.string.old_version));
        dialog.show();

        LinearLayout btn_ok = dialog.findViewById(R.id.btn_dialog_apply);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the link PreviewActivity forwarded: page "chat" or "profile" with the id in pageID.
     * Anything else, or an id that is not a number, opens nothing.
     */
    void openLink(String page, String pageID) {
        if (page == null || pageID == null) {
            return;
        }
        int id;
        try {
            id = Integer.parseInt(pageID.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (page.equals("chat")) {
            linkOpenStatus = true;
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("adapter", "link");
            intent.putExtra("pageID", String.valueOf(id));
            startActivity(intent);
        } else if (page.equals("profile")) {
            linkOpenStatus = true;
            User currentUser = userLocalStore.getLoggedInUser();
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("author_id", id);
            intent.putExtra("is_self", currentUser.user_id == id);
            intent.putExtra("linkOpen", true);
            startActivity(intent);
        }
    }

    /**
     * Pages in the order they were added; the tabs show icons only.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
