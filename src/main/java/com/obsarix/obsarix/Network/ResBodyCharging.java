/*
 * Response shape for charging figures: jsonprc, id, an error string and a Result with four ints.
 * Their names match four of the Points fields that UserLocalStore stores, all but points.
 */
package com.obsarix.obsarix.Network;

public class ResBodyCharging {
    public String jsonprc;
    public String id;
    public String error;
    public Result result;

    public class Result {
        public int chat_boost_simple;
        public int chat_opening;
        public int advertisement;
        public int points_per_dollar;


        public Result(int chat_boost_simple, int chat_opening, int advertisement, int points_per_dollar) {
            this.chat_boost_simple = chat_boost_simple;
            this.chat_opening = chat_opening;
            this.advertisement = advertisement;
            this.points_per_dollar = points_per_dollar;

        }
    }
}
