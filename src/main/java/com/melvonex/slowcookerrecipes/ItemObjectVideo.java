/*
 * Mutable holder for one story entry of seven strings: storyurl, storyimgurl, storytitle,
 * storydesc, storytype, auther and autherimg. All are set by the constructor and each can be
 * replaced by its own setter.
 */
package com.melvonex.slowcookerrecipes;

public class ItemObjectVideo {
    private String storyurl, storyimgurl, storytitle, storydesc, storytype, auther, autherimg;

    /**
     * storytype comes last here, after auther and autherimg, unlike the field order. All seven
     * parameters are strings, so a misplaced argument compiles and silently ends up in the wrong
     * field.
     */
    public ItemObjectVideo(String storyurl, String storyimgurl, String storytitle, String storydesc, String auther, String autherimg, String storytype){
        this.storyurl = storyurl;
        this.storyimgurl = storyimgurl;
        this.storytitle = storytitle;
        this.storydesc = storydesc;
        this.auther = auther;
        this.autherimg = autherimg;
        this.storytype = storytype;
    }

    public String getStoryurl() {
        return storyurl;
    }

    public void setStoryurl(String storyurl) {
        this.storyurl = storyurl;
    }

    public String getStoryimgurl() {
        return storyimgurl;
    }

    public void setStoryimgurl(String storyimgurl) {
        this.storyimgurl = storyimgurl;
    }

    public String getStorytitle() {
        return storytitle;
    }

    public void setStorytitle(String storytitle) {
        this.storytitle = storytitle;
    }

    public String getStorydesc() {
        return storydesc;
    }

    public void setStorydesc(String storydesc) {
        this.storydesc = storydesc;
    }

    public String getAuther() {
        return auther;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getAutherimg() {
        return autherimg;
    }

    public void setAutherimg(String autherimg) {
        this.autherimg = autherimg;
    }

    public String getStorytype() {
        return storytype;
    }

    public void setStorytype(String storytype) {
        this.storytype = storytype;
    }
}
