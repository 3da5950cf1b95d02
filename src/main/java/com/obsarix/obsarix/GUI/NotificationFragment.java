/*
 * Shows the logged-in user's notifications in a RecyclerView inside a nested scroll view, with
 * pull-to-refresh. A load can start in three ways: a refresh flag on MainActivity checked after
 * layout, the first time setMenuVisibility reports the fragment visible, or a pull gesture. Each
 * load checks connectivity, then sends an asynchronous Retrofit request for the stored user. A
 * non-empty result goes to the adapter, while empty, failed or error replies show a status text.
 * showData stops the spinner, reveals the list and clears the stored new-notifications flag.
 * initialDataRV must run after the views are looked up, since it touches them.
 */
package com.obsarix.obsarix.GUI;

import android.os.Build;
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

import com.obsarix.obsarix.Logic.MyApplication;
import com.obsarix.obsarix.Logic.Notification;
import com.obsarix.obsarix.Logic.NotificationRVAdapter;
import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyNotifications;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	View view;
	MainActivity curActivity;
	RecyclerView rv_notify;
	/**
	 * Static and reassigned in every onCreateView, so it refers to the scroll view of the most
	 * recently created instance.
	 */
	public static NestedScrollView nested_scroll;
	LinearLayout layout_notify_content;
	/**
	 * Static like nested_scroll, pointing at the last instance whose view was created.
	 */
	public static NotificationFragment notificationFragment;
	TextView text_notify_status;
	ProgressBar progress_notify_load;
	NotificationRVAdapter adapter;
	LinearLayoutManager llm;
	/**
	 * Reset to false by initialDataRV; the scroll listener is the only place that reads it.
	 */
	private boolean loading = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	UserLocalStore userLocalStore;
	/**
	 * Backing list handed to each new adapter; onResponse replaces it with the list from the
	 * reply, which reaches the adapter through notifyData.
	 */
	public List<Notification> notifications = new ArrayList<Notification>();
	public List<Notification> currentMessages = new ArrayList<Notification>();
	public User currentUser;
	/**
	 * Ensures only one of the two automatic loads fires, from setMenuVisibility or from the posted
	 * refresh-flag check; a pull to refresh ignores it.
	 */
	private boolean firstLoadFragment = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_notification, container, false);
		
		// The host must be a MainActivity, or this cast throws ClassCastException.
		curActivity = (MainActivity)getActivity();
		notificationFragment = this;
		layout_notify_content = (LinearLayout)view.findViewById(R.id.layout_notify_content);
		
		text_notify_status = (TextView)view.findViewById(R.id.text_notify_status);
		
		progress_notify_load = (ProgressBar)view.findViewById(R.id.progress_notify_load);
		
		userLocalStore = new UserLocalStore(curActivity);
		
		rv_notify = (RecyclerView)view.findViewById(R.id.rv_notify);
		// Runs after the status text, progress bar, content layout and RecyclerView are looked up,
		// because initialDataRV changes all of them.
		initialDataRV();

		nested_scroll = (NestedScrollView)view.findViewById(R.id.nested_scroll);
        
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_background);

		// Posted so it runs after the layout is attached, when setRefreshing(true) can show the
		// spinner; it consumes MainActivity's notifyRefresh flag so the same request triggers one
		// load.
		swipeRefreshLayout.post(new Runnable() {
			@Override public void run() {

				if(MainActivity.contextMainActivity.notifyRefresh){
					MainActivity.contextMainActivity.notifyRefresh = false;

					swipeRefreshLayout.setRefreshing(true);

					firstLoadFragment = false;

					StartLoadData();
				}
			}
		});

		nested_scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The threshold is content height minus viewport height minus 400 px. For example,
				// 3000 px of content in a 1000 px viewport gives 1600, so scrolling down past 1600
				// enters the branch.
				if(nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
					if (scrollY >= (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) - 400
							&& scrollY > oldScrollY) {

						if (!loading) {

						}
					}
				}
				// Crossing 2 px downward disables the pull gesture, and returning to 2 px or less
				// re-enables it, so a pull refresh can only start from the top of the list.
				if(oldScrollY <= 2 && scrollY > 2) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						swipeRefreshLayout.setEnabled(false);
					}
				}
				if(scrollY <= 2 && oldScrollY > 2) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						swipeRefreshLayout.setEnabled(true);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Load data the first time the fragment becomes visible
		if (menuVisible) {
			// If the view does not exist yet, swipeRefreshLayout is null and firstLoadFragment
			// stays true, so a later visible call still performs the first load.
			if(firstLoadFragment) {
				if(swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(true);
					firstLoadFragment = false;
					StartLoadData();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Clears the list and installs a fresh adapter before reloading, so old rows are gone
		// while the request runs.
		initialDataRV();
		
		StartLoadData();
	}
	
	/**
	 * Creates a new adapter and layout manager on every call, while reusing the same notifications
	 * list object after clearing it.
	 */
	void initialDataRV(){
		
		notifications.clear();
		loading = false;

		layout_notify_content.setVisibility(View.INVISIBLE);
		text_notify_status.setVisibility(View.GONE);

		progress_notify_load.setVisibility(View.GONE);
		
		adapter = new NotificationRVAdapter(notifications, NotificationFragment.this);
		rv_notify.setAdapter(adapter);
		
		llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		rv_notify.setLayoutManager(llm);
	}
	
	void StartLoadData(){

		// With no connection, the spinner stops and a status text is shown; no request is sent.
		if(isInternetAvailable()) {
			loadDataNotifications();
		}
		else{
			swipeRefreshLayout.setRefreshing(false);

			text_notify_status.setVisibility(View.VISIBLE);
			text_notify_status.setText(R.string.not_internet);
		}
	}

	public boolean isInternetAvailable() {
		try {

			// Any exception from the lookup yields false, and so does a null result, because
			// ipAddr.equals then throws inside the try.
			InetAddress ipAddr = MyApplication.lookUp("www.google.com");

			return !ipAddr.equals("");

		} catch (Exception e) {

			return false;

		}

	}

    public void loadDataNotifications() {
		
		// Read again on each call, so a retry after ErrorHandler uses whatever user is stored at
		// that moment.
		currentUser = userLocalStore.getLoggedInUser();
		
		ServiceApi apiService = RetrofitConnector.getInstance().getServiceApi(0);
		
		Random r = new Random();
        // nextInt(999991) returns 0 to 999990, so the id ranges from 10 to 1000000; a retry gets a
        // new id.
        String requestID = String.valueOf(r.nextInt(999991) + 10);

		Call<ResBodyNotifications> call = apiService.getNotifications(new PostBody("2.0", "get_notifications", currentUser, requestID));

		call.enqueue(new Callback<ResBodyNotifications>() {
			@Override
			public void onResponse(Call<ResBodyNotifications> call, Response<ResBodyNotifications> response) {
				
				try {
					// If body() is null, this throws and the catch below shows the generic error.
					if (response.body().result != null) {

						notifications = response.body().result.notifications;

						if (notifications.size() > 0) {

							// This branch leaves the spinner running; showData is what stops it
							// and makes the content visible.
							adapter.notifyData(notifications);

						} else {
                            swipeRefreshLayout.setRefreshing(false);

                            text_notify_status.setVisibility(View.VISIBLE);
							text_notify_status.setText(R.string.not_notify);
						}
					} else if (response.body().error != null){

						// When ErrorHandler returns true, the whole request is sent again through
						// a recursive call.
						if(RetrofitConnector.getInstance().ErrorHandler(response.body().error, getActivity())){
							loadDataNotifications();
						}
					}
					
				} catch (Exception e){

					swipeRefreshLayout.setRefreshing(false);
					text_notify_status.setVisibility(View.VISIBLE);
					text_notify_status.setText(R.string.something_wrong);

					e.printStackTrace();

				}	
			}
			
			// Covers transport failures where no HTTP response arrived at all.
			@Override
	        public void onFailure(Call<ResBodyNotifications> call, Throwable t) {
	        	    
	        	swipeRefreshLayout.setRefreshing(false);
				text_notify_status.setVisibility(View.VISIBLE);
				text_notify_status.setText(R.string.something_wrong);

	        }
		});	
	}

	/**
	 * Besides revealing the list, this tells MainActivity to update the notification tab and
	 * records in the local store that there are no new notifications.
	 */
	public void showData(){

		text_notify_status.setVisibility(View.GONE);

		swipeRefreshLayout.setRefreshing(false);

		layout_notify_content.setVisibility(View.VISIBLE);

		if(MainActivity.contextMainActivity != null){
			MainActivity.contextMainActivity.changeNotification(MainActivity.TAB_NOTIFY);
		}

		userLocalStore.setNewNotifications(false);
	}
}
