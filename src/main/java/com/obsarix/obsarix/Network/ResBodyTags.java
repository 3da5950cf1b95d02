/*
 * Gson-mapped reply to ServiceApi.getTags, whose result carries the tags as a plain string array.
 */
package com.obsarix.obsarix.Network;

public class ResBodyTags {

    public class Result {
        public String []tags;
        public Result(String []tags) {
            this.tags = tags;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;
}
