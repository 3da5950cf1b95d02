package com.obsarix.obsarix.Network;

/**
 * Gson-mapped reply to ServiceApi.joinChat, whose result pairs a chat_id with an is_blurred flag,
 * next to the id and error fields.
 */
public class ResBodyJoinChat {

    public class Result {
        public Integer chat_id;
        /**
         * Primitive boolean, so it is never null, unlike the boxed chat_id.
         */
        public boolean is_blurred;
        public Result(Integer chat_id, boolean is_blurred) {
            this.chat_id = chat_id;
            this.is_blurred = is_blurred;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
