/*
 * Adapter that shows saved chat cards in a RecyclerView owned by a SavedFragment. Each card shows
 * a chat's photo, text, tags, counters, date and bookmark and boost state. The author's name and
 * avatar are fetched per row by getProfileData and cached in the position-indexed authors list,
 * which notifyDataInserted must fill with placeholder entries before any response can be stored.
 * Taps on the bookmark and boost buttons update the Chat object and the card at once, then call
 * Methods to sync with the server. The other taps open ChatActivity or ProfileActivity with the
 * cached author data.
 */
package com.obsarix.obsarix.Logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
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
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.GUI.SavedFragment;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.thefinestartist.finestwebview.FinestWebView;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.ChatViewHolder> {

    /**
     * Backing list, replaced wholesale by notifyData, notifyItem and notifyDataInserted; row
     * positions index into it.
     */
    List<Chat> chats;
    /**
     * Author cache kept parallel to chats by position. Callers only use set on it, which replaces
     * an existing entry, so an index must already exist before a profile result can be stored
     * there.
     */
    List<Author> authors = new ArrayList<>();
    UserLocalStore userLocalStore;
    User currentUser;
    /**
     * The hosting fragment; used for Glide, resources, starting activities and the showData
     * callback after each photo load.
     */
    @SuppressLint("StaticFieldLeak")
    SavedFragment curActivity;
    /**
     * Copied from the fragment's OLD_STATE in notifyDataInserted and reset to 0 in the
     * constructor.
     */
    int CURRENT_COUNT_LOAD = 0;
    /**
     * Three fifths of the display width, using integer division: a 1080 px width gives 1080 / 5 =
     * 216, then 216 * 3 = 648.
     */
    int sizeCard;

    /**
     * The fragment must already be attached to an activity, because the constructor reads its
     * activity for the local user store and the display width.
     */
    public SavedAdapter(List<Chat> chats, SavedFragment curActivity) {
        this.chats = chats;
        this.curActivity = curActivity;
        // Throws NullPointerException right away when the fragment has no activity, instead of
        // failing later inside UserLocalStore.
        Context context = Objects.requireNonNull(curActivity.getActivity());
        userLocalStore = new UserLocalStore(context);
        CURRENT_COUNT_LOAD = 0;
        sizeCard = curActivity.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 3;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // Every row uses the same card layout; the viewType is passed to the holder, but the
        // holder constructor ignores it.
        View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_chart_layout, viewGroup, false);
        return new ChatViewHolder(view, viewType);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, final int position) {

        // Starts the asynchronous author lookup first, so the network request runs while the rest
        // of the card is filled in synchronously.
        getProfileData(holder, position);

        // Loads the photo at its original size with ARGB_8888 and skips the memory cache, so each
        // bind decodes it again. Failures show the loading_error drawable.
        Glide.with(curActivity)
                .load(chats.get(position).image_id)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .error(R.drawable.loading_error)
                        .override(Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks tell the fragment to show its data, whether the photo loaded
                    // or failed. Returning false lets Glide go on to put the image or the error
                    // drawable into the view.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        loadingImageBehavior();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        loadingImageBehavior();
                        return false;
                    }
                })
                .into(holder.chatPhoto);

        // Empty text hides the text view entirely, so it takes no space on the card.
        if (chats.get(position).chat_text.length() > 0) {
            holder.chatText.setVisibility(View.VISIBLE);
            holder.chatText.setText(chats.get(position).chat_text);
        } else {
            holder.chatText.setVisibility(View.GONE);
        }

        // Turns web URLs in the text into links that open in an in-app FinestWebView. The
        // long-click listener returns true, which consumes long presses without doing anything.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.chatText).setOnLinkClickListener((textView, url) -> {
            new FinestWebView.Builder(Objects.requireNonNull(curActivity.getActivity())).show(url);
            return true;
        }).setOnLinkLongClickListener((textView, url) -> {
            return true;
        });

        // The filled bookmark icon means the chat is a favourite, and the outlined one means it is
        // not; savedClick swaps the same two icons.
        if (this.chats.get(position).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        } else {
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }

        // Null and empty tag lists both hide the tags view. Otherwise each tag other than "xxx"
        // gets a '#' prefix and two trailing spaces, so ["a","xxx","b"] becomes "#a  #b  ".
        if (chats.get(position).tags != null) {
            if (chats.get(position).tags.size() != 0) {
                StringBuilder tags = new StringBuilder();
                for (int i = 0; i < chats.get(position).tags.size(); i++) {
                    if (!chats.get(position).tags.get(i).equals("xxx")) {
                        tags.append("#").append(chats.get(position).tags.get(i)).append("  ");
                    }
                }
                // When every tag is "xxx", the view is hidden.
                if (tags.length() != 0) {
                    holder.textView_tags.setVisibility(View.VISIBLE);
                    holder.textView_tags.setText(tags.toString());
                } else {
                    holder.textView_tags.setVisibility(View.GONE);
                }
            } else {
                holder.textView_tags.setVisibility(View.GONE);
            }
        } else {
            holder.textView_tags.setVisibility(View.GONE);
        }

        // The forwards line is the forward count followed by the supporters string. For the chat's
        // own author it is rewritten to include the like count in parentheses, e.g. forward 3 and
        // like 5 give "3 (5) " plus that string.
        holder.textView_comments.setText(String.valueOf(chats.get(position).comment_count));
        holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
        if (chats.get(position).is_author) {
            holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
        }
        // can_like true means the user has not boosted yet and gets the plain icon; false shows
        // the active icon. likeClick uses the same mapping.
        if (chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
        // The status label appears only for chats whose source is exactly "camera", and the
        // popularity label only for popular chats.
        if (chats.get(position).chat_source.equals("camera")) {
            holder.text_set_status.setVisibility(View.VISIBLE);
        } else holder.text_set_status.setVisibility(View.GONE);
        if (chats.get(position).is_popular) {
            holder.text_chart.setVisibility(View.VISIBLE);
        } else holder.text_chart.setVisibility(View.GONE);

        // creation_time is in seconds and Date takes milliseconds, so 1,000 seconds become
        // 1,000,000 ms.
        long millis = chats.get(position).creation_time * 1000;
        Date date = new Date(millis);
        // Pattern "MMM dd" gives a short month name and a two-digit day, formatted in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = dateFormat.format(date);
        holder.text_date_create.setText(formattedDate);
    }

    /**
     * Called on both success and failure of each photo load, so the fragment's showData runs once
     * per bound card.
     */
    void loadingImageBehavior() {
        curActivity.showData();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The callback writes into the holder and position captured at call time. It may arrive
     * after that holder has been rebound to another row, and then it writes nothing.
     */
    public void getProfileData(final ChatViewHolder contextView, final int position) {
        // Reads the logged-in user again on every call, including retries, so the request always
        // carries the current stored user.
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi userApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random random = new Random();
        // nextInt(999991) returns 0..999990, so after adding 10 the request id is between 10 and
        // 1,000,000.
        String randomId = String.valueOf(random.nextInt(999991) + 10);
        // Asks the server for the info of this row's author_id; the response is handled on
        // Retrofit's callback.
        Call<ResBodyUser> userCallback = userApi.getUser(new PostBody("2.0", "get_user_info", currentUser, randomId, chats.get(position).author_id));
        userCallback.enqueue(new Callback<ResBodyUser>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                // Compares the holder's current layout position with the position captured at
                // request time. A recycled holder now showing another row is left untouched.
                if (contextView.getLayoutPosition() != position) return;
                try {
                    // A missing body throws NullPointerException here, and the catch block below
                    // handles it as an unknown author.
                    if (response.body().result != null) {
                        // Stores the author, then fills the name and the 100x100 center-cropped
                        // avatar. linkAvatar records the link so notifyItem can skip reloading the
                        // same avatar.
                        authors.set(position, new Author(response.body().result.username, response.body().result.avatar, 0, 0, 0));
                        contextView.text_author.setText(authors.get(position).username);
                        contextView.linkAvatar = authors.get(position).avatar;
                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                                .into(contextView.profile_avatar);
                    } else if (response.body().error != null) {
                        // Retry the request when the error handler asks for it
                        if (RetrofitConnector.getInstance().ErrorHandler(response.body().error, curActivity.getActivity())) {
                            // Repeats the whole lookup with a new request id for the same holder
                            // and position. It has no attempt counter and repeats for as long as
                            // ErrorHandler returns true.
                            getProfileData(contextView, position);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the response handling, including a failed set on a position
                    // not yet in the cache, falls back to an "Unknown" author with an empty avatar
                    // link, shown with the anonymous_user error drawable. The size check keeps
                    // this fallback from throwing again.
                    if (position < authors.size()) {
                        authors.set(position, new Author("Unknown", "", 0,0,0));
                        contextView.text_author.setText(authors.get(position).username);
                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                                .into(contextView.profile_avatar);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // A network failure uses the same stale-holder check and the same "Unknown"
                // fallback as the exception path of onResponse.
                if (contextView.getLayoutPosition() != position) return;
                if (position < authors.size()) {
                    authors.set(position, new Author("Unknown", "", 0,0,0));
                    contextView.text_author.setText(authors.get(position).username);
                    Glide.with(curActivity)
                            .load(authors.get(position).avatar)
                            .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                            .into(contextView.profile_avatar);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null chat list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (chats != null) {
            return chats.size();
        }
        return 0;
    }

    /**
     * Replaces the list and rebinds every visible row, which also starts a new profile request for
     * each bound card.
     */
    public void notifyData(List<Chat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    /**
     * Refreshes one card in place from new data without any RecyclerView notify call. Only the
     * author, bookmark, counters, boost icon and popularity label change; the photo, text, tags
     * and date stay as they are. position must already exist in both chats and authors.
     */
    @SuppressLint("SetTextI18n")
    public void notifyItem(List<Chat> chats, Author tempAuthor, int position, ChatViewHolder contextView) {
        this.chats = chats;
        this.authors.set(position, tempAuthor);
        contextView.text_author.setText(authors.get(position).username);
        // linkAvatar is set only by a successful profile response; until then the avatar is
        // loaded. Comparing it avoids reloading an avatar that is already shown.
        if (contextView.linkAvatar == null || !contextView.linkAvatar.equals(authors.get(position).avatar)) {
            Glide.with(curActivity)
                    .load(authors.get(position).avatar)
                    .apply(new RequestOptions().override(100, 100).skipMemoryCache(true).error(R.drawable.anonymous_user).centerCrop())
                    .into(contextView.profile_avatar);
        }
        if (chats.get(position).is_favourite) {
            contextView.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        } else {
            contextView.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }
        contextView.textView_comments.setText(String.valueOf(chats.get(position).comment_count));
        contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
        if (chats.get(position).is_author) {
            contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
        }
        if (chats.get(position).can_like) {
            contextView.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            contextView.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
        if (chats.get(position).is_popular) {
            contextView.text_chart.setVisibility(View.VISIBLE);
        } else contextView.text_chart.setVisibility(View.GONE);
    }

    /**
     * Replaces the list and rebinds all rows. The positionStart argument is not read.
     */
    public void notifyDataInserted(List<Chat> chats, int positionStart) {
        this.chats = chats;
        // Fills the author cache only when it is empty, with one blank entry per id in the
        // fragment's chat_ids. Later calls keep the existing entries, so the size is set by the
        // first call.
        if (authors.isEmpty()) {
            for (int i = 0; i < SavedFragment.savedFragment.chat_ids.size(); i++) {
                authors.add(new Author("",  "", 0,0,0));
            }
        }
        // Copies the fragment's OLD_STATE into CURRENT_COUNT_LOAD before the rebind.
        CURRENT_COUNT_LOAD = curActivity.OLD_STATE;

        notifyDataSetChanged();
        // Scrolls the fragment's list by 2 pixels vertically right after the data change.
        SavedFragment.savedFragment.rv.smoothScrollBy(0,2);
    }


    /**
     * Inner class so its click listeners can reach the adapter's chats, authors and curActivity
     * directly.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * A reference to the holder itself, so the anonymous listeners can pass it to likeClick
         * and savedClick, where a plain "this" would mean the listener.
         */
        public ChatViewHolder contextView = this;
        private RecyclerView mRecyclerView;

        CardView cv;
        ImageView chatPhoto;
        EmojiTextView chatText;
        Button button_delete;
        CircleImageView profile_avatar;
        LinearLayout cv_main_layout;
        RelativeLayout button_comm;
        RelativeLayout btn_boost;
        RelativeLayout btn_share;
        RelativeLayout btn_profile;
        RelativeLayout btn_saved;
        ImageView imageViewSaved;
        ImageView button_boost;
        TextView textView_comments;
        TextView textView_tags;
        TextView text_forwards;
        TextView text_author;
        TextView text_date_create;
        TextView text_chart;
        TextView text_set_status;
        ProgressBar progress_load;
        /**
         * Avatar link last set by a successful profile response; notifyItem compares it to avoid
         * reloading the same avatar.
         */
        String linkAvatar;


        /**
         * Finds every child view once and attaches the click listeners once per holder. Each
         * listener reads the adapter position at click time, so it acts on whichever row the
         * holder currently shows.
         */
        ChatViewHolder(View itemView, int type) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv_chart);
            chatPhoto = itemView.findViewById(R.id.chat_chart_photo);
            chatText = itemView.findViewById(R.id.textView_chart_card);
            button_delete = itemView.findViewById(R.id.btn_chart_delete);
            textView_comments = itemView.findViewById(R.id.textView_chart_comments);
            text_forwards = itemView.findViewById(R.id.text_chart_forwards);
            text_author = itemView.findViewById(R.id.text_author);
            profile_avatar = itemView.findViewById(R.id.avatar_chart);
            cv_main_layout = itemView.findViewById(R.id.cv_chart_layout);
            text_chart = itemView.findViewById(R.id.text_chart);
            button_comm = itemView.findViewById(R.id.button_comm);
            textView_tags = itemView.findViewById(R.id.textView_tags);
            btn_profile = itemView.findViewById(R.id.btn_profile);
            imageViewSaved = itemView.findViewById(R.id.imageViewSaved);
            btn_saved = itemView.findViewById(R.id.btn_saved);
            text_date_create = itemView.findViewById(R.id.text_date_create);
            text_set_status = itemView.findViewById(R.id.text_set_status);
            progress_load = itemView.findViewById(R.id.progress_load);
            button_boost = itemView.findViewById(R.id.button_boost);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            btn_share = itemView.findViewById(R.id.btn_share);

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ChatViewHolder.super reaches the holder's inherited getAdapterPosition from
                    // inside the anonymous listener.
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();
                    Methods.getInstance().shareChat(chats.get(currentPosition).id, curActivity.getActivity());
                }
            });

            btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();
                    // Passes this holder so likeClick can update its icon and counter text right
                    // away, without a rebind.
                    likeClick(contextView, currentPosition);
                }
            });
            button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = Objects.requireNonNull(curActivity.getActivity());
                    PopupMenu popup = new PopupMenu(context, button_delete);
                    popup.getMenuInflater().inflate(R.menu.card_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int currentPosition = ChatViewHolder.super.getAdapterPosition();
                            switch(menuItem.getOrder()){
                                case 0:
                                    break;
                                case 1:
                                    break;
                                default: return false;
                            }

                            return true;
                        }
                    });
                    popup.show();
                }
            });
            btn_saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();
                    savedClick(contextView, currentPosition);
                }
            });
            button_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();

                    // Same extras as openChat, plus "comment" set to true.
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position", currentPosition);
                    intent.putExtra("adapter", "saved");
                    intent.putExtra("comment", true);
                    // The name and avatar come from the author cache, so they are blank or
                    // "Unknown" until the profile request for that row has succeeded.
                    intent.putExtra("username", authors.get(currentPosition).username);
                    intent.putExtra("avatar", authors.get(currentPosition).avatar);
                    curActivity.startActivity(intent);
                }
            });
            chatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();
                    openChat(currentPosition);
                }
            });
            btn_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = ChatViewHolder.super.getAdapterPosition();
                    goProfile(currentPosition);
                }
            });
        }

        /**
         * Opens ChatActivity for the tapped photo with the row position, the "saved" adapter tag
         * and the cached author name and avatar.
         */
        void openChat(int currentPosition) {
            Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
            intent.putExtra("item_position", currentPosition);
            intent.putExtra("adapter", "saved");
            intent.putExtra("username", authors.get(currentPosition).username);
            intent.putExtra("avatar", authors.get(currentPosition).avatar);
            curActivity.startActivity(intent);
        }
    }

    /**
     * Opens ProfileActivity with the author id, whether it is the user's own chat, and the cached
     * name and avatar.
     */
    void goProfile(int currentPosition) {
        // The only case that opens nothing is an author_id of 1 on a chat the user did not write.
        // Every other combination starts the activity.
        if (!(chats.get(currentPosition).author_id == 1 && !chats.get(currentPosition).is_author)) {
            Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
            intent.putExtra("author_id", chats.get(currentPosition).author_id);
            intent.putExtra("is_self", chats.get(currentPosition).is_author);
            intent.putExtra("username", authors.get(currentPosition).username);
            intent.putExtra("avatar", authors.get(currentPosition).avatar);

            curActivity.startActivity(intent);
        }
    }

    /**
     * Flips is_favourite on the Chat object, swaps the bookmark icon at once, then calls
     * markFavourite or unmarkFavourite with the chat id. A later bind reads the changed flag and
     * shows the same icon.
     */
    void savedClick(final ChatViewHolder holder, final int currentPosition) {
        if (chats.get(currentPosition).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(currentPosition).is_favourite = false;
            Methods.getInstance().unmarkFavourite(chats.get(currentPosition).id);
        } else if (!chats.get(currentPosition).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(currentPosition).is_favourite = true;
            Methods.getInstance().markFavourite(chats.get(currentPosition).id);
        }
    }

    /**
     * Toggles the boost. can_like true means a boost is added; otherwise it is undone. In both
     * cases the icon, animation, like count and text are updated locally before the Methods calls.
     */
    void likeClick(final ChatViewHolder holder, final int currentChatPosition) {
        if (chats.get(currentChatPosition).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            holder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(currentChatPosition).can_like = false;
            // The local like count changes whatever the id, so the author's "(likes)" text
            // reflects the tap even when no server call is made.
            chats.get(currentChatPosition).like_count = chats.get(currentChatPosition).like_count + 1;

            // Chats with id 1 change only locally; for all others the like is sent, and it is also
            // sent as a forward when the user has seen the chat.
            if (chats.get(currentChatPosition).id != 1) {
                Methods.getInstance().likeChat(chats.get(currentChatPosition).id, curActivity.getActivity());
                // When seen_this_chat is set, boosting also forwards: can_forward is cleared and
                // forward_count goes up by one, so "2" becomes "3".
                if (chats.get(currentChatPosition).seen_this_chat) {
                    chats.get(currentChatPosition).can_forward = false;
                    chats.get(currentChatPosition).forward_count = chats.get(currentChatPosition).forward_count + 1;
                    Methods.getInstance().forwardChat(chats.get(currentChatPosition).id, curActivity.getActivity());
                }
            }
            // Rewrites the forwards text from the updated counts, using the same format as
            // onBindViewHolder.
            holder.text_forwards.setText(String.valueOf(chats.get(currentChatPosition).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(currentChatPosition).is_author) {
                holder.text_forwards.setText(String.valueOf(chats.get(currentChatPosition).forward_count) + " (" + String.valueOf(chats.get(currentChatPosition).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
            }
        } else if (!chats.get(currentChatPosition).can_like) {
            // Undo branch mirrors the one above: it restores can_like, decrements the like count
            // and, when the chat was seen, restores can_forward and decrements the forward count.
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
            holder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(currentChatPosition).can_like = true;
            // Decrements with no lower bound, so a like count of 0 would become -1.
            chats.get(currentChatPosition).like_count = chats.get(currentChatPosition).like_count - 1;
            if (chats.get(currentChatPosition).id != 1) {
                Methods.getInstance().undoLikeChat(chats.get(currentChatPosition).id, curActivity.getActivity());
                if (chats.get(currentChatPosition).seen_this_chat) {
                    chats.get(currentChatPosition).can_forward = true;
                    chats.get(currentChatPosition).forward_count = chats.get(currentChatPosition).forward_count - 1;
                    Methods.getInstance().undoForwardChat(chats.get(currentChatPosition).id, curActivity.getActivity());
                }
            }
            // Rewrites the forwards text after the undo, e.g. "3 (5)" becomes "2 (4)" for the
            // author of a seen chat.
            holder.text_forwards.setText(String.valueOf(chats.get(currentChatPosition).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(currentChatPosition).is_author) {
                holder.text_forwards.setText(String.valueOf(chats.get(currentChatPosition).forward_count) + " (" + String.valueOf(chats.get(currentChatPosition).like_count) + ") " + curActivity.getResources().getString(R.string.supporters));
            }
        }
    }
}
