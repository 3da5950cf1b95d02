/*
 * Gson-mapped reply to ServiceApi.getShare, whose result carries a single url string next to id
 * and error.
 */
package com.obsarix.obsarix.Network;

public class ResBodyShare {
    public class Result {
        public String url;
        public Result(String url) {
            this.url = url;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
