/*
 * Pairs a chat id with its blurred flag, both set by the constructor.
 */
package com.obsarix.obsarix.Logic;

public class ChatIds {

    public int chat_id;
    public boolean is_blurred;

    public ChatIds(int chat_id, boolean is_blurred){
        this.chat_id = chat_id;
        this.is_blurred = is_blurred;
    }

}
