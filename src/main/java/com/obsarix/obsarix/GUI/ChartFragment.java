/*
 * Shows a paged list of chats fetched through Retrofit, with pull-to-refresh and more items loaded
 * on scroll. A first call returns every chat id. lazyLoad then picks a page of at most ten ids,
 * and goGetData fetches them one at a time, each reply appending to the shared chats list and
 * starting the next request until the page is complete and the adapter is told which items are
 * new. initialDataRV resets the counters, list and adapter before each fresh load. The loading
 * flag, set by showData, gates the scroll listener so only one page is fetched at a time.
 */
package com.obsarix.obsarix.GUI;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.ChartAdapter;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.LocalPhotoStore;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyChats;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.google.android.material.appbar.AppBarLayout;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // View
    View view;
    TextView text_chart_status;
    CoordinatorLayout layout_chart_content;
    AppBarLayout main_appbar;
    public RecyclerView rv_chart;

    //Other
    public static ChartFragment chartFragment;
    /**
     * Passed to every ChartAdapter built in initialDataRV; it is cleared in place rather than
     * replaced, so the fragment and adapter keep working on the same list.
     */
    public List<Chat> chats = new ArrayList<>();
    /**
     * Makes setMenuVisibility start the automatic load only once; later loads come from swipe
     * refresh.
     */
    private boolean firstLoadFragment = true;
    /**
     * Filled by casting the host activity in onCreateView, so this fragment must be hosted by a
     * MainActivity or the cast throws.
     */
    MainActivity curActivity;

    //Helper
    LocalPhotoStore localPhotoStore;
    UserLocalStore userLocalStore;

    //Chat
    public List<Integer> chat_ids;

    //progress load
    public int MAX_COUNT_LOAD = 10;
    /**
     * COUNT_LOAD is the index in chat_ids where the current page ends, CURRENT_LOAD counts ids
     * already requested, and OLD_STATE is the item count before the page, used as the insert start
     * for the adapter.
     */
    public int COUNT_LOAD = 0;
    public int CURRENT_LOAD = 0;
    public int OLD_STATE;
    /**
     * Progress bar inside the last loaded row, found in the scroll listener and hidden again by
     * showData.
     */
    ProgressBar progress_load;

    // Array Local Photo
    int countLocalPhoto = 0;

    //REFRESH LAYOUT
    private SwipeRefreshLayout swipeRefreshLayout;

    //Lazy Load
    private boolean loading = false;
    /**
     * Refilled from the layout manager on each downward scroll to detect that the bottom of the
     * list is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * Re-read from UserLocalStore before each request so every request body carries the currently
     * logged-in user.
     */
    public User currentUser;

    //Adapter
    ChartAdapter adapter;
    /**
     * Both are rebuilt by initialDataRV; the adapter reference also marks which load a network
     * reply belongs to.
     */
    LinearLayoutManager llm;

    public ChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the most recent instance, reassigned whenever a fragment of this
        // class is created.
        chartFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_chart, container, false);

        curActivity = (MainActivity) getActivity();

        layout_chart_content = view.findViewById(R.id.layout_chart_content);
        text_chart_status = view.findViewById(R.id.text_chart_status);
        main_appbar = view.findViewById(R.id.main_appbar);

        //User Helper
        userLocalStore = new UserLocalStore(curActivity);

        //Recycle View
        rv_chart = view.findViewById(R.id.rv_chart);
        // Must run after the content layout and status text are found above, since it changes
        // their visibility.
        initialDataRV();

        //REFRESH LAYOUT
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_chart);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        //BOTTOM LOAD
        rv_chart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the bottom, so upward ones skip the load-more
                // check.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    // loading is true only after showData found ids left to fetch, so no second
                    // page starts while one is still arriving.
                    if (loading) {
                        // True once the last item is visible: with 10 items, first visible
                        // position 6 and 4 rows shown, 6 + 4 reaches 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // The last loaded chat's row holds the progress bar shown while the
                            // next page loads; the null check covers a row that is not laid out.
                            View itemView = llm.findViewByPosition(chats.size() - 1);
                            ChartAdapter.ChatViewHolder viewHolder = (ChartAdapter.ChatViewHolder) rv_chart.getChildViewHolder(itemView);
                            if (itemView != null) {
                                progress_load = itemView.findViewById(R.id.progress_load);
                                progress_load.setVisibility(View.VISIBLE);
                            }
                            // lazyLoad clears loading at once, so further scroll events do not
                            // start another page.
                            lazyLoad();
                        }
                    }
                }
                // Swipe refresh is turned off as soon as the list is away from its top; the app
                // bar listener below turns it back on.
                if (recyclerView.canScrollVertically(-1)) swipeRefreshLayout.setEnabled(false);
            }
        });

        main_appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of zero means the app bar is fully expanded, the only state in which
                // pull-to-refresh is allowed.
                if (verticalOffset == 0) swipeRefreshLayout.setEnabled(true);
                else swipeRefreshLayout.setEnabled(false);
            }
        });

        return view;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Becoming visible triggers the first load; the flag keeps later visibility changes from
        // reloading.
        if (visible) {
            if (firstLoadFragment) {
                swipeRefreshLayout.setRefreshing(true);
                firstLoadFragment = false;
                StartLoadData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting first gives the new load an empty list and a fresh adapter, so replies from
        // the previous load are ignored.
        initialDataRV();
        StartLoadData();
    }

    /**
     * Resets the paging state, empties chats and installs a new adapter and layout manager, hiding
     * the content until data or a status message is shown.
     */
    void initialDataRV() {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        countLocalPhoto = 0;
        chats.clear();
        loading = false;

        layout_chart_content.setVisibility(View.INVISIBLE);
        text_chart_status.setVisibility(View.GONE);

        if (MyApplication.getInstance().isTablet(getActivity())) {
            Display display = curActivity.getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams lp = layout_chart_content.getLayoutParams();
            // On tablets the content takes three fifths of the screen width, dividing first: a
            // 1280-pixel display gives 1280 / 5 = 256, times 3 = 768.
            lp.width = (display.getWidth() / 5) * 3;
            layout_chart_content.setLayoutParams(lp);
        }

        adapter = new ChartAdapter(chats, this);

        rv_chart.setAdapter(adapter);
        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_chart.setLayoutManager(llm);
    }

    void StartLoadData() {

        // When the check fails, no request is sent and the not_internet message replaces the list,
        // with the app bar hidden.
        if (isInternetAvailable()) {
            loadDataChats();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            layout_chart_content.setVisibility(View.VISIBLE);
            main_appbar.setVisibility(View.GONE);
            text_chart_status.setVisibility(View.VISIBLE);
            text_chart_status.setText(R.string.not_internet);
        }
    }


    public boolean isInternetAvailable() {
        // Any exception from the lookup, including one from a null result, counts as offline.
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    public void loadDataChats() {
        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // A random request id from 10 to 1000000: nextInt(999991) yields 0 to 999990, and 10 is
        // added.
        int requestId = new Random().nextInt(999991) + 10;
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final ChartAdapter loadAdapter = adapter;
        Call<ResBodyChats> call = serviceApi.getChats(new PostBody("2.0",
                "get_chart_chat_list", currentUser, String.valueOf(requestId)));
        call.enqueue(new Callback<ResBodyChats>() {
            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                if (loadAdapter != adapter) return;
                try {
                    // A null body throws here and lands in the catch, which shows the
                    // something_wrong message.
                    if (response.body().result != null) {
                        //ARRAY CHAT IDS
                        chat_ids = new ArrayList<>(Arrays.asList(response.body().result.chat_ids));

                        if (chat_ids.size() > 0) {
                            // Starts the first page; the refresh spinner stays on until showData
                            // stops it.
                            lazyLoad();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            layout_chart_content.setVisibility(View.VISIBLE);
                            main_appbar.setVisibility(View.GONE);
                            text_chart_status.setVisibility(View.VISIBLE);
                            text_chart_status.setText(R.string.not_chart);
                        }

                    } else if (response.body().error != null) {
                        // Retries the whole list request only when ErrorHandler returns true.
                        if (RetrofitConnector.ErrorHandler(response.body().error, getActivity()))
                            loadDataChats();
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    layout_chart_content.setVisibility(View.VISIBLE);
                    main_appbar.setVisibility(View.GONE);
                    text_chart_status.setVisibility(View.VISIBLE);
                    text_chart_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChats> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                layout_chart_content.setVisibility(View.VISIBLE);
                main_appbar.setVisibility(View.GONE);
                text_chart_status.setVisibility(View.VISIBLE);
                text_chart_status.setText(R.string.something_wrong);
            }
        });
    }

    public void lazyLoad() {
        // The adapter's item count equals the number of chats already shown, so the new page
        // starts right after them.
        COUNT_LOAD = llm.getItemCount();

        OLD_STATE = COUNT_LOAD;
        loading = false;
        // The page end lies at most ten ahead and never past the last id: with 25 ids and 20
        // shown, 25 > 30 fails and COUNT_LOAD becomes 20 + 5 = 25; with none shown it becomes 10.
        if (chat_ids.size() > COUNT_LOAD + MAX_COUNT_LOAD)
            COUNT_LOAD += MAX_COUNT_LOAD;
        else
            COUNT_LOAD += chat_ids.size() - COUNT_LOAD;

        //Start For Load
        goGetData();
    }

    /**
     * Requests run one at a time: each successful getDataChat reply calls this method again, so
     * chats are appended in chat_ids order.
     */
    public void goGetData() {
        if (CURRENT_LOAD < COUNT_LOAD) {
            CURRENT_LOAD += 1;
            // CURRENT_LOAD is raised before the call, so CURRENT_LOAD - 1 is the index of the id
            // just claimed.
            getDataChat(chat_ids.get(CURRENT_LOAD - 1));
        } else {
            // The page is complete; the adapter is told that items from OLD_STATE onward are new.
            adapter.notifyDataInserted(chats, OLD_STATE);
        }
    }

    public void getDataChat(Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();

        int requestId = new Random().nextInt(999991) + 10;
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final ChartAdapter loadAdapter = adapter;

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // Same request shape as the list call, plus the id of the chat to fetch.
        Call<ResBodyChat> call = serviceApi.getChat(new PostBody("2.0", "get_chat", currentUser, String.valueOf(requestId), chat_id));
        call.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                if (loadAdapter != adapter) return;
                try {
                    if (response.body().result != null) {

                        // Chats are appended only here, before the next request starts, so the
                        // list order matches chat_ids.
                        chats.add(new Chat(chat_id, response.body().result.chat_image, response.body().result.chat_text, response.body().result.chat_source,
                                response.body().result.can_forward, response.body().result.forward_count, response.body().result.is_author, response.body().result.comment_count,
                                response.body().result.author_id, response.body().result.is_anonymous, response.body().result.creation_time, response.body().result.view_count,
                                response.body().result.is_popular, false, response.body().result.is_favourite, response.body().result.tags,
                                response.body().result.can_like, response.body().result.like_count, response.body().result.seen_this_chat));

                        // Continues the chain; a failure in the branches below ends it before the
                        // adapter is notified.
                        goGetData();

                    } else if (response.body().error != null) {
                        // A retry reuses the same id, because CURRENT_LOAD was already advanced
                        // for it.
                        if (RetrofitConnector.ErrorHandler(response.body().error, getActivity()))
                            getDataChat(chat_id);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        layout_chart_content.setVisibility(View.VISIBLE);
                        main_appbar.setVisibility(View.GONE);
                        text_chart_status.setVisibility(View.VISIBLE);
                        text_chart_status.setText(R.string.something_wrong);
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    layout_chart_content.setVisibility(View.VISIBLE);
                    main_appbar.setVisibility(View.GONE);
                    text_chart_status.setVisibility(View.VISIBLE);
                    text_chart_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                layout_chart_content.setVisibility(View.VISIBLE);
                main_appbar.setVisibility(View.GONE);
                text_chart_status.setVisibility(View.VISIBLE);
                text_chart_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Ends a load by removing the status text and spinners. It re-arms the scroll listener only
     * while ids remain: after 20 of 25 ids loading becomes true, and after 25 of 25 it is false.
     */
    public void showData() {
        text_chart_status.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        layout_chart_content.setVisibility(View.VISIBLE);
        if (progress_load != null) progress_load.setVisibility(View.GONE);
        if (CURRENT_LOAD == chat_ids.size()) loading = false;
        else loading = true;
    }

    /**
     * Replaces one chat in place and asks the adapter to update it;
     * findViewHolderForAdapterPosition returns null when that position is not currently laid out.
     */
    public void refreshChartChats(int position, Chat chat, Author info_author) {
        chats.set(position, chat);

        adapter.notifyItem(chats, info_author, position, (ChartAdapter.ChatViewHolder) rv_chart.findViewHolderForAdapterPosition(position));
    }

}
