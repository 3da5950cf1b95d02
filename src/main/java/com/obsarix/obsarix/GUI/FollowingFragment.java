/*
 * Shows the logged-in user's subscriptions as a paged list with pull-to-refresh. A refresh resets
 * the counters and adapter, checks the connection, then fetches the subscribed ids; user details
 * are then fetched one id at a time, each reply appending a Following and starting the next
 * request until the page's target count is reached and the adapter is told of the new rows.
 * Scrolling to the bottom asks for the next page once showData has marked more ids as remaining.
 * following_ids and followings share indexes, which unfollow relies on.
 */
package com.obsarix.obsarix.GUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.Following;
import com.obsarix.obsarix.Logic.FollowingRVAdapter;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyFollowing;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * MAX_COUNT_LOAD is the page size; COUNT_LOAD is the id index the current page loads up to,
     * CURRENT_LOAD the number of ids already requested, and OLD_STATE the item count before the
     * page, passed to the adapter as the insert start.
     */
    public int MAX_COUNT_LOAD = 10, COUNT_LOAD = 0, CURRENT_LOAD = 0 , OLD_STATE;
    /**
     * True only while more ids remain and no page is in flight; showData sets it and lazyLoad
     * clears it, so one scroll cannot start two pages.
     */
    private boolean loading = false;

    View view;
    public User currentUser;
    MainActivity curActivity;
    LinearLayoutManager llm;
    UserLocalStore userLocalStore;
    public RecyclerView rv_following;
    FollowingRVAdapter adapter;
    public List<Integer> following_ids = new ArrayList<>();
    public List<Following> followings = new ArrayList<>();
    /**
     * Set in onCreateView and used by getDataFollowing to reach the activity for its error
     * handler.
     */
    public static FollowingFragment followingFragment;
    ProgressBar progress_load;

    private SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layout_following_content;
    TextView text_status;
    public static NestedScrollView nested_scroll;

    private boolean firstLoadFragment = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_following, container, false);
        curActivity = (MainActivity) getActivity();
        followingFragment = this;

        layout_following_content = (LinearLayout) view.findViewById(R.id.layout_following_content);
        text_status = (TextView) view.findViewById(R.id.text_status);
        progress_load = (ProgressBar) view.findViewById(R.id.progress_load);

        userLocalStore = new UserLocalStore(curActivity);
        rv_following = (RecyclerView) view.findViewById(R.id.rv_following);
        initialDataRV();

        nested_scroll = (NestedScrollView) view.findViewById(R.id.nested_scroll);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        // Posted so the spinner is switched on after the layout has been attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        rv_following.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    // Reached the end of the list: show the item's progress bar and load the next page
                    if (loading)
                    {
                        // True when the last item is on screen; e.g. 10 items, first visible at 6
                        // and 4 visible gives 10 >= 10.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            View view = llm.findViewByPosition(followings.size()-1);
                            FollowingRVAdapter.FollowingViewHolder viewHolder = (FollowingRVAdapter.FollowingViewHolder) rv_following.getChildViewHolder(view);
                            if (view != null)
                            {
                                progress_load = (ProgressBar) view.findViewById(R.id.progress_load);
                                progress_load.setVisibility(View.VISIBLE);
                            }

                            lazyLoad();
                        }
                    }
                }
                // Pull-to-refresh is enabled only while the list is scrolled to its top, so an
                // upward swipe inside the list is not taken as a refresh.
                if (!recyclerView.canScrollVertically(-1))
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });

        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Runs the first refresh only the first time the fragment becomes visible; later refreshes
        // come from the swipe gesture.
        if (visible) {
            if (firstLoadFragment){
                firstLoadFragment = false;

                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        initialDataRV();
        StartLoadData();
    }

    /**
     * Resets all paging state and installs a fresh adapter and layout manager; the new adapter
     * instance is what the response callbacks compare against to drop replies from an earlier
     * load.
     */
    void initialDataRV()
    {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        loading = false;
        followings.clear();
        following_ids.clear();
        loading = false;
        layout_following_content.setVisibility(View.INVISIBLE);
        text_status.setVisibility(View.GONE);
        adapter = new FollowingRVAdapter(followings, this);
        rv_following.setAdapter(adapter);

        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_following.setLayoutManager(llm);
    }

    /**
     * Without a connection the spinner is stopped and a message shown instead of sending any
     * request.
     */
    void StartLoadData() {
        if (isInternetAvailable())
            loadDataFollowing();
        else
        {
            swipeRefreshLayout.setRefreshing(false);
            text_status.setVisibility(View.VISIBLE);
            text_status.setText(R.string.not_internet);
        }
    }

    public boolean isInternetAvailable() {
        // Any exception from the host lookup is reported as no connection.
        try {
            final InetAddress ipAddr = MyApplication.lookUp("www.google.com");

            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    public void loadDataFollowing() {
        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi client = RetrofitConnector.getInstance().getServiceApi(0);
        // A random request id in the range 10 to 1000000.
        String requestId = String.valueOf(new Random().nextInt(999991) + 10);

        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final FollowingRVAdapter loadAdapter = adapter;
        Call<ResBodyFollowing> call = client.getFollowing(new PostBody("2.0", "get_subscriptions", currentUser, requestId));
        call.enqueue(new Callback<ResBodyFollowing>() {
            @Override
            public void onResponse(Call<ResBodyFollowing> call, Response<ResBodyFollowing> response) {
                if (loadAdapter != adapter) return;
                try {
                    if (response.body().result != null) {
                        // Replaces the id list with the server's order; followings is filled in
                        // this same order, which keeps the two lists index-aligned.
                        following_ids = new ArrayList<Integer>( Arrays.asList(response.body().result.subscriptions));
                        if (following_ids.size() > 0)
                            lazyLoad();
                        else
                        {
                            showData();
                            swipeRefreshLayout.setRefreshing(false);
                            text_status.setVisibility(View.VISIBLE);
                            text_status.setText(R.string.not_subscribe);
                        }
                    }
                    else if (response.body().error != null) {
                        // The same request is sent again only when the error handler returns true.
                        if (RetrofitConnector.ErrorHandler(response.body().error, getActivity()))
                            loadDataFollowing();
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_status.setVisibility(View.VISIBLE);
                    text_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResBodyFollowing> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                text_status.setVisibility(View.VISIBLE);
                text_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Sets the next page's target from the rows already shown: with 25 ids and 10 rows the target
     * becomes 20; with 20 rows, 20 + 10 is not below 25, so it becomes 25.
     */
    public void lazyLoad()
    {
        COUNT_LOAD = llm.getItemCount();
        OLD_STATE = COUNT_LOAD;
        loading = false;
        if (following_ids.size() > (COUNT_LOAD + MAX_COUNT_LOAD) )
            COUNT_LOAD += MAX_COUNT_LOAD;
        else
            COUNT_LOAD += following_ids.size() - COUNT_LOAD;
        goGetData();
    }

    /**
     * Requests run strictly one after another: each successful reply appends its user and calls
     * this again, so the list grows in id order until CURRENT_LOAD reaches COUNT_LOAD.
     */
    public void goGetData()
    {
        if (CURRENT_LOAD < COUNT_LOAD)
        {
            CURRENT_LOAD += 1;
            // CURRENT_LOAD is raised before the call, so the index passed is the one just claimed.
            getDataFollowing(following_ids.get(CURRENT_LOAD - 1));
        }
        else
            adapter.notifyDataInserted(followings, OLD_STATE);
    }

    public void getDataFollowing(Integer following_id) {
        currentUser = userLocalStore.getLoggedInUser();
        String requestId = String.valueOf(new Random().nextInt(999991) + 10);

        ServiceApi client = RetrofitConnector.getInstance().getServiceApi(0);
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final FollowingRVAdapter loadAdapter = adapter;
        Call<ResBodyUser> call = client.getUser(new PostBody("2.0", "get_user_info", currentUser, requestId, following_id));
        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                if (loadAdapter != adapter) return;
                try {
                    if (response.body().result != null) {
                        followings.add(new Following(following_id, response.body().result.username, response.body().result.avatar, response.body().result.name));
                        goGetData();
                    }
                    else if (response.body().error != null) {
                        // Retries this one id when the handler allows it; otherwise the chain
                        // stops and the error is shown, leaving the rest of the page unloaded.
                        if (RetrofitConnector.ErrorHandler(response.body().error, followingFragment.getActivity()))
                            getDataFollowing(following_id);
                        else {
                            swipeRefreshLayout.setRefreshing(false);
                            text_status.setVisibility(View.VISIBLE);
                            text_status.setText(R.string.something_wrong);
                        }
                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    text_status.setVisibility(View.VISIBLE);
                    text_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                text_status.setVisibility(View.VISIBLE);
                text_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Hides status and both spinners and reveals the list; loading becomes true only while some
     * ids have not yet been requested, which is what lets the scroll listener ask for another
     * page.
     */
    public void showData()
    {
        text_status.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (layout_following_content.getVisibility() == View.INVISIBLE)
            layout_following_content.setVisibility(View.VISIBLE);
        if (progress_load != null)
            progress_load.setVisibility(View.GONE);
        if (CURRENT_LOAD == following_ids.size())
            loading = false;
        else
            loading = true;
    }

    /**
     * position must index both lists alike; e.g. with 10 of 25 loaded, removing position 3 leaves
     * 24 ids and 9 rows, and CURRENT_LOAD 9 makes the next fetch use the id that was at index 10.
     */
    public void unfollow(int position)
    {
        following_ids.remove(position);
        followings.remove(position);
        OLD_STATE = followings.size() ;
        CURRENT_LOAD = followings.size();
        adapter.notifyDataRemoved(followings, position);
    }
}
