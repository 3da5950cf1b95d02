/*
 * Plain record of a chat message, set in one constructor call: its text, creation time, two flags
 * about authorship, the author's id and its own id.
 */
package com.obsarix.obsarix.Logic;

public class Message {
    public Message(String text, long creation_time, boolean is_author, boolean is_self, int author_id, int id){
        this.text = text;
        this.creation_time = creation_time;
        this.is_author = is_author;
        this.is_self = is_self;
        this.author_id = author_id;
        this.id = id;
    }

    public String text;
    public long creation_time;
    public boolean is_author;
    public boolean is_self;
    public int author_id;
    public int id;
}
