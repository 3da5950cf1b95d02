/*
 * Gson-mapped reply to ServiceApi.getUser, shaped like the other reply classes: an id, an error
 * string and a result holding the profile fields. The counters and flags in the result are
 * primitives, so they can never be null. The strings can be null, and a reader should check them
 * before use.
 */
package com.obsarix.obsarix.Network;

public class ResBodyUser {
    public class Result {
        public int user_id;
        public String username;
        public String email;
        public String avatar;
        public int chat_count;
        public int chart_chat_count;
        public int received_forwards_count;
        public int points;
        public boolean is_notification_enabled;
        public boolean xxx_content;
        public boolean user_deletion_scheduled;
        public boolean last_terms_accepted;
        public String about;
        public String name;
        public boolean is_subscribed;
        public int subscribers_count;
        /**
         * The arguments are assigned one to one onto the fields of the same name, in declaration
         * order. Any new field added to the result must be added both here and in the field list.
         */
        public Result(int user_id, String username, String email, String avatar, int chat_count, int chart_chat_count, int received_forwards_count, int points, boolean is_notification_enabled, boolean xxx_content, boolean user_deletion_scheduled, boolean last_terms_accepted, String about, String name, boolean is_subscribed, int subscribers_count) {
            this.user_id = user_id;
            this.username = username;
            this.email = email;
            this.avatar = avatar;
            this.chat_count = chat_count;
            this.chart_chat_count = chart_chat_count;
            this.received_forwards_count = received_forwards_count;
            this.points = points;
            this.is_notification_enabled = is_notification_enabled;
            this.xxx_content = xxx_content;
            this.user_deletion_scheduled = user_deletion_scheduled;
            this.last_terms_accepted = last_terms_accepted;
            this.about = about;
            this.name = name;
            this.is_subscribed = is_subscribed;
            this.subscribers_count = subscribers_count;
        }
    }

    /**
     * Declared like the matching field in every other reply class, so the same envelope-reading
     * code fits each of them.
     */
    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
