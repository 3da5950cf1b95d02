/*
 * Persists the account, the points figures and several app flags in a private SharedPreferences
 * file, one key per value. Every setter opens an editor, writes, and calls commit, which writes
 * synchronously before returning. Getters return fixed defaults for keys never written: 0 for
 * ints, empty strings for account text, true for currentForward, false for the other flags, and
 * null for the two string sets. clearUserData wipes every key in the file, not only the account.
 */
package com.obsarix.obsarix.Logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserLocalStore {

    /**
     * The name is fixed, so every instance reads and writes the same file.
     */
    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabase;
    /**
     * Key and initialization vector that encrypt and decrypt pass to Encryptor.
     */
    String key = "KEY_PLACEHOLDER_";
    String initVector = "IV_PLACEHOLDER__";

    public UserLocalStore(Context context){
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes all ten User fields, under keys named after them, in one commit. getLoggedInUser
     * reads the same key names back, so renaming a key on only one side loses that field.
     */
    public void storeUserData(User user){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("user_id", user.user_id);
        spEditor.putString("email", user.email);
        spEditor.putString("username", user.username);
        spEditor.putString("password", user.password);
        spEditor.putString("session_id", user.session_id);
        spEditor.putString("URL", user.URL);
        spEditor.putBoolean("autogen", user.autogen);
        spEditor.putString("avatar", user.avatar);
        spEditor.putString("about", user.about);
        spEditor.putString("name", user.name);
        spEditor.commit();
    }

    /**
     * Rebuilds a User from the stored keys. With nothing stored it still returns a User, with
     * user_id 0, empty strings and autogen false, never null; use checkEmptyFile to tell an empty
     * store apart.
     */
    public User getLoggedInUser(){

        int user_id = userLocalDatabase.getInt("user_id", 0);
        String email = userLocalDatabase.getString("email", "");
        String username = userLocalDatabase.getString("username", "");
        String password = userLocalDatabase.getString("password", "");
        String session_id = userLocalDatabase.getString("session_id", "");
        String URL = userLocalDatabase.getString("URL", "");
        boolean autogen = userLocalDatabase.getBoolean("autogen", false);
        String avatar = userLocalDatabase.getString("avatar", "");
        String about = userLocalDatabase.getString("about", "");
        String name = userLocalDatabase.getString("name", "");

        return new User(user_id, email, username, password, session_id, URL, autogen, avatar, about, name);
    }

    /**
     * The loggedIn flag is a separate key from the account fields, so it is set independently of
     * storeUserData.
     */
    public void setUserLoggedIn(boolean loggedIn){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.commit();
    }
    public boolean getUserLoggedIn(){
        // A missing key counts as logged out.
        if (userLocalDatabase.getBoolean("loggedIn", false) == true ) {
            return true;
        } else return false;
    }
    /**
     * True when session_id has no stored value. The null default lets a missing key be told apart
     * from any stored string.
     */
    public boolean checkEmptyFile (){
        return userLocalDatabase.getString("session_id", null) == null;

    }

    /**
     * Removes every key in the file, including points, flags, tags, category and version.
     */
    public void clearUserData(){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.clear();
        spEditor.commit();
    }
    /**
     * Stores the five Points ints under their own keys. getPointsData reads them back with 0 for
     * any missing key.
     */
    public void storePointsData(Points points){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("points", points.points);
        spEditor.putInt("chat_boost_simple", points.chat_boost_simple);
        spEditor.putInt("chat_opening", points.chat_opening);
        spEditor.putInt("advertisement", points.advertisement);
        spEditor.putInt("points_per_dollar", points.points_per_dollar);
        spEditor.commit();
    }

    public Points getPointsData(){

        int points = userLocalDatabase.getInt("points", 0);
        int chat_boost_simple = userLocalDatabase.getInt("chat_boost_simple", 0);
        int chat_opening = userLocalDatabase.getInt("chat_opening", 0);
        int advertisement = userLocalDatabase.getInt("advertisement", 0);
        int points_per_dollar = userLocalDatabase.getInt("points_per_dollar", 0);
        return new Points(points, chat_boost_simple, chat_opening, advertisement, points_per_dollar);
    }

    public void setNotification(boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("notification", val);
        spEditor.commit();
    }
    public boolean getNotification(){
        return userLocalDatabase.getBoolean("notification", false);
    }

    public void setDelicate(boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("delicate", val);
        spEditor.commit();
    }
    public boolean getDelicate(){
        return userLocalDatabase.getBoolean("delicate", false);
    }

    /**
     * Copies the list into a HashSet, so duplicates and order are lost; getTags returns a set, not
     * the original list.
     */
    public void setTags(List<String> tags){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Set<String> tagsSet= new HashSet<>();
        tagsSet.addAll(tags);
        spEditor.putStringSet("tags", tagsSet);
        spEditor.commit();
    }
    /**
     * Returns null when tags were never stored.
     */
    public Set<String> getTags(){
        return userLocalDatabase.getStringSet("tags", null);
    }

    /**
     * The version is stored as a string and parsed back, with "0" as the default. For example,
     * setVersion(12) stores "12" and getVersion returns 12.
     */
    public void setVersion(int ver){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("version", String.valueOf(ver));
        spEditor.commit();
    }
    public int getVersion(){
        return Integer.parseInt(userLocalDatabase.getString("version", "0"));
    }

    public void setTutorial(boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("tutorial", val);
        spEditor.commit();
    }
    public boolean getTutorial(){
        return userLocalDatabase.getBoolean("tutorial", false);
    }

    public void setDiscMessage (boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("discMessage", val);
        spEditor.commit();
    }
    public boolean getDiscMessage(){
        return userLocalDatabase.getBoolean("discMessage", false);
    }

    public void setCurrentForward (boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("currentForward", val);
        spEditor.commit();
    }
    public boolean getCurrentForward(){
        // Unlike the other flags, this one defaults to true when it was never set.
        return userLocalDatabase.getBoolean("currentForward", true);
    }


    public void setNewNotifications (boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("newNotification", val);
        spEditor.commit();
    }
    public boolean getNewNotifications(){
        return userLocalDatabase.getBoolean("newNotification", false);
    }

    public void setDelete (boolean val){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("delete", val);
        spEditor.commit();
    }
    public boolean getDelete(){
        return userLocalDatabase.getBoolean("delete", false);
    }

    /**
     * Passes through to Encryptor with this instance's key and initialization vector fields.
     */
    public String encrypt (String val){
        return Encryptor.encrypt(key, initVector, val);
    }
    public String decrypt (String val){
        return Encryptor.decrypt(key, initVector, val);
    }

    /**
     * Same set conversion as setTags, under the category key; getCategory returns null when it was
     * never set.
     */
    public void setCategory(List<String> category){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        Set<String> categorySet= new HashSet<>();
        categorySet.addAll(category);
        spEditor.putStringSet("category", categorySet);
        spEditor.commit();
    }
    public Set<String> getCategory(){
        return userLocalDatabase.getStringSet("category", null);
    }

}
