package com.obsarix.obsarix.Logic;

/**
 * One entry of get_notifications: the chat it is about, the id of the comment that caused it
 * (0 when none), the text shown and its creation time in seconds.
 */
public class Notification {
    public int chat_id;
    public int message_id;
    public String text;
    public long creation_time;
}
