/*
 * Shows the logged-in user's saved chats in a list that fills in pages. A refresh resets the list
 * and the adapter, then asks the server for every saved chat id. lazyLoad then marks out the next
 * page of at most MAX_COUNT_LOAD ids, and goGetData fetches their details one request at a time,
 * each reply starting the next, before the adapter is told about the new rows. The counters
 * COUNT_LOAD, CURRENT_LOAD and OLD_STATE and the loading flag are shared by these steps and by the
 * scroll listener, which starts the next page at the end of the list. Replies from a load started
 * before the latest refresh are dropped by comparing adapters.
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
import com.obsarix.obsarix.Logic.SavedAdapter;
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

public class SavedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static reference set in onCreateView, so it points at the fragment whose view was created
     * most recently.
     */
    public static SavedFragment savedFragment;
    public View view;
    public User currentUser;
    MainActivity curActivity;
    public RecyclerView rv;
    LinearLayoutManager llm;
    LinearLayout saved_layout;
    UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progress_load;
    LinearLayout layout_main_content;
    TextView text_main_status;

    /**
     * Lets only the first visible setMenuVisibility call of this instance start the initial load.
     */
    private boolean firstLoadFragment = true;
    public boolean updateSavedFragment = false;
    /**
     * COUNT_LOAD is the id index one past the end of the current page, CURRENT_LOAD is how many
     * ids have been requested so far, and OLD_STATE is the item count before the page began, which
     * tells the adapter where the inserted rows start.
     */
    public int COUNT_LOAD = 0;
    public int CURRENT_LOAD = 0;
    public int OLD_STATE = 0;
    /**
     * Page size used by lazyLoad.
     */
    public int MAX_COUNT_LOAD = 10;
    int currentCount;

    SavedAdapter adapter;

    /**
     * chat_ids holds every saved chat id from get_favourite_list, and chats holds the details
     * loaded so far, in the order the ids were requested.
     */
    public List<Integer> chat_ids = new ArrayList<>();
    public List<Chat> chats = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved, container, false);
        savedFragment = this;
        curActivity = (MainActivity) getActivity();
        userLocalStore = new UserLocalStore(curActivity);
        layout_main_content = (LinearLayout) view.findViewById(R.id.layout_main_content);
        text_main_status = (TextView) view.findViewById(R.id.text_status);
        saved_layout =(LinearLayout) view.findViewById(R.id.saved_layout);
        rv = (RecyclerView) view.findViewById(R.id.rv);

        // initialDataRV uses layout_main_content, text_main_status and rv, so it has to run after
        // the lookups above.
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
                // The end-of-list check runs only on downward scrolls and only while loading is
                // true, which showData sets when some ids have not been requested yet.
                if (dy > 0){
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 4 visible rows starting at position 6 of 10 items gives 6 + 4 =
                        // 10 >= 10, so the end of the list has been reached.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            //End of list

                            View thisview = llm.findViewByPosition(chats.size()-1);
                            SavedAdapter.ChatViewHolder vh = (SavedAdapter.ChatViewHolder)
                                    rv.getChildViewHolder(thisview);
                            // Shows the spinner in the last row when that row is laid out;
                            // showData hides it again through progress_load.
                            if(thisview != null) {
                                progress_load = (ProgressBar) thisview.findViewById(R.id.progress_load);
                                progress_load.setVisibility(View.VISIBLE);
                            }
                            // lazyLoad clears loading at once, so later scroll events cannot start
                            // a second page while this one is being fetched.
                            lazyLoad();
                        }
                    }
                }
                // Pull-to-refresh is enabled only when the list cannot scroll further up, so
                // scrolling up inside the list does not trigger a refresh.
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
        // The first load starts when the fragment first becomes visible, not when its view is
        // created.
        if (visible && firstLoadFragment){
            firstLoadFragment = false;
            onRefresh();
        }
    }
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private boolean loading = false;
    @Override
    public void onRefresh() {
        // Resets the state and puts in a fresh adapter before loading, which turns replies from
        // any earlier load into stale ones.
        initialDataRV();
        LoadFullData();
    }

    /**
     * Resolves a host name through MyApplication.lookUp; any exception, such as a failed lookup,
     * counts as no connection.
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
     * Clears every counter, both lists and the loading flag, hides the content and status, and
     * replaces the adapter and layout manager. The new adapter is what the load callbacks compare
     * against to drop old replies.
     */
    void initialDataRV(){
        COUNT_LOAD = 0;
        CURRENT_LOAD = 0;
        loading = false;
        currentCount = 0;
        chats.clear();
        chat_ids.clear();
        // The content stays INVISIBLE until showData, which checks for exactly that state before
        // showing it.
        layout_main_content.setVisibility(View.INVISIBLE);
        text_main_status.setVisibility(View.GONE);
        adapter = new SavedAdapter(chats, this);
        rv.setAdapter(adapter);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
    }
    void LoadFullData(){
        if (isInternetAvailable()){
            loadSavedChats();
        } else {
            // Without a connection the spinner stops and a status message is shown over the empty
            // list.
            swipeRefreshLayout.setRefreshing(false);
            text_main_status.setVisibility(View.VISIBLE);
            text_main_status.setText(R.string.not_internet);
        }
    }
    /**
     * Requests the full list of saved chat ids. A non-empty list starts the first page, and an
     * empty one shows the not_saved status and re-enables pull-to-refresh. An error reply for
     * which the shared handler returns true sends this request again.
     */
    public void loadSavedChats(){
        swipeRefreshLayout.setRefreshing(true);
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer requestId = rand.nextInt(999991) + 10;
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        PostBody post = new PostBody("2.0", "get_favourite_list",
                currentUser, String.valueOf(requestId));
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final SavedAdapter loadAdapter = adapter;
        serviceApi.getChats(post).enqueue(new Callback<ResBodyChats>() {
            @Override
            public void onResponse(Call<ResBodyChats> call, Response<ResBodyChats> response) {
                if (loadAdapter != adapter) return;

                try {
                    if (response.body().result != null){
                        Integer[] ids = response.body().result.chat_ids;
                        // The array is copied into a new modifiable ArrayList that replaces the
                        // previous list object.
                        chat_ids = new ArrayList<Integer>(Arrays.asList(ids));
                        if (chat_ids.size() > 0){
                            lazyLoad();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            text_main_status.setVisibility(View.VISIBLE);
                            text_main_status.setText(R.string.not_saved);
                            swipeRefreshLayout.setEnabled(true);
                            showData();
                        }
                    } else if (response.body().error != null){
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error,
                                getActivity())){
                            loadSavedChats();
                        }
                    }
                } catch (Exception e){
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
     * Marks out the next page: COUNT_LOAD becomes the current item count plus MAX_COUNT_LOAD,
     * capped at the number of ids. Example: with 25 ids and 10 items shown, 25 > 20 holds, so
     * COUNT_LOAD becomes 20. With 20 items shown, 25 > 30 fails, so COUNT_LOAD = 20 + (25 - 20) =
     * 25 and five more chats are fetched.
     */
    public void lazyLoad(){
        // The layout manager's item count is taken as the number of chats already shown and kept
        // in OLD_STATE as the point where insertion starts.
        COUNT_LOAD = llm.getItemCount();
        OLD_STATE = COUNT_LOAD;
        loading = false;
        if (chat_ids.size() > COUNT_LOAD+MAX_COUNT_LOAD){
            COUNT_LOAD = COUNT_LOAD+MAX_COUNT_LOAD;
        } else {
            COUNT_LOAD = COUNT_LOAD+(chat_ids.size()-COUNT_LOAD);
        }
        goGetData();
    }
    /**
     * Fetches one chat per call and relies on the reply in getDataChat to call it again, so the
     * requests run strictly one after another. Once CURRENT_LOAD reaches COUNT_LOAD, the adapter
     * is told about the rows added from OLD_STATE onward.
     */
    public void goGetData(){
        if (CURRENT_LOAD < COUNT_LOAD){
            // CURRENT_LOAD is raised before the fetch, so the id index used is CURRENT_LOAD - 1.
            // For a page from 20 to 25, the ids at indexes 20 through 24 are requested.
            CURRENT_LOAD+=1;
            getDataChat(chat_ids.get(CURRENT_LOAD-1));
        } else {
            adapter.notifyDataInserted(chats, OLD_STATE);
        }
    }
    /**
     * Loads one chat's details and appends a Chat to chats, then continues the page through
     * goGetData. The logged-in user is read again from the store for each request.
     */
    public void getDataChat(Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer requestId = rand.nextInt(999991) + 10;
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        PostBody post = new PostBody("2.0", "get_chat",
                currentUser, String.valueOf(requestId), chat_id);
        // A refresh puts in a new adapter; replies to the load before it are dropped.
        final SavedAdapter loadAdapter = adapter;
        serviceApi.getChat(post).enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                if (loadAdapter != adapter) return;
                try {
                    // The chain continues on a non-null result, or on an error that the shared
                    // error handler has dealt with.
                    if (response.body().result != null) {
                        // The arguments follow the Chat constructor's order, with the literal
                        // false passed between is_popular and is_favourite.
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
                        // currentCount is only counted here; where the page ends is decided by
                        // CURRENT_LOAD in goGetData.
                        currentCount += 1;
                        goGetData();
                    } else if (response.body().error != null) {
                        // The same chat is requested again only when the shared error handler
                        // returns true; otherwise the error status is shown.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error,
                                getActivity())) {
                            getDataChat(chat_id);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            text_main_status.setVisibility(View.VISIBLE);
                            text_main_status.setText(R.string.something_wrong);
                        }
                    }
                } catch (Exception e){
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
     * Replaces the chat at pos and lets the adapter update that row with the given author.
     * findViewHolderForAdapterPosition returns null when the row is not laid out, and that value
     * is passed on as it is.
     */
    public void refreshSavedChats(int pos, Chat chat, Author author){
        chats.set(pos, chat);
        adapter.notifyItem(chats, author, pos,
                (SavedAdapter.ChatViewHolder)rv.findViewHolderForAdapterPosition(pos));
    }
    /**
     * Stops the refresh spinner, shows the content the first time, and hides the last row's load
     * spinner.
     */
    public void showData(){
        swipeRefreshLayout.setRefreshing(false);
        if (layout_main_content.getVisibility() == View.INVISIBLE){
            layout_main_content.setVisibility(View.VISIBLE);
        }
        if (progress_load != null){
            progress_load.setVisibility(View.GONE);
        }
        // loading becomes false once every id has been requested, and true while some remain.
        // Example: with 25 ids and CURRENT_LOAD at 20, loading becomes true, so the next
        // end-of-list scroll fetches the last five.
        if (CURRENT_LOAD == chat_ids.size()){
            loading = false;
        } else {
            loading = true;
        }
    }
}
