/*
 * Renders a list of Chat items as cards in the RecyclerView of an ApprovedFragment. Each card
 * shows the image, text, tags, counters and date, and the author's name and avatar are fetched by
 * a Retrofit call on every bind. Author data lives in a separate authors list indexed by the same
 * adapter position as chats, so each bound position needs an existing authors slot;
 * notifyDataInserted seeds those slots with placeholders. Holder click listeners look up the
 * adapter position when tapped and hand it to the adapter methods. Those methods toggle like or
 * favourite state in place and open the chat, profile or share flows.
 */
package com.obsarix.obsarix.Logic;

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
import com.obsarix.obsarix.GUI.ApprovedFragment;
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

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ChatViewHolder> {

    /**
     * Backing items, replaced wholesale by notifyData, notifyItem and notifyDataInserted; a null
     * list counts as zero rows.
     */
    List<Chat> chats;
    /**
     * Author name and avatar per position, parallel to chats. The authors.set calls below need the
     * slot to exist already, so the list is seeded with one empty Author per entry of the
     * fragment's chat_ids before rows are bound.
     */
    List<Author> authors = new ArrayList<>();
    ApprovedFragment curActivity;
    /**
     * Reset to 0 here and in the constructor, then copied from the fragment's OLD_STATE in
     * notifyDataInserted.
     */
    int CURRENT_COUNT_LOAD = 0;
    UserLocalStore userLocalStore;
    /**
     * Refreshed from userLocalStore at the start of each getProfileData call and sent with the
     * request.
     */
    User currentUser;
    /**
     * Three fifths of the display width, with integer division done first. For example, a width of
     * 1082 gives 1082/5 = 216, and 216*3 = 648.
     */
    int sizeCard;

    /**
     * Needs the fragment to be attached, because getActivity() is used at once for the user store
     * and the display width.
     */
    public RVAdapter(List<Chat> chats, ApprovedFragment curActivity){
        this.chats = chats;
        this.curActivity = curActivity;
        userLocalStore = new UserLocalStore(curActivity.getActivity());
        CURRENT_COUNT_LOAD = 0;
        sizeCard = curActivity.getActivity().getWindowManager().getDefaultDisplay().getWidth()/5*3;
    }

    @Override
    public int getItemCount() {
        return chats!=null ? chats.size() : 0;
    }

    /**
     * Swaps in a new list and redraws every row, which triggers a fresh profile request for each
     * rebound row.
     */
    public void notifyData(List<Chat> data){
        this.chats = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_chart_layout, parent, false);
        return new ChatViewHolder(v,viewType);
    }

    /**
     * Refreshes one visible holder from new data without a full rebind. It updates the author name
     * and avatar, the bookmark icon, the counters, the boost icon and the popular label, but
     * leaves the image, text, tags and date as they are. The position must already exist in
     * authors, or set throws.
     */
    public void notifyItem(List<Chat> data, Author author, int position, ChatViewHolder holder){
        this.chats = data;
        authors.set(position,author);
        holder.text_author.setText(authors.get(position).username);
        // The avatar is reloaded only when its URL differs from the one getProfileData last stored
        // in this holder, or none is stored yet.
        if(holder.linkAvatar == null || !holder.linkAvatar.equals(authors.get(position).avatar)){
            Glide.with(curActivity)
                    .load(authors.get(position).avatar)
                    .apply(new RequestOptions().override(100, 100)
                            .skipMemoryCache(true)
                            .error(R.drawable.anonymous_user)
                            .centerCrop())
                    .into(holder.profile_avatar);
        }

        if(chats.get(position).is_favourite)
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        else
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);

        holder.textView_comments.setText(String.valueOf(chats.get(position).comment_count));
        // Everyone sees the forward count followed by the supporters string. For the author the
        // like count is added in parentheses, so 5 forwards and 12 likes read "5 (12) " plus that
        // string.
        holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+ curActivity.getResources().getString(R.string.supporters));
        if(chats.get(position).is_author)
            holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" ("+ String.valueOf(chats.get(position).like_count)+") "+curActivity.getResources().getString(R.string.supporters));

        if(chats.get(position).can_like)
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        else holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);

        if(chats.get(position).is_popular)
            holder.text_chart.setVisibility(View.VISIBLE);
        else holder.text_chart.setVisibility(View.GONE);
    }

    /**
     * Seeds the authors placeholders only when the list is still empty, sized from the fragment's
     * chat_ids, so later calls keep the authors already fetched. It then syncs the load counter,
     * redraws everything and scrolls the list down by two pixels.
     */
    public void notifyDataInserted(List<Chat> data, int position){
        this.chats = data;
        if(authors.isEmpty())
            for(int i=0;i<ApprovedFragment.approvedFragment.chat_ids.size();i++){
                authors.add(new Author("","",0,0,0));
            }
        CURRENT_COUNT_LOAD = curActivity.OLD_STATE;
        notifyDataSetChanged();
        ApprovedFragment.approvedFragment.rv.smoothScrollBy( 0, 2);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, int position) {
        // The author request starts before anything else on the card is filled in, and it runs
        // again each time a holder is bound or rebound.
        getProfileData(holder,position);

        // Loads the full-size image in ARGB_8888 without the memory cache. Both listener callbacks
        // tell the fragment to show its data, so the fragment hears back whether the load
        // succeeded or failed. Returning false lets Glide still place the image or the
        // loading_error drawable itself.
        Glide.with(curActivity)
                .load(chats.get(position).image_id)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .error(R.drawable.loading_error)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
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

        // chat_source must be non-null here, since equals is called on it; only "camera" shows the
        // status label.
        if(chats.get(position).chat_source.equals("camera")){
            holder.text_set_status.setVisibility(View.VISIBLE);
        } else holder.text_set_status.setVisibility(View.GONE);

        // chat_text must be non-null. An empty text hides the view but leaves the old text from a
        // recycled holder in it.
        if(chats.get(position).chat_text.length()>0){
            holder.chatText.setVisibility(View.VISIBLE);
            holder.chatText.setText(chats.get(position).chat_text);
        }
        else holder.chatText.setVisibility(View.GONE);

        // Turns web URLs in the text into links. A tap opens the URL in a FinestWebView built on
        // the host activity, and a long press is consumed without any action.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.chatText)
                .setOnLinkClickListener((textView, url) -> {
                    new FinestWebView.Builder(curActivity.getActivity()).show(url);
                    return true;
                })
                .setOnLinkLongClickListener((textView, url) -> {
                    return true; // return true if you’ve handled the long-click event.
                });

        if(chats.get(position).is_favourite)
            holder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        else
            holder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);

        // Tags equal to "xxx" are left out, and each kept tag becomes "#tag" plus two spaces. For
        // example, a, xxx, b gives "#a  #b  ". If every tag is "xxx", the view is hidden.
        if(chats.get(position).tags != null){
            if(chats.get(position).tags.size()!=0 ){
                String tags = "";
                for(int i =0;i<chats.get(position).tags.size();i++){
                    if(!chats.get(position).tags.get(i).equals("xxx"))
                        tags = tags + "#"+chats.get(position).tags.get(i)+"  ";
                }

                if(tags.length() != 0) {
                    holder.textView_tags.setVisibility(View.VISIBLE);
                    holder.textView_tags.setText(tags);
                }
                else holder.textView_tags.setVisibility(View.GONE);

            }
            else {
                holder.textView_tags.setVisibility(View.GONE);
            }
        }
        else {
            holder.textView_tags.setVisibility(View.GONE);
        }

        // The same counter, boost and popular-label rules as in notifyItem are applied on a full
        // bind.
        holder.textView_comments.setText(String.valueOf(chats.get(position).comment_count));
        holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+ curActivity.getResources().getString(R.string.supporters));

        if(chats.get(position).is_author)
            holder.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" ("+ String.valueOf(chats.get(position).like_count)+") "+curActivity.getResources().getString(R.string.supporters));

        if(chats.get(position).can_like)
            holder.button_boost.setImageResource(R.drawable.ic_just_keepitup);
        else holder.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);

        if(chats.get(position).is_popular)
            holder.text_chart.setVisibility(View.VISIBLE);
        else holder.text_chart.setVisibility(View.GONE);

        // creation_time is in seconds. The 1000L makes the product long, so a seconds value in int
        // range does not overflow when turned into milliseconds.
        long dateMilliSec = chats.get(position).creation_time*1000L;
        Date date = new Date(dateMilliSec);
        String sDate;
        // Three-letter month and two-digit day in the default locale and the device time zone; a
        // new formatter is built on every bind.
        DateFormat df = new SimpleDateFormat("MMM dd");
        df.setTimeZone(TimeZone.getDefault());
        sDate = df.format(date);
        holder.text_date_create.setText(sDate);

    }

    /**
     * Called once per finished image load, whether it succeeded or failed, and passes the signal
     * on to the fragment.
     */
    void loadingImageBehavior(){
        curActivity.showData();
    }

    /**
     * Caches the card's views and wires its click listeners once, when the holder is created. The
     * listeners read the adapter position at click time, so they follow the holder as it is
     * recycled to other rows.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder{

        /**
         * Avatar URL last applied by getProfileData; notifyItem compares against it to avoid
         * reloading the same image.
         */
        String linkAvatar;
        /**
         * Self reference for the anonymous listeners below, where this would mean the listener
         * rather than the holder.
         */
        public ChatViewHolder contextView = this;

        ImageView chatPhoto;
        EmojiTextView chatText;
        TextView text_set_status;
        TextView text_date_create;
        ImageView imageViewSaved;
        RelativeLayout btn_boost;
        RelativeLayout btn_profile;
        RelativeLayout btn_saved;
        RelativeLayout btn_share;
        TextView text_chart;
        RelativeLayout button_comm;
        Button button_delete;
        TextView textView_comments;
        TextView textView_tags;
        TextView text_forwards;
        TextView text_author;
        ImageView button_boost;
        CircleImageView profile_avatar;
        CardView cv;

        LinearLayout cv_main_layout;
        private RecyclerView mRecyclerView;

        ChatViewHolder(View itemView, final int viewType){
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv_chart);
            chatPhoto = (ImageView) itemView.findViewById(R.id.chat_chart_photo);
            chatText = (EmojiTextView) itemView.findViewById(R.id.textView_chart_card);
            button_delete = (Button) itemView.findViewById(R.id.btn_chart_delete);
            textView_comments = (TextView) itemView.findViewById(R.id.textView_chart_comments);
            text_forwards = (TextView) itemView.findViewById(R.id.text_chart_forwards);
            text_author = (TextView) itemView.findViewById(R.id.text_author);
            profile_avatar = (CircleImageView) itemView.findViewById(R.id.avatar_chart);
            cv_main_layout = (LinearLayout) itemView.findViewById(R.id.cv_chart_layout);
            text_chart = (TextView) itemView.findViewById(R.id.text_chart);
            button_comm = (RelativeLayout) itemView.findViewById(R.id.button_comm);
            textView_tags = (TextView) itemView.findViewById(R.id.textView_tags);
            btn_profile = (RelativeLayout) itemView.findViewById(R.id.btn_profile);
            imageViewSaved = (ImageView) itemView.findViewById(R.id.imageViewSaved);
            btn_saved = (RelativeLayout) itemView.findViewById(R.id.btn_saved);
            text_date_create = (TextView) itemView.findViewById(R.id.text_date_create);
            text_set_status = (TextView) itemView.findViewById(R.id.text_set_status);
            button_boost = itemView.findViewById(R.id.button_boost);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            btn_share = (RelativeLayout) itemView.findViewById(R.id.btn_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = ChatViewHolder.super.getAdapterPosition();
                    // Shares by chat id through the Methods singleton, using the fragment's
                    // activity as the context.
                    Methods.getInstance().shareChat(chats.get(position).id, curActivity.getActivity());
                }
            });


            btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = ChatViewHolder.super.getAdapterPosition();
                    // likeClick updates both the model and this holder's views, so it gets the
                    // holder along with the position.
                    likeClick(contextView,pos);
                }
            });

            button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = curActivity.getActivity();
                    // A new popup, anchored to the delete button and inflated from card_menu, is
                    // built on each tap.
                    PopupMenu popupMenu = new PopupMenu(context, button_delete);

                    popupMenu.getMenuInflater().inflate(R.menu.card_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            ChatViewHolder.super.getAdapterPosition();
                            switch (item.getOrder()){
                                case 0:
                                    return true;
                                case 1:
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });

                    popupMenu.show();
                }
            });

            btn_saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = ChatViewHolder.super.getAdapterPosition();
                    // savedClick changes the bookmark icon on this holder at once, before the
                    // server call is made.
                    savedClick(contextView,pos);
                }
            });

            button_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = ChatViewHolder.super.getAdapterPosition();
                    // Opens the chat screen with the comment flag set. The author name and avatar
                    // come from the authors slot, which still holds the empty placeholder if the
                    // profile request has not answered yet.
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position",pos);
                    intent.putExtra("adapter","promote");
                    intent.putExtra("comment",true);
                    intent.putExtra("username",authors.get(pos).username);
                    intent.putExtra("avatar",authors.get(pos).avatar);
                    curActivity.startActivity(intent);
                }
            });

            chatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = ChatViewHolder.super.getAdapterPosition();
                    openChat(pos);
                }
            });

            btn_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = ChatViewHolder.super.getAdapterPosition();
                    goProfile(pos);
                }
            });


        }
        /**
         * The same launch as the comments button, but without the comment extra.
         */
        void openChat(int pos){
            Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
            intent.putExtra("item_position",pos);
            intent.putExtra("adapter","promote");
            intent.putExtra("username",authors.get(pos).username);
            intent.putExtra("avatar",authors.get(pos).avatar);
            curActivity.startActivity(intent);
        }
    }
    /**
     * Navigation is skipped only when author_id is 1 and the viewer is not its author. For
     * example, id 1 with is_author false does nothing, id 1 with is_author true opens the profile,
     * and any other id always opens it.
     */
    void goProfile(int position){
        if(!(chats.get(position).author_id == 1 && !chats.get(position).is_author)) {
            Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
            intent.putExtra("author_id", chats.get(position).author_id);
            intent.putExtra("is_self", chats.get(position).is_author);
            intent.putExtra("username", authors.get(position).username);
            intent.putExtra("avatar", authors.get(position).avatar);

            curActivity.startActivity(intent);
        }

    }
    /**
     * Flips is_favourite and its icon locally first, then sends mark or unmark through Methods.
     * The model keeps the new value whatever the server call does afterwards.
     */
    void savedClick(ChatViewHolder contextView, int position){
        if(chats.get(position).is_favourite){
            contextView.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(position).is_favourite = false;
            Methods.getInstance().unmarkFavourite(chats.get(position).id);

        }
        else if(!chats.get(position).is_favourite) {
            contextView.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(position).is_favourite = true;
            Methods.getInstance().markFavourite(chats.get(position).id);
        }

    }


    /**
     * Does nothing beyond the base class behaviour.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Fires one user-info request on every bind. The reply writes into the authors slot and the
     * holder captured here, unless the holder has been bound to another position by then. The
     * request id is nextInt(999991) + 10, so it falls between 10 and 1000000 inclusive.
     */
    public void getProfileData(ChatViewHolder holder, int position){
        // Re-read on each call, so the request always carries the currently stored login.
        currentUser = userLocalStore.getLoggedInUser();

        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        Random rand = new Random();
        // Protocol version "2.0", method get_user_info, the logged-in user, a random request id
        // and the chat's author id.
        Call<ResBodyUser> call = serviceApi.getUser(new PostBody("2.0","get_user_info",currentUser,String.valueOf(rand.nextInt(999991)+10),chats.get(position).author_id));

        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                if(holder.getLayoutPosition() != position) return;
                try{
                    // A null response body throws a NullPointerException here, which lands in the
                    // catch below and shows the "Unknown" fallback.
                    if(response.body().result != null){

                        authors.set(position,new Author(response.body().result.username,response.body().result.avatar,0,0,0));
                        holder.text_author.setText(authors.get(position).username);
                        // Recorded so that a later notifyItem with the same URL leaves the avatar
                        // image alone.
                        holder.linkAvatar = authors.get(position).avatar;

                        Glide.with(curActivity)
                                .load(authors.get(position).avatar)
                                .apply(new RequestOptions().override(100, 100)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.anonymous_user)
                                        .centerCrop())
                                .into(holder.profile_avatar);

                    }
                    else if (response.body().error != null) {
                        RetrofitConnector.getInstance();
                        // When ErrorHandler reports true, the same holder and position are
                        // requested again with a new random id. It keeps retrying for as long as
                        // ErrorHandler returns true.
                        if(RetrofitConnector.ErrorHandler(response.body().error, curActivity.getActivity())){
                            getProfileData(holder,position);
                        }
                    }
                }
                catch (Exception e){
                    // Any exception in handling the reply stores a fallback author named "Unknown"
                    // with an empty avatar and loads that avatar with the anonymous_user error
                    // drawable.
                    authors.set(position,new Author("Unknown","",0,0,0));
                    holder.text_author.setText(authors.get(position).username);

                    Glide.with(curActivity)
                            .load(authors.get(position).avatar)
                            .apply(new RequestOptions().override(100, 100)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.anonymous_user)
                                    .centerCrop())
                            .into(holder.profile_avatar);

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable e) {
                // A transport failure gets the same "Unknown" fallback, but only if the holder
                // still shows this position.
                if(holder.getLayoutPosition() != position) return;
                authors.set(position,new Author("Unknown","",0,0,0));
                holder.text_author.setText(authors.get(position).username);
                Glide.with(curActivity)
                        .load(authors.get(position).avatar)
                        .apply(new RequestOptions().override(100, 100)
                                .skipMemoryCache(true)
                                .error(R.drawable.anonymous_user)
                                .centerCrop())
                        .into(holder.profile_avatar);
            }
        });
    }

    /**
     * Toggles the like. With can_like true, like_count goes up by 1, and if the chat has been
     * seen, forward_count goes up too and can_forward turns off. Undoing reverses each step. For
     * chat id 1 the counters change only locally and no request is sent. For example, with likes
     * 4, forwards 2 and seen set, a like gives likes 5 and forwards 3, shown as "3 " plus the
     * supporters string, or "3 (5) " plus it for the author.
     */
    void likeClick(ChatViewHolder contextView, int position){
        if(chats.get(position).can_like){
            contextView.button_boost.setImageResource(R.drawable.ic_just_keepitup_active);
            // The scale animation plays for both a like and an undo; only the icon differs.
            contextView.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(),R.anim.keepitup_scale));
            chats.get(position).can_like = false;
            chats.get(position).like_count +=1;
            if(chats.get(position).id!=1){
                Methods.getInstance().likeChat(chats.get(position).id,curActivity.getActivity());

                if(chats.get(position).seen_this_chat){
                    chats.get(position).can_forward = false;
                    chats.get(position).forward_count +=1;
                    Methods.getInstance().forwardChat(chats.get(position).id,curActivity.getActivity());
                }
            }
            // The counter text is rebuilt from the updated model with the same format bind uses,
            // so the view and the data stay in line.
            contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

            if(chats.get(position).is_author)
                contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" ("+ String.valueOf(chats.get(position).like_count)+") "+curActivity.getResources().getString(R.string.supporters));
        }
        else if(!chats.get(position).can_like){
            // The undo branch mirrors the like branch step for step, restoring the idle icon and
            // decrementing the counters it raised.
            contextView.button_boost.setImageResource(R.drawable.ic_just_keepitup);
            contextView.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(),R.anim.keepitup_scale));
            chats.get(position).can_like = true;
            chats.get(position).like_count -=1;
            if(chats.get(position).id!=1){
                Methods.getInstance().undoLikeChat(chats.get(position).id,curActivity.getActivity());

                if(chats.get(position).seen_this_chat){
                    chats.get(position).can_forward = true;
                    chats.get(position).forward_count -=1;
                    Methods.getInstance().undoForwardChat(chats.get(position).id,curActivity.getActivity());
                }
            }
            // The text is rebuilt after the undo in the same way as after a like.
            contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" "+curActivity.getResources().getString(R.string.supporters));

            if(chats.get(position).is_author)
                contextView.text_forwards.setText(String.valueOf(chats.get(position).forward_count)+" ("+ String.valueOf(chats.get(position).like_count)+") "+curActivity.getResources().getString(R.string.supporters));
        }
    }
}
