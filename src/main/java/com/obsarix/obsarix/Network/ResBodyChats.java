/*
 * Response shape for a list of chats: envelope fields plus a Result holding an array of chat ids.
 */
package com.obsarix.obsarix.Network;

public class ResBodyChats {
    public String jsonprc;
    public String id;
    public String error;
    public ResBodyChats.Result result;

    public class Result {
        public Integer[] chat_ids;


        public Result(Integer[] chat_ids) {
            this.chat_ids = chat_ids;

        }
    }
}
