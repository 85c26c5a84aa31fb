/*
 * Mutable holder for one image entry with four strings, id, recipeid, imageurl and imagestatus,
 * kept exactly as passed in. Nothing is parsed here, so any numeric meaning must be parsed by the
 * caller.
 */
package com.melvonex.slowcookerrecipes;

public class ItemObjectImage {
    private String id, recipeid, imageurl, imagestatus;

    public ItemObjectImage(String id, String recipeid, String imageurl, String imagestatus){
        this.id = id;
        this.recipeid = recipeid;
        this.imageurl = imageurl;
        this.imagestatus = imagestatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImagestatus() {
        return imagestatus;
    }

    public void setImagestatus(String imagestatus) {
        this.imagestatus = imagestatus;
    }
}
