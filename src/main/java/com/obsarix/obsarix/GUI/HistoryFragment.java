package com.obsarix.obsarix.GUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsarix.obsarix.Logic.Author;
import com.obsarix.obsarix.Logic.Chat;
import com.obsarix.obsarix.Logic.HistoryAdapter;
import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyChats;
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

/**
 * The user's own chats (first tab of the profile screen). It fetches the id list first, then loads
 * chats one request at a time in pages of up to MAX_COUNT_LOAD.
 */
public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Points at the most recently created view of this fragment, so the adapter and ChatActivity
     * can reach it.
     */
    public static HistoryFragment historyFragment;
    public View view;
    public User currentUser;
    MainActivity curActivity;
    public RecyclerView rv_history;
    LinearLayoutManager llm;
    UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progress_load;
    LinearLayout layout_main_content;
    TextView text_main_status;

    /**
     * The first load starts when the fragment first becomes visible, not when it is created.
     */
    private boolean firstLoadFragment = true;
    public int COUNT_LOAD = 0;
    public int CURRENT_LOAD = 0;
    public int OLD_STATE = 0;
    public int MAX_COUNT_LOAD = 10;

    HistoryAdapter adapter;

    public List<Integer> chat_ids = new ArrayList<>();
    public List<Chat> chats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        historyFragment = this;
        curActivity = (MainActivity) getActivity();
        userLocalStore = new UserLocalStore(curActivity);
        layout_main_content = (LinearLayout) view.findViewById(R.id.layout_main_content);
        text_main_status = (TextView) view.findViewById(R.id.text_status);
        rv_history = (RecyclerView) view.findViewById(R.id.rv_history);

        initialDataRV();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);
        // As the first page of the profile pager this fragment is made visible before its view
        // exists; that first load runs here instead.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isMenuVisible() && firstLoadFragment) {
                    firstLoadFragment = false;
                    onRefresh();
                }
            }
        });
        rv_history.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only while scrolling down.
                if (dy > 0) {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    // showData sets loading only while ids remain; lazyLoad clears it at once,
                    // so further scroll events cannot start an overlapping page.
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            View thisview = llm.findViewByPosition(chats.size() - 1);
                            if (thisview != null) {
                                progress_load = (ProgressBar) thisview.findViewById(R.id.progress_load);
                                progress_load.setVisibility(View.VISIBLE);
                            }
                            lazyLoad();
                        }
                    }
                }
                // Pull-to-refresh works only when the list is at its top.
                if (!recyclerView.canScrollVertically(-1)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        return view;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Runs once, on the first time the fragment is visible with its view in place.
        if (visible && firstLoadFragment && swipeRefreshLayout != null) {
            firstLoadFragment = false;
            onRefresh();
        }
    }

    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private boolean loading = false;

    @Override
    public void onRefresh() {
        // Clears both lists and installs a new adapter first, so the new load does not add to the
        // old rows.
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

    /**
     * Resets all paging state together with the cleared lists.
     */
    void initialDataRV() {
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        OLD_STATE = 0;
        loading = false;
        chats.clear();
        chat_ids.clear();
        // Content stays hidden until showData makes it visible.
        layout_main_content.setVisibility(View.INVISIBLE);
        text_main_status.setVisibility(View.GONE);
        adapter = new HistoryAdapter(chats, this);
        rv_history.setAdapter(adapter);
        llm = new LinearLayoutManager(getActivity());
        rv_history.setLayoutManager(llm);
    }

    void LoadFullData() {
        if (isInternetAvailable()) {
            loadHistoryChats();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            text_main_status.setVisibility(View.VISIBLE);
            text_main_status.setText(R.string.not_internet);
        }
    }

    /**
     * Fetches the ids of the user's own chats; the chats themselves come through lazyLoad.
     */
    public void loadHistoryChats() {
        swipeRefreshLayout.setRefreshing(true);
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer requestId = rand.nextInt(999991) + 10;
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        PostBody post = new PostBody("2.0", "get_my_chat_list",
                currentUser, String.valueOf(requestId));
        serviceApi.getChats(post).enqueue(new Callback<ResBodyChats>() {
            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                try {
                    if (response.body().result != null) {
                        Integer[] ids = response.body().result.chat_ids;
                        // chats and the adapter stay on their lists; only the ids are replaced.
                        chat_ids = new ArrayList<Integer>(Arrays.asList(ids));
                        if (chat_ids.size() > 0) {
                            lazyLoad();
                        } else {
                            showEmpty();
                        }
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error,
                                getActivity())) {
                            loadHistoryChats();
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
            public void onFailure(Call<ResBodyChats> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * Moves the target to the end of the next page: with 23 ids the pages end at 10, 20 and 23.
     */
    public void lazyLoad() {
        COUNT_LOAD = chats.size();
        OLD_STATE = COUNT_LOAD;
        loading = false;
        if (chat_ids.size() > COUNT_LOAD + MAX_COUNT_LOAD) {
            COUNT_LOAD = COUNT_LOAD + MAX_COUNT_LOAD;
        } else {
            COUNT_LOAD = chat_ids.size();
        }
        goGetData();
    }

    /**
     * Chats are requested one after another, so chats is filled in id order. At the end of the
     * page the new rows go to the adapter.
     */
    public void goGetData() {
        if (CURRENT_LOAD < COUNT_LOAD) {
            CURRENT_LOAD += 1;
            getDataChat(chat_ids.get(CURRENT_LOAD - 1));
        } else {
            adapter.notifyDataInserted(chats, OLD_STATE);
        }
    }

    /**
     * Fetches one chat by id and appends it to chats.
     */
    public void getDataChat(final Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer requestId = rand.nextInt(999991) + 10;
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        PostBody post = new PostBody("2.0", "get_chat",
                currentUser, String.valueOf(requestId), chat_id);
        serviceApi.getChat(post).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        chats.add(new Chat(chat_id, response.body().result.chat_image,
                                response.body().result.chat_text,
                                response.body().result.chat_source, response.body().result.can_forward,
                                response.body().result.forward_count, response.body().result.is_author,
                                response.body().result.comment_count, response.body().result.author_id,
                                response.body().result.is_anonymous, response.body().result.creation_time,
                                response.body().result.view_count, response.body().result.is_popular,
                                false, response.body().result.is_favourite,
                                response.body().result.tags, response.body().result.can_like,
                                response.body().result.like_count, response.body().result.seen_this_chat));
                        goGetData();
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error,
                                getActivity())) {
                            getDataChat(chat_id);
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
                swipeRefreshLayout.setRefreshing(false);
                text_main_status.setVisibility(View.VISIBLE);
                text_main_status.setText(R.string.something_wrong);
            }
        });
    }

    /**
     * ChatActivity hands back the chat it changed. A row that is not laid out (or whose author has
     * not arrived yet) is simply bound again.
     */
    public void refreshHistoryChats(int pos, Chat chat, Author author) {
        if (pos < 0 || pos >= chats.size()) {
            return;
        }
        chats.set(pos, chat);
        HistoryAdapter.ChatViewHolder holder =
                (HistoryAdapter.ChatViewHolder) rv_history.findViewHolderForAdapterPosition(pos);
        try {
            adapter.notifyItem(chats, author, pos, holder);
        } catch (Exception e) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Deletes the chat at position (the row's delete dialog; ChatActivity's menu calls
     * sendDeleteChat with the chat's id). The row goes once the server has confirmed.
     */
    public void deleteChat(int position) {
        if (position < 0 || position >= chats.size()) {
            return;
        }
        sendDeleteChat(chats.get(position).id);
    }

    void sendDeleteChat(final Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer requestId = rand.nextInt(999991) + 10;
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        PostBody post = new PostBody("2.0", "delete_chat",
                currentUser, String.valueOf(requestId), chat_id);
        serviceApi.getChat(post).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        removeChat(chat_id);
                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error,
                                getActivity())) {
                            sendDeleteChat(chat_id);
                        }
                    }
                } catch (Exception e) {
                    showDeleteError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                showDeleteError();
            }
        });
    }

    /**
     * Removes the row by chat id, since rows may have moved while the request ran. chats and
     * chat_ids share their first indices (chats are loaded in id order), so both lose the same
     * index, and the paging counters move back by one.
     */
    void removeChat(Integer chat_id) {
        int pos = -1;
        for (int i = 0; i < chats.size(); i++) {
            if (chat_id.equals(chats.get(i).id)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }
        chats.remove(pos);
        chat_ids.remove(pos);
        CURRENT_LOAD -= 1;
        COUNT_LOAD -= 1;
        if (pos < OLD_STATE) {
            OLD_STATE -= 1;
        }
        adapter.notifyDataRemoved(chats, pos);
        if (chat_ids.isEmpty()) {
            showEmpty();
        } else if (chats.isEmpty() && CURRENT_LOAD == COUNT_LOAD) {
            // Every shown row is gone but ids remain: the next page is loaded, as a scroll would.
            lazyLoad();
        }
    }

    void showEmpty() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        showData();
        text_main_status.setVisibility(View.VISIBLE);
        text_main_status.setText(R.string.history_empty);
    }

    void showDeleteError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the refresh indicator, reveals content and hides the bottom spinner of the last page.
     * The adapter calls it after every photo load.
     */
    public void showData() {
        swipeRefreshLayout.setRefreshing(false);
        if (layout_main_content.getVisibility() == View.INVISIBLE) {
            layout_main_content.setVisibility(View.VISIBLE);
        }
        if (progress_load != null) {
            progress_load.setVisibility(View.GONE);
        }
        // Scroll paging stays enabled only while some ids have not been requested yet.
        if (CURRENT_LOAD == chat_ids.size()) {
            loading = false;
        } else {
            loading = true;
        }
    }
}
