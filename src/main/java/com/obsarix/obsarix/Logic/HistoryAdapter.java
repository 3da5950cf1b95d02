/*
 * Binds a list of Chat records to chart-style cards in a RecyclerView owned by a HistoryFragment,
 * and turns taps on a card into favourite, like, share, comment, profile and delete actions. Each
 * bind fills the card from chats and sends an asynchronous user-info request whose answer is
 * stored in authors. That list must stay index-aligned with chats, because the profile and chat
 * screens read the name and avatar by the same position. The fragment drives updates through
 * notifyData, notifyDataInserted, notifyDataRemoved and notifyItem, and notifyDataInserted creates
 * the authors slots that later set calls rely on.
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.HistoryFragment;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.thefinestartist.finestwebview.FinestWebView;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ChatViewHolder> {
    /**
     * Backing rows. Every notify method replaces the whole list, and like and favourite taps
     * change the Chat objects in it in place.
     */
    List<Chat> chats;
    List<ChatViewHolder> listChatViewHolder = new ArrayList<>();
    /**
     * Author name and avatar for each row, at the same index as chats. Entries are replaced with
     * set, and the only appends are the placeholder fill in notifyDataInserted, so a slot must
     * exist before a profile response for that row arrives.
     */
    List<Author> authors = new ArrayList<>();
    int CURRENT_COUNT_LOAD = 0;
    UserLocalStore userLocalStore;
    /**
     * Re-read from userLocalStore before each request, so a change of logged-in user is picked up
     * on the next call.
     */
    User currentUser;
    HistoryFragment curActivity;

    /**
     * The fragment must be attached here, since the local store is built from its activity;
     * authors starts empty until notifyDataInserted runs.
     */
    public HistoryAdapter(List<Chat> chats, HistoryFragment curActivity) {
        this.chats = chats;
        this.curActivity = curActivity;
        CURRENT_COUNT_LOAD = 0;
        userLocalStore = new UserLocalStore(curActivity.getActivity());
    }

    /**
     * Opens the author's profile with the id, the self flag, and the name and avatar already
     * loaded for this row. An author_id of 1 opens nothing.
     */
    void goProfile(int position) {
        if(chats.get(position).author_id!=1) {
            Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
            intent.putExtra("author_id", chats.get(position).author_id);
            intent.putExtra("is_self", chats.get(position).is_author);
            intent.putExtra("username", authors.get(position).username);
            intent.putExtra("avatar", authors.get(position).avatar);
            curActivity.startActivity(intent);
        }
    }

    /**
     * Toggles the bookmark. The icon and the local flag change first so the card reacts at once,
     * then the server is told through Methods; the outline icon marks a saved chat and the
     * bordered one an unsaved chat.
     */
    void savedClick(ChatViewHolder holder, int position) {
        if(chats.get(position).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(position).is_favourite=false;
            Methods.getInstance().unmarkFavourite(chats.get(position).id);
        }

        else if(!chats.get(position).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(position).is_favourite=true;
            Methods.getInstance().markFavourite(chats.get(position).id);
       }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than failing.
        return this.chats != null ? this.chats.size() : 0;
    }

    /**
     * Swaps in a new list and rebinds every visible card, which also sends a new profile request
     * for each one.
     */
    public void notifyData(List<Chat> chats) {
        this.chats=chats;
        notifyDataSetChanged();
    }

    /**
     * Refreshes one card in place from the given author and the chat at position, without a
     * rebind, so no profile request is sent. The holder must be the one currently showing that
     * position, because nothing here checks it.
     */
    public void notifyItem(List<Chat> chats, Author author, int position, ChatViewHolder holder) {
        this.chats=chats;
        authors.set(position, author);

        holder.text_author.setText(authors.get(position).username);
        // Reloads the avatar only when its link changed (or no author load has finished yet), so
        // refreshing counts doesn't refetch the same image.
        if(holder.linkAvatar == null || !holder.linkAvatar.equals(authors.get(position).avatar)) {
            // Avatars are decoded at 100 by 100 and cropped to fill the circle.
            Glide.with(curActivity).load(authors.get(position).avatar)
                    .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).centerCrop())
                    .into(holder.avatar_history);
            holder.linkAvatar = authors.get(position).avatar;
        }
        if(chats.get(position).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        }

        else{
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }
        holder.textView_hist_comments.setText(String.valueOf(chats.get(position).comment_count));
        // Example: forward_count 3 gives "3 " plus the supporters string. For the author, with
        // like_count 5, the next line replaces it with "3 (5) " plus the same string.
        holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

        if(chats.get(position).is_author) {
            holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count)+" ("+String.valueOf(chats.get(position).like_count)+") "+curActivity.getResources().getString(R.string.supporters));
        }

        // can_like true means this user has not liked the chat yet, so the plain icon shows; false
        // shows the active icon.
        if (chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }

        if(chats.get(position).is_popular) {
            holder.text_chart.setVisibility(View.VISIBLE);
        } else holder.text_chart.setVisibility(View.GONE);

    }

    /**
     * Fills authors once with empty placeholders, one per id in the fragment's chat_ids, so later
     * set calls have a slot. If authors already holds entries it is not grown here, even when more
     * chats arrive.
     */
    public void notifyDataInserted(List<Chat> chats, int position) {
        this.chats=chats;
        if(authors.isEmpty()) {
            for(int i=0;i<HistoryFragment.historyFragment.chat_ids.size();i++) {
                authors.add(new Author("", "", 0, 0, 0));
            }
        }
        CURRENT_COUNT_LOAD=curActivity.OLD_STATE;
        notifyDataSetChanged();
        HistoryFragment.historyFragment.rv_history.smoothScrollBy(0, 2);
    }

    /**
     * Drops the same index from authors so it stays aligned with chats, then animates the removal.
     */
    public void notifyDataRemoved(List<Chat> chats, int position) {
        this.chats=chats;
        CURRENT_COUNT_LOAD=curActivity.OLD_STATE;
        authors.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position on, whose indexes shifted down by one, so their cards and
        // the profile requests keyed by position match the new order.
        notifyItemRangeChanged(position, chats.size());
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type uses the same card layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_chart_layout, parent, false);
        return new ChatViewHolder(v, viewType);
    }


    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, final int position) {

        // Sends a user-info request for this card's author on every bind; the name and avatar
        // arrive asynchronously and are written into this holder while it is still bound here.
        getProfileData(holder, position);
        // chat_text is read without a null check, so each Chat must carry a non-null text; an
        // empty text hides the view.
        if(chats.get(position).chat_text.length()>0) {
            holder.chatText.setVisibility(View.VISIBLE);
            holder.chatText.setText(chats.get(position).chat_text);
        }
        else{
            holder.chatText.setVisibility(View.GONE);
        }
        // Web links in the text become clickable. A tap opens the link in an in-app FinestWebView,
        // and a long press is consumed so nothing else reacts to it.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.chatText).setOnLinkClickListener((textView, url) -> {
            new FinestWebView.Builder(curActivity.getActivity()).show(url);
            return true;
        }).setOnLinkLongClickListener((tv, link) ->
                true);
        // Loads the chat image at full size without the memory cache. Both listener callbacks
        // return false, so Glide still shows the image or its error drawable, and each finished
        // load, whether it succeeds or fails, calls showData on the fragment.
        Glide.with(curActivity).load(chats.get(position).image_id).apply(new RequestOptions().skipMemoryCache(true).placeholder(R.color.color_background).format(DecodeFormat.PREFER_ARGB_8888).error(R.drawable.loading_error).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                                        boolean isFirstResource) {
                loadingImageBehavior();
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target target,
                                           DataSource dataSource, boolean isFirstResource) {
                loadingImageBehavior();
                return false;
            }
        }).into(holder.chatPhoto);


        holder.textView_hist_comments.setText(String.valueOf(chats.get(position).comment_count));
        holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

        if(chats.get(position).is_author) {
            holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
        }
        if (chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
        if(chats.get(position).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        }

        else{
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }
        // chat_source must be non-null; only the exact value "camera" shows the status label.
        if (chats.get(position).chat_source.equals("camera")) {
            holder.text_set_status.setVisibility(View.VISIBLE);
        } else holder.text_set_status.setVisibility(View.GONE);
        if(chats.get(position).is_popular) {
            holder.text_chart.setVisibility(View.VISIBLE);
        } else holder.text_chart.setVisibility(View.GONE);

        String tags="";
        if(chats.get(position).tags!=null) {
            if (chats.get(position).tags.size() != 0) {
                for (int i = 0; i < chats.get(position).tags.size(); i++) {

                    // Tags equal to "xxx" are left out. Example: ["a", "xxx", "b"] gives "#a  #b
                    // ". If every tag is "xxx" the string stays empty and the view is hidden.
                    if (!chats.get(position).tags.get(i).equals("xxx")) {
                        tags += "#" + chats.get(position).tags.get(i) + "  ";

                    }
                }

                if (tags.length() != 0) {
                    holder.textView_tags.setVisibility(View.VISIBLE);
                    holder.textView_tags.setText(tags);
                } else holder.textView_tags.setVisibility(View.GONE);
            }
            else{
                holder.textView_tags.setVisibility(View.GONE);
            }
        }
        else{
            holder.textView_tags.setVisibility(View.GONE);
        }

        // creation_time is in seconds, and the 1000L factor makes the product a long so it cannot
        // overflow an int. Example: 86400 becomes 86400000 ms, one day after the epoch, shown as a
        // month abbreviation and a two-digit day in the device's zone and locale.
        long datel = chats.get(position).creation_time * 1000L;
        Date date = new Date(datel);
        DateFormat formatter = new SimpleDateFormat("MMM dd");
        formatter.setTimeZone(TimeZone.getDefault());
        String dateFormatted = formatter.format(date);
        holder.text_date_create.setText(dateFormatted);

    }

    /**
     * Called from both image-load callbacks, so the fragment is told about every card whose image
     * settles, not only the first.
     */
    void loadingImageBehavior() {
        curActivity.showData();
    }

    /**
     * Asks the server for the author of the chat at position, then writes the answer into authors
     * and into the given holder. The request names "get_user_info" and carries the logged-in user,
     * a request id and the author_id.
     */
    public void getProfileData(ChatViewHolder chatViewHolder, int position) {
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi service = RetrofitConnector.getInstance().getServiceApi(0);
        // random request id in [min, max]
        int min = 10, max = 1000000;
        Random ran = new Random();
        // nextInt(999991) yields 0 to 999990, so adding 10 gives 10 to 1000000.
        String id = String.valueOf(ran.nextInt((max - min) + 1) + min);

        PostBody postUser = new PostBody("2.0", "get_user_info", currentUser, id, chats.get(position).author_id);
        Call<ResBodyUser> callResponseUser = service.getUser(postUser);
        callResponseUser.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                // A holder bound to another row since the request keeps that row's author.
                if (chatViewHolder.getLayoutPosition() != position) return;
                try {

                    // A null body throws here and lands in the catch below, which shows the
                    // "Unknown" author.
                    if (response.body().result != null) {
                        authors.set(position, new Author(response.body().result.username, response.body().result.avatar, 0, 0, 0));
                        chatViewHolder.text_author.setText(authors.get(position).username);
                        // The link is recorded before the load starts, so notifyItem sees it
                        // unchanged and does not fetch the same avatar again.
                        chatViewHolder.linkAvatar = authors.get(position).avatar;
                        Glide.with(curActivity).load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                                .into(chatViewHolder.avatar_history);

                    } else if (response.body().error != null) {
                        RetrofitConnector ers = RetrofitConnector.getInstance();
                        // When ErrorHandler returns true, the same request is sent again for the
                        // same holder and position, and each further true result repeats it.
                        boolean repeater = ers.ErrorHandler(response.body().error, curActivity.getActivity());
                        if (repeater) {
                            getProfileData(chatViewHolder, position);
                        }
                    }
                } catch (Exception e) {
                    // The size check covers an authors list with no slot for this row. The card
                    // gets the anonymous_user error image if the avatar load fails.
                    if (authors.size() > position) {
                        authors.set(position, new Author("Unknown", "", 0, 0, 0));
                        chatViewHolder.text_author.setText(authors.get(position).username);
                        Glide.with(curActivity).load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                                .into(chatViewHolder.avatar_history);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // Network failure gets the same stale-holder check and the same "Unknown" fallback
                // as the catch above.
                if (chatViewHolder.getLayoutPosition() != position) return;
                if (authors.size() > position) {
                    authors.set(position, new Author("Unknown", "", 0, 0, 0));
                    chatViewHolder.text_author.setText(authors.get(position).username);
                    Glide.with(curActivity).load(authors.get(position).avatar)
                            .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                            .into(chatViewHolder.avatar_history);
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Sends delete_chat for the chat id at itemPosition and asks the fragment to remove that row
     * only when the server returns a result. itemPosition is the index at send time, and the
     * fragment receives that same index when the answer arrives. Error bodies, null bodies and
     * network failures leave the list unchanged and show no message.
     */
    public void deleteChat(final Integer itemPosition) {
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi service = RetrofitConnector.getInstance().getServiceApi(0);
        int min = 10, max = 1000000;
        Random ran = new Random();
        String id = String.valueOf(ran.nextInt((max - min) + 1) + min);
        PostBody postUser = new PostBody("2.0", "delete_chat", currentUser, id, chats.get(itemPosition).id);
        Call<ResBodyChat> callResponseUser = service.getChat(postUser);
        callResponseUser.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {

                try {
                    if (response.body().result != null) {
                        HistoryFragment.historyFragment.deleteChat(itemPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {

            }
        });
    }

    /**
     * Holds one card's views. Click listeners are set once here and read getAdapterPosition at tap
     * time, so a recycled holder always acts on the row it currently shows. NO_POSITION, as after
     * a removal, makes a tap do nothing.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewSaved;
        /**
         * Lets the anonymous listeners below pass this holder to adapter methods.
         */
        public ChatViewHolder contextView = this;
        CardView cv;
        ImageView chatPhoto;
        EmojiTextView chatText;
        TextView text_chart;
        TextView textView_hist_comments;
        TextView text_hist_forwards;
        TextView text_set_status;
        Button btn_hist_delete;
        LinearLayout cv_hist_layout;
        CircleImageView avatar_history;
        TextView text_author;
        TextView text_date_create;
        ImageView button_boost;
        RelativeLayout button_comm;
        RelativeLayout btn_profile;
        RelativeLayout btn_share;
        RelativeLayout btn_saved;
        RelativeLayout btn_boost;
        /**
         * Avatar link last loaded into this card; notifyItem compares against it so it does not
         * reload the same image.
         */
        String linkAvatar;
        TextView textView_tags;


        ChatViewHolder(View itemView, int viewType) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv_chart);
            chatPhoto = itemView.findViewById(R.id.chat_chart_photo);
            chatText = itemView.findViewById(R.id.textView_chart_card);
            textView_hist_comments = itemView.findViewById(R.id.textView_chart_comments);
            text_hist_forwards = itemView.findViewById(R.id.text_chart_forwards);
            btn_hist_delete = itemView.findViewById(R.id.btn_chart_delete);
            cv_hist_layout = itemView.findViewById(R.id.cv_chart_layout);
            avatar_history = itemView.findViewById(R.id.avatar_chart);
            text_author= itemView.findViewById(R.id.text_author);
            text_set_status = itemView.findViewById(R.id.text_set_status);
            text_chart = itemView.findViewById(R.id.text_chart);
            text_date_create = itemView.findViewById(R.id.text_date_create);
            button_comm = itemView.findViewById(R.id.button_comm);
            textView_tags = itemView.findViewById(R.id.textView_tags);
            btn_profile = itemView.findViewById(R.id.btn_profile);
            imageViewSaved = itemView.findViewById(R.id.imageViewSaved);
            btn_saved = itemView.findViewById(R.id.btn_saved);
            btn_share = itemView.findViewById(R.id.btn_share);
            button_boost = itemView.findViewById(R.id.button_boost);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Methods.getInstance().shareChat(chats.get(position).id, curActivity.getActivity());
                }
            });
            btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    likeClick(contextView, position);
                }
            });
            btn_hist_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation in a dialog with no title bar. The row index is read
                    // only when delete is confirmed, so a list change while the dialog is open is
                    // taken into account. Confirming calls the fragment's deleteChat directly, not
                    // this adapter's server request method.
                    final Dialog dialog = new Dialog(curActivity.getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    dialog.show();
                    LinearLayout btn_dialog_cancel = dialog.findViewById(R.id.btn_dialog_cancel);
                    btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    LinearLayout btn_dialog_delete = dialog.findViewById(R.id.btn_dialog_delete);
                    btn_dialog_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = ChatViewHolder.super.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            HistoryFragment.historyFragment.deleteChat(position);
                            dialog.dismiss();
                        }
                    });
                }
            });

            btn_saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    savedClick(contextView, position);
                }
            });
            // Opens the chat screen as openChat does, plus a comment flag set to true.
            button_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position", position);
                    intent.putExtra("adapter", "history");
                    intent.putExtra("comment", true);
                    intent.putExtra("username", authors.get(position).username);
                    intent.putExtra("avatar", authors.get(position).avatar);
                    curActivity.startActivity(intent);

                }
            });

            chatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    openChat(position);
                }
            });
            btn_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    goProfile(position);
                }
            });

        }

        /**
         * Opens the chat screen for this row, passing the position, "history" as the adapter name,
         * and the name and avatar from authors.
         */
        void openChat(int position) {
            Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
            intent.putExtra("item_position", position);
            intent.putExtra("adapter", "history");
            intent.putExtra("username", authors.get(position).username);
            intent.putExtra("avatar", authors.get(position).avatar);
            curActivity.startActivity(intent);
        }
    }

    /**
     * Toggles the like on a chat. The icon flips with a scale animation and like_count moves by
     * one. For any id except 1 the server is told, and if the user has seen the chat a forward is
     * added or undone along with it, which moves forward_count too; for id 1 only the local counts
     * change. Example: author, seen, forward 4 and like 7, not yet liked: a tap gives like 8,
     * forward 5 and "5 (8) " plus the supporters string.
     */
    void likeClick(ChatViewHolder holder, int position) {
        if (chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            Animation animScale = AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale);
            holder.button_boost.startAnimation(animScale);
            chats.get(position).can_like = false;
            chats.get(position).like_count = chats.get(position).like_count + 1;
            if(chats.get(position).id!=1){
                Methods.getInstance().likeChat(chats.get(position).id, curActivity.getActivity());

                if(chats.get(position).seen_this_chat) {
                    chats.get(position).can_forward=false;
                    chats.get(position).forward_count=chats.get(position).forward_count+1;
                    Methods.getInstance().forwardChat(chats.get(position).id, curActivity.getActivity());
                }
            }
            // Redrawn after the counts change so the card shows the new totals without a rebind.
            holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

            if(chats.get(position).is_author) {
                holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
            }
        } else if (!chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
            Animation animScale = AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale);
            holder.button_boost.startAnimation(animScale);
            chats.get(position).can_like = true;
            chats.get(position).like_count = chats.get(position).like_count - 1;
            if(chats.get(position).id!=1) {
                Methods.getInstance().undoLikeChat(chats.get(position).id, curActivity.getActivity());

                if(chats.get(position).seen_this_chat) {
                    chats.get(position).can_forward=true;
                    chats.get(position).forward_count=chats.get(position).forward_count-1;
                    Methods.getInstance().undoForwardChat(chats.get(position).id, curActivity.getActivity());
                }
            }
            // Same redraw for an undone like, so the lowered counts show at once.
            holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

            if(chats.get(position).is_author) {
                holder.text_hist_forwards.setText(String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
            }
        }
    }

}
