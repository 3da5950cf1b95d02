/*
 * Pairs a tag string with an integer count, both public fields.
 */
package com.obsarix.obsarix.Logic;

public class Tags {
    public String tag;
    public int count;

    public Tags(String tag, int count){
        this.tag = tag;
        this.count = count;
    }
}
