/*
 * Holds one chat author's username, avatar link and three counters in public mutable fields filled
 * by the constructor, and ChartAdapter keeps one per list row.
 */
package com.obsarix.obsarix.Logic;

public class Author {
   public String username;
  public String avatar;
    public int chat_count;
    public int chart_chat_count;
    public int received_forwards_count;

    public Author(String username , String avatar,int chat_count, int chart_chat_count,int received_forwards_count) {
        this.username = username;
        this.avatar = avatar;
        this.chat_count = chat_count;
        this.chart_chat_count = chart_chat_count;
        this.received_forwards_count = received_forwards_count;
    }
}
