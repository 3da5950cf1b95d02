/*
 * Data holder for an account's fields, all public and set by the constructor. UserLocalStore
 * writes and reads these fields one by one, and PostBody copies chosen fields into request
 * parameters.
 */
package com.obsarix.obsarix.Logic;

public class User {
    public int user_id;
    public String email;
    public String username;
    public String password;
    public String session_id;
    public String URL;
    public boolean autogen;
    public String avatar;
    public String about;
    public String name;

    public User(int user_id, String email, String username, String password, String session_id, String URL, boolean autogen, String avatar, String about, String name){
        this.user_id = user_id;
        this.email = email;
        this.username = username;
        this.password = password;
        this.session_id = session_id;
        this.URL = URL;
        this.autogen = autogen;
        this.avatar = avatar;
        this.about = about;
        this.name = name;

    }
}
