/*
 * Mutable holder for three strings, ing, langing and imgurl. The constructor sets all three
 * together and each can be replaced through its setter; no value is checked, so any may be null.
 */
package com.melvonex.slowcookerrecipes;

public class ItemObjectFinder {
    private String ing, langing, imgurl;

    public ItemObjectFinder(String ing, String langing, String imgurl){
        this.ing = ing;
        this.langing = langing;
        this.imgurl = imgurl;
    }

    public String getIng() {
        return ing;
    }

    public void setIng(String ing) {
        this.ing = ing;
    }

    public String getLanging() {
        return langing;
    }

    public void setLanging(String langing) {
        this.langing = langing;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
