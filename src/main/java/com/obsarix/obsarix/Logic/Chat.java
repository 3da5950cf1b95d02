/*
 * Carries one chat item's content, counters, flags, tags and author data in public fields. The
 * single constructor takes all nineteen values in field order and copies each into the field of
 * the same name. Nothing is checked or derived, so callers must pass every value, and may read or
 * change any field directly afterwards.
 */
package com.obsarix.obsarix.Logic;

import java.util.List;

public class Chat {

    /**
     * Boxed, unlike the other numbers, so it can be null.
     */
    public Integer id;
    public String image_id;
    public String chat_text;
    public String chat_source;
    public boolean can_forward;
    public int forward_count;
    public boolean is_author;
    public int comment_count;
    public int author_id;
    public boolean is_anonymous;
    public long creation_time;
    public int view_count;
    public boolean is_popular;
    public boolean is_blurred;
    public boolean is_favourite;
    /**
     * The constructor keeps the passed list reference, so later changes to that list show here.
     */
    public List<String> tags;
    public boolean can_like;
    public int like_count;
    public boolean seen_this_chat;

    public Chat(
            Integer id,
            String image_id,
            String chat_text,
            String chat_source,
            boolean can_forward,
            int forward_count,
            boolean is_author,
            int comment_count,
            int author_id,
            boolean is_anonymous,
            long creation_time,
            int view_count,
            boolean is_popular,
            boolean is_blurred,
            boolean is_favourite,
            List<String> tags,
            boolean can_like,
            int like_count,
            boolean seen_this_chat
    ){
        this.id = id;
        this.image_id = image_id;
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
