/*
 * Gson-mapped reply to ServiceApi.getMessages, carrying id, an error string, and a result wrapping
 * the list of Message objects.
 */
package com.obsarix.obsarix.Network;

import com.obsarix.obsarix.Logic.Message;

import java.util.List;

public class ResBodyComments {

    public class Result {
        public List<Message> messages;
        public Result(List<Message> messages) {
            this.messages = messages;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
