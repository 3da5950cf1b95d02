/*
 * Shows a chat's comments, one row per index of two parallel lists: messages, which the caller
 * supplies, and authors, which this adapter fills. The row count follows authors, so messages must
 * hold at least as many entries. notifyDataInserted appends a batch of placeholder authors. Each
 * new row is bound collapsed and fetches its author's name and avatar. When the reply fills the
 * row, CreateComment loads the avatar, and every finished or failed load is counted in
 * loadingImageBehavior. Once the count reaches the size of authors, all waiting rows are expanded
 * together and the activity is told to show the data. Rows also offer reply, copy, report and
 * profile actions.
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsRVAdapter extends RecyclerView.Adapter<CommentsRVAdapter.CommentViewHolder> {

    /**
     * Used for dialogs, toasts, the comment input field and the final showData call.
     */
    ChatActivity curActivity;
    UserLocalStore userLocalStore;
    /**
     * One entry per row, at the same index as messages. An entry with an empty username is a
     * placeholder whose author has not been fetched yet.
     */
    List<Author> authors = new ArrayList<>();
    /**
     * Replaced whole by notifyData and notifyDataInserted, and read by adapter position.
     */
    List<Message> messages;
    /**
     * Holders currently collapsed while their batch loads. loadingImageBehavior expands and clears
     * them together.
     */
    List<CommentViewHolder> listCommentViewHolder = new ArrayList<>();
    /**
     * Size of authors before the latest batch. onBindViewHolder only fetches authors for positions
     * at or above it.
     */
    int OLD_STATE = 0;
    /**
     * Size of the latest batch passed to notifyDataInserted.
     */
    int CURRENT_LOAD = 0;
    /**
     * Finished author or avatar loads, counted only by loadingImageBehavior and compared with the
     * full size of authors rather than the batch size.
     */
    int CURRENT_COUNT_LOAD = 0;
    /**
     * Re-read from the local store before each request.
     */
    User currentUser;

    /**
     * Its click listeners read getAdapterPosition when clicked, so they act on the row the holder
     * shows at that moment.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        EmojiTextView text_comm_message;
        LinearLayout bottom_border;
        TextView text_comm_author;
        TextView text_comm_date;
        TextView text_comm_reply;
        CircleImageView comment_avatar;
        RelativeLayout comment_layout;
        ImageView image_author;

        CommentViewHolder(View itemView, int viewType) {
            super(itemView);
            text_comm_message = itemView.findViewById(R.id.text_comm_message);
            bottom_border = itemView.findViewById(R.id.bottom_border);
            text_comm_author = itemView.findViewById(R.id.text_comm_author);
            text_comm_date = itemView.findViewById(R.id.text_comm_date);
            text_comm_reply = itemView.findViewById(R.id.text_comm_reply);
            comment_avatar = itemView.findViewById(R.id.comment_avatar);
            comment_layout = itemView.findViewById(R.id.comment_layout);
            image_author = itemView.findViewById(R.id.image_author);
            text_comm_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = CommentViewHolder.super.getAdapterPosition();
                    commentReply(itemPosition);
                }

            });
            comment_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy, reply and report buttons all use this position, read when the
                    // dialog opened.
                    final int itemPosition = CommentViewHolder.super.getAdapterPosition();
                    final Dialog dialogComment = new Dialog(curActivity);
                    dialogComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogComment.setContentView(R.layout.dialog_comment);

                    RelativeLayout btn_copy = dialogComment.findViewById(R.id.btn_copy);

                    btn_copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies only when the message has text. The dialog closes in either
                            // case.
                            if (messages.get(itemPosition).text != null) {
                                ClipboardManager clipboard = (ClipboardManager) curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("copy text", messages.get(itemPosition).text);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(curActivity, curActivity.getResources().getString(R.string.comm_buffer), Toast.LENGTH_LONG).show();
                            }
                            dialogComment.dismiss();
                        }
                    });

                    RelativeLayout btn_reply = dialogComment.findViewById(R.id.btn_reply);

                    btn_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogComment.dismiss();

                            // The reply runs 20 ms after the dismiss instead of inside this click.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    commentReply(itemPosition);
                                }
                            }, 20);
                        }
                    });

                    RelativeLayout btn_report = dialogComment.findViewById(R.id.btn_report);
                    btn_report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogReport(itemPosition);
                            dialogComment.dismiss();
                        }
                    });

                    dialogComment.show();

                }

            });
            text_comm_author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = CommentViewHolder.super.getAdapterPosition();
                    goProfile(itemPosition);
                }
            });
            comment_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = CommentViewHolder.super.getAdapterPosition();
                    goProfile(itemPosition);
                }
            });
        }
    }

    /**
     * Appends a mention of the row's author to the comment box, then focuses it with the cursor at
     * the end and asks for the soft keyboard. For example, box text "hi" and username "ann" give
     * "hi@ann ".
     */
    void commentReply(final int itemPosition) {
        if (userLocalStore.getLoggedInUser().autogen || !authenticate()) {
            Toast.makeText(curActivity, curActivity.getResources().getString(R.string.not_comment), Toast.LENGTH_LONG).show();

        } else {
            String curText = curActivity.autoText_comment.getText().toString();
            curActivity.autoText_comment.setText(curText + "@" + authors.get(itemPosition).username + " ");
            curActivity.autoText_comment.requestFocus();

            InputMethodManager imm = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.showSoftInput(curActivity.autoText_comment, InputMethodManager.SHOW_IMPLICIT);
            curActivity.autoText_comment.setSelection(curActivity.autoText_comment.getText().length());
        }
    }

    /**
     * Opens the author's profile, passing the author id, the is_self flag, the username and the
     * avatar. A row whose author_id is 1 opens nothing.
     */
    void goProfile(int itemPosition) {
        if (messages.get(itemPosition).author_id != 1) {
            Intent profileActivity = new Intent(curActivity, ProfileActivity.class);
            profileActivity.putExtra("author_id", messages.get(itemPosition).author_id);
            profileActivity.putExtra("is_self", messages.get(itemPosition).is_self);
            profileActivity.putExtra("username", authors.get(itemPosition).username);
            profileActivity.putExtra("avatar", authors.get(itemPosition).avatar);
            curActivity.startActivity(profileActivity);
        }
    }


    /**
     * authors starts empty, so no rows show until notifyDataInserted adds placeholders.
     */
    public CommentsRVAdapter(List<Message> messages, ChatActivity curActivity) {

        this.messages = messages;
        this.curActivity = curActivity;
        this.userLocalStore = new UserLocalStore(this.curActivity);
        JodaTimeAndroid.init(curActivity);

    }

    @Override
    public int getItemCount() {
        return authors != null ? authors.size() : 0;
    }

    /**
     * Rebinds every row against the new messages. It leaves authors and the row count unchanged.
     */
    public void notifyData(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Appends CUR_LOAD placeholders and announces them as one inserted range. For example, with 10
     * authors and CUR_LOAD 5, OLD_STATE becomes 10 and rows 10 to 14 are inserted.
     */
    public void notifyDataInserted(List<Message> messages, int CUR_LOAD) {
        this.messages = messages;
        CURRENT_LOAD = CUR_LOAD;
        // Both branches give authors.size().
        OLD_STATE = authors.size() != 0 ? authors.size() : 0;
        for (int i = 0; i < CURRENT_LOAD; i++) {
            // The empty username marks the row as not fetched; onBindViewHolder tests for it.
            authors.add(new Author("", "", 0, 0, 0));
        }
        notifyItemRangeInserted(OLD_STATE, CURRENT_LOAD);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_layout, parent, false);
        return new CommentViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder viewHolder, final int position) {

        // Only a row of the latest batch whose author has not come yet is collapsed and fetched.
        if (position > OLD_STATE - 1 && "".equals(authors.get(position).username)) {
            // A height of 1 keeps the row in the list but hidden until its batch finishes.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.comment_layout.getLayoutParams();
            layoutParams.height = 1;
            viewHolder.comment_layout.setLayoutParams(layoutParams);
            if (position == 0) {
                layoutParams.setMargins(0, 10, 0, 0);
            }

            // Recorded so loadingImageBehavior can expand it later.
            listCommentViewHolder.add(viewHolder);

            getProfileData(viewHolder, position);

        } else {
            // A holder bound again, or reused for another row, shows that row at full height; it
            // no longer waits for a batch, so its avatar is not counted.
            listCommentViewHolder.remove(viewHolder);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.comment_layout.getLayoutParams();
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            viewHolder.comment_layout.setLayoutParams(layoutParams);
            CreateComment(viewHolder, position);
        }

    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Asks the server asynchronously for the user info of the message's author. The request
     * carries the logged-in user and a random sequence number from 10 to 1000000.
     */
    public void getProfileData(final CommentViewHolder cvHolder, final int position) {

        currentUser = this.userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String sequence_number = String.valueOf(new Random().nextInt(999991) + 10);
        PostBody postbody = new PostBody("2.0", "get_user_info", currentUser, sequence_number, messages.get(position).author_id);
        Call<ResBodyUser> call = serviceApi.getUser(postbody);

        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                // A reply for a row this holder no longer shows is dropped; the row's own bind
                // asks again.
                if (cvHolder.getLayoutPosition() != position) return;
                try {

                    // Replacing the placeholder means any later bind of this row takes the
                    // full-height branch.
                    if (response.body().result != null) {
                        authors.set(position, new Author(
                                response.body().result.username, response.body().result.avatar, 0, 0, 0));

                        CreateComment(cvHolder, position);

                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the same row is requested again.
                        // Otherwise the row counts as loaded.
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, curActivity)) {
                            getProfileData(cvHolder, position);
                        } else {
                            loadingImageBehavior();
                        }
                    }

                } catch (Exception e) {
                    // A missing body or any other exception here is printed; the row is not
                    // filled but counts as loaded, so its batch still shows.
                    e.printStackTrace();
                    loadingImageBehavior();
                }

            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // The row is not filled but counts as loaded, so its batch still shows.
                if (cvHolder.getLayoutPosition() == position) loadingImageBehavior();
            }
        });
    }

    /**
     * Fills a row's text, author name, date and avatar. The avatar's load result also feeds the
     * batch count.
     */
    void CreateComment(final CommentViewHolder viewHolder, final int position) {

        viewHolder.text_comm_message.setText(messages.get(position).text);

        // The first row has no bottom border.
        if (position == 0) {
            viewHolder.bottom_border.setVisibility(View.GONE);
        }
        viewHolder.text_comm_author.setText(authors.get(position).username);
        // Comments flagged is_author get an orange name.
        if (messages.get(position).is_author) {
            viewHolder.text_comm_author.setTextColor(ContextCompat.getColor(curActivity, R.color.color_orange));
            viewHolder.text_comm_author.setText(authors.get(position).username);
        }
        if (messages.get(position).is_self) {
            viewHolder.text_comm_author.setText(authors.get(position).username);
        }
        // creation_time is in seconds, formatted in the device's default time zone.
        long unixSeconds = messages.get(position).creation_time;
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm"); // the format of your date
        sdf.setTimeZone(TimeZone.getDefault()); // give a timezone reference for formatting
        String formattedDate = sdf.format(date);

        viewHolder.text_comm_date.setText(formattedDate);

        // Success and failure both count as a finished load of a row waiting for its batch, so a
        // broken avatar URL still lets the batch become visible. Returning false lets Glide set the
        // image or the error drawable itself.
        Glide.with(curActivity).load(authors.get(position).avatar).apply(new RequestOptions().skipMemoryCache(true).error(R.drawable.anonymous_user)).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listCommentViewHolder.contains(viewHolder)) loadingImageBehavior();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listCommentViewHolder.contains(viewHolder)) loadingImageBehavior();
                        return false;
                    }

                }).into(viewHolder.comment_avatar);
    }

    /**
     * Counts one finished load and, when the count equals the size of authors, reveals the batch.
     * For example, after a first batch of 10, the tenth load reveals it. After a second batch of
     * 5, authors holds 15, so the fifteenth load reveals that one.
     */
    void loadingImageBehavior(){
        CURRENT_COUNT_LOAD++;

        if (CURRENT_COUNT_LOAD == authors.size()) {

            // Every waiting holder returns to wrap-content height at the same time, so the batch
            // appears at once.
            for (int i = 0; i < listCommentViewHolder.size(); i++) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) listCommentViewHolder.get(i).comment_layout.getLayoutParams();

                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                listCommentViewHolder.get(i).comment_layout.setLayoutParams(layoutParams);
            }
            listCommentViewHolder.clear();

            // Called only once the count matches, not once per row.
            curActivity.showData();


        }
    }



    /**
     * Reads the logged-in flag from the local store.
     */
    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }


    /**
     * Shows a confirmation dialog. Confirming reports the row's comment with an empty reason;
     * cancelling only closes the dialog.
     */
    void dialogReport(final int position_item){
        final Dialog dialogConfirm = new Dialog(curActivity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(R.layout.dialog_report_confirm);
        dialogConfirm.show();
        final LinearLayout btn_dialog_done = dialogConfirm.findViewById(R.id.btn_dialog_done);
        btn_dialog_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reportComment(messages.get(position_item).id, "");
                dialogConfirm.dismiss();
            }
        });
        final LinearLayout btn_dialog_cancel = dialogConfirm.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogConfirm.dismiss();
            }
        });

    }

    /**
     * Sends a "report_comment" request with the comment id and reason, and shows a toast on
     * success. When ErrorHandler returns true, the same report is sent again. A network failure or
     * an exception while reading the body shows a generic error toast.
     */
    public void reportComment(final Integer comment_id, final String reason) {
        currentUser = this.userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String sequence_number = String.valueOf(new Random().nextInt(999991) + 10);
        PostBody postbody = new PostBody("2.0", "report_comment", currentUser, sequence_number, comment_id, reason);
        Call<ResBodyChat> call = serviceApi.getChat(postbody);

        call.enqueue(new Callback<ResBodyChat>() {
            @Override

            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {

                    if (response.body().result != null) {

                        Toast.makeText(curActivity, curActivity.getResources().getString(R.string.report_send), Toast.LENGTH_LONG).show();

                    } else if (response.body().error != null) {
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, curActivity)) {
                            reportComment(comment_id, reason);
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(curActivity, curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(curActivity, curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

}
