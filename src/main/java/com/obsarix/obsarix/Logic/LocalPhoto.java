/*
 * Data holder that LocalPhotoStore turns into one JSON document with Gson and back: a list of
 * Photo entries, each carrying its text, image path and source, a long date, a booster string, an
 * anonymity flag and tags.
 */
package com.obsarix.obsarix.Logic;

import java.util.List;

public class LocalPhoto {
    public List<Photo> Photos;
    public class Photo {

        public Photo(String text, String imagePath, String image_source, long date, String booster, boolean is_anonymous, List<String> tags){
            this.text = text;
            this.imagePath = imagePath;
            this.image_source = image_source;
            this.date = date;
            this.booster = booster;
            this.is_anonymous = is_anonymous;
            this.tags = tags;
        }

        public String text;
        public String imagePath;
        public String image_source;
        public List<String> tags;
        public long date;
        public String booster;
        public boolean is_anonymous;
    }
}
