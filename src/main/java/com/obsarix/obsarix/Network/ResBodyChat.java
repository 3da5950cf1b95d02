/*
 * Response shape for a single chat: the envelope fields jsonprc, id and error, plus a Result with
 * the chat's text, image, source, counts, flags and tags. The Result constructor only copies its
 * eighteen arguments in order, with no checks.
 */
package com.obsarix.obsarix.Network;

import java.util.List;

public class ResBodyChat {
    public String jsonprc;
    public String id;
    public String error;
    public Result result;

    /**
     * Result is an inner (non-static) class, so each instance is tied to an enclosing ResBodyChat.
     */
    public class Result {
        public String chat_image;
        public String chat_text;
        public String chat_source;
        public boolean can_forward;
        public int forward_count;
        public boolean is_author;
        public int comment_count;
        public int author_id;
        public boolean is_anonymous;
        /**
         * creation_time is the only long field; every count here is an int.
         */
        public long creation_time;
        public int view_count;
        public boolean is_popular;
        public boolean is_blurred;
        public boolean is_favourite;
        /**
         * The tags list is kept by reference, not copied.
         */
        public List<String> tags;
        public boolean can_like;
        public int like_count;
        public boolean seen_this_chat;


        public Result(String chat_image, String chat_text, String chat_source, boolean can_forward, int forward_count, boolean is_author, int comment_count, int author_id, boolean is_anonymous, long creation_time, int view_count, boolean is_popular, boolean is_blurred, boolean is_favourite, List<String> tags, boolean can_like, int like_count, boolean seen_this_chat) {
            this.chat_image = chat_image;
            this.chat_text = chat_text;
            this.chat_source = chat_source;
            this.can_forward = can_forward;
            this.forward_count = forward_count;
            this.is_author = is_author;
            this.comment_count = comment_count;
            this.author_id = author_id;
            this.is_anonymous = is_anonymous;
            this.creation_time = creation_time;
            this.view_count = view_count;
            this.is_popular = is_popular;
            this.is_blurred = is_blurred;
            this.is_favourite = is_favourite;
            this.tags = tags;
            this.can_like = can_like;
            this.like_count = like_count;
            this.seen_this_chat = seen_this_chat;

        }
    }
}
