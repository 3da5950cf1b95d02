/*
 * Holds one tag string in a public field, with no behavior.
 */
package com.obsarix.obsarix.Logic;

public class Tag {
    public String tag;

    public Tag(String tag){
        this.tag = tag;
    }

}
