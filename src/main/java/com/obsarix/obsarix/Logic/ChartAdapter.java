/*
 * Binds a list of Chat posts to card views in a RecyclerView inside a ChartFragment and handles
 * the card buttons for liking, saving, sharing, commenting, opening the photo and opening the
 * author profile. The chats list and a parallel authors list share the same adapter position as
 * index. authors is filled with placeholders by notifyDataInserted and then overwritten row by row
 * as the getProfileData replies arrive for each bind. Button handlers change the Chat fields in
 * place, update the card at once and call Methods with the chat id. notifyItem lets callers
 * refresh one bound card from an updated list and author without a full rebind.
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.ChartFragment;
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

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChatViewHolder> {
    /**
     * Chats shown, one per row, and replaced as a whole by notifyData, notifyItem and
     * notifyDataInserted; a null list shows no rows.
     */
    List<Chat> chats;
    /**
     * Author per row, at the same index as chats; set() never grows the list, so a slot must
     * already exist at a position before a reply or notifyItem writes there.
     */
    List<Author> authors = new ArrayList<>();
    /**
     * Logged-in user, read again from userLocalStore on every getProfileData call and sent with
     * each request.
     */
    User currentUser;
    ChartFragment curActivity;
    /**
     * Copied from the fragment's OLD_STATE each time notifyDataInserted runs.
     */
    int CURRENT_COUNT_LOAD = 0;
    UserLocalStore userLocalStore;

    /**
     * Uses the fragment's activity as the context for the UserLocalStore, so the fragment has to
     * be attached when the adapter is built.
     */
    public ChartAdapter(List<Chat> chats, ChartFragment curActivity) {
        this.chats = chats;
        this.curActivity = curActivity;
        CURRENT_COUNT_LOAD = 0;
        userLocalStore = new UserLocalStore(curActivity.getActivity());
    }

   /**
    * Opens ProfileActivity for row i with the author id, whether the viewer is the author, and the
    * username and avatar known so far, which are placeholders until that row's author reply has
    * come back. Rows whose author_id is 1 open nothing.
    */
   void goProfile(int i){
        if (chats.get(i).author_id !=1) {
            Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
            intent.putExtra("author_id", chats.get(i).author_id);
            intent.putExtra("is_self", chats.get(i).is_author);
            intent.putExtra("username",authors.get(i).username);
            intent.putExtra("avatar", authors.get(i).avatar);
            curActivity.startActivity(intent);

        }
    }
    /**
     * Toggles the saved state of a row. The icon and is_favourite flip before Methods is called
     * with the chat id, so the card shows the new state at once.
     */
    void savedClick(ChatViewHolder holder,int position){
        if (chats.get(position).is_favourite == true) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(position).is_favourite = false;
            Methods.getInstance().unmarkFavourite(chats.get(position).id);
        }

        else if (chats.get(position).is_favourite == false) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(position).is_favourite = true;
            Methods.getInstance().markFavourite(chats.get(position).id);
        }
    }

    @Override
    public int getItemCount() {
        return   chats != null ?
                chats.size() : 0;
    }

    /**
     * Swaps in the new list and rebinds every visible row, which sends a new author request for
     * each one; authors is left untouched, so it must still have a slot for each bound position.
     */
    public void notifyData(List<Chat> updatedChats) {
        chats = updatedChats;

        notifyDataSetChanged();
    }
    /**
     * Refreshes the card at index item: it stores the new author and then repeats the text, icon
     * and counter logic of onBindViewHolder for that row. holder is written directly, so it must
     * be the holder that is showing item.
     */
    public void notifyItem(List<Chat> updatedChats,Author updatedAuthor, int item,ChatViewHolder holder) {
        chats = updatedChats;

        // Fails if authors has no slot at item yet, because set() only replaces an entry.
        authors.set(item, updatedAuthor);
        holder.text_author.setText(authors.get(item).username);
        // linkAvatar is set by a finished author load. The avatar is reloaded when that load has not
        // finished yet or its link has changed.
        if (holder.linkAvatar == null || !holder.linkAvatar.equals(authors.get(item).avatar)) {
            Glide.with(curActivity)
                    .load(authors.get(item).avatar)
                    .apply(new RequestOptions()
                            .override(100, 100)
                            .skipMemoryCache(true)
                            .centerCrop())
                    .into(holder.avatar_chart);
        }
        if (chats.get(item).is_favourite) {
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        } else {
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        }

        holder.textView_chart_comments.setText(String.valueOf(chats.get(item).comment_count));
        // For forward_count 5 and like_count 2 this gives "5 " followed by the supporters string,
        // and for the author's own chat the next branch gives "5 (2) " followed by it.
        holder.text_chart_forwards.setText(String.valueOf(chats.get(item).forward_count) +" "+
                curActivity.getResources().getString(R.string.supporters));
        if (chats.get(item).is_author){
            holder.text_chart_forwards.setText(String.valueOf(chats.get(item).forward_count) +
                    " (" + String.valueOf(chats.get(item).like_count)+") "
                    + curActivity.getResources().getString(R.string.supporters));
        }
        // can_like true means the user has not liked the chat, so the plain icon shows, and the
        // active icon marks a liked chat, matching what likeClick sets.
        if (chats.get(item).can_like){
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        }else{
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
    }
    /**
     * Takes the grown list and rebinds everything. Only while authors is empty does it add one
     * placeholder author per id in the fragment's chat_ids, so the number of slots is fixed by the
     * size at that first call.
     */
    public void notifyDataInserted(List<Chat> nextChats, int itemCount) {
       chats=nextChats;
        if (authors.isEmpty()) {
            Author author;
            // The count comes from the static ChartFragment.chartFragment instance and not from
            // nextChats.
            for (int i = 0; i< ChartFragment.chartFragment.chat_ids.size(); i++) {
                author = new Author("", "", 0, 0, 0);
                authors.add(author);
            }
        }
        CURRENT_COUNT_LOAD = curActivity.OLD_STATE;
        notifyDataSetChanged();

        ChartFragment.chartFragment.rv_chart.smoothScrollBy(0, 2);

    }


    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_chart_layout, parent, false);

        return new ChatViewHolder(view,viewType);

    }
    /**
     * Fills every view of the card from chats at position, so a reused holder keeps nothing from
     * its previous row except the author name and avatar, which stay until the new author reply
     * arrives.
     */
    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, final int position) {
            // Every bind sends a new author request. The reply writes to the position and holder
            // captured here while the holder is still bound to that position.
            getProfileData(holder, position);

       // Empty text hides the view so the card shows no blank gap, and chat_text must not be null
       // here.
       if (chats.get(position).chat_text.length() > 0) {
            holder.chatText.setVisibility(View.VISIBLE);
            holder.chatText.setText(chats.get(position).chat_text);
        } else {
            holder.chatText.setVisibility(View.GONE);
        }
         // Web links in the text open in a FinestWebView, and long presses on links are swallowed.
         // Returning true marks the click as handled, so the default link handling does not also
         // run.
         BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.chatText)
                 .setOnLinkClickListener((textView, url) -> {
           new FinestWebView.Builder(curActivity.getActivity())
                            .show(url);
                                     return true;
                })
                .setOnLinkLongClickListener((textView, url) -> true);
            // Loads the chat image at its original size without the memory cache, with a
            // background-colour placeholder and an error drawable. Both listener callbacks return
            // false, so Glide still sets the image or the error drawable itself.
            Glide.with(curActivity)
                    .load(chats.get(position).image_id)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true).placeholder(R.color.color_background)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .error(R.drawable.loading_error).override(Target.SIZE_ORIGINAL))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingImageBehavior();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingImageBehavior();
                            return false;
                        }
                    })
                    .into(holder.chatPhoto);

        holder.textView_chart_comments.setText(String.valueOf(chats.get(position).comment_count));
        holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) +" "+
                curActivity.getResources().getString(R.string.supporters));
        if (chats.get(position).is_author){
            holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) +
                " (" + String.valueOf(chats.get(position).like_count)+") "
             + curActivity.getResources().getString(R.string.supporters));
        }
        if (chats.get(position).can_like){
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        }else{
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
        }
        if (chats.get(position).is_favourite){
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        }else{
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
       }
        // Only chats whose chat_source is "camera" show the status text, and chat_source must not
        // be null.
        if (!chats.get(position).chat_source.equals("camera"))
        {holder.text_set_status.setVisibility(View.GONE);}
        else holder.text_set_status.setVisibility(View.VISIBLE);
        String tags ="";
        // A null or empty tag list hides the tags view as well.
        if (chats.get(position).tags!=null){
        if (chats.get(position).tags.size() !=0 ) {
            // Tags equal to "xxx" are skipped. Each kept tag becomes "#tag" plus two spaces, so
            // ["a","xxx","b"] gives "#a  #b  ". When every tag is skipped, the view is hidden.
            for( int i = 0; i< chats.get(position).tags.size(); i++){
                if (!chats.get(position).tags.get(i).equals("xxx"))
                tags= tags+  "#" +  chats.get(position).tags.get(i) + "  ";}

            if (tags.length()!=0) {
                holder.textView_tags.setVisibility(View.VISIBLE);
                holder.textView_tags.setText(tags);
            } else holder.textView_tags.setVisibility(View.GONE);

        }else{holder.textView_tags.setVisibility(View.GONE);}
        }else{  holder.textView_tags.setVisibility(View.GONE); }
        // creation_time is in seconds, and multiplying by 1000L in long arithmetic gives the
        // milliseconds Date expects: 1,000 becomes 1,000,000. The pattern prints the short month
        // name and the day padded to two digits, in the default locale and device time zone.
        long postCreated = chats.get(position).creation_time * 1000L;
        Date date = new Date(postCreated);
        DateFormat dateFormat= new SimpleDateFormat("MMM dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String formatted = dateFormat.format(date);
        holder.text_date_create.setText(formatted);
    }
    /**
     * Runs from both image callbacks, so the fragment's showData is called once for each finished
     * image load, whether it succeeded or failed, and can run many times for one list.
     */
    void loadingImageBehavior(){
        curActivity.showData();
    }
    /**
     * Asks the server for the author of the chat at position with the JSON-RPC 2.0 method
     * get_user_info, sending the logged-in user and the chat's author_id, and writes the reply
     * into authors and the holder. Nothing is cached, so each bind of a row repeats the request.
     */
    public void getProfileData(ChatViewHolder chatViewHolder,final int position){
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi service = RetrofitConnector.getInstance().getServiceApi(0);
        // r.nextInt(max - min) + min is nextInt(999991) + 10, which gives 10 to 1000000 inclusive.
        int min = 10;
        int max = 1000001;
        Random r = new Random();
        // request id for the JSON-RPC call
        String id = String.valueOf(r.nextInt(max - min) + min);
        PostBody reqModel = new PostBody("2.0", "get_user_info", currentUser, id,chats.get(position).author_id);
        Call<ResBodyUser> getCall = service.getUser(reqModel);
        getCall.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                // A holder bound to another row since the request keeps that row's author.
                if (chatViewHolder.getLayoutPosition() != position) return;
                try {
                    // A non-null result is a success: its username and avatar replace the row's
                    // author, and the three counters are set to zero.
                    if (response.body().result != null ) {
                        Author author=new Author(response.body().result.username,response.body().result.avatar,0,0,0);
                        authors.set(position, author);

                        chatViewHolder.text_author.setText(authors.get(position).username);
                        // Records the loaded link so notifyItem can skip reloading the same
                        // avatar.
                        chatViewHolder.linkAvatar = authors.get(position).avatar;
                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions()
                                .override(100, 100)
                                        .skipMemoryCache(true)
                                .centerCrop()
                                .error(R.drawable.anonymous_user))
                                .into(chatViewHolder.avatar_chart);
                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the same request is sent again for the
                        // same holder and position, and each retry repeats the position check
                        // before it writes anything.
                        if (RetrofitConnector.ErrorHandler(response.body().error, curActivity.getActivity())) {
                            getProfileData(chatViewHolder, position);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while reading the reply, such as a null body, sets the row to
                    // an "Unknown" author and loads its avatar with the anonymous image as the
                    // error fallback. The size check keeps set() inside the list.
                    if (authors.size() > position) {
                        authors.set(position, new Author("Unknown", "", 0, 0, 0));
                        chatViewHolder.text_author.setText(authors.get(position).username);
                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions()
                                        .override(100, 100)
                                        .skipMemoryCache(true)
                                        .centerCrop()
                                        .error(R.drawable.anonymous_user))
                                .into(chatViewHolder.avatar_chart);
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // The same stale-holder check as in onResponse, after which a network failure
                // shows the same "Unknown" author as a bad reply does.
                if (chatViewHolder.getLayoutPosition() != position) return;
                authors.set(position, new Author("Unknown", "", 0, 0, 0));
                chatViewHolder.text_author.setText(authors.get(position).username);
                Glide.with(curActivity)
                        .load(authors.get(position).avatar)
                        .apply(new RequestOptions()
                                .override(100, 100)
                                .skipMemoryCache(true)
                                .centerCrop()
                                .error(R.drawable.anonymous_user))
                        .into(chatViewHolder.avatar_chart);
            }
        });
    }



    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the views of one card and wires its buttons once, when the holder is created. Each
     * click reads the adapter position at click time because the holder is reused for other rows,
     * and it does nothing at NO_POSITION, while a change to the data is still pending.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
       ImageView chatPhoto;
        CircleImageView avatar_chart;
        EmojiTextView chatText;
        TextView textView_chart_comments,text_chart_forwards,text_author,text_set_status,text_chart,text_date_create;
        CardView cv;
        LinearLayout cv_chart_layout;
        Button btn_chart_delete;
        RelativeLayout btn_profile, btn_saved, btn_boost, btn_share,button_comm;
        ImageView imageViewSaved, button_boost;
        TextView textView_tags;
        /**
         * Avatar link of the last successful author load for this holder, null until one succeeds;
         * notifyItem compares it to decide whether to reload.
         */
        String linkAvatar;
        /**
         * Lets the anonymous listeners below pass the holder itself to savedClick and likeClick.
         */
        public ChatViewHolder contextView=this;

        ChatViewHolder(View itemView, int type) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv_chart);
            chatPhoto= (ImageView) itemView.findViewById(R.id.chat_chart_photo);
            chatText = (EmojiTextView) itemView.findViewById(R.id.textView_chart_card);
            textView_chart_comments=itemView.findViewById(R.id.textView_chart_comments);
            text_chart_forwards=itemView.findViewById(R.id.text_chart_forwards);
            btn_chart_delete = itemView.findViewById(R.id.btn_chart_delete);
            cv_chart_layout = itemView.findViewById(R.id.cv_chart_layout);
            avatar_chart = itemView.findViewById(R.id.avatar_chart);
            text_author = itemView.findViewById(R.id.text_author);
            text_set_status = itemView.findViewById(R.id.text_set_status);
            text_chart = itemView.findViewById(R.id.text_chart);
            text_date_create=itemView.findViewById(R.id.text_date_create);
            button_comm = itemView.findViewById(R.id.button_comm);
            textView_tags = itemView.findViewById(R.id.textView_tags);
            btn_profile = itemView.findViewById(R.id.btn_profile);
            imageViewSaved = itemView.findViewById(R.id.imageViewSaved);
            btn_saved = itemView.findViewById(R.id.btn_saved);
            button_boost = itemView.findViewById(R.id.button_boost);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            btn_share = itemView.findViewById(R.id.btn_share);

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Methods.getInstance().shareChat(chats.get(position).id, curActivity.getActivity());
                }
            });
            btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                   likeClick(contextView, position);

                }
            });
            // Opens ChatActivity in comment mode for this row, passing its position, "chart" as
            // the adapter name and the author as shown so far.
            button_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int item_position = ChatViewHolder.super.getAdapterPosition();
                    if (item_position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position", item_position);
                    intent.putExtra("adapter", "chart");
                    intent.putExtra("comment", true);
                    intent.putExtra("username", authors.get(item_position).username);
                    intent.putExtra("avatar", authors.get(item_position).avatar);
                    curActivity.startActivity(intent);
                }
            });
            btn_saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ChatViewHolder.super.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    savedClick(contextView, position);
                }
            });
            chatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int item_position = ChatViewHolder.super.getAdapterPosition();
                    if (item_position == RecyclerView.NO_POSITION) return;
                    openChat( item_position);
                }
            });
            btn_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int item_position = ChatViewHolder.super.getAdapterPosition();
                    if (item_position == RecyclerView.NO_POSITION) return;
                    goProfile(item_position);
                }
            });
        }
        /**
         * Does the same as the comment button but with comment set to false, and is reached by
         * tapping the chat photo.
         */
        void openChat( int i) {
            Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
            intent.putExtra("item_position", i);
            intent.putExtra("adapter", "chart");
            intent.putExtra("comment", false);
            intent.putExtra("username", authors.get(i).username);
           intent.putExtra("avatar", authors.get(i).avatar);
            curActivity.startActivity(intent);
        }

    }

    /**
     * Toggles the like on a row. A like sets the active icon with a scale animation, clears
     * can_like and adds one like. For a chat whose id is not 1 it also calls Methods.likeChat, and
     * if seen_this_chat is set it clears can_forward, adds one forward and calls forwardChat. An
     * unlike reverses each step. Example: with forward_count 4, like_count 2 and the chat seen, a
     * like gives 5 and 3, which the author sees as "5 (3) " followed by the supporters string.
     */
    void likeClick( ChatViewHolder holder,int position) {
        if (chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            holder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(position).can_like = false;
            chats.get(position).like_count = chats.get(position).like_count + 1;
            if (chats.get(position).id != 1) {
                Methods.getInstance().likeChat(chats.get(position).id, curActivity.getActivity());

                if (chats.get(position).seen_this_chat) {
                    chats.get(position).can_forward = false;
                    chats.get(position).forward_count = chats.get(position).forward_count + 1;
                    Methods.getInstance().forwardChat(chats.get(position).id, curActivity.getActivity());

                }
            }
            // The counter text is rebuilt after the counts change, so the card shows the new
            // numbers without a rebind.
            holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) + " " +
                    curActivity.getResources().getString(R.string.supporters));
            if (chats.get(position).is_author) {
                holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) +
                        " (" + String.valueOf(chats.get(position).like_count) + ") "
                        + curActivity.getResources().getString(R.string.supporters));
            }
        } else if (!chats.get(position).can_like) {
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
            holder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(position).can_like = true;
            chats.get(position).like_count = chats.get(position).like_count - 1;
            if (chats.get(position).id != 1) {
                Methods.getInstance().undoLikeChat(chats.get(position).id, curActivity.getActivity());

                if (chats.get(position).seen_this_chat) {
                    chats.get(position).can_forward = true;
                    chats.get(position).forward_count = chats.get(position).forward_count - 1;
                    Methods.getInstance().undoForwardChat(chats.get(position).id, curActivity.getActivity());

                }
            }
            holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) + " " +
                    curActivity.getResources().getString(R.string.supporters));
            if (chats.get(position).is_author) {
                holder.text_chart_forwards.setText(String.valueOf(chats.get(position).forward_count) +
                        " (" + String.valueOf(chats.get(position).like_count) + ") "
                        + curActivity.getResources().getString(R.string.supporters));
            }
        }
    }

}
