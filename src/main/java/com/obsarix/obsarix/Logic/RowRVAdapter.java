/*
 * Shows a list of Chat rows as full-height cards in a RecyclerView, loading each photo with Glide
 * and each author's name and avatar through Retrofit requests. The list chats is paired by index
 * with authors: the notify methods keep the two lists the same shape, and getProfileData later
 * replaces the placeholder Author entries. All click listeners are set up once in ChatViewHolder;
 * each reads the adapter position at tap time and calls forwardClick, savedClick, chatClick,
 * goProfile or dialogHandler. Unlocking a blurred card runs dialogHandler, then GetDialogTask,
 * then openObsarix, in that order, and they pass their state through shared adapter fields. Rows
 * with id 1, 0 and -1 get special handling in onBindViewHolder and forwardClick.
 */
package com.obsarix.obsarix.Logic;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obsarix.obsarix.GUI.ChatActivity;
import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.GUI.MainFragment;
import com.obsarix.obsarix.GUI.ProfileActivity;
import com.obsarix.obsarix.GUI.SettingsActivity;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyUser;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.Network.ServiceApi;
import com.obsarix.obsarix.R;
import com.thefinestartist.finestwebview.FinestWebView;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import me.toptas.fancyshowcase.DismissListener;
import me.toptas.fancyshowcase.FancyShowCaseView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RowRVAdapter extends RecyclerView.Adapter<RowRVAdapter.ChatViewHolder> {
    public static int currentSize;
    /**
     * Rows being shown; the notify methods replace the whole reference. Index i is both the
     * adapter position and the index into authors, so the two lists must stay the same length.
     */
    List<Chat> chats;
    List<Chat> res;
    public RecyclerView mRecyclerView;
    boolean doubleClick = false;
    /**
     * Time in milliseconds of the previous tap handled by chatClick. It is shared by every card,
     * so the double-tap window is measured across all cards. It starts at 0, so the first tap can
     * never count as a double tap.
     */
    private long lastPressTime;
    /**
     * Largest gap in milliseconds between two taps that still counts as a double tap; the check in
     * chatClick includes the bound itself.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 250;
    boolean timerRun = false;
    boolean likeClick = false;
    /**
     * Host fragment, used for resources, as the Glide lifecycle owner, and to send forward, like
     * and undo calls to the server.
     */
    MainFragment curActivity;
    /**
     * Set to the first ChatViewHolder this adapter creates and never replaced afterwards;
     * DiscMessage points its walkthrough at this holder's views.
     */
    public ChatViewHolder curChatViewHolder = null;
    /**
     * Author info parallel to chats by index. Entries start as empty placeholders and are replaced
     * by getProfileData or notifyItem; goProfile and the ChatActivity launchers read them even
     * before they are filled.
     */
    List<Author> authors = new ArrayList<>();
    UserLocalStore userLocalStore;
    int sizeCard;
    MainActivity mainActivity;
    /**
     * Display height in pixels, taken in the constructor; onBindViewHolder subtracts bar heights
     * from it to size each card.
     */
    int heightCard = 1000;
    /**
     * Position of the card the unlock dialog was opened for. GetDialogTask sets it on its
     * background thread, and the apply button reads it later.
     */
    int currI;
    boolean loadDone = false;
    /**
     * Holder the unlock dialog was opened for, stored together with currI by GetDialogTask.
     */
    ChatViewHolder currChatViewHolder;
    /**
     * dialogHandler rebuilds the dialog and reassigns these view fields each time, so only the
     * most recent dialog can be reached through them.
     */
    Dialog dialogBoost;
    TextView text_title, text_dialog, txt_dialog_apply, text_dialog2, text_dialog3;
    LinearLayout btn_dialog_apply, btn_dialog_cancel, text_lay, progress_dialog;
    RelativeLayout button_layout;
    /**
     * Set in GetDialogTask.onPostExecute: 1 when the balance covers the unlock cost, 2 when it
     * does not. The apply button branches on it.
     */
    int lockState = 0;
    GetDialogTask getDialogTask;
    /**
     * Points record cached from UserLocalStore; each network step reloads it before changing it
     * and stores it back afterwards.
     */
    public Points currentPoints;
    User currentUser;
    boolean is_blurred = false;
    ArrayList<String> listSmile = new ArrayList<String>() {{
        add("¯\\_(ツ)_/¯");
    }};
    int marginCard, marginRight;
    /**
     * Reply body from GetDialogTask's blocking call. It is written on the background thread and
     * read in onPostExecute on the main thread.
     */
    ResBodyUser rawResponse = null;
    /**
     * Lines for blurred cards. onBindViewHolder picks one with nextInt(3), so indexes 0 to 2 must
     * exist.
     */
    ArrayList<String> list = new ArrayList<String>() {{
        add("\"Here nothing interesting, you can skip.\"");
        add("\"It seems I see boobs!\"");
        add("\"It seems that they are trying to deceive us.\"");
    }};

    /**
     * The fragment must be attached to a MainActivity, because its activity is cast to
     * MainActivity here. The card width and height are taken from the full display size at
     * construction time and are not updated afterwards.
     */
    public RowRVAdapter(List<Chat> obsarix_rows, MainFragment mainFragment) {
        chats = obsarix_rows;
        curActivity = mainFragment;
        this.mainActivity = (MainActivity) mainFragment.getActivity();
        userLocalStore = new UserLocalStore(this.mainActivity);
        Display display = mainFragment.getActivity().getWindowManager().getDefaultDisplay();
        Rect rectangle = new Rect();
        Window window = mainFragment.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int width = display.getWidth();
        int height = display.getHeight();
        sizeCard = width;
        heightCard = height;

    }

    /**
     * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when no
     * such resource exists, and in that case the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        Resources resources = mainActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = curActivity.getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Toggles whether the user supports this card; can_forward true means the user has not
     * forwarded it yet. For example, with forward_count 5 and can_forward true, the animation
     * plays, the icon turns active, the count shows 6 and forwardChat is sent, plus likeChat if
     * can_like was still true. A second call reverses each of these steps. Row id 1 changes only
     * locally.
     */
    void forwardClick(ChatViewHolder chatViewHolder, int i) {
        //event forward card
        if (chats.get(i).can_forward) {
            chatViewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            chatViewHolder.lottieAnimationView.playAnimation();
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_vote_active);
            chatViewHolder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(i).can_forward = false;
            chats.get(i).forward_count++;
            chatViewHolder.text_forwards.setText(String.valueOf(chats.get(i).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(i).id != 1) {
                curActivity.forwardChat(chats.get(i).id);
                if (chats.get(i).can_like) {
                    curActivity.likeChat(chats.get(i).id);
                    chats.get(i).can_like = false;
                }
            }
        } else if (!chats.get(i).can_forward) {
            // Undo branch: the count goes back down by one and the active icon is replaced.
            chatViewHolder.button_boost.setImageResource(R.drawable.ic_vote);
            chatViewHolder.button_boost.startAnimation(AnimationUtils.loadAnimation(curActivity.getActivity(), R.anim.keepitup_scale));
            chats.get(i).can_forward = true;
            chats.get(i).forward_count--;
            chatViewHolder.text_forwards.setText(String.valueOf(chats.get(i).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
            if (chats.get(i).id != 1) {
                curActivity.undoForwardChat(chats.get(i).id);
                // A like sent by the forward branch is undone here, and can_like is restored so
                // that the next forward sends it again.
                if (!chats.get(i).can_like) {
                    curActivity.undoLikeChat(chats.get(i).id);
                    chats.get(i).can_like = true;
                }
            }
        }
        // With 2 rows, the forward state of index 0 is stored; with 3 rows, index 1 is stored. Any
        // other list size stores nothing.
        if (chats.size() == 2)
            userLocalStore.setCurrentForward(chats.get(0).can_forward);
        else if (chats.size() == 3)
            userLocalStore.setCurrentForward(chats.get(1).can_forward);
    }

    /**
     * Toggles the bookmark. The icon and the local flag change before Methods sends the mark or
     * unmark, so the card updates at once.
     */
    void savedClick(ChatViewHolder chatViewHolder, int i) {
        if (chats.get(i).is_favourite) {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            chats.get(i).is_favourite = false;
            Methods.getInstance().unmarkFavourite(chats.get(i).id);
        } else if (!chats.get(i).is_favourite) {
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            chats.get(i).is_favourite = true;
            Methods.getInstance().markFavourite(chats.get(i).id);
        }
    }

    /**
     * Any two taps within 250 ms count as a double tap and toggle forwarding. For example, taps at
     * 1000 and 1200 ms give 200 <= 250 and toggle it. lastPressTime is updated on every tap, so a
     * third tap at 1400 ms toggles it back.
     */
    void chatClick(ChatViewHolder chatViewHolder, int i) {
        long pressTime = System.currentTimeMillis();
        {

            if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
                //double tap event
                doubleClick = true;
                forwardClick(chatViewHolder, i);
            }
            lastPressTime = pressTime;
        }
    }

    /**
     * Opens the author's profile unless author_id is 1 and the viewer is not the author. The
     * username and avatar come from authors, so they are empty strings if getProfileData has not
     * answered yet.
     */
    void goProfile(int i) {
        if (!(chats.get(i).author_id == 1 && !chats.get(i).is_author)) {
            Intent intent = new Intent(curActivity.getActivity(), ProfileActivity.class);
            intent.putExtra("author_id", chats.get(i).author_id);
            intent.putExtra("is_self", chats.get(i).is_author);
            intent.putExtra("username", authors.get(i).username);
            intent.putExtra("avatar", authors.get(i).avatar);
            curActivity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        if (chats != null)
            return chats.size();
        return 0;

    }

    /**
     * Replaces the rows and appends one placeholder Author per incoming row; authors is not
     * cleared. For example, 5 rows on a new adapter give 5 entries, and a later call with 7 rows
     * gives 12, with positions using the leading entries.
     */
    public void notifyData(List<Chat> obsarix_rows, boolean remove) {
        this.res = obsarix_rows;
        for (int i = 0; i < obsarix_rows.size(); i++)
            authors.add(new Author("", "", 0, 0, 0));
        chats = res;
        notifyDataSetChanged();
    }

    public void notifyDataInserted(List<Chat> obsarix_rows) {
        chats = obsarix_rows;
        // One placeholder is added so that the new last row has an authors entry at the same
        // index.
        authors.add(new Author("", "", 0, 0, 0));
        // Assumes exactly one row was appended at the end of obsarix_rows.
        notifyItemInserted(chats.size() - 1);
    }

    /**
     * The authors entry is removed at the same position as the row, so later entries shift down
     * together with chats; obsarix_rows must already lack that row.
     */
    public void notifyDataRemoved(List<Chat> obsarix_rows, int position) {
        chats = obsarix_rows;
        authors.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the author at position and redraws this card's fields from obsarix_rows without a
     * full rebind.
     */
    public void notifyItem(List<Chat> obsarix_rows, Author author, int position, ChatViewHolder chatViewHolder) {
        chats = obsarix_rows;
        // position must already exist in authors, because set does not grow the list.
        authors.set(position, author);
        // The avatar is reloaded only when getProfileData has loaded none into this holder, or
        // when its link differs from the one getProfileData last loaded.
        if (chatViewHolder.linkAvatar == null || !chatViewHolder.linkAvatar.equals(authors.get(position).avatar)) {
            Glide.with(curActivity)
                    .load(authors.get(position).avatar)
                    .apply(new RequestOptions()
                            .override(100, 100)
                            .skipMemoryCache(true)
                            .error(R.drawable.anonymous_user)
                            .disallowHardwareConfig()
                            .centerCrop())
                    .into(chatViewHolder.profile_avatar);
        }
        if (!obsarix_rows.get(position).can_forward)
            chatViewHolder.button_boost.setImageResource(com.obsarix.obsarix.R.drawable.ic_vote_active);
        else
            chatViewHolder.button_boost.setImageResource(com.obsarix.obsarix.R.drawable.ic_vote);
        if (obsarix_rows.get(position).is_favourite)
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
        else
            chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
        chatViewHolder.text_author.setText(authors.get(position).username);
        chatViewHolder.textView_comments.setText(String.valueOf(obsarix_rows.get(position).comment_count));
        chatViewHolder.text_forwards.setText(String.valueOf(obsarix_rows.get(position).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
        // A "gallery" source hides the live-photo label; any other source shows it. chat_source
        // must be non-null.
        if (obsarix_rows.get(position).chat_source.equals("gallery"))
            chatViewHolder.textLivePhoto.setVisibility(View.GONE);
        else
            chatViewHolder.textLivePhoto.setVisibility(View.VISIBLE);
        if (obsarix_rows.get(position).is_blurred)
            chatViewHolder.close_layout.setVisibility(View.VISIBLE);
        else
            chatViewHolder.close_layout.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public RowRVAdapter.ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself. getItemViewType is
        // not overridden, so i is always 0.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_obsarix_layout, viewGroup, false);
        return new ChatViewHolder(v, i);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder chatViewHolder, int i) {
        // The holder's loaded flag starts from MainActivity's linkOpenStatus. The loading overlay
        // is hidden only when this flag is already true by the time the image finishes. If it
        // starts false, the image callback only flips it to true and leaves the overlay up.
        chatViewHolder.loaded = mainActivity.contextMainActivity.linkOpenStatus;
        // Row id 1 is reset to not forwarded and not saved on every bind, so toggles on it do not
        // survive a rebind.
        if (chats.get(i).id == 1) {
            chats.get(i).can_forward = true;
            chats.get(i).is_favourite = false;
        }
        Drawable wallpaperDrawable = mainActivity.getWindow().getDecorView().getBackground();
        if (chats.get(i).is_blurred) {
            chatViewHolder.close_layout.setVisibility(View.VISIBLE);
            // A new Random each bind picks one of the three lines, so the same blurred card may
            // show a different line after scrolling away and back. The approve text shows the
            // current forward_count.
            Random rand = new Random();
            int id = rand.nextInt(3);
            chatViewHolder.text_for_fun.setText("Inner voice: " + list.get(id));
            chatViewHolder.approve_obsarix.setText(curActivity.getResources().getString(R.string.approve_already) + " " + chats.get(i).forward_count);
        } else
            chatViewHolder.close_layout.setVisibility(View.GONE);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) chatViewHolder.cv.getLayoutParams();
        // The card height is the display height minus the app bar, the status bar and twice the
        // top layout height; for example, 2000 - 150 - 60 - 2*100 = 1590 pixels. Views that are
        // not laid out yet report a height of 0.
        lp.height = (heightCard - mainActivity.main_appbar.getHeight() - getStatusBarHeight() - curActivity.mainFragment.main_top_layout.getHeight() * 2);
        chatViewHolder.cv.setLayoutParams(lp);
        // The loading overlay is shown at the start of each bind. It is hidden by the image
        // callbacks below or by the end-marker branch for id -1.
        chatViewHolder.obsarix_load_layout.setVisibility(View.VISIBLE);
        // Rows with id 0 or -1 get no author request, image load, icons, tags or text in this
        // bind.
        if (!(chats.get(i).id == 0 || chats.get(i).id == -1)) {
            getProfileData(chatViewHolder, i);
            // The photo is loaded as an ARGB_8888 bitmap without transformation, cached on disk in
            // every form, and with hardware bitmaps disallowed. The placeholder colour shows while
            // loading, and loading_error shows on failure.
            Glide.with(curActivity)
                    .asBitmap()
                    .load(chats.get(i).image_id)
                    .apply(new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .dontTransform()
                            .placeholder(R.color.color_background)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .disallowHardwareConfig()
                            .error(R.drawable.loading_error))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // The failure path mirrors the success path. loadingNewObsarix is
                            // cleared and the same loaded handshake runs, so a broken image still
                            // releases the overlay and the loading flag.
                            curActivity.loadingNewObsarix = false;
                            if (chatViewHolder.loaded) {
                                chatViewHolder.obsarix_load_layout.setVisibility(View.GONE);
                                // A row that is already liked but not yet forwarded is forwarded
                                // once its image fails. With can_like false, forwardClick sets
                                // can_forward false and adds one to the count, and it sends no
                                // second like.
                                if (!chats.get(i).can_like && chats.get(i).can_forward) {
                                    forwardClick(chatViewHolder, i);
                                }
                            } else {
                                chatViewHolder.loaded = true;
                            }
                            // Returning false lets Glide still place its error drawable into
                            // chatPhoto.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            if (chatViewHolder.loaded) {
                                chatViewHolder.obsarix_load_layout.setVisibility(View.GONE);
                                if (!chats.get(i).can_like && chats.get(i).can_forward) {
                                    forwardClick(chatViewHolder, i);
                                }
                            } else {
                                chatViewHolder.loaded = true;
                            }
                            curActivity.loadingNewObsarix = false;
                            // The walkthrough runs only after the image of row id 1 is ready, and
                            // only while the stored flag is set; DiscMessage clears that flag, so
                            // the walkthrough is shown once.
                            if (chats.get(i).id == 1) {
                                if(userLocalStore.getDiscMessage()) {
                                    DiscMessage();
                                }
                            }

                            // Returning false lets Glide place the bitmap into chatPhoto itself.
                            return false;
                        }
                    })
                    .into(chatViewHolder.chatPhoto);
            // The icons show the stored state: the inactive vote icon means the user can still
            // forward, and the filled bookmark means the card is a favourite.
            if (chats.get(i).can_forward)
                chatViewHolder.button_boost.setImageResource(R.drawable.ic_vote);
            else
                chatViewHolder.button_boost.setImageResource(R.drawable.ic_vote_active);
            if (chats.get(i).is_favourite)
                chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_outline_bookmark_grey_24);
            else
                chatViewHolder.imageViewSaved.setImageResource(R.drawable.ic_round_bookmark_border_grey_24);
            // A null tag list, an empty one and one holding only filtered tags all hide the tags
            // line.
            if (chats.get(i).tags != null) {
                if (chats.get(i).tags.size() != 0) {
                    String text = "";
                    for (int j = 0; j < chats.get(i).tags.size(); j++) {
                        // Tags equal to "xxx" are left out, and the others become "#tag" followed
                        // by two spaces, so ["cat", "xxx"] gives "#cat  ". If every tag is "xxx",
                        // the tags line is hidden.
                        if (!chats.get(i).tags.get(j).equals("xxx"))
                            text += "#" + chats.get(i).tags.get(j) + "  ";
                    }
                    if (text.length() != 0) {
                        chatViewHolder.textView_tags.setVisibility(View.VISIBLE);
                        chatViewHolder.textView_tags.setText(text);
                    } else
                        chatViewHolder.textView_tags.setVisibility(View.GONE);
                } else
                    chatViewHolder.textView_tags.setVisibility(View.GONE);
            } else
                chatViewHolder.textView_tags.setVisibility(View.GONE);
            // chat_text must be non-null; an empty text hides the text view.
            if (chats.get(i).chat_text.length() > 0) {
                chatViewHolder.chatText.setVisibility(View.VISIBLE);
                // Row id 1 shows the first_obsarix string resource instead of its own text.
                if (chats.get(i).id == 1)
                    chatViewHolder.chatText.setText(R.string.first_obsarix);
                else
                    chatViewHolder.chatText.setText(chats.get(i).chat_text);
            } else {
                chatViewHolder.chatText.setVisibility(View.GONE);
            }
            // Web URLs in the text become links. A tap opens the link in an in-app FinestWebView,
            // and returning true marks the tap as handled. A long press is consumed and does
            // nothing.
            BetterLinkMovementMethod frame = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, chatViewHolder.chatText);
            frame.setOnLinkClickListener((textView, url) -> {
                FinestWebView.Builder finestWebView = new FinestWebView.Builder(mainActivity);
                finestWebView.show(url);
                return true;
            });
            frame.setOnLinkLongClickListener((textView, url) -> {
                return true;
            });
            // Same source rule as in notifyItem: only "gallery" hides the live-photo label.
            if (chats.get(i).chat_source.equals("gallery"))
                chatViewHolder.textLivePhoto.setVisibility(View.GONE);
            else
                chatViewHolder.textLivePhoto.setVisibility(View.VISIBLE);
            chatViewHolder.textView_comments.setText(String.valueOf(chats.get(i).comment_count));
            chatViewHolder.text_forwards.setText(String.valueOf(chats.get(i).forward_count) + " " + curActivity.getResources().getString(R.string.supporters));
        }
        // Id -1 marks the end of the feed: the loading overlay is hidden and the end view is
        // shown. Every other id hides the end view.
        if (chats.get(i).id == -1) {
            chatViewHolder.obsarix_load_layout.setVisibility(View.GONE);
            chatViewHolder.end_obsarix.setVisibility(View.VISIBLE);
        } else
            chatViewHolder.end_obsarix.setVisibility(View.GONE);
    }

    /**
     * Runs a three-step walkthrough on curChatViewHolder's views: in_obsarix, then btn_boost, then
     * btn_comm. Each step is started from the previous step's onDismiss, so skipping a step ends
     * the chain, because every onSkipped is empty. The tablet and phone branches differ only in
     * title size, 49 against 17.
     */
    public void DiscMessage() {
        boolean isTablet = MyApplication.getInstance().isTablet(curActivity.getActivity());
        if(!isTablet) {
            new FancyShowCaseView.Builder(this.mainActivity)
                    .focusOn(curChatViewHolder.in_obsarix)
                    .backgroundColor(Color.parseColor("#C85867BF"))
                    .focusCircleRadiusFactor(0)
                    .disableFocusAnimation()
                    .titleStyle(R.style.MyTitleStyle,17)
                    .title(curActivity.getResources().getString(R.string.press_moment))
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(mainActivity)
                                    .focusOn(curChatViewHolder.btn_boost)
                                    .backgroundColor(Color.parseColor("#C85867BF"))
                                    .titleStyle(R.style.MyTitleStyle,17)
                                    .title(curActivity.getResources().getString(R.string.press_approved))
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            new FancyShowCaseView.Builder(curActivity.getActivity())
                                                    .focusOn(curChatViewHolder.btn_comm)
                                                    .backgroundColor(Color.parseColor("#C85867BF"))
                                                    .titleStyle(R.style.MyTitleStyle,17)
                                                    .title(curActivity.getResources().getString(R.string.press_comment))
                                                    .dismissListener(new DismissListener() {
                                                        @Override
                                                        public void onDismiss(String id) {

                                                        }

                                                        @Override
                                                        public void onSkipped(String id) {

                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }
                                        @Override
                                        public void onSkipped(String id) {
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                        @Override
                        public void onSkipped(String id) {
                        }
                    })
                    .build()
                    .show();
        }
        else {
            // Tablet branch: the same three steps with the larger title size.
            new FancyShowCaseView.Builder(this.mainActivity)
                    .focusOn(curChatViewHolder.in_obsarix)
                    .backgroundColor(Color.parseColor("#C85867BF"))
                    .focusCircleRadiusFactor(0)
                    .disableFocusAnimation()
                    .titleStyle(R.style.MyTitleStyle,49)
                    .title(curActivity.getResources().getString(R.string.press_moment))
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDismiss(String id) {
                            new FancyShowCaseView.Builder(mainActivity)
                                    .focusOn(curChatViewHolder.btn_boost)
                                    .backgroundColor(Color.parseColor("#C85867BF"))
                                    .titleStyle(R.style.MyTitleStyle,49)
                                    .title(curActivity.getResources().getString(R.string.press_approved))
                                    .dismissListener(new DismissListener() {
                                        @Override
                                        public void onDismiss(String id) {
                                            new FancyShowCaseView.Builder(curActivity.getActivity())
                                                    .focusOn(curChatViewHolder.btn_comm)
                                                    .backgroundColor(Color.parseColor("#C85867BF"))
                                                    .titleStyle(R.style.MyTitleStyle,49)
                                                    .title(curActivity.getResources().getString(R.string.press_comment))
                                                    .dismissListener(new DismissListener() {
                                                        @Override
                                                        public void onDismiss(String id) {

                                                        }

                                                        @Override
                                                        public void onSkipped(String id) {

                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }
                                        @Override
                                        public void onSkipped(String id) {
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                        @Override
                        public void onSkipped(String id) {
                        }
                    })
                    .build()
                    .show();
        }
        // The flag is cleared right after the first step is shown, not when the walkthrough ends,
        // so leaving it halfway does not bring it back.
        userLocalStore.setDiscMessage(false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Requests get_user_info for the row's author_id on behalf of the logged-in user. The request
     * id is random: nextInt(999991) + 10 gives 10 to 1000000. The reply arrives on the main thread
     * and fills authors[i] and the holder.
     */
    public void getProfileData(ChatViewHolder chatViewHolder, int i) {
        currentUser = userLocalStore.getLoggedInUser();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String id = String.valueOf(new Random().nextInt((1000000 - 10) + 1) + 10);
        Call<ResBodyUser> call = serviceApi.getUser(new PostBody("2.0", "get_user_info", currentUser, id, chats.get(i).author_id));
        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                // A reply for a row this holder no longer shows is dropped; the row's own bind
                // asks again.
                if (chatViewHolder.getLayoutPosition() != i) return;
                try {
                    // Retrofit's body() is null for an unsuccessful HTTP reply. The resulting
                    // exception lands in the catch below, which shows "Unknown".
                    if (response.body().result != null) {
                        authors.set(i, new Author(response.body().result.username, response.body().result.avatar, 0, 0, 0));
                        chatViewHolder.text_author.setText(authors.get(i).username);
                        // The link is recorded so that notifyItem skips reloading an avatar this
                        // holder already shows.
                        chatViewHolder.linkAvatar = authors.get(i).avatar;
                        Glide.with(curActivity)
                                .load(authors.get(i).avatar)
                                .apply(new RequestOptions()
                                        .override(100, 100)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.anonymous_user)
                                        .disallowHardwareConfig()
                                        .centerCrop())
                                .into(chatViewHolder.profile_avatar);
                    } else if (response.body().error != null) {
                        // When ErrorHandler returns true, the same request is sent again for the
                        // same holder and position; each true result sends one more request.
                        RetrofitConnector rc = RetrofitConnector.getInstance();
                        if (rc.ErrorHandler(response.body().error, curActivity.getActivity()))
                            getProfileData(chatViewHolder, i);
                    }
                } catch (Exception e) {
                    // Fallback for a broken reply: an "Unknown" name and no avatar link. Glide
                    // then shows anonymous_user. linkAvatar is left unchanged here.
                    authors.set(i, new Author("Unknown", "", 0, 0, 0));
                    chatViewHolder.text_author.setText(authors.get(i).username);
                    Glide.with(curActivity)
                            .load(authors.get(i).avatar)
                            .apply(new RequestOptions()
                                    .override(100, 100)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.anonymous_user)
                                    .disallowHardwareConfig()
                                    .centerCrop())
                            .into(chatViewHolder.profile_avatar);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                // Same stale-position guard and the same "Unknown" fallback as a broken reply.
                if (chatViewHolder.getLayoutPosition() != i) return;
                authors.set(i, new Author("Unknown", "", 0, 0, 0));
                chatViewHolder.text_author.setText(authors.get(i).username);
                Glide.with(curActivity)
                        .load(authors.get(i).avatar)
                        .apply(new RequestOptions()
                                .override(100, 100)
                                .skipMemoryCache(true)
                                .error(R.drawable.anonymous_user)
                                .disallowHardwareConfig()
                                .centerCrop())
                        .into(chatViewHolder.profile_avatar);
            }
        });
    }

    /**
     * The reason is sent with the report. Both success and failure end in a toast.
     */
    public void reportChat(Integer chat_id, String reason) {
        currentUser = userLocalStore.getLoggedInUser();
        String id = String.valueOf(new Random().nextInt((1000000 - 10) + 1) + 10);
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        // The request carries the chat id and the reason as sent by the report dialog buttons.
        Call<ResBodyChat> call = serviceApi.getChat(new PostBody("2.0", "report_chat", currentUser, id, chat_id, reason));
        call.enqueue(new Callback<ResBodyChat>() {
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response) {
                try {
                    if (response.body().result != null) {
                        Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.report_send), Toast.LENGTH_LONG).show();
                    } else if (response.body().error != null) {
                        RetrofitConnector rc = RetrofitConnector.getInstance();
                        // When ErrorHandler returns true, the report is sent again with the same
                        // id and reason. When it returns false, no toast is shown.
                        if (rc.ErrorHandler(response.body().error, curActivity.getActivity()))
                            reportChat(chat_id, reason);
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t) {
                Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the user's own record and stores its points before opening the unlock dialog. The
     * points are stored first, so dialogHandler reads the new balance.
     */
    public void getMyProfileData(ChatViewHolder chatViewHolder, int i) {
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String id = String.valueOf(new Random().nextInt((1000000 - 10) + 1) + 10);
        Call<ResBodyUser> call = serviceApi.getUser(new PostBody("2.0", "get_my_user_info", currentUser, id));
        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    if (response.body().result != null) {
                        currentPoints.points = response.body().result.points;
                        userLocalStore.storePointsData(currentPoints);
                        dialogHandler(chatViewHolder, i);
                    } else if (response.body().error != null) {
                        RetrofitConnector rc = RetrofitConnector.getInstance();
                        if (rc.ErrorHandler(response.body().error, curActivity.getActivity()))
                            getMyProfileData(chatViewHolder, i);
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new unlock dialog and keeps its views in adapter fields for GetDialogTask to fill.
     * The content and buttons start hidden with a progress view shown, and the task is started
     * only after every field is assigned, because onPostExecute reads them.
     */
    void dialogHandler(ChatViewHolder chatViewHolder, int i) {
        currentPoints = userLocalStore.getPointsData();
        dialogBoost = new Dialog(mainActivity);
        dialogBoost.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBoost.setContentView(R.layout.dialog_boost);
        text_title = (TextView) dialogBoost.findViewById(R.id.text_title);
        text_dialog = (TextView) dialogBoost.findViewById(R.id.text_dialog);
        text_dialog2 = (TextView) dialogBoost.findViewById(R.id.text_dialog2);
        text_dialog3 = (TextView) dialogBoost.findViewById(R.id.text_dialog3);
        txt_dialog_apply = (TextView) dialogBoost.findViewById(R.id.txt_dialog_apply);
        btn_dialog_cancel = (LinearLayout) dialogBoost.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_apply = (LinearLayout) dialogBoost.findViewById(R.id.btn_dialog_apply);
        text_lay = (LinearLayout) dialogBoost.findViewById(R.id.text_lay);
        button_layout = (RelativeLayout) dialogBoost.findViewById(R.id.button_layout);
        progress_dialog = (LinearLayout) dialogBoost.findViewById(R.id.progress_dialog);
        text_title.setText(R.string.hidden_obsarix);
        text_lay.setVisibility(View.GONE);
        button_layout.setVisibility(View.GONE);
        progress_dialog.setVisibility(View.VISIBLE);
        dialogBoost.show();
        getDialogTask = new GetDialogTask();
        getDialogTask.execute(chatViewHolder, i);
    }

    /**
     * Fetches the user's points off the main thread with a blocking call, then shows the result in
     * the unlock dialog on the main thread.
     */
    class GetDialogTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Object... objects) {

            // The holder and position are copied into adapter fields so that the apply button can
            // reach them after this task has finished.
            currChatViewHolder = (ChatViewHolder) objects[0];
            currI = (int) objects[1];
            ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
            String id = String.valueOf(new Random().nextInt((1000000 - 10) + 1) + 10);
            currentUser = userLocalStore.getLoggedInUser();
            currentPoints = userLocalStore.getPointsData();
            Call<ResBodyUser> call = serviceApi.getUser(new PostBody("2.0", "get_my_user_info", currentUser, id));
            try {
                // call.execute() blocks, so it must run here and not on the main thread. If it
                // throws, rawResponse is not written.
                rawResponse = call.execute().body();
            } catch (IOException e) {
                // toasts must be shown on the UI thread
                mainActivity.runOnUiThread(() -> Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show());
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no reply, the dialog keeps its progress view and its buttons get no listeners.
            if (rawResponse != null) {
                // The content is revealed after 300 ms. The Handler belongs to the main thread
                // because onPostExecute runs there, while the lines below run before that delay
                // has passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        text_title.setVisibility(View.VISIBLE);
                        progress_dialog.setVisibility(View.GONE);
                        text_lay.setVisibility(View.VISIBLE);
                        button_layout.setVisibility(View.VISIBLE);
                    }
                }, 300);
                currentPoints.points = rawResponse.result.points;
                userLocalStore.storePointsData(currentPoints);
                // chat_opening holds the unlock cost as a negative number. With chat_opening -20
                // and points 25, 25 >= 20 gives lockState 1 (unlock). With points 15, it gives
                // lockState 2 (add credit).
                if (currentPoints.points >= -currentPoints.chat_opening)
                    lockState = 1;
                else
                    lockState = 2;
                if (lockState == 1) {
                    txt_dialog_apply.setText(R.string.unlock);
                    // Both states show the cost with its sign flipped, for example "- 20 tickets",
                    // and the current balance.
                    text_dialog2.setText(curActivity.getResources().getString(R.string.unlocking) + " - " + String.valueOf(-currentPoints.chat_opening) + " " + curActivity.getResources().getString(R.string.tickets));
                    text_dialog3.setText(curActivity.getResources().getString(R.string.current_balance) + " - " + String.valueOf(currentPoints.points) + " " + curActivity.getResources().getString(R.string.tickets));
                } else if (lockState == 2) {
                    txt_dialog_apply.setText(R.string.add_credit);
                    text_dialog2.setText(curActivity.getResources().getString(R.string.unlocking) + " - " + String.valueOf(-currentPoints.chat_opening) + " " + curActivity.getResources().getString(R.string.tickets));
                    text_dialog3.setText(curActivity.getResources().getString(R.string.current_balance) + " - " + String.valueOf(currentPoints.points) + " " + curActivity.getResources().getString(R.string.tickets) + " ("
                            + curActivity.getResources().getString(R.string.not_cp) + " " + curActivity.getResources().getString(R.string.obsarix_points) + ")");
                }
                btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBoost.dismiss();
                    }
                });
                btn_dialog_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lockState == 1) {
                            // On unlock, the row is unblurred in MainFragment's list and the
                            // overlay is hidden right away, before openObsarix hears from the
                            // server.
                            MainFragment.mainFragment.chats_row.get(currI).is_blurred = false;
                            currChatViewHolder.close_layout.setVisibility(View.GONE);
                            openObsarix();
                        } else if (lockState == 2) {
                            dialogBoost.dismiss();
                            MyApplication.getInstance().IncBalance(curActivity.getActivity());
                        }
                        dialogBoost.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Reports the unlock to the server with on_chat_opened. On success, the local balance is
     * reduced by adding the negative cost: 25 + (-20) = 5. The new value is stored, and the
     * settings screen's balance is refreshed if that screen exists.
     */
    public void openObsarix() {
        currentUser = userLocalStore.getLoggedInUser();
        currentPoints = userLocalStore.getPointsData();
        ServiceApi serviceApi = RetrofitConnector.getInstance().getServiceApi(0);
        String id = String.valueOf(new Random().nextInt((1000000 - 10) + 1) + 10);
        Call<ResBodyUser> call = serviceApi.getUser(new PostBody("2.0", "on_chat_opened", currentUser, id));
        call.enqueue(new Callback<ResBodyUser>() {
            @Override
            public void onResponse(Call<ResBodyUser> call, Response<ResBodyUser> response) {
                try {
                    if (response.body().result != null) {
                        currentPoints.points = currentPoints.points + currentPoints.chat_opening;
                        userLocalStore.storePointsData(currentPoints);
                        if (SettingsActivity.settingsActivity != null)
                            SettingsActivity.settingsActivity.refreshBalance();
                    } else if (response.body().error != null) {
                        RetrofitConnector rc = RetrofitConnector.getInstance();
                        // The same call is repeated when ErrorHandler asks for a retry.
                        if (rc.ErrorHandler(response.body().error, curActivity.getActivity()))
                            openObsarix();
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyUser> call, Throwable t) {
                Toast.makeText(curActivity.getActivity(), curActivity.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finds the card's views once and attaches every click listener. Each listener calls
     * getAdapterPosition() at tap time, so it acts on the row the holder shows now, not the row it
     * was created for.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        boolean is_blurred;
        CardView cv;
        ImageView chatPhoto;
        ImageView button_boost;
        ImageView imageViewSaved;
        TextView textLivePhoto;
        ImageView button_delete;
        TextView textView_comments;
        TextView text_forwards;
        EmojiTextView chatText;
        public RelativeLayout obsarix_load_layout;
        LinearLayout linear_photo_lay;
        TextView text_new_obsarix_for;
        RelativeLayout end_obsarix;
        TextView text_author;
        ViewGroup root_view;
        /**
         * Half of the image-load handshake in onBindViewHolder; onBindViewHolder reseeds it on
         * every bind.
         */
        public boolean loaded = false;
        RelativeLayout close_layout;
        TextView text_for_fun;
        TextView approve_obsarix;
        TextView text_smile;
        LinearLayout btn_slide;
        LinearLayout content_in_obsarix;
        RelativeLayout in_obsarix, btn_comm, btn_boost;
        CircleImageView profile_avatar;
        RelativeLayout Card_top, relat_bot, btn_more, btn_profile, btn_saved;
        LinearLayout lineal_text;
        LinearLayout btn_refresh;
        TextView textView_tags;
        RelativeLayout btn_share;
        LottieAnimationView lottieAnimationView;
        /**
         * Avatar link that getProfileData last loaded into this holder; notifyItem compares
         * against it.
         */
        String linkAvatar;
        Bitmap photoResource;
        /**
         * Lets the anonymous listeners below pass the holder itself, since this inside an
         * anonymous class refers to the listener.
         */
        public ChatViewHolder contextView = this;

        ChatViewHolder(View itemView, final int viewType) {
            super(itemView);
            // Only the first holder created becomes the walkthrough target.
            if (curChatViewHolder == null)
                curChatViewHolder = this;
            cv = itemView.findViewById(R.id.cv);
            chatPhoto = itemView.findViewById(R.id.chat_photo);
            button_boost = itemView.findViewById(R.id.button_boost);
            imageViewSaved = itemView.findViewById(R.id.imageViewSaved);
            textLivePhoto = itemView.findViewById(R.id.text_live_photo);
            button_delete = itemView.findViewById(R.id.button_delete);
            textView_comments = itemView.findViewById(R.id.textView_comments);
            text_forwards = itemView.findViewById(R.id.text_forwards);
            chatText = itemView.findViewById(R.id.textView_main_card);
            obsarix_load_layout = itemView.findViewById(R.id.obsarix_load_layout);
            linear_photo_lay = itemView.findViewById(R.id.linear_photo_lay);
            text_new_obsarix_for = itemView.findViewById(R.id.text_new_obsarix_for);
            end_obsarix = itemView.findViewById(R.id.end_obsarix);
            text_author = itemView.findViewById(R.id.text_author);
            root_view = itemView.findViewById(R.id.cv);
            close_layout = itemView.findViewById(R.id.close_layout);
            text_for_fun = itemView.findViewById(R.id.text_for_fun);
            approve_obsarix = itemView.findViewById(R.id.approve_obsarix);
            text_smile = itemView.findViewById(R.id.text_smile);
            btn_slide = itemView.findViewById(R.id.btn_slide);
            content_in_obsarix = itemView.findViewById(R.id.content_in_obsarix);
            in_obsarix = itemView.findViewById(R.id.in_obsarix);
            btn_comm = itemView.findViewById(R.id.btn_comm);
            btn_boost = itemView.findViewById(R.id.btn_boost);
            profile_avatar = itemView.findViewById(R.id.profile_avatar);
            Card_top = itemView.findViewById(R.id.Card_top);
            relat_bot = itemView.findViewById(R.id.relat_bot);
            in_obsarix = itemView.findViewById(R.id.in_obsarix);
            btn_more = itemView.findViewById(R.id.btn_more);
            lineal_text = itemView.findViewById(R.id.lineal_text);
            btn_profile = itemView.findViewById(R.id.btn_profile);
            btn_saved = itemView.findViewById(R.id.btn_saved);
            btn_refresh = itemView.findViewById(R.id.btn_refresh);
            textView_tags = itemView.findViewById(R.id.textView_tags);
            btn_share = itemView.findViewById(R.id.btn_share);
            lottieAnimationView = itemView.findViewById(R.id.animation_view);
            // The spread animation is loaded from assets with its images folder, set to play once,
            // and kept hidden until forwardClick shows and plays it.
            lottieAnimationView.setImageAssetsFolder("images/");
            lottieAnimationView.setAnimation("spread.json");
            lottieAnimationView.loop(false);
            lottieAnimationView.setVisibility(View.GONE);
            // Opens a report dialog with three reasons. Each reason button sends reportChat with
            // its reason string and then closes the dialog.
            button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the report dialog opens, and it is used later
                    // when a reason is chosen.
                    int itemPosition = getAdapterPosition();
                    Dialog dialogReport = new Dialog(mainActivity);
                    dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReport.setContentView(R.layout.dialog_report);
                    dialogReport.show();

                    RelativeLayout btn_authorship_violation, btn_defective_content, btn_umarked_delicate_content;
                    btn_authorship_violation = dialogReport.findViewById(R.id.btn_authorship_violation);
                    btn_defective_content = dialogReport.findViewById(R.id.btn_defective_content);
                    btn_umarked_delicate_content = dialogReport.findViewById(R.id.btn_umarked_delicate_content);
                    btn_authorship_violation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportChat(chats.get(itemPosition).id, "authorship_violation");
                            dialogReport.dismiss();
                        }
                    });
                    btn_defective_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportChat(chats.get(itemPosition).id, "defective_content");
                            dialogReport.dismiss();
                        }
                    });
                    btn_umarked_delicate_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportChat(chats.get(itemPosition).id, "unmarked_delicate_content");
                            dialogReport.dismiss();
                        }
                    });
                }
            });
            // Opens the card's detail screen with its position, the "row" adapter tag and the
            // cached author info, which may still be empty.
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = getAdapterPosition();
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position", i);
                    intent.putExtra("adapter", "row");
                    intent.putExtra("username", authors.get(i).username);
                    intent.putExtra("avatar", authors.get(i).avatar);
                    curActivity.startActivity(intent);
                }
            });

            // Taps on in_obsarix, the photo and the text all go through chatClick, so only a
            // second tap within 250 ms toggles forwarding.
            in_obsarix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    chatClick(contextView, i);
                }
            });
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    // Sharing is left to Methods with the row's id and the host activity.
                    Methods.getInstance().shareChat(chats.get(i).id, curActivity.getActivity());
                }
            });
            // Same as btn_more, with the extra comment flag added.
            btn_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    Intent intent = new Intent(curActivity.getActivity(), ChatActivity.class);
                    intent.putExtra("item_position", i);
                    intent.putExtra("adapter", "row");
                    intent.putExtra("comment", true);
                    intent.putExtra("username", authors.get(i).username);
                    intent.putExtra("avatar", authors.get(i).avatar);
                    curActivity.startActivity(intent);
                }
            });
            chatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    chatClick(contextView, i);
                }
            });
            lineal_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    chatClick(contextView, i);
                }
            });
            // A single tap on the boost button toggles forwarding. Taps on the photo, the text or
            // in_obsarix need a double tap.
            btn_boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    forwardClick(contextView, i);
                }
            });
            btn_saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    savedClick(contextView, i);
                }
            });
            btn_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    goProfile(i);
                }
            });
            // Opens the unlock dialog for this card.
            btn_slide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    dialogHandler(contextView, i);
                }
            });
            profile_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    goProfile(i);
                }
            });
            // Refreshes the whole feed through the fragment rather than this card alone.
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    curActivity.mainFragment.onRefresh();
                }
            });

        }

    }
}
