/*
 * Gson-mapped reply to ServiceApi.getCurrentChats, whose result wraps a list of ChatIds objects
 * alongside the usual id and error fields.
 */
package com.obsarix.obsarix.Network;

import com.obsarix.obsarix.Logic.ChatIds;

import java.util.List;

public class ResBodyCurrentChats {

    public class Result {
        public List<ChatIds> chat_ids;
        public Result(List<ChatIds> chat_ids) {
            this.chat_ids = chat_ids;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
