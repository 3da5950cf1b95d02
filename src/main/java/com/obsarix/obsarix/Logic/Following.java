/*
 * Holds one user's id, username, avatar and name in public fields set by the constructor.
 */
package com.obsarix.obsarix.Logic;

public class Following {

    public String avatar;
    public String name;
    public String username;
    public int user_id;


    public Following(int user_id, String username, String avatar, String name){
        this.user_id = user_id;
        this.username = username;
        this.avatar = avatar;
        this.name = name;
    }
}
