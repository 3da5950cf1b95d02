/*
 * Singleton that sends per-item actions to the server: saving and removing favourites, liking and
 * forwarding chats, subscribing to users, and sharing chat or profile links. Each method reads the
 * logged-in user from UserLocalStore and draws a random request id. It builds a PostBody with the
 * fixed "2.0" string, a method name and the target id, and enqueues it on RetrofitConnector's
 * service API at index 0. Replies are handled asynchronously: a result sets a fragment's update
 * flag, shows a toast or yields a share URL, and an error goes to RetrofitConnector.ErrorHandler,
 * whose true answer sends the same action again.
 */
package com.obsarix.obsarix.Logic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obsarix.obsarix.GUI.ApprovedFragment;
import com.obsarix.obsarix.GUI.MainActivity;
import com.obsarix.obsarix.GUI.SavedFragment;
import com.obsarix.obsarix.Network.PostBody;
import com.obsarix.obsarix.Network.ResBodyChat;
import com.obsarix.obsarix.Network.ResBodyShare;
import com.obsarix.obsarix.Network.RetrofitConnector;
import com.obsarix.obsarix.R;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Methods {

    /**
     * Single shared instance, created on the first getInstance call and kept in this static field
     * afterwards.
     */
    private static Methods mInstance= null;

    /**
     * Built once, when the singleton is constructed, from whatever
     * MainActivity.contextMainActivity holds at that moment; only markFavourite and
     * unmarkFavourite use it, and the other methods make a store from the context they are given.
     */
    UserLocalStore userLocalStore = new UserLocalStore(MainActivity.contextMainActivity);
    /**
     * Overwritten with the logged-in user by markFavourite and unmarkFavourite only; the other
     * methods read the user into a local variable that hides this field.
     */
    public User currentUser;

    /**
     * Last link returned by a successful shareChat; it stays until the next one replaces it.
     */
    public String chatURL = "";
    /**
     * Last link returned by a successful shareProfile, kept the same way.
     */
    public String profileURL = "";

    /**
     * Protected, so code outside the package that is not a subclass reaches the object through
     * getInstance.
     */
    protected Methods(){}

    /**
     * Synchronized so two threads making the first call at the same time cannot both see null and
     * build two instances.
     */
    public static synchronized Methods getInstance(){
        if(null == mInstance){
            mInstance = new Methods();
        }
        return mInstance;
    }

    /**
     * Asks the server to save the chat as a favourite. On success it flags SavedFragment for an
     * update and shows a toast; on an error it lets ErrorHandler decide whether to resend.
     */
    public void markFavourite(final Integer chat_id) {
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        // nextInt(999991) gives 0 to 999990, so the id lies between 10 and 1000000; ids are drawn
        // at random, not counted, so two requests can share one.
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "mark_favourite", currentUser, request_ID, chat_id));
        // enqueue runs the request in the background and returns at once, so markFavourite
        // finishes before any reply arrives.
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    // For a non-success HTTP status Retrofit leaves body() null, so this
                    // dereference throws and the catch below shows the generic error toast.
                    if(response.body().result!=null) {
                        // Only raises the flag on the live SavedFragment, if there is one; nothing
                        // is reloaded from here.
                        if (SavedFragment.savedFragment != null)
                            SavedFragment.savedFragment.updateSavedFragment = true;
                        Toast.makeText(MainActivity.contextMainActivity, MainActivity.contextMainActivity.getString(R.string.moment_saved), Toast.LENGTH_SHORT).show();

                    }else if(response.body().error!=null) {
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        // A true answer resends the whole action with a new request id; nothing
                        // here limits how many times that can repeat.
                        if(newApi.ErrorHandler(response.body().error, MainActivity.contextMainActivity)){
                            markFavourite(chat_id);
                        }

                    }
                }catch(Exception e){
                    // Catches any exception from reading the reply, including a null body, and
                    // reports only the generic error; the stack trace goes to the log.
                    Toast.makeText(MainActivity.contextMainActivity, MainActivity.contextMainActivity.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                // Reached when the request could not be sent or the reply could not be read; the
                // action is not retried.
                Toast.makeText(MainActivity.contextMainActivity, MainActivity.contextMainActivity.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Same flow as markFavourite with the unmark_favourite method, but a success only flags
     * SavedFragment and shows no toast.
     */
    public void unmarkFavourite(final Integer chat_id){
        currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "unmark_favourite", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {

                        if (SavedFragment.savedFragment != null)
                            SavedFragment.savedFragment.updateSavedFragment = true;
                    }else if(response.body().error!=null){
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        if(newApi.ErrorHandler(response.body().error, MainActivity.contextMainActivity)){
                            unmarkFavourite(chat_id);
                        }

                    }
                }catch(Exception e){
                    Toast.makeText(MainActivity.contextMainActivity, MainActivity.contextMainActivity.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(MainActivity.contextMainActivity, MainActivity.contextMainActivity.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Likes the chat using the given context for the user store, the toasts and ErrorHandler, so
     * it does not rely on MainActivity's static context; a success flags ApprovedFragment for an
     * update.
     */
    public void likeChat(final Integer chat_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        final Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();
        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "like_chat", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        if(ApprovedFragment.approvedFragment!=null)
                        ApprovedFragment.approvedFragment.updateApprovedFragment = true;

                    }else if(response.body().error!=null) {
                        // An access_denied error is dropped: no toast, no resend, and the fragment
                        // flag stays as it was.
                        if(response.body().error.equals("access_denied"))
                        {
                        }
                        else
                        {
                            RetrofitConnector newApi = RetrofitConnector.getInstance();
                            // Every other error is handed to ErrorHandler with this context; a
                            // true answer sends the like again.
                            if(newApi.ErrorHandler(response.body().error, context)){
                                likeChat(chat_id, context);
                            }
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Mirror of likeChat for undo_like_chat, with the same ApprovedFragment flag, silent
     * access_denied and resend rule.
     */
    public void undoLikeChat(final Integer chat_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "undo_like_chat", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        if(ApprovedFragment.approvedFragment!=null)
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                    }else if(response.body().error!=null) {
                        // As in likeChat, access_denied ends the handling without a toast or
                        // resend.
                        if(response.body().error.equals("access_denied"))
                        {
                        }
                        else
                        {
                            RetrofitConnector newApi = RetrofitConnector.getInstance();
                            if(newApi.ErrorHandler(response.body().error, context)){
                                undoLikeChat(chat_id, context);
                            }
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Mirror of likeChat for forward_chat, with the same ApprovedFragment flag, silent
     * access_denied and resend on a true ErrorHandler answer.
     */
    public void forwardChat(final Integer chat_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "forward_chat", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        if(ApprovedFragment.approvedFragment!=null)
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                    }else if(response.body().error!=null) {
                        if(response.body().error.equals("access_denied"))
                        {
                        }
                        else
                        {
                            RetrofitConnector newApi = RetrofitConnector.getInstance();
                            if(newApi.ErrorHandler(response.body().error, context)){
                                forwardChat(chat_id, context);
                            }
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Mirror of forwardChat for undo_forward_chat.
     */
    public void undoForwardChat(final Integer chat_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "undo_forward_chat", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        if(ApprovedFragment.approvedFragment!=null)
                            ApprovedFragment.approvedFragment.updateApprovedFragment = true;
                    }else if(response.body().error!=null) {
                        if(response.body().error.equals("access_denied"))
                        {
                        }
                        else
                        {
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        if(newApi.ErrorHandler(response.body().error, context)){
                            undoForwardChat(chat_id, context);
                        }
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Subscribes to the given user. The PostBody takes the user id where the chat methods put a
     * chat id, and the reply is read as ResBodyChat. A success only shows a toast. access_denied
     * is not singled out here, so it goes to ErrorHandler like any other error.
     */
    public void subscribe(final Integer user_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "subscribe", currentUser, request_ID, user_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        // The toast text comes from the subscribe string; the value inside the
                        // result is not read.
                        Toast.makeText(context, context.getResources().getString(R.string.subscribe), Toast.LENGTH_LONG).show();
                    }else if(response.body().error!=null) {
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        if(newApi.ErrorHandler(response.body().error, context)){
                            subscribe(user_id, context);
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Counterpart of subscribe, with the unsubscribe method and its own success toast.
     */
    public void unsubscribe(final Integer user_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyChat> call = newApi.getServiceApi(0).getChat(new PostBody("2.0", "unsubscribe", currentUser, request_ID, user_id));
        call.enqueue(new Callback<ResBodyChat>(){
            @Override
            public void onResponse(Call<ResBodyChat> call, Response<ResBodyChat> response){
                try {
                    if(response.body().result!=null) {
                        Toast.makeText(context, context.getResources().getString(R.string.unsubscribe), Toast.LENGTH_LONG).show();
                    }else if(response.body().error!=null) {
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        if(newApi.ErrorHandler(response.body().error, context)){
                            unsubscribe(user_id, context);
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResBodyChat> call, Throwable t){
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Asks the server for a link to the chat, keeps it in chatURL and then opens the system share
     * chooser with it as plain text. The reply is read as ResBodyShare, whose result holds the
     * url.
     */
    public void shareChat(final Integer chat_id, Context context){
        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyShare> call = newApi.getServiceApi(0).getShare(new PostBody("2.0", "share_chat", currentUser, request_ID, chat_id));
        call.enqueue(new Callback<ResBodyShare>(){

            @Override
            public void onResponse(Call<ResBodyShare> call, Response<ResBodyShare> response) {
                try {

                    // The url inside the result is copied without a check, so a null url is stored
                    // and handed to the chooser as it is.
                    if(response.body().result!=null) {

                        // Stored on the singleton, and the share step below reads this field, so
                        // the link stays available after the call.
                        chatURL = response.body().result.url;
                    }
                    else {
                        if(response.body().error!=null) {
                            RetrofitConnector newApi = RetrofitConnector.getInstance();
                            if(newApi.ErrorHandler(response.body().error, context)){
                                shareChat(chat_id, context);
                            }
                        }
                        // Leaves before the share step whenever there is no result, whether or not
                        // an error came, so an older chatURL is not shared.
                        return;
                    }

                }catch(Exception e){
                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    // Also skips sharing when reading the reply threw, for example on a null body.
                    return;
                }
                // Kept in its own try, so a failure to start the chooser is silently ignored
                // rather than reported as the generic error.
                try{
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Obsarix");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, chatURL);
                    // createChooser makes the system list the matching apps each time, with the
                    // share_this_moment string as its title.
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_this_moment)));
                } catch (Exception ee)
                {
                }
            }

            @Override
            public void onFailure(Call<ResBodyShare> call, Throwable t){
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches a link to the profile and stores it in profileURL. With mode 1 it opens the share
     * chooser; any other mode copies the link to the clipboard and shows a toast. A null mode
     * throws on unboxing inside the try and ends in the generic error toast.
     */
    public void shareProfile(final Integer profile_id, Context context, final Integer mode){

        UserLocalStore userLocalStore = new UserLocalStore(context);
        final User currentUser = userLocalStore.getLoggedInUser();
        Random rand = new Random();
        Integer r = rand.nextInt(999991)+10;
        final String request_ID = String.valueOf(r);
        RetrofitConnector newApi = RetrofitConnector.getInstance();

        Call<ResBodyShare> call = newApi.getServiceApi(0).getShare(new PostBody("2.0", "share_profile", currentUser, request_ID, profile_id));
        call.enqueue(new Callback<ResBodyShare>(){
            @Override
            public void onResponse(Call<ResBodyShare> call, Response<ResBodyShare> response) {
                try {

                    if(response.body().result!=null) {

                        profileURL = response.body().result.url;
                        // Comparing an Integer with an int literal unboxes it, so the check is by
                        // value: 1 shares, and 0 or 2 copies.
                        if(mode==1)
                        {
                            try{
                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Obsarix");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, profileURL);
                                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_this_profile)));
                            } catch (Exception ee)
                            {
                            }

                        }else {
                            ClipboardManager clipboard;
                            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip's label is the same link_copied string shown in the toast.
                            ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.link_copied), profileURL);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, context.getString(R.string.link_copied), Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(response.body().error!=null) {
                        RetrofitConnector newApi = RetrofitConnector.getInstance();
                        if(newApi.ErrorHandler(response.body().error, context)){
                            shareProfile(profile_id, context, mode);
                        }
                        return;
                    }

                }catch(Exception e){
                    // Covers a null body, a null mode and any failure in the clipboard branch;
                    // profileURL may already hold the new link when this runs.
                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }

            }

            @Override
            public void onFailure(Call<ResBodyShare> call, Throwable t){
                Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }
}
