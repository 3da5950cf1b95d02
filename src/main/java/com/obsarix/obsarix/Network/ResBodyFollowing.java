/*
 * Gson-mapped reply to ServiceApi.getFollowing, whose result carries the subscriptions as an array
 * of boxed integers next to id and error.
 */
package com.obsarix.obsarix.Network;

public class ResBodyFollowing {

        public class Result {
            public Integer []subscriptions;
            public Result(Integer []subscriptions) {
                this.subscriptions = subscriptions;
            }
        }

        public String jsonprc;
        public String id;
        public Result result;
        public String error;

}
