/*
 * Shows the followed users in a RecyclerView, opens a tapped user's profile, and offers share,
 * copy-link and unfollow actions in a per-row dialog. The owning FollowingFragment supplies the
 * list and replaces it through notifyData, notifyDataInserted or notifyDataRemoved, which also set
 * CURRENT_COUNT_LOAD from what the fragment passes. Each bind fills the name and username, loads
 * the avatar with Glide and calls the fragment's showData. Unfollowing and insertion both reach
 * the fragment through its static followingFragment field, so that field has to be set whenever
 * those paths run.
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.FollowingFragment;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowingRVAdapter extends RecyclerView.Adapter<FollowingRVAdapter.FollowingViewHolder> {

    UserLocalStore userLocalStore;


    /**
     * Backing list, read by adapter position in binding and in every click handler; it may be
     * null, in which case getItemCount reports 0, and the notify methods replace it wholesale.
     */
    List<Following> followings;
    User currentUser;
    FollowingFragment curActivity;
    List<FollowingViewHolder> listCommentViewHolder = new ArrayList<FollowingViewHolder>();

    int OLD_STATE = 0;
    int CURRENT_LOAD = 0;
    /**
     * Set to 0 here, to the fragment's OLD_STATE on removal and to the insert position on
     * insertion.
     */
    int CURRENT_COUNT_LOAD = 0;
    /**
     * Counts calls to loadingImageBehavior so it can tell when every row's image has been handled.
     */
    int countImage = 0;

    public FollowingRVAdapter(List<Following> followings, FollowingFragment curActivity) {

        this.followings = followings;
        this.curActivity = curActivity;
        userLocalStore = new UserLocalStore(curActivity.getActivity());
        CURRENT_COUNT_LOAD = 0;
    }

    @Override
    public int getItemCount() {
        if (this.followings == null){
            return 0;
        }
        return followings.size();
    }

    /**
     * Swaps in a new list and redraws every row; suited to a full reload rather than a single
     * change.
     */
    public void notifyData(List<Following> pages) {
        this.followings = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FollowingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.following_layout, parent, false);
        return new FollowingViewHolder(view,viewType);
    }

    /**
     * The caller passes the list with the item already removed; the range change after
     * notifyItemRemoved makes the rows from position onward rebind, so they show their shifted
     * positions.
     */
    public void notifyDataRemoved(List<Following> followings, int position) {
        this.followings = followings;
        CURRENT_COUNT_LOAD = curActivity.OLD_STATE;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, followings.size());
    }

    /**
     * Expects the list to already contain the new item at position; the two-pixel scroll goes
     * through the fragment's static instance rather than curActivity.
     */
    public void notifyDataInserted(List<Following> followings, int position) {
        this.followings = followings;
        CURRENT_COUNT_LOAD = position;
        notifyItemInserted(position);
        FollowingFragment.followingFragment.rv_following.smoothScrollBy(0,2);
    }

    @Override
    public void onBindViewHolder(@NonNull final FollowingViewHolder holder, final int position) {

        holder.text_username.setText(String.valueOf(followings.get(position).username));
        holder.text_name.setText(String.valueOf(followings.get(position).name));

        // An empty name hides the name line so only the username shows; visibility is set in both
        // branches because recycled holders keep whatever the previous row left.
        if(followings.get(position).name.equals("")) {
            holder.text_name.setVisibility(View.GONE);
        } else {
            holder.text_name.setVisibility(View.VISIBLE);
        }

        // skipMemoryCache makes each bind decode again instead of reusing a memory-cached bitmap,
        // and a failed load shows anonymous_user; both listener methods return false, so Glide
        // still sets the image or error drawable itself.
        Glide.with(curActivity)
                .load(followings.get(position).avatar)
                .apply(new RequestOptions().
                        skipMemoryCache(true).centerCrop()
                        .error(R.drawable.anonymous_user))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {



                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                })
                .into(holder.circleImageView_avatar);

        // Runs on every bind, not once per list, so showData is called again whenever a row
        // scrolls into view.
        curActivity.showData();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout following_layout ;
        TextView text_username ;
        TextView text_name ;
        CircleImageView circleImageView_avatar ;
        RelativeLayout btn_more;
        LinearLayout  bottom_border;

        FollowingViewHolder(View itemView, final int viewType) {
            super(itemView);

            text_username = itemView.findViewById(R.id.text_username);
            text_name = itemView.findViewById(R.id.text_name);
            bottom_border = itemView.findViewById(R.id.bottom_border);
            following_layout = itemView.findViewById(R.id.following_layout);
            circleImageView_avatar = itemView.findViewById(R.id.circleImageView_avatar);
            btn_more = itemView.findViewById(R.id.btn_more);

            // The position is read at click time, so a tap opens the user the row currently shows;
            // NO_POSITION occurs while the row is being removed or before layout, and the tap is
            // then dropped.
            following_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
                    intent.putExtra("author_id",followings.get(pos).user_id);
                    intent.putExtra("is_self",false);
                    intent.putExtra("username",followings.get(pos).username);
                    intent.putExtra("avatar",followings.get(pos).avatar);
                    curActivity.startActivity(intent);
                }
            });


            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured once when the dialog opens; all three dialog buttons act on the
                    // user at this position.
                    final int itemPosition = getAdapterPosition();
                    final Dialog dialogReport = new Dialog(curActivity.getActivity());
                    dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReport.setContentView(R.layout.dialog_profile);
                    dialogReport.show();
                    RelativeLayout btn_share = (RelativeLayout) dialogReport.findViewById(R.id.btn_share);
                    btn_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Methods.getInstance().shareProfile(followings.get(itemPosition).user_id,curActivity.getActivity(),1);
                            dialogReport.dismiss();
                        }
                    });

                    RelativeLayout btn_copy_link = (RelativeLayout) dialogReport.findViewById(R.id.btn_copy_link);
                    btn_copy_link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same call as the share button, differing only in its last argument.
                            Methods.getInstance().shareProfile(followings.get(itemPosition).user_id,curActivity.getActivity(),2);
                            dialogReport.dismiss();
                        }
                    });

                    RelativeLayout btn_unfollow = (RelativeLayout) dialogReport.findViewById(R.id.btn_unfollow);
                    // This adapter's dialog shows the unfollow entry, which the shared
                    // dialog_profile layout carries.
                    btn_unfollow.setVisibility(View.VISIBLE);
                    btn_unfollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Methods.unsubscribe is called first, then the fragment's unfollow
                            // updates the list for that position, and only then is the dialog
                            // closed.
                            Methods.getInstance().unsubscribe(followings.get(itemPosition).user_id,curActivity.getActivity());
                            FollowingFragment.followingFragment.unfollow(itemPosition);
                            dialogReport.dismiss();
                        }
                    });

                }
            });

        }
    }

    /**
     * Calls showData when the count reaches the list size; with three followings the third call
     * triggers it, and a fourth call would not match again.
     */
    void loadingImageBehavior() {
        countImage++;
        if(countImage == followings.size()) {
            curActivity.showData();
        }
    }




}
