/*
 * Shows the signed-in user's profile header (name, avatar and status) above a four-tab pager
 * holding history, approved, saved and following lists. onCreateView only inflates views and wires
 * the settings and profile buttons; the pager, tabs and user data are built the first time
 * setMenuVisibility(true) arrives. The instance and its app bar are published in static fields for
 * other screens. Later shows, and selecting the saved tab, reload the approved or saved child
 * lists whose update flags are set and then clear those flags.
 */
package com.obsarix.obsarix.GUI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AllHistoryFragment extends Fragment {
    View view;
    /**
     * Set from getActivity() with a cast, so this fragment only works when hosted by MainActivity;
     * any other host throws ClassCastException in onCreateView.
     */
    MainActivity curActivity;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    public TabLayout tabLayout;
    public User currentUser;
    UserLocalStore userLocalStore;
    /**
     * True until the first visible call; guards the one-time pager and header setup.
     */
    private boolean firstLoadFragment = true;
    /**
     * Last selected tab position, 0 to 3; onTabReselected scrolls a list to the top only when this
     * matches the tab tapped again.
     */
    int currentTab = 0;
    TextView text_user_set, text_status_set;
    CircleImageView circleImageView;
    LinearLayout btn_settings;
    /**
     * Assigned in onCreateView, so it holds the most recently created instance and is null before
     * any view is made.
     */
    public static AllHistoryFragment contextAllHistory;
    RelativeLayout btn_profile;
    public static AppBarLayout main_appbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_profile, container, false);

        contextAllHistory = this;
        curActivity = (MainActivity) getActivity();
        userLocalStore = new UserLocalStore(curActivity);

        text_user_set = view.findViewById(R.id.text_user_set);
        text_status_set = view.findViewById(R.id.text_status_set);
        circleImageView = view.findViewById(R.id.circleImageView);
        btn_settings = view.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSettings();
            }
        });

        btn_profile = view.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goProfile();
            }
        });
        main_appbar = view.findViewById(R.id.main_appbar);
        // View.setElevation exists only from API 21, hence the version check; elevation 0 drops
        // the app bar shadow above the tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            main_appbar.setElevation(0);
        }


        return view;
    }

    /**
     * currentUser is filled only by StartLoadData or setSettingData, so this needs the fragment to
     * have been shown once; the extras mark the profile as the user's own.
     */
    void goProfile() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("author_id", currentUser.user_id);
        intent.putExtra("is_self", true);
        intent.putExtra("username", currentUser.username);
        curActivity.startActivity(intent);
    }

    void goSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        curActivity.startActivity(intent);
    }


    /**
     * Serves as the signal that this fragment is shown; the setup below looks views up in view, so
     * onCreateView must have run before the first visible call.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (firstLoadFragment) {
                firstLoadFragment = false;
                viewPager = view.findViewById(R.id.viewpager);
                // A limit of 3 keeps all four pages alive at once, so each child's view and static
                // instance persist while other tabs are shown.
                viewPager.setOffscreenPageLimit(3);
                setupViewPager(viewPager);
                tabLayout = view.findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                setupTabs();
                // Runs after the tabs exist; it fills the header only for a logged-in user.
                StartLoadData();

            }
            // A child list reloads only when its view exists and its update flag is set, and the
            // flag is cleared so the next show does not reload again. The saved check sits inside
            // the approved null check, so it runs only once the approved child exists.
            if (ApprovedFragment.approvedFragment != null) {
                if (ApprovedFragment.approvedFragment.view != null) {
                    if (ApprovedFragment.approvedFragment.updateApprovedFragment) {
                        ApprovedFragment.approvedFragment.onRefresh();
                        ApprovedFragment.approvedFragment.updateApprovedFragment = false;
                    }
                }

                if (SavedFragment.savedFragment.view != null) {
                    if (SavedFragment.savedFragment.updateSavedFragment) {
                        SavedFragment.savedFragment.onRefresh();
                        SavedFragment.savedFragment.updateSavedFragment = false;
                    }
                }
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so position i
     * gives both the page and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * onTabSelected records the position in currentTab; selecting tab 2 also reloads the saved
     * list if its flag is set.
     */
    private void setupTabs() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0)
                    currentTab = 0;
                if (tab.getPosition() == 1)
                    currentTab = 1;
                if (tab.getPosition() == 2) {
                    currentTab = 2;
                    if (SavedFragment.savedFragment.view != null) {
                        if (SavedFragment.savedFragment.updateSavedFragment) {
                            SavedFragment.savedFragment.onRefresh();
                            SavedFragment.savedFragment.updateSavedFragment = false;
                        }
                    }
                }

                if (tab.getPosition() == 3)
                    currentTab = 3;

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                }
                if (tab.getPosition() == 1) {

                }
                if (tab.getPosition() == 2) {

                }
                if (tab.getPosition() == 1) {

                }
            }

            // Tapping the already current tab scrolls its list to the top. Only the history tab
            // checks for a missing child or list; the other three assume their child fragments and
            // lists exist.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (currentTab == 0) {
                        if (HistoryFragment.historyFragment != null && HistoryFragment.historyFragment.rv_history != null)
                            HistoryFragment.historyFragment.rv_history.getLayoutManager().scrollToPosition(0);
                    }
                }

                if (tab.getPosition() == 1)
                    if (currentTab == 1) {
                        ApprovedFragment.approvedFragment.rv.getLayoutManager().scrollToPosition(0);
                    }
                if (tab.getPosition() == 2) {
                    if (currentTab == 2)
                        SavedFragment.savedFragment.rv.getLayoutManager().scrollToPosition(0);
                }

                if (tab.getPosition() == 3)
                    if (currentTab == 3) {
                        FollowingFragment.followingFragment.rv_following.getLayoutManager().scrollToPosition(0);
                    }
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of these addFragment calls fixes the tab positions 0 to 3 that the tab
        // listener tests.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new HistoryFragment(), getResources().getString(R.string.my_history));
        adapter.addFragment(new ApprovedFragment(), getResources().getString(R.string.my_keepitups));
        adapter.addFragment(new SavedFragment(), getResources().getString(R.string.saved));
        adapter.addFragment(new FollowingFragment(), getResources().getString(R.string.following));
        viewPager.setAdapter(adapter);
    }


    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Resolves a host name through MyApplication.lookUp; any exception, such as a failed lookup,
     * yields false.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the stored user first so currentUser is set even when nobody is logged in; the header
     * is filled only after authenticate() confirms a login.
     */
    void StartLoadData() {
        userLocalStore = new UserLocalStore(curActivity);
        currentUser = userLocalStore.getLoggedInUser();
        if (authenticate()) {
            setSettingData();
        }
    }


    /**
     * Builds a fresh UserLocalStore and rereads the user on each call, so the header shows
     * whatever is stored now; the status line gets the same text in both branches.
     */
    public void setSettingData() {
        userLocalStore = new UserLocalStore(curActivity);
        currentUser = userLocalStore.getLoggedInUser();
        text_user_set.setText(currentUser.username);
        Bitmap bitmap = StringToBitMap(currentUser.avatar);
        circleImageView.setImageBitmap(bitmap);
        if (userLocalStore.getLoggedInUser().autogen) {
            text_status_set.setText(R.string.profile);
        } else {

            text_status_set.setText(R.string.profile);
        }

    }


    /**
     * Decodes Base64 text into bytes and then into a bitmap; bad Base64 throws and returns null
     * here, and bytes that are not an image make BitmapFactory return null, which leaves the
     * avatar view empty.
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
}
