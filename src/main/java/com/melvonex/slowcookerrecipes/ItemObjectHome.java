/*
 * Mutable holder for one screen's worth of string data: a banner image, category and title, four
 * personal arrays, and six arrays whose names begin with d. The constructor takes all thirteen
 * values at once, and each field also has its own getter and setter. Arrays are stored and
 * returned by reference, so changing an element after construction or after a get changes what
 * every holder of this object sees.
 */
package com.melvonex.slowcookerrecipes;

public class ItemObjectHome {
    /**
     * The six d arrays are never length-checked against each other or against the personal arrays.
     * Code that indexes them together must ensure matching lengths first.
     */
    private String   dstoryurl[], dstoryimgurl[], dstorytitle[], dstorydesc[], dauther[], dautherimg[];
    private String bannerImage, bannerCategory, bannerTitle;
    /**
     * The personal arrays are also parallel, one entry per listed item across image, title, id and
     * duration.
     */
    private String[] personalImages, personalTitles, personalIds, personalDurations;

    public String[] getDstoryurl() {
        return dstoryurl;
    }

    public void setDstoryurl(String[] dstoryurl) {
        this.dstoryurl = dstoryurl;
    }

    public String[] getDstoryimgurl() {
        return dstoryimgurl;
    }

    public void setDstoryimgurl(String[] dstoryimgurl) {
        this.dstoryimgurl = dstoryimgurl;
    }

    public String[] getDstorytitle() {
        return dstorytitle;
    }

    public void setDstorytitle(String[] dstorytitle) {
        this.dstorytitle = dstorytitle;
    }

    public String[] getDstorydesc() {
        return dstorydesc;
    }

    public void setDstorydesc(String[] dstorydesc) {
        this.dstorydesc = dstorydesc;
    }

    public String[] getDauther() {
        return dauther;
    }

    public void setDauther(String[] dauther) {
        this.dauther = dauther;
    }

    public String[] getDautherimg() {
        return dautherimg;
    }

    public void setDautherimg(String[] dautherimg) {
        this.dautherimg = dautherimg;
    }

    /**
     * Parameter order differs from field order: banner strings come first, then the four personal
     * arrays, then the six d arrays as url, imgurl, title, desc, dauther, dautherimg. Same-typed
     * arguments passed in the wrong slot compile without error and land in the wrong field.
     */
    public ItemObjectHome(String bannerImage, String bannerCategory, String bannerTitle, String[] personalImages, String[] personalTitles, String[] personalIds, String[] personalDurations,
                          String dstoryurl[], String dstoryimgurl[], String dstorytitle[], String dstorydesc[], String dauther[], String dautherimg[]) {
        this.bannerImage = bannerImage;
        this.bannerCategory = bannerCategory;
        this.bannerTitle = bannerTitle;
        this.personalImages = personalImages;
        this.personalTitles = personalTitles;
        this.personalIds = personalIds;
        this.personalDurations = personalDurations;
        this.dstoryurl = dstoryurl;
        this.dstoryimgurl = dstoryimgurl;
        this.dstorytitle = dstorytitle;
        this.dstorydesc = dstorydesc;
        this.dauther = dauther;
        this.dautherimg = dautherimg;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getBannerCategory() {
        return bannerCategory;
    }

    public void setBannerCategory(String bannerCategory) {
        this.bannerCategory = bannerCategory;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String[] getPersonalImages() {
        return personalImages;
    }

    public void setPersonalImages(String[] personalImages) {
        this.personalImages = personalImages;
    }

    public String[] getPersonalTitles() {
        return personalTitles;
    }

    public void setPersonalTitles(String[] personalTitles) {
        this.personalTitles = personalTitles;
    }

    public String[] getPersonalIds() {
        return personalIds;
    }

    public void setPersonalIds(String[] personalIds) {
        this.personalIds = personalIds;
    }

    public String[] getPersonalDurations() {
        return personalDurations;
    }

    public void setPersonalDurations(String[] personalDurations) {
        this.personalDurations = personalDurations;
    }
}
