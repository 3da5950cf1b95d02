/*
 * Binds a list of Chat items to card views on the profile screen and fetches each card's author
 * from the server whenever a card is bound. chats and authors are parallel lists indexed by
 * adapter position: notifyDataInserted fills authors with blank placeholders, and each
 * getProfileData reply overwrites one slot, but only a slot that already exists. ChatViewHolder
 * wires the card's buttons to likeClick, savedClick, goProfile, openChat and sharing. Each handler
 * reads the position at click time and updates both the shared Chat object and the views before
 * telling the server through Methods. notifyItem and notifyImageItem let the activity refresh a
 * holder that is already bound without a full rebind.
 */
package com.obsarix.obsarix.Logic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.Network.PostBody;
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

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ChatViewHolder>
{
    /**
     * Holds the offset last passed to notifyDataInserted; it stays zero until then.
     */
    int CURRENT_COUNT_LOAD = 0;

    ProfileActivity curActivity;
    /**
     * Read again on every getProfileData call to get the logged-in user for the request body.
     */
    UserLocalStore userLocalStore;
    User currentUser;

    List<ChatViewHolder> listChatViewHolder = new ArrayList<ChatViewHolder>();
    /**
     * Callers share this list: notifyData, notifyItem and notifyDataInserted replace the
     * reference, and the click handlers change its Chat objects in place, so the caller sees the
     * new like and favourite state.
     */
    List<Chat> chats;
    /**
     * Holds one Author per chat position, so authors.get(i) belongs to chats.get(i); a slot keeps
     * its empty placeholder name and avatar until that position's getProfileData reply arrives.
     */
    List<Author> authors = new ArrayList<Author>();

    public ProfileAdapter(List<Chat> chats, ProfileActivity activity)
    {
        this.chats = chats;
        curActivity = activity;
        CURRENT_COUNT_LOAD = 0;
        userLocalStore = new UserLocalStore(activity);

    }

    /**
     * Opens ProfileActivity for the chat's author and passes the cached name and avatar so the
     * profile can show them at once.
     */
    void goProfile(int position)
    {
        // Nothing opens when author_id is 1 and the user is not the author; if the user is the
        // author, the profile opens with is_self set to true.
        if(chats.get(position).author_id != 1 || chats.get(position).is_author) {
            Intent chatIntent = new Intent(curActivity, ProfileActivity.class);
            chatIntent.putExtra("author_id", chats.get(position).author_id);
            chatIntent.putExtra("is_self", chats.get(position).is_author);
            chatIntent.putExtra("username", authors.get(position).username);
            chatIntent.putExtra("avatar", authors.get(position).avatar);

            curActivity.startActivity(chatIntent);
        }

    }

    void savedClick(ChatViewHolder chatViewHolder, int position)
    {
        // Toggles the bookmark by swapping the icon and the local flag first, then sending the
        // matching mark or unmark request, so the card changes without waiting for the server.
        if( chats.get(position).is_favourite)
        {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(position).is_favourite = false;
            Methods.getInstance().unmarkFavourite(chats.get(position).id);

        }
        else if( !chats.get(position).is_favourite)
        {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(position).is_favourite = true;
            Methods.getInstance().markFavourite(chats.get(position).id);
        }
    }

    @Override
    public int getItemCount() {return chats!=null ? chats.size() : 0;}

    public void notifyData(List<Chat> chatList)
    {
        // Replaces the list and rebinds every visible card, which starts a new author request for
        // each one.
        this.chats = chatList;
        notifyDataSetChanged();
    }

    /**
     * Refreshes one holder in place from chatList and a freshly fetched author, setting the same
     * name, bookmark, counts and boost icon as onBindViewHolder. The holder must currently show
     * position i, and i must already exist in authors, or set throws.
     */
    public void notifyItem(List<Chat> chatList, Author forUpdateAuthor, int i, ChatViewHolder chatViewHolder)
    {
        this.chats = chatList;
        authors.set(i, forUpdateAuthor);
        chatViewHolder.text_author.setText(authors.get(i).username);


        // Reloads the avatar only when its URL differs from the one getProfileData last recorded
        // on this holder, or none is recorded yet. This avoids a flicker when the same picture
        // comes back.
        if(chatViewHolder.linkAvatar == null || !chatViewHolder.linkAvatar.equals(authors.get(i).avatar)) {
            // linkAvatar is not updated here, so later comparisons still use the URL recorded by
            // getProfileData.
            Glide.with(curActivity)
                    .load(authors.get(i).avatar)
                    .apply(new RequestOptions().override(100, 100)
                            .skipMemoryCache(true)
                            .error(R.drawable.anonymous_user)
                            .centerCrop())
                    .into(chatViewHolder.avatar_chart);
        }

        if(chatList.get(i).is_favourite)
        {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        }
        else
            {chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);}

        chatViewHolder.textView_chart_comments.setText(String.valueOf(chatList.get(i).comment_count));
        // Non-authors see only the forward count and the supporters string; authors also see the
        // like count in parentheses, for example forward_count 3 and like_count 5 give "3 (5) "
        // followed by the supporters string.
        chatViewHolder.text_chart_forwards.setText(String.valueOf(chatList.get(i).forward_count) + " "
                + curActivity.getResources().getString(R.string.supporters));
        if(chatList.get(i).is_author)
        {
            chatViewHolder.text_chart_forwards.setText(
                    String.valueOf(chatList.get(i).forward_count) + " (" + String.valueOf(chatList.get(i).like_count ) + ") "
                            + curActivity.getResources().getString(R.string.supporters));
        }

        // A chat that can still be liked shows the plain boost icon; a liked chat shows the active
        // one.
        if (chatList.get(i).can_like) {
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
    }

    /**
     * Reloads only the chat photo at index into chatViewHolderTransient, bypassing both memory and
     * disk cache so a changed image is fetched again; a colour placeholder shows while loading and
     * an error image on failure.
     */
    public void notifyImageItem(List<Chat> chatList, int index, ChatViewHolder chatViewHolderTransient, ChatViewHolder curChatViewHolder, ChatViewHolder chatViewHolder)
    {
        Glide.with(curActivity)
                .load(chatList.get(index).image_id)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .placeholder(R.color.color_card)
                        .error(R.drawable.loading_error)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still sets the placeholder or error
                    // drawable itself.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                    {
                        return false;
                    }
                })
                .into(chatViewHolderTransient.chatPhoto);
    }

    /**
     * Called when more chats arrive: it swaps in the new list, records the offset and rebinds
     * everything.
     */
    public void notifyDataInserted(List<Chat> chatList, int offset)
    {
       chats = chatList;
        // Placeholder authors are created only once, sized from the activity's chat_ids. Later
        // calls keep the existing slots, so positions beyond that count get no author slot.
        if(authors.isEmpty())
        {
            for(int i = 0; i < ProfileActivity.profileActivity.chat_ids.size(); i++)
            {
                authors.add(new Author("", "", 0, 0, 0));
            }
        }

        CURRENT_COUNT_LOAD = offset;
        notifyDataSetChanged();
        // Nudges the list by 2 pixels after the rebind.
        ProfileActivity.profileActivity.rv_chart.smoothScrollBy(0,2);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every card uses the same layout; viewType is passed through to the holder unchanged.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_chart_layout, parent, false);

        return new ChatViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder chatViewHolder, int i)
    {
        // Starts the asynchronous author fetch before the rest of the card is bound, so the name
        // and avatar fill in later while everything below is set right away.
        getProfileData(chatViewHolder, i);


        // An empty text hides the view; a text shows it again.
        if (chats.get(i).chat_text.length() > 0) {
            chatViewHolder.chatText.setVisibility(View.VISIBLE);
            chatViewHolder.chatText.setText(chats.get(i).chat_text);

        }
        else
        {
            chatViewHolder.chatText.setVisibility(View.GONE);
        }

        // Makes web URLs in the text clickable; a tap opens the link in an in-app FinestWebView
        // instead of an external browser.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, chatViewHolder.chatText).setOnLinkClickListener((textView, s) ->
        {
                    new FinestWebView.Builder(curActivity).show(s);

            // Returning true from the long-click listener consumes the long press, so nothing else
            // handles it.
            return true;
                }).setOnLinkLongClickListener((textView, s) -> true);


            // Loads the photo at its original size in full 32-bit colour and skips the memory
            // cache, so each bind decodes it again.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.color.color_background)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .error(R.drawable.loading_error)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            Glide.with(curActivity)
                    .load(chats.get(i).image_id)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>()
                    {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource)
                        {
                            // The activity's showData runs on both failure and success, so the
                            // screen leaves its loading state even if an image can't be loaded.
                            loadingImageBehavior();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                        {
                            loadingImageBehavior();

                            return false;
                        }
                    })
                    .into(chatViewHolder.chatPhoto);


        chatViewHolder.textView_chart_comments.setText(String.valueOf(chats.get(i).comment_count));
        // Same supporters text rule as in notifyItem and likeClick; the three must stay in step.
        chatViewHolder.text_chart_forwards.setText(String.valueOf(chats.get(i).forward_count) + " "
                + curActivity.getResources().getString(R.string.supporters));
        if(chats.get(i).is_author)
        {
            chatViewHolder.text_chart_forwards.setText(
                    String.valueOf(chats.get(i).forward_count) + " (" + String.valueOf(chats.get(i).like_count ) + ") "
                    + curActivity.getResources().getString(R.string.supporters));
        }

        if (chats.get(i).can_like) {
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        } else {
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }

        if(chats.get(i).is_favourite)
        {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        }
        else
        {chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);}


        // The status text is visible only for chats whose source is "camera".
        if(!(chats.get(i).chat_source.equals("camera")))
        {
            chatViewHolder.text_set_status.setVisibility(View.GONE);
        }
        else chatViewHolder.text_set_status.setVisibility(View.VISIBLE);

        // Each tag except "xxx" becomes "#tag" plus two spaces, e.g. [a, xxx, b] gives "#a  #b  ".
        // A null or empty tag list, or one of only "xxx", hides the view.
        String tags = "";
        if(chats.get(i).tags != null)
        {
            if(chats.get(i).tags.size() != 0)
            {
                for(int t = 0; t < chats.get(i).tags.size(); t++)
                {
                    if(!chats.get(i).tags.get(t).equals("xxx")) {
                        tags += "#" + chats.get(i).tags.get(t) + "  ";
                    }
                }
                if(tags.length() != 0)
                {
                    chatViewHolder.textView_tags.setVisibility(View.VISIBLE);
                    chatViewHolder.textView_tags.setText(tags);
                }
                else chatViewHolder.textView_tags.setVisibility(View.GONE);
            }
            else
            {
                chatViewHolder.textView_tags.setVisibility(View.GONE);
            }
        }
        else
        {
            chatViewHolder.textView_tags.setVisibility(View.GONE);
        }

        // creation_time is in seconds
        long tsLong = chats.get(i).creation_time * 1000L;

        // Example: a creation_time of 86400 seconds becomes 86,400,000 ms before formatting as a
        // short month name and two-digit day in the device's time zone.
        Date chatDate = new Date(tsLong);
        DateFormat formatter = new SimpleDateFormat("MMM dd");
        formatter.setTimeZone(TimeZone.getDefault());
        String formattedDate = formatter.format(chatDate);
        chatViewHolder.text_date_create.setText(formattedDate);
    }


    /**
     * Runs once for every image load that finishes, so showData can be called many times while the
     * list scrolls.
     */
    void loadingImageBehavior()
    {
        curActivity.showData();
    }

    /**
     * Fetches the author of the chat at position and writes it into authors and into the holder
     * captured at bind time, unless that holder has since been bound to another position.
     */
    public void getProfileData(final ChatViewHolder curChatViewHolder, final int position)
    {
        // The user is read fresh for each request, so a login change takes effect on the next
        // bind.
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi api = RetrofitConnector.getInstance().getServiceApi(0);
        Random r = new Random();
        // nextInt(999991) gives 0 to 999990, so the nonce ranges from 10 to 1000000.
        int result = r.nextInt(999991) + 10;
        String nonce = String.valueOf(result);

        // The author id is read when the request is built; the reply is later written to the same
        // position, even if the list has changed by then.
        Call<ResBodyUser> call = api.getUser(new PostBody("2.0", "get_user_info", currentUser, nonce, chats.get(position).author_id));
        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response)
            {
                // Drops the reply if the holder has been recycled for another position since
                // binding, so a late answer can't put the wrong author on a card.
                if (curChatViewHolder.getLayoutPosition() != position) return;
                try
                {
                    // Any exception here, such as a null body or a position outside authors, falls
                    // through to the catch block below.
                    if (response.body().result != null)
                    {
                        authors.set(position, new Author(response.body().result.username, response.body().result.avatar, 0, 0, 0));
                        curChatViewHolder.text_author.setText(authors.get(position).username);
                        // Recorded so that notifyItem can skip reloading an avatar that hasn't
                        // changed.
                        curChatViewHolder.linkAvatar = authors.get(position).avatar;
                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.anonymous_user)
                                        .centerCrop())
                                .into(curChatViewHolder.avatar_chart);
                    }
                    else if (response.body().error != null)
                    {
                        // Retries the same request whenever ErrorHandler returns true; the retry
                        // goes through the same stale-holder check when it answers.
                        if(RetrofitConnector.getInstance().ErrorHandler(response.body().error, curActivity))
                        {
                            getProfileData(curChatViewHolder, position);
                        }

                    }
                } catch (Exception e)
                {
                    // The fallback only fills slots that exist; otherwise the card keeps whatever
                    // it showed and only the stack trace is printed.
                    if (position < authors.size()) {
                            authors.set(position, new Author("Unknown", "", 0, 0, 0));
                            curChatViewHolder.text_author.setText(authors.get(position).username);
                            Glide.with(curActivity)
                                    .load(authors.get(position).avatar)
                                    .apply(new RequestOptions()
                                            .override(100, 100)
                                            .skipMemoryCache(true)
                                            .error(R.drawable.anonymous_user)
                                            .centerCrop())
                                    .into(curChatViewHolder.avatar_chart);


                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t)
            {
                // A network failure gets the same stale-holder check and the same Unknown fallback
                // as an exception while reading the reply.
                if (curChatViewHolder.getLayoutPosition() != position) return;
                if (position < authors.size()) {
                    authors.set(position, new Author("Unknown", "", 0, 0, 0));
                    curChatViewHolder.text_author.setText(authors.get(position).username);
                    Glide.with(curActivity)
                            .load(authors.get(position).avatar)
                            .apply(new RequestOptions().override(100, 100)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.anonymous_user)
                                    .centerCrop())
                            .into(curChatViewHolder.avatar_chart);

                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull ChatViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    /**
     * Toggles the like. The icon, animation and counts change locally first, and the server calls
     * follow.
     */
    void likeClick(ChatViewHolder curCVHolder, int position)
    {
        if (chats.get(position).can_like) {
            curCVHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            curCVHolder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity, R.anim.keepitup_scale));

            chats.get(position).can_like = false;
            // Example: forward_count 3 and like_count 5 on a seen chat become 4 and 6 after a
            // like, so the author sees "4 (6) " and the supporters string.
            chats.get(position).like_count++;

            // Chats with id 1 change only locally; no like or forward request is sent for them.
            if(chats.get(position).id != 1) {
                Methods.getInstance().likeChat(chats.get(position).id, curActivity);
                // On a chat the user has already seen, a like also counts as a forward, with its
                // own forward request and forward_count change.
                if(chats.get(position).seen_this_chat)
                {
                    chats.get(position).can_forward = false;
                    chats.get(position).forward_count++;
                    Methods.getInstance().forwardChat(chats.get(position).id, curActivity);
                }
            }


            curCVHolder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) + " "
                    + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(position).is_author) {
                curCVHolder.text_chart_forwards.setText(
                        String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count ) + ") "
                        + curActivity.getResources().getString(R.string.supporters));
            }

        } else if (!chats.get(position).can_like) {
            // The reverse of the like branch: it restores can_like, decrements like_count and, for
            // a seen chat, also takes back the forward.
            curCVHolder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
            curCVHolder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity, R.anim.keepitup_scale));
            chats.get(position).can_like = true;
            chats.get(position).like_count--;

            if(chats.get(position).id != 1) {
                Methods.getInstance().undoLikeChat(chats.get(position).id, curActivity);
                if(chats.get(position).seen_this_chat)
                {
                    chats.get(position).can_forward = true;
                    chats.get(position).forward_count--;
                    Methods.getInstance().undoForwardChat(chats.get(position).id, curActivity);
                }
            }


            curCVHolder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) + " "
                    + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(position).is_author) {
                curCVHolder.text_chart_forwards.setText(
                        String.valueOf(chats.get(position).forward_count) + " (" + String.valueOf(chats.get(position).like_count ) + ") "
                        + curActivity.getResources().getString(R.string.supporters));
            }

        }
    }



    /**
     * Holds one card's views and sets its click listeners once at creation. Listeners look up the
     * position on each click, so they stay correct after the holder is reused.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Lets the anonymous listeners pass the holder itself, because inside those listeners this
         * refers to the listener.
         */
        public ChatViewHolder contextView = this;

        CardView cv;
        ImageView chatPhoto;
        EmojiTextView chatText;
        TextView textView_chart_comments;
        TextView text_chart_forwards;
        Button btn_chart_delete;
        LinearLayout cv_chart_layout;
        CircleImageView avatar_chart;
        TextView text_author;
        TextView text_set_status;
        TextView text_chart;
        TextView text_date_create;
        RelativeLayout button_comm;
        TextView textView_tags;
        RelativeLayout btn_profile;
        ImageView imageViewSaved;
        RelativeLayout btn_saved;
        RelativeLayout btn_boost;
        RelativeLayout btn_share;
        ImageView button_boost;
        /**
         * The avatar URL last loaded by getProfileData for this holder, or null if none has been
         * loaded yet.
         */
        String linkAvatar;


        /**
         * Opens the chat screen for the given position and passes the cached author name and
         * avatar. The "profile" adapter extra and item_position let the chat screen identify which
         * list and item the chat came from.
         */
        void openChat(int position)
        {


                Intent chatIntent = new Intent(curActivity, ChatActivity.class);
                chatIntent.putExtra("chat_id", chats.get(position).id);
                chatIntent.putExtra("item_position", position);
                chatIntent.putExtra("adapter", "profile");
                chatIntent.putExtra("username", authors.get(position).username);
                chatIntent.putExtra("avatar", authors.get(position).avatar);
                curActivity.startActivity(chatIntent);

        }

        ChatViewHolder(View itemView, final int viewType) {
            super(itemView);

            cv = itemView.findViewById(R.id.cv_chart);
            chatPhoto = itemView.findViewById(R.id.chat_chart_photo);
            chatText = itemView.findViewById(R.id.textView_chart_card);
            textView_chart_comments = itemView.findViewById(R.id.textView_chart_comments);
            text_chart_forwards = itemView.findViewById(R.id.text_chart_forwards);
            btn_chart_delete = itemView.findViewById(R.id.btn_chart_delete);
            cv_chart_layout = itemView.findViewById(R.id.cv_chart_layout);
            avatar_chart = itemView.findViewById(R.id.avatar_chart);
            text_author = itemView.findViewById(R.id.text_author);
            text_set_status = itemView.findViewById(R.id.text_set_status);
            text_chart = itemView.findViewById(R.id.text_chart);
            text_date_create = itemView.findViewById(R.id.text_date_create);
            button_comm = itemView.findViewById(R.id.button_comm);
            textView_tags = itemView.findViewById(R.id.textView_tags);
            btn_profile = itemView.findViewById(R.id.btn_profile);
            imageViewSaved = itemView.findViewById(R.id.imageViewSaved);
            btn_saved = itemView.findViewById(R.id.btn_saved);
            button_boost = itemView.findViewById(R.id.button_boost);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            btn_share = itemView.findViewById(R.id.btn_share);

                        btn_share.setOnClickListener(new View.OnClickListener()
                        {

                                    @Override
                                    public void onClick(View v) {
                                        // The position is taken at click time, not at bind time,
                                        // so it follows any moves since the card was bound.
                                        int current_position = getAdapterPosition();
                                        Methods.getInstance().shareChat(chats.get(current_position).id, curActivity);

                                    }
                        });

            // Passes this holder so likeClick can update this card's icon and supporters text
            // directly.
            btn_boost.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    int current_position = getAdapterPosition();
                    likeClick(contextView, current_position);

                }
            });

            // Same extras as openChat, plus the comment flag set to true.
            button_comm.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    int current_position = getAdapterPosition();
                    Intent chatIntent = new Intent(curActivity, ChatActivity.class);
                    chatIntent.putExtra("chat_id", chats.get(current_position).id);
                    chatIntent.putExtra("item_position", current_position);
                    chatIntent.putExtra("adapter", "profile");
                    chatIntent.putExtra("comment", true);
                    chatIntent.putExtra("username", authors.get(current_position).username);
                    chatIntent.putExtra("avatar", authors.get(current_position).avatar);
                    curActivity.startActivity(chatIntent);
                }
            });

            // Passes this holder so savedClick can swap this card's bookmark icon.
            btn_saved.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    int current_position = getAdapterPosition();
                    savedClick(contextView, current_position);

                }
            });

            // A tap on the photo opens the chat without the comment flag.
            chatPhoto.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    int current_position = getAdapterPosition();
                    openChat(current_position);

                }
            });

            // A tap on the author area goes through goProfile, which does nothing for author id 1
            // unless the user is the author.
            btn_profile.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    int current_position = getAdapterPosition();
                    goProfile(current_position);

                }
            });

        }


    }






}
