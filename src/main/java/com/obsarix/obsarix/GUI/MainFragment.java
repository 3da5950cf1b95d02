/*
 * Runs the main screen: a horizontal row of chat cards that snaps one page at a time, plus the
 * account setup that must finish before any card loads. Each backend request carries a "2.0"
 * version string, a method name, the user and a nonce, and goes through Retrofit. Startup is a
 * chain of asynchronous calls, each started from the previous one's success callback: connectivity
 * check, automatic registration and login when no user is stored, point prices, profile, avatar
 * download, current chat ids, then single chats. The static chats_row list is the model shared
 * with RowRVAdapter and holds at most three cards. Its last slot is a placeholder that the next
 * fetched chat replaces, and reaching the end of the row requests another chat.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.ChatIds;
import com.obsarix.obsarix.Logic.DeleteTokenService;
import com.obsarix.obsarix.Logic.LocalPhotoStore;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.Points;
import com.obsarix.obsarix.Logic.RowRVAdapter;
import com.obsarix.obsarix.Logic.ScrollAwareFABBehavior;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyCharging;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyChats;
import com.obsarix.obsarix.Network.ResBodyCurrentChats;
import com.obsarix.obsarix.Network.ResBodyJoinChat;
import com.obsarix.obsarix.Network.ResBodyLogin;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the chat row and answers pull-to-refresh. The static mainFragment reference lets the
 * asynchronous callbacks below reach the current instance and its activity.
 */
public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    public int MAX_COUNT_LOAD = 5;
    public int COUNT_LOAD = 0;
    public int CURRENT_LOAD = 0;
    public int OLD_STATE = 0;
    /**
     * Static, so every instance shares the value; initialDataRV sets it back to true on each
     * reload.
     */
    public static  boolean stateLoadPromote = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    int currentCount;
    int sizeCard;
    int marginCard;
    int currentItemRow = 0;
    String avatarLink;
    private boolean loading = false;

    /**
     * Static. It is disabled in onCreateView and enabled again by showData once cards are on
     * screen.
     */
    static public NestedScrollView nested_scroll;

    public List<Integer> chat_ids = new ArrayList<>();
    public List<Chat> chats = new ArrayList<>();
    /**
     * Static model shared with RowRVAdapter: a window of at most three chats, trimmed from the
     * front when a fourth arrives. Its last entry is emptyChat while a chat is loading, and
     * lastChat when the server has no more.
     */
    static public List<Chat> chats_row = new ArrayList<Chat>();

    AvatarTask avatarTask;
    LinearLayout promo_layout;

    View view, view_card;
    RowRVAdapter adapter_row;
    public LinearLayoutManager llm_row;

    /**
     * Placeholder with id 0, appended while the next chat is fetched. The same instance is reused
     * each time and is then overwritten by a set on the last index.
     */
    Chat emptyChat = new Chat(0, "", "", "", false, 0, false, 0, 0, false, 0L, 0, false, false, false, new ArrayList<String>(), false, 0, false);
    /**
     * End marker with id -1. The scroll listener stops requesting chats when this is the last
     * card, and lastChatSetting puts it in place when the server returns nothing.
     */
    Chat lastChat = new Chat( -1, "", "", "", false, 0, false, 0, 0, false, 0L, 0, false, false, false, new ArrayList<String>(), false, 0, false);
    LinearLayout layout_main_content;
    FloatingActionButton btnAdd;
    ProgressBar progress_main_load;
    CoordinatorLayout coordinatorLayout;
    TextView  text_main_status;
    public RelativeLayout main_top_layout;

    UserLocalStore userLocalStore;
    public Points currentPoints;
    public User currentUser;
    /**
     * Ids returned by get_current_chats. loadCurrentChats reads only indexes 0 and 1, because
     * START_LOAD_COUNTER never goes above 1.
     */
    public List<ChatIds> current_chat_ids = new ArrayList<>();
    /**
     * Counts the initial chat fetches: 0 before the first card and 1 after it. getObsarixChat uses
     * it to decide between loading a second current chat and finishing the first display.
     */
    public int START_LOAD_COUNTER = 0;
    public RecyclerView rv_row;
    /**
     * While true, the layout manager refuses horizontal scrolling, so the user cannot swipe onto
     * or past a card whose request has only just started.
     */
    public boolean loadingNewObsarix = false;
    public boolean stat = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    MainActivity curActivity;
    LocalPhotoStore localPhoto;
    LocalPhotoStore localPhotoStore;
    User newUser;
    int verCode;
    private static final int VERTICAL_ITEM_SPACE = 48;
    public TextView text_join_obsarix;
    TextView add_tags;
    LinearLayout bnt_filter;


    /**
     * Set in onCreate to the newest instance. Callbacks use it to reach the hosting activity for
     * toasts.
     */
    public static MainFragment mainFragment;

    private boolean stateFAB = true;

    private final UnityAdsListener unityAdsListener = new UnityAdsListener();

    /**
     * Only the finish callback acts; the ready, start and error events are ignored.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Points are requested only when the video played to COMPLETED. A skipped or failed
            // playback credits nothing.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                addPoints();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

    /**
     * Runs before onCreateView, so curActivity and userLocalStore already exist when initialDataRV
     * and FilterStatusUpdate use them. The cast means the fragment must be hosted by MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        curActivity = (MainActivity) getActivity();
        localPhoto = new LocalPhotoStore();
        userLocalStore = new UserLocalStore(curActivity);
        mainFragment = MainFragment.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // permitAll removes StrictMode's thread checks. This lets the blocking host lookup in
        // isInternetAvailable run on the main thread, where LoadFullData calls it.
        if (android.os.Build.VERSION.SDK_INT > 8){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        view = inflater.inflate(R.layout.fragment_main, container, false);
        view_card = inflater.inflate(R.layout.card_obsarix_layout, container, false);

        // Asks Firebase for the instance ID token; the returned value is not kept here.
        FirebaseInstanceId.getInstance().getToken();

        coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
        layout_main_content = (LinearLayout) view.findViewById(R.id.layout_main_content);
        nested_scroll = (NestedScrollView)view. findViewById(R.id.nested_scroll);
        text_main_status = (TextView) view.findViewById(R.id.text_author);
        progress_main_load = (ProgressBar)view. findViewById(R.id.progress_main_load);
        promo_layout = (LinearLayout)view. findViewById(R.id.promo_layout);
        main_top_layout = (RelativeLayout)view. findViewById(R.id.main_top_layout);
        text_join_obsarix = (TextView) view.findViewById(R.id.text_join_obsarix);
        add_tags = (TextView) view.findViewById(R.id.add_tags);
        bnt_filter = (LinearLayout) view.findViewById(R.id.bnt_filter);

        // Stays disabled until showData enables it after the first cards appear.
        nested_scroll.setEnabled(false);

        rv_row = (RecyclerView) view.findViewById(R.id.rv_row);

        // Needs the views found above: it installs the adapter and layout manager on rv_row and
        // writes the filter label into add_tags.
        initialDataRV();

        // PagerSnapHelper settles each swipe on a single card. That lets
        // findFirstCompletelyVisibleItemPosition in the scroll listener identify the card being
        // viewed.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(rv_row);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // This fragment is the refresh listener; onRefresh clears the row and runs the whole load
        // chain again.
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);

        // showing refresh animation before making http call
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // post already runs on the UI thread, and runOnUiThread
                                        // then executes the Runnable at once. The spinner is
                                        // therefore showing before LoadFullData starts its
                                        // blocking lookup.
                                        curActivity.runOnUiThread(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          swipeRefreshLayout.setRefreshing(true);
                                                                      }
                                                                  }
                                        );
                                        // loadStatus is a flag owned by the activity. When it is
                                        // false, the load chain is never started and only the
                                        // generic error text appears.
                                        if(MainActivity.contextMainActivity.loadStatus) {
                                            LoadFullData();
                                        }else{
                                            swipeRefreshLayout.setRefreshing(false);
                                            text_main_status.setVisibility(View.VISIBLE);
                                            text_main_status.setText(R.string.something_wrong);
                                        }
                                    }
                                }
        );

        // Opens FilterDialog on a new fragment transaction. joinChat reads the category filter
        // from userLocalStore when it builds a request.
        bnt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterDialog filter_dialog = new FilterDialog();
                filter_dialog.show(getFragmentManager().beginTransaction(), FilterDialog.TAG);
            }
        });

        // A horizontal swipe in either direction resets the outer scroll to the top and shows the
        // FAB again if it was hidden. Only forward swipes (dx > 0) can start loading the next
        // chat.
        rv_row.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                 if(dx < 0){
                    nested_scroll.scrollTo(0, 0);
                        if(!ScrollAwareFABBehavior.btnState){
                            MainActivity.ShowFAB();
                        }
                }
                 if(dx > 0) {
                     nested_scroll.scrollTo(0, 0);
                     if(!ScrollAwareFABBehavior.btnState){
                         MainActivity.ShowFAB();
                     }
                     // Because of the snap helper, the first completely visible item is the card
                     // that currently fills the row.
                     final int currentItem = llm_row.findFirstCompletelyVisibleItemPosition();
                     // The next chat is fetched only when the user sits on the last card and it is
                     // not the lastChat end marker (id -1). Example: with chats_row [A, B] and B
                     // in view, index 1 equals size minus 1, so a placeholder is appended, giving
                     // [A, B, empty].
                     if(currentItem == chats_row.size() - 1 && chats_row.get(currentItem).id != -1){
                         // Blocks further swipes for 500 ms, so a second request cannot start
                         // while this placeholder is still being filled.
                         loadingNewObsarix = true;
                         chats_row.add(emptyChat);
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 loadingNewObsarix = false;
                             }
                         },500);
                       final  View itemView = llm_row.findViewByPosition(currentItem);
                       // itemView is the card just reached. After 200 ms its holder's
                       // contextView.loaded flag is checked: if the flag is already set, the
                       // loading overlay is hidden; otherwise only the flag is set and the overlay
                       // stays.
                       final  RowRVAdapter.ChatViewHolder holder = (RowRVAdapter.ChatViewHolder) rv_row.getChildViewHolder(itemView);
                         if (itemView != null) {
                             new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     if(holder.contextView.loaded){
                                         RelativeLayout obsarix_load = itemView.findViewById(R.id.obsarix_load_layout);
                                         obsarix_load.setVisibility(View.GONE);
                                     }else{
                                         holder.contextView.loaded = true;
                                     }
                                 }
                             }, 200);
                         }

                         // Requests a new chat from the server. Its result replaces the
                         // placeholder appended above.
                         joinChat();
                     }
                 }
            }
        });

        // Only crossings of the 2 px mark have an effect. The app bar gets elevation 6 when the
        // content scrolls past it and 0 when it comes back within it.
        nested_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                View view = v.getChildAt(v.getChildCount() - 1);

                if (view != null && scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight() - 400) &&
                        scrollY > oldScrollY) {
                    // Near the bottom while scrolling down
                }

                if (oldScrollY <= 2 && scrollY > 2) {

                    // setElevation exists only from Lollipop on, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                       MainActivity.main_appbar.setElevation(6);
                    }

                }

                if (scrollY <= 2 && oldScrollY > 2) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MainActivity.main_appbar.setElevation(0);
                    }

                }

                v.getChildAt(0).getMeasuredHeight();
                v.getMeasuredHeight();

            }
        });

        // Registers unityAdsListener, so a completed video reaches addPoints.
        UnityAds.initialize(getActivity(), "YOUR_UNITY_GAME_ID", unityAdsListener);

        return view;
    }

    /**
     * Reports a watched advertisement. On success it adds the stored advertisement reward to the
     * local balance instead of reading a new total from the server. Example: points 40 and
     * advertisement 15 become 55, which is stored and announced in a toast as 15. The reward
     * amount is the one last saved by getChargingData.
     */
    public void addPoints() {
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        // Nonce between 10 and 1000000: nextInt(999991) gives 0 to 999990, then 10 is added. Every
        // request below builds its nonce the same way.
        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "on_advertisement_watched";

        PostBody postBody = new PostBody("2.0", method, currentUser, nonce);

        retrofit2.Call<ResBodyUser> resBodyUserCall = serviceApi.getUser(postBody);
        resBodyUserCall.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    // A null body throws here, and the catch turns it into the generic error
                    // toast. The same holds in each callback below that reads response.body().
                    if (response.body().result != null) {
                        currentPoints.points +=  currentPoints.advertisement;
                        userLocalStore.storePointsData(currentPoints);
                        FragmentActivity activity = mainFragment.getActivity();
                        // The response can arrive after the fragment is detached, so the toast is
                        // shown only while an activity is attached and the fragment is added.
                        if (activity != null && isAdded()) {
                            Toast.makeText(activity, getResources().getString(R.string.you_got)  + " " + String.valueOf(currentPoints.advertisement) + " " + getResources().getString(R.string.obsarix_points) + ".", Toast.LENGTH_LONG).show();
                        }
                        // Settings screens that are open show the balance, so each one is told to
                        // reload it.
                        if(SettingsActivity.settingsActivity != null) {
                            SettingsActivity.settingsActivity.refreshBalance();
                        }
                        if(SettingsFragment.settingFragment != null) {
                            SettingsFragment.settingFragment.refreshBalance();
                        }
                    } else if (response.body().error != null) {
                        // The boolean from ErrorHandler decides whether the same request is sent
                        // again. Every call below repeats this retry pattern, so a handler that
                        // keeps returning true keeps the request looping.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            addPoints();
                        }
                    }
                } catch (Exception e) {
                    FragmentActivity activity = mainFragment.getActivity();
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        swipeRefreshLayout.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Pull-to-refresh empties the row and runs the full chain again from the connectivity check,
     * so prices, profile and avatar are fetched anew before any chat.
     */
    @Override
    public void onRefresh() {
        initialDataRV();
        LoadFullData();
    }

    /**
     * Start of the load chain. A logged-in user goes straight to getChargingData; if the stored
     * version differs from the installed versionCode, ErrorHandler first gets invalid_session, and
     * the chain continues either way. With no logged-in user, autoRegistration creates one first.
     * Without connectivity, the spinner stops and the no-internet text shows, with refresh left
     * enabled for a retry.
     */
    void LoadFullData() {
        if(isInternetAvailable()) {
            userLocalStore = new UserLocalStore(curActivity);
            try {
                // If the package lookup fails, verCode keeps its previous value, which is 0 on the
                // first run.
                PackageInfo pInfo = curActivity.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                verCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(authenticate()){
                if (userLocalStore.getVersion() == verCode) {
                    getChargingData();
                }else{
                    RetrofitConnector.getInstance().ErrorHandler("invalid_session", getActivity());
                    getChargingData();
                }

            }else{
                autoRegistration();
            }
        }else{
            swipeRefreshLayout.setRefreshing(false);
            text_main_status.setVisibility(View.VISIBLE);
            text_main_status.setText(R.string.not_internet);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * The result depends on whether the name lookup returns an address. An exception or a null
     * result ends in the catch and gives false. An InetAddress never equals a String, so any
     * returned address gives true. The lookup blocks the calling thread.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddress = MyApplication.lookUp("www.google.com");
            return !ipAddress.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a synchronous GET through the Apache HTTP client and returns true only when the text
     * in content equals OK. Any IO or URI error leaves content empty, so the result is false. It
     * blocks the calling thread.
     */
    public boolean isInternet() {
        String content = "", URL = "https://api.service.example/ping/";
        URI website = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            website = new URI(URL);
            httpGet.setURI(website);
            HttpResponse response = client.execute(httpGet);
            if(response != null) {
                content = response.toString();
            }
        } catch (IOException e) { e.printStackTrace(); } catch (URISyntaxException e) { e.printStackTrace(); }

        if(content.equals("OK")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Resets the paging counters and flags, empties the shared chats_row, and installs a fresh
     * adapter and layout manager, so nothing from an earlier load remains. The content is set
     * INVISIBLE, which keeps its space, until showData makes it visible. It also refreshes the
     * filter label first.
     */
    void initialDataRV(){
        FilterStatusUpdate();
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        START_LOAD_COUNTER = 0;
        loading = false;
        stateLoadPromote = true;
        currentCount = 0;

        chats_row.clear();

        layout_main_content.setVisibility(View.INVISIBLE);
        text_main_status.setVisibility(View.GONE);

        loadingNewObsarix = false;

       adapter_row = new RowRVAdapter(chats_row, this);
       rv_row.setAdapter(adapter_row);

       // A horizontal manager with two overrides. Swiping is refused while loadingNewObsarix is
       // set, and an IndexOutOfBoundsException thrown during layout is logged instead of
       // propagating.
       llm_row = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                if(loadingNewObsarix){
                    return false;
                }
                return super.canScrollHorizontally();
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
                }
            }
        };

        rv_row.setLayoutManager(llm_row);
    }

    /**
     * The step after the avatar download. It fetches the user's current chat ids into
     * current_chat_ids, then loadCurrentChats starts fetching cards. A non-2xx response, a thrown
     * exception or a network failure each stop the spinner and show the generic error text.
     */
    public void loadCurrentChat() {
        swipeRefreshLayout.setRefreshing(true);

        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "get_current_chats";

        PostBody postBody = new PostBody("2.0", method, currentUser, nonce);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyCurrentChats> resBodyChatsCall = serviceApi.getCurrentChats(postBody);
        resBodyChatsCall.enqueue(new Callback<ResBodyCurrentChats>() {

            @Override
            public void onResponse(Call<ResBodyCurrentChats> call, Response<ResBodyCurrentChats> response) {
                if (response.isSuccessful()) {
                    try {
                        if (response.body().result != null) {
                            current_chat_ids = response.body().result.chat_ids;
                            loadCurrentChats();
                        } else if (response.body().error != null) {
                            if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                                loadCurrentChat();
                            }
                        }
                    } catch (Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        text_main_status.setVisibility(View.VISIBLE);
                        text_main_status.setText(R.string.something_wrong);
                        e.printStackTrace();
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                }
            }

            @Override
            public void onFailure(Call<ResBodyCurrentChats> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Chooses what to fetch for the current START_LOAD_COUNTER slot. With counter 0 and ids
     * present, it loads index 0; later, index START_LOAD_COUNTER is used only when at least two
     * ids exist; joinChat supplies the chat in every other case. Example: ids [7, 9] load 7 then
     * 9; ids [7] load 7 then a joined chat; no ids give two joined chats.
     */
    void loadCurrentChats() {
        if (START_LOAD_COUNTER == 0 && current_chat_ids.size() > 0) {
            getObsarixChat(current_chat_ids.get(START_LOAD_COUNTER).chat_id, current_chat_ids.get(START_LOAD_COUNTER).is_blurred);
        }else{
            if (current_chat_ids.size() > 1) {
                getObsarixChat(current_chat_ids.get(START_LOAD_COUNTER).chat_id, current_chat_ids.get(START_LOAD_COUNTER).is_blurred);
            } else {
                joinChat();
            }
        }
    }

    /**
     * Asks the server for a new chat, using the stored tags and categories. When the stored
     * delicate setting is off, the tag -xxx is added. On a fallback call, where doubleCall is set,
     * categories stays empty, which is how an empty filtered result is retried once without the
     * filter.
     */
    public void joinChat(){
        // Both lists are rebuilt on every call, so each request reflects the filter stored at that
        // moment.
        tags.clear();
        if(userLocalStore.getTags() != null) {
            tags.addAll(userLocalStore.getTags());
        }
        if(!userLocalStore.getDelicate()){
            tags.add("-xxx");
        }
        categories.clear();
        if(userLocalStore.getCategory() != null && !doubleCall) {
            categories.addAll(userLocalStore.getCategory());
        }
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "join_chat";

        retrofit2.Call<ResBodyJoinChat> resBodyJoinChatCall = serviceApi.joinChat(new PostBody("2.0", method, currentUser,  nonce, tags, categories));
        resBodyJoinChatCall.enqueue(new Callback<ResBodyJoinChat>() {
            @Override
            public void onResponse(Call<ResBodyJoinChat> call, Response<ResBodyJoinChat> response) {
                try {
                    // Success needs both no error and a chat id. doubleCall is cleared, so the
                    // next request uses the category filter again.
                    if(response.body().error == null && response.body().result.chat_id != null){
                        doubleCall = false;
                        getObsarixChat(response.body().result.chat_id, response.body().result.is_blurred);
                    }else if(response.body().error != null){
                        if(response.body().error != null) {
                            if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                                joinChat();
                            }
                        }
                    }else if(userLocalStore.getCategory() != null && !doubleCall){
                        if(userLocalStore.getCategory().size() != 0) {
                            doubleCall = true;
                            joinChat();
                        }else{
                            lastChatSetting();
                        }
                    }else{
                        doubleCall = false;
                        lastChatSetting();
                    }
                } catch (Exception e) {
                    // Any exception in handling, including a null body, stops the spinner, shows a
                    // toast and allows pull-to-refresh again.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyJoinChat> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Replaces the trailing placeholder with the lastChat end marker, trims the window to three
     * cards as getObsarixChat does, and shows the row. Clearing loadingNewObsarix enables swiping
     * again. It writes to the last index, so chats_row must hold at least one entry.
     */
    void lastChatSetting(){
        chats_row.set(chats_row.size() - 1, lastChat);

        // Removing index 0 shifts every card left by one, so the view is scrolled to position 1 to
        // keep the current card on screen.
        if( chats_row.size() > 3){
            chats_row.remove(0);
            adapter_row.notifyDataRemoved(chats_row,0);
            llm_row.scrollToPositionWithOffset(1, 0);
        }
        adapter_row.notifyDataInserted(chats_row);
        showData();
        loadingNewObsarix = false;
    }

    /**
     * Fetches one chat by id and writes it into chats_row. The first chat is appended to an empty
     * list; any later one replaces the last entry, which is the placeholder. is_blurred comes from
     * the caller, not from this response.
     */
    public void getObsarixChat(final Integer chat_id, final boolean is_blurred) {
        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "get_chat";

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyChat> resBodyChatsCall = serviceApi.getChat(new PostBody("2.0", method, currentUser, nonce, chat_id));
        resBodyChatsCall.enqueue(new Callback<ResBodyChat>() {

            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        // An empty list occurs only for the very first card after initialDataRV;
                        // in every later case a placeholder was appended first.
                        if(chats_row.size() == 0) {
                            chats_row.add(new Chat(
                                    chat_id
                                    , response.body().result.chat_image
                                    , response.body().result.chat_text
                                    , response.body().result.chat_source
                                    , response.body().result.can_forward
                                    , response.body().result.forward_count
                                    , response.body().result.is_author
                                    , response.body().result.comment_count
                                    , response.body().result.author_id
                                    , response.body().result.is_anonymous
                                    , response.body().result.creation_time
                                    , response.body().result.view_count
                                    , response.body().result.is_popular
                                    , is_blurred
                                    , response.body().result.is_favourite
                                    , response.body().result.tags
                                    , response.body().result.can_like
                                    , response.body().result.like_count
                                    , response.body().result.seen_this_chat
                            ));
                        }else{
                            chats_row.set(chats_row.size() - 1, new Chat(
                                    chat_id
                                    , response.body().result.chat_image
                                    , response.body().result.chat_text
                                    , response.body().result.chat_source
                                    , response.body().result.can_forward
                                    , response.body().result.forward_count
                                    , response.body().result.is_author
                                    , response.body().result.comment_count
                                    , response.body().result.author_id
                                    , response.body().result.is_anonymous
                                    , response.body().result.creation_time
                                    , response.body().result.view_count
                                    , response.body().result.is_popular
                                    , is_blurred
                                    , response.body().result.is_favourite
                                    , response.body().result.tags
                                    , response.body().result.can_like
                                    , response.body().result.like_count
                                    , response.body().result.seen_this_chat
                            ));
                        }
                        // Keeps the window at three cards. Example: viewing C in [A, B, C], a
                        // placeholder makes [A, B, C, empty] and the fetched D gives [A, B, C, D].
                        // Removing A leaves [B, C, D], so C is now at index 1, which is where the
                        // view is scrolled.
                        if( chats_row.size() > 3){
                            chats_row.remove(0);
                            adapter_row.notifyDataRemoved(chats_row,0);
                            llm_row.scrollToPositionWithOffset(1, 0);
                        }
                        // During the initial load, the first card gets a placeholder after it and
                        // loadCurrentChats fetches the second. After that, every fetched chat only
                        // refreshes the row, which also covers the chats requested from the scroll
                        // listener.
                        if(START_LOAD_COUNTER < 1){
                            START_LOAD_COUNTER++;
                            chats_row.add(emptyChat);
                            adapter_row.notifyData(chats_row, is_blurred);
                            loadCurrentChats();

                        }else{
                            adapter_row.notifyDataInserted(chats_row);
                            showData();
                            swipeRefreshLayout.setEnabled(false);
                        }

                    }else if(response.body().error != null){
                        // A retry reuses the same chat id and blur flag.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            getObsarixChat(chat_id, is_blurred);
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Replaces the chat at pos and passes the author and that position's view holder to the
     * adapter. The holder is null when the card at pos is not currently laid out.
     */
    public void refreshRowChats(int pos, Chat chat, Author author){
        chats_row.set(pos, chat);
        RowRVAdapter.ChatViewHolder itemHolder = (RowRVAdapter.ChatViewHolder) rv_row.findViewHolderForAdapterPosition(pos);
        adapter_row.notifyItem(chats_row, author, pos, itemHolder );
    }

    /**
     * Reveals the row once cards exist: it enables the outer scroll, stops and disables refresh,
     * and hides the status text. The progress bar stays visible only while CURRENT_LOAD differs
     * from the size of chat_ids; initialDataRV sets CURRENT_LOAD to 0.
     */
    public void showData(){
        nested_scroll.setEnabled(true);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        if(layout_main_content.getVisibility() == View.INVISIBLE) {
            layout_main_content.setVisibility(View.VISIBLE);
        }
        if(text_main_status.getVisibility() == View.VISIBLE){
            text_main_status.setVisibility(View.GONE);
        }
        if(CURRENT_LOAD == chat_ids.size()){
            loading = false;
            progress_main_load.setVisibility(View.GONE);
        }else {
            loading = true;
            progress_main_load.setVisibility(View.VISIBLE);
        }
        // With fewer than three cards, the loading overlay on the card at position 0 is hidden
        // after 500 ms, but only if that card is laid out.
        if(chats_row.size() < 3){
            final View itemView = llm_row.findViewByPosition(0);
            if (itemView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout obsarix_load = itemView.findViewById(R.id.obsarix_load_layout);
                        obsarix_load.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    }

    /**
     * Shows a FancyShowCaseView hint whose focus circle has radius 100 and is centred at (60,
     * 1200).
     */
    public void showFocusHint(){
        new FancyShowCaseView.Builder(curActivity)
                .focusCircleAtPosition(60, 1200, 100)
                .title("Focus on View")
                .build()
                .show();
    }

    /**
     * Reads only the stored flag; no server check happens here.
     */
    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Registers an account without user input. A random UUID string and a seven-digit number from
     * SecureRandom go into newUser: 1000000 + nextInt(9000000) ranges from 1000000 to 9999999.
     * newUser is a field because autoLogin sends the same object and then stores it with the
     * returned session.
     */
    private void autoRegistration(){
        final UUID uuid = UUID.randomUUID();

        int min = 1000000;
        int max = 9000000;

        String randomNum = String.valueOf( new SecureRandom().nextInt(max) + min);

        newUser =  new User(0, uuid.toString(), "", randomNum, "", "", true, "", "", "");

        final int nonce_i = new Random().nextInt(999991) + 10;
        final String nonce = String.valueOf(nonce_i);
        String method = "register";
        PostBody postBody = new PostBody("2.0", method, newUser, nonce);

        // Retrofit business
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyLogin> resBodyLoginCall = serviceApi.createUser(postBody);

        resBodyLoginCall.enqueue(new Callback<ResBodyLogin>() {
            @Override
            public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                try {
                    // Registration alone does not store anything; the user is saved only after
                    // autoLogin succeeds.
                    if (response.body().result != null) {
                        autoLogin();
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            autoRegistration();
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Logs in with newUser and verCode. On success it stores the user with its session, marks it
     * logged in, turns on the notification, tutorial and DiscMessage flags, and stores verCode so
     * that LoadFullData later finds a matching version. It also clears the local photo file,
     * starts DeleteTokenService and continues with getChargingData.
     */
    void autoLogin(){
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "login";

        PostBody postBody = new PostBody("2.0", method, newUser, nonce, verCode);


        retrofit2.Call<ResBodyLogin> resBodyLoginCall = serviceApi.loginUser(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyLogin>() {
            @Override
            public void onResponse(Call<ResBodyLogin> call, Response<ResBodyLogin> response) {
                try {
                    if (response.body().result != null) {
                        // The session id returned by the server is attached before storing, so
                        // later requests that read the logged-in user carry it.
                        newUser.session_id = response.body().result.session_id;

                        userLocalStore.storeUserData(newUser);
                        userLocalStore.setUserLoggedIn(true);
                        localPhoto.ClearFile(getActivity());
                        userLocalStore.setNotification(true);
                        userLocalStore.setTutorial(true);
                        userLocalStore.setDiscMessage(true);
                        userLocalStore.setVersion(verCode);

                       curActivity.startService(new Intent(curActivity, DeleteTokenService.class));

                        getChargingData();

                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            autoLogin();
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyLogin> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Loads the point prices (chat boost, chat opening, advertisement reward and points per
     * dollar), stores them and moves on to getProfileData. On a network failure, the boost and
     * opening prices are set to 0 and stored, and the chain stops with the error text.
     */
    public void getChargingData(){
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "get_charging_info";

        PostBody postBody = new PostBody("2.0", method, currentUser, nonce);

        retrofit2.Call<ResBodyCharging> resBodyLoginCall = serviceApi.getPoints(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyCharging>() {
            @Override
            public void onResponse(Call<ResBodyCharging> call, Response<ResBodyCharging> response) {
                try {
                    if (response.body().result != null) {
                        currentPoints.chat_boost_simple = response.body().result.chat_boost_simple;
                        currentPoints.chat_opening = response.body().result.chat_opening;
                        currentPoints.advertisement = response.body().result.advertisement;
                        currentPoints.points_per_dollar = response.body().result.points_per_dollar;
                        userLocalStore.storePointsData(currentPoints);
                        getProfileData();

                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            getChargingData();
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyCharging> call, Throwable t) {
                // Only these two prices are reset; the advertisement reward and points per dollar
                // keep their stored values.
                currentPoints.chat_boost_simple = 0;
                currentPoints.chat_opening = 0;
                userLocalStore.storePointsData(currentPoints);
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    public void clickSignup() {
        Intent i = new Intent(getActivity(), RegisterActivity.class);
        startActivity(i);
    }

    public void clickLogin() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    /**
     * Copies profile fields and the point balance from the server. The balance and flags are
     * stored at once, but the updated currentUser is saved only inside AvatarTask, so username,
     * email and id persist only after the avatar step runs. A user who has not accepted the latest
     * terms gets the terms dialog while the chain keeps going.
     */
    public void getProfileData(){
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "get_my_user_info";

        PostBody postBody = new PostBody("2.0", method, currentUser, nonce);

        retrofit2.Call<ResBodyUser> resBodyLoginCall = serviceApi.getUser(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    if (response.body().result != null) {
                        currentUser.username = response.body().result.username;
                        currentUser.email = response.body().result.email;
                        currentUser.user_id = response.body().result.user_id;

                        currentPoints.points = response.body().result.points;
                        userLocalStore.storePointsData(currentPoints);

                        userLocalStore.setNotification(response.body().result.is_notification_enabled);
                        userLocalStore.setDelete(response.body().result.user_deletion_scheduled);
                        // This stored flag decides in joinChat whether the -xxx tag is sent.
                        userLocalStore.setDelicate(response.body().result.xxx_content);
                        if(!response.body().result.last_terms_accepted){
                            updateTerms();
                        }
                        avatarLink = response.body().result.avatar;

                        // A new task is created on each call because an AsyncTask instance can
                        // execute only once.
                        avatarTask = new AvatarTask();
                        avatarTask.execute();

                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            getProfileData();
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Downloads the avatar on a background thread, then resumes the chain on the main thread by
     * calling loadCurrentChat. The user is stored even when the download fails; the previous
     * avatar string is kept in that case.
     */
    class AvatarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bmp = null;
            try {
                // A malformed link or a failed download is an IOException and leaves bmp null.
                URL url_value = new URL(avatarLink);
                bmp = BitmapFactory.decodeStream(url_value.openStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(bmp != null) {
                currentUser.avatar = getStringFromBitmap(bmp);
            }
            userLocalStore.storeUserData(currentUser);
            return null;
        }

        /**
         * Continues the load chain only after the user has been stored, so loadCurrentChat reads
         * the updated record.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadCurrentChat();

        }
    }

    /**
     * Encodes the bitmap as Base64 JPEG text. Quality starts at 100 and is divided by how many
     * whole multiples of 1200 px fit in the shorter side: 1300 keeps 100, 2400 gives 50 and 3700
     * gives 33. The two branches differ only in which side they measure.
     */
    private String getStringFromBitmap(Bitmap bitmapPicture) {
        final int COMPRESSION_QUALITY = 100;
        String encodedImage;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        if(bitmapPicture.getWidth() >= bitmapPicture.getHeight()){
            int size = bitmapPicture.getHeight();
            int quality = COMPRESSION_QUALITY;
            if(size > 1200){
                quality =  COMPRESSION_QUALITY /(size/1200);
            }

            bitmapPicture.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();

            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }else{
            int size = bitmapPicture.getWidth();
            int quality = COMPRESSION_QUALITY;
            if(size > 1200) {
                quality = COMPRESSION_QUALITY/(size/1200);
            }
            bitmapPicture.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();

            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return encodedImage;
    }

    /**
     * Sends forward_chat through the getChat endpoint. Only success matters here: it flags
     * ApprovedFragment, if it exists, to update. The three methods below follow the same pattern
     * with another method name.
     */
    public void forwardChat(final Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "forward_chat";
        PostBody postBody = new PostBody("2.0", method, currentUser, nonce, chat_id);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyChat> resBodyLoginCall = serviceApi.getChat(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                       if(ApprovedFragment.approvedFragment != null){
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                        }
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            forwardChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as forwardChat, with the method undo_forward_chat.
     */
    public void undoForwardChat(final Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "undo_forward_chat";
        PostBody postBody = new PostBody("2.0", method, currentUser, nonce, chat_id);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyChat> resBodyLoginCall = serviceApi.getChat(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        if(ApprovedFragment.approvedFragment != null){
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                        }
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            undoForwardChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as forwardChat, with the method like_chat.
     */
    public void likeChat(final Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "like_chat";
        PostBody postBody = new PostBody("2.0", method, currentUser, nonce, chat_id);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyChat> resBodyLoginCall = serviceApi.getChat(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        if(ApprovedFragment.approvedFragment != null){
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                        }
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            likeChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as forwardChat, with the method undo_like_chat.
     */
    public void undoLikeChat(final Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "undo_like_chat";
        PostBody postBody = new PostBody("2.0", method, currentUser, nonce, chat_id);

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        retrofit2.Call<ResBodyChat> resBodyLoginCall = serviceApi.getChat(postBody);
        resBodyLoginCall.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        if(ApprovedFragment.approvedFragment != null){
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                        }
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            undoLikeChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a dialog that a tap outside cannot close. The two links open WebViewActivity with from
     * 2 and from 1. Accepting sends accept_last_terms, and the dialog closes only on success.
     * Exiting deletes the local photo file and the stored user, marks the user logged out, opens
     * PreviewActivity and closes this task's activities through finishAffinity.
     */
    private void updateTerms() {
        final Dialog dialogTerms = new Dialog(curActivity);

        dialogTerms.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTerms.setCanceledOnTouchOutside(false);
        dialogTerms.setContentView(R.layout.dialog_agreement);

        TextView text_privicy = (TextView) dialogTerms.findViewById(R.id.text_privicy);
        TextView text_terms = (TextView) dialogTerms.findViewById(R.id.text_terms);

        text_privicy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent i = new Intent(mainFragment.getActivity(), WebViewActivity.class);
                i.putExtra("from", 2);
                startActivity(i);
            }
        });

        text_terms.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent i = new Intent(mainFragment.getActivity(), WebViewActivity.class);
                i.putExtra("from", 1);
                startActivity(i);
            }
        });

        dialogTerms.show();

        LinearLayout btn_dialog_accept = (LinearLayout) dialogTerms.findViewById(R.id.btn_dialog_accept);
        btn_dialog_accept.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               acceptLastTerms(dialogTerms);
           }
        });

        LinearLayout btn_dialog_exit = (LinearLayout) dialogTerms.findViewById(R.id.btn_dialog_exit);
        btn_dialog_exit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogTerms.dismiss();
                 localPhotoStore = new LocalPhotoStore();
               try {
                   localPhotoStore.ClearFile(mainFragment.getActivity());
               } catch (IOException e) {
                   e.printStackTrace();
               }

               // A fresh store is created before clearing, and the logged-in flag is reset to
               // false after the data is cleared.
               userLocalStore = new UserLocalStore(curActivity);
                 userLocalStore.clearUserData();
                 userLocalStore.setUserLoggedIn(false);

                 Intent i = new Intent(mainFragment.getActivity(), PreviewActivity.class);
                 i.putExtra("from", 1);
                 startActivity(i);

                 // finishAffinity closes the current activity and those below it in the task that
                 // share its affinity, so back navigation cannot return to the logged-out screens.
                 curActivity.finishAffinity();
             }
        });
    }

    /**
     * Uses the getChats endpoint with the method accept_last_terms. The dialog is dismissed only
     * when a result arrives, so after a failure it stays open for another try.
     */
    public void acceptLastTerms(final Dialog dialogTerms){
        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);

        int nonce_i = new Random().nextInt(999991) + 10;
        String nonce = String.valueOf(nonce_i);
        String method = "accept_last_terms";

        PostBody postBody = new PostBody("2.0", method, currentUser, nonce);

        retrofit2.Call<ResBodyChats> resBodyChatsCall = serviceApi.getChats(postBody);
        resBodyChatsCall.enqueue(new Callback<ResBodyChats>() {

            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                try {
                    if (response.body().result != null) {
                        dialogTerms.dismiss();
                    }else if(response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            acceptLastTerms(dialogTerms);
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChats> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(mainFragment.getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Set while joinChat retries without categories. It is cleared when a chat arrives or when the
     * fallback also returns none.
     */
    private boolean doubleCall = false;
    private List<String> tags = new ArrayList<>();
    private List<String> categories= new ArrayList<>();

    /**
     * The label shows the stored category count: three categories give Filter 3, and a null or
     * empty list gives Filter 0.
     */
    void FilterStatusUpdate(){
        if(userLocalStore.getCategory() != null) {
            if (userLocalStore.getCategory().size() != 0) {
                add_tags.setText("Filter " + String.valueOf(userLocalStore.getCategory().size()));
            } else {
                add_tags.setText("Filter 0");
            }
        }else{
            add_tags.setText("Filter 0");
        }
    }
}
