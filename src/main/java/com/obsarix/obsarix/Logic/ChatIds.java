package com.obsarix.obsarix.Logic;

/**
 * Pairs a chat id with its blurred flag.
 */
public class ChatIds {

    public int chat_id;
    public boolean is_blurred;

    /**
     * c_id becomes chat_id and c_blued becomes is_blurred.
     */
    public ChatIds(int c_id, boolean c_blued){
        this.chat_id = c_id;
        this.is_blurred = c_blued;
    }

}
