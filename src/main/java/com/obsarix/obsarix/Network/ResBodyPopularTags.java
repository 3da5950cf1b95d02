/*
 * Gson-mapped reply to ServiceApi.getPopularTags, whose result wraps a list of Tags objects, next
 * to the id and error fields.
 */
package com.obsarix.obsarix.Network;

import com.obsarix.obsarix.Logic.Tags;

import java.util.List;

public class ResBodyPopularTags {

    public class Result {
        public List<Tags> tags;
        public Result(List<Tags> tags) {
            this.tags = tags;
        }
    }

    public String jsonprc;
    public String id;
    public Result result;
    public String error;

}
