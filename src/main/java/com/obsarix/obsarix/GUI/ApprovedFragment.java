/*
 * Lists the chats the user has forwarded: first the id list, then one chat at a time in pages of
 * up to ten. A refresh runs initialDataRV, which resets counters and puts in a new adapter, then
 * LoadFullData, which checks the network and asks the server for the id list. lazyLoad sets the
 * end of the next page, and goGetData and getDataChat call each other through the network
 * callbacks, so one chat request is in flight at a time and chats are appended in id order. When a
 * page ends the adapter is told about the new rows; scrolling to the bottom starts the next page
 * once showData has set loading.
 */
package com.obsarix.obsarix.GUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.RVAdapter;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyChats;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreateView; AllHistoryFragment reaches this instance through it to refresh the list
     * or scroll it to the top.
     */
    public static ApprovedFragment approvedFragment;
    public View view;
    public RecyclerView rv;
    LinearLayout layout_main_content, promo_layout;
    TextView text_main_status;
    ProgressBar progress_load;
    private SwipeRefreshLayout swipeRefreshLayout;
    RVAdapter adapter;
    private boolean loading = false;
    LinearLayoutManager llm;
    MainActivity curActivity;
    int sizeCard;
    int visibleItemCount, totalItemCount, pastVisiblesItems, currentCount;
    private boolean firstLoadFragment = true;
    /**
     * When true, AllHistoryFragment calls onRefresh on its next show and sets it back to false.
     */
    public boolean updateApprovedFragment = false;
    public User currentUser;
    UserLocalStore userLocalStore;
    /**
     * COUNT_LOAD is the exclusive end in chat_ids of the page being loaded, CURRENT_LOAD how many
     * ids have been requested, OLD_STATE the row count before the page, MAX_COUNT_LOAD the page
     * size.
     */
    public int COUNT_LOAD = 0, CURRENT_LOAD = 0, OLD_STATE = 0, MAX_COUNT_LOAD = 10;
    public List<Integer> chat_ids = new ArrayList<>();
    /**
     * chats is handed to each new RVAdapter, so it is cleared in place rather than replaced.
     */
    public List<Chat> chats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_approved, container, false);

        approvedFragment = this;
        curActivity = (MainActivity) getActivity();
        userLocalStore = new UserLocalStore(curActivity);
        layout_main_content = view.findViewById(R.id.layout_main_content);
        text_main_status = view.findViewById(R.id.text_status_approve);
        promo_layout = view.findViewById(R.id.promo_layout);
        rv = view.findViewById(R.id.rv);
        initialDataRV();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a page; the check passes when the last row is on
                // screen, e.g. 4 visible rows from position 6 of 10 gives 4 + 6 >= 10.
                if (dy > 0) {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            // Shows the progress bar inside the row of the last loaded chat, if
                            // that row is laid out; showData hides it again.
                            View view = llm.findViewByPosition(chats.size() - 1);
                            RVAdapter.ChatViewHolder holder = (RVAdapter.ChatViewHolder) rv.getChildViewHolder(view);
                            if (view != null) {
                                progress_load = view.findViewById(R.id.progress_load);
                                progress_load.setVisibility(View.VISIBLE);
                            }
                            lazyLoad();
                        }
                    }
                }
                // Pull to refresh is enabled only while the list is at its top, so a downward drag
                // mid-list scrolls instead.
                if (!recyclerView.canScrollVertically(-1)) {
                    swipeRefreshLayout.setEnabled(true);
                } else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // The first show starts the initial load; later loads come from swipes or from
            // AllHistoryFragment.
            if (firstLoadFragment) {
                firstLoadFragment = false;
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting first matters: the new adapter makes callbacks of any earlier load see a
        // different adapter and drop their replies.
        initialDataRV();
        LoadFullData();
    }


    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = MyApplication.lookUp("www.google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    void initialDataRV() {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        loading = false;
        currentCount = 0;
        chats.clear();
        chat_ids.clear();
        // Content stays hidden until showData; the status text stays hidden until an error or
        // empty result sets it.
        layout_main_content.setVisibility(View.INVISIBLE);
        text_main_status.setVisibility(View.GONE);
        adapter = new RVAdapter(chats, this);
        rv.setAdapter(adapter);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
    }


    void LoadFullData() {
        if (isInternetAvailable())
            loadPromoteChats();
        else {
            swipeRefreshLayout.setRefreshing(false);
            text_main_status.setVisibility(View.VISIBLE);
            text_main_status.setText(R.string.not_internet);
            swipeRefreshLayout.setEnabled(true);
        }
    }


    public void loadPromoteChats() {
        swipeRefreshLayout.setRefreshing(true);
        currentUser = userLocalStore.getLoggedInUser();
        // nextInt(999991) gives 0 to 999990, so request ids range from 10 to 1000000.
        int min = 10;
        int max = 999991;
        Random rand = new Random();
        int id = rand.nextInt(max) + min;
        String request_id = String.valueOf(id);
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final RVAdapter loadAdapter = adapter;
        RetrofitConnector.getInstance().getServiceApi(0).getChats(new PostBody("2.0", "get_last_forwarded_list", currentUser, request_id)).enqueue(new Callback<ResBodyChats>() {
            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                if (loadAdapter != adapter) return;
                try {
                    if (response.body().result != null) {
                        // Replaces chat_ids with a new list in the server's order, which decides
                        // the order in which chats are fetched and shown.
                        chat_ids = new ArrayList<Integer>(Arrays.asList(response.body().result.chat_ids));
                        // An empty list shows the not-approved message and still calls showData,
                        // which sets loading false because 0 of 0 ids have been requested.
                        if (chat_ids.size() > 0) {
                            lazyLoad();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            text_main_status.setVisibility(View.VISIBLE);
                            text_main_status.setText(R.string.not_approved);
                            showData();
                        }
                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the whole id list is requested again.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity()))
                            loadPromoteChats();

                    }
                } catch (Exception e) {
                    // A null body throws a NullPointerException on the field access above, so it
                    // also ends up here.
                    swipeRefreshLayout.setRefreshing(false);
                    text_main_status.setVisibility(View.VISIBLE);
                    text_main_status.setText(R.string.something_wrong);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChats> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
                showData();
            }
        });
    }


    /**
     * The page starts at the current row count, so rows must equal chats loaded. Example: 25 ids
     * and 10 rows give 25 > 20, so COUNT_LOAD is 20; next time 20 rows give 25 > 30 false, so
     * COUNT_LOAD becomes 20 + 5 = 25, the list end. loading is cleared so scrolling cannot start
     * another page meanwhile.
     */
    public void lazyLoad() {
        COUNT_LOAD = llm.getItemCount();
        OLD_STATE = COUNT_LOAD;
        loading = false;
        if (chat_ids.size() > COUNT_LOAD + MAX_COUNT_LOAD) {
            COUNT_LOAD = COUNT_LOAD + MAX_COUNT_LOAD;
        } else
            COUNT_LOAD = COUNT_LOAD + (chat_ids.size() - COUNT_LOAD);

        goGetData();
    }

    /**
     * CURRENT_LOAD is raised before the request, so index CURRENT_LOAD - 1 is the id being
     * fetched; once it reaches COUNT_LOAD the adapter is told that rows from OLD_STATE on are new.
     */
    public void goGetData() {
        if (CURRENT_LOAD < COUNT_LOAD) {
            CURRENT_LOAD++;
            getDataChat(chat_ids.get(CURRENT_LOAD - 1));
        } else {
            adapter.notifyDataInserted(chats, OLD_STATE);
        }
    }


    /**
     * Each successful reply calls goGetData again, so an error reply without a retry, or a
     * failure, stops the page at that chat and no further ids are requested.
     */
    public void getDataChat(Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();
        int min = 10;
        int max = 999991;
        Random rand = new Random();
        int id = rand.nextInt(max) + min;
        String request_id = String.valueOf(id);
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final RVAdapter loadAdapter = adapter;
        RetrofitConnector.getInstance().getServiceApi(0).getChat(new PostBody("2.0", "get_chat", currentUser, request_id, chat_id)).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                if (loadAdapter != adapter) return;
                try {
                    if (response.body().result != null) {
                        // Builds the Chat from the reply fields, with chat_id from the request and
                        // a fixed false as the fourteenth argument.
                        Chat chat = new Chat(chat_id, response.body().result.chat_image, response.body().result.chat_text, response.body().result.chat_source, response.body().result.can_forward,
                                response.body().result.forward_count, response.body().result.is_author, response.body().result.comment_count,
                                response.body().result.author_id, response.body().result.is_anonymous, response.body().result.creation_time,
                                response.body().result.view_count, response.body().result.is_popular, false, response.body().result.is_favourite, response.body().result.tags, response.body().result.can_like, response.body().result.like_count, response.body().result.seen_this_chat);
                        chats.add(chat);
                        // currentCount counts chats added since the last reset.
                        currentCount++;
                        goGetData();
                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the same chat is requested again.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())) {
                            getDataChat(chat_id);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            text_main_status.setVisibility(View.VISIBLE);
                            text_main_status.setText(R.string.something_wrong);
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
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                if (loadAdapter != adapter) return;
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }


    /**
     * Replaces the chat at position and asks the adapter to redraw it;
     * findViewHolderForAdapterPosition returns null when that row is not laid out, and the holder
     * is passed on as is.
     */
    public void refreshPromoteChats(int position, Chat chat, Author author) {
        chats.set(position, chat);
        RVAdapter.ChatViewHolder holder = (RVAdapter.ChatViewHolder) rv.findViewHolderForAdapterPosition(position);
        adapter.notifyItem(chats, author, position, holder);
    }

    /**
     * Stops the refresh spinner, reveals the content and hides the row progress bar; loading
     * becomes true only while ids remain, e.g. 25 ids with CURRENT_LOAD 20 gives true, and 25
     * gives false.
     */
    public void showData() {
        swipeRefreshLayout.setRefreshing(false);
        if (layout_main_content.getVisibility() == View.INVISIBLE)
            layout_main_content.setVisibility(View.VISIBLE);
        if (progress_load != null)
            progress_load.setVisibility(View.GONE);
        if (CURRENT_LOAD == chat_ids.size())
            loading = false;
        else loading = true;
    }
}
