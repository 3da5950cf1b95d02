package com.obsarix.obsarix.Logic;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.NotificationFragment;
import com.obsarix.obsarix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows the notifications as rows with their text and time. Tapping a row opens its chat, scrolled
 * to the comment it is about.
 */
public class NotificationRVAdapter extends RecyclerView.Adapter<NotificationRVAdapter.NotificationViewHolder> {

    List<Notification> notifications;
    NotificationFragment curActivity;
    /**
     * Set by notifyData; the first bind after it tells the fragment to show the list.
     */
    boolean showPending = false;

    public NotificationRVAdapter(List<Notification> notifications, NotificationFragment curActivity) {
        this.notifications = notifications;
        this.curActivity = curActivity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.notifications != null ? this.notifications.size() : 0;
    }

    /**
     * Swaps in the fragment's new list (the same object it keeps, so row positions index it) and
     * rebinds every row; the fragment's showData follows once rows are bound.
     */
    public void notifyData(List<Notification> notifications) {
        this.notifications = notifications;
        showPending = true;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.text_notify.setText(String.valueOf(notifications.get(position).text));

        // creation_time is in seconds; shown as month, day and time in the device's time zone.
        Date date = new Date(notifications.get(position).creation_time * 1000L);
        DateFormat formatter = new SimpleDateFormat("MMM dd, HH:mm");
        formatter.setTimeZone(TimeZone.getDefault());
        holder.text_notify_time.setText(formatter.format(date));

        if (showPending) {
            showPending = false;
            curActivity.showData();
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout notify_layout;
        TextView text_notify;
        TextView text_notify_time;

        NotificationViewHolder(View itemView) {
            super(itemView);
            notify_layout = itemView.findViewById(R.id.notify_layout);
            text_notify = itemView.findViewById(R.id.text_notify);
            text_notify_time = itemView.findViewById(R.id.text_notify_time);

            notify_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; ChatActivity reads the chat id from
                    // the fragment's list at item_position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Notification notification = notifications.get(position);
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("adapter", "notify");
                    intent.putExtra("item_position", position);
                    intent.putExtra("chat_id", notification.chat_id);
                    // The comment to scroll to; 0 when the notification is about the chat itself.
                    intent.putExtra("comment_reply", notification.message_id);
                    curActivity.startActivity(intent);
                }
            });
        }
    }
}
