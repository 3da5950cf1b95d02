/*
 * Gson-mapped reply to ServiceApi.createChat, whose result holds a chat_id integer and whose error
 * holds a failure string.
 */
package com.obsarix.obsarix.Network;

public class ResBodyCreateChat {

    public class Result {
        public Integer chat_id;
        public Result(Integer chat_id) {
            this.chat_id = chat_id;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
