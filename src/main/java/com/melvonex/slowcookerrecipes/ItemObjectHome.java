package com.melvonex.slowcookerrecipes;

/**
 * Data for the home screen: single strings for the top item, parallel arrays for the listed items
 * and parallel arrays for stories.
 */
public class ItemObjectHome {
    /**
     * The six story arrays are read by index together, so they are expected to have the same
     * length.
     */
    private String   dstoryurl[], dstoryimgurl[], dstorytitle[], dstorydesc[], dauther[], dautherimg[];
    private String tmStrings, tmqphotos, tmheadings;
    /**
     * The pm arrays are also parallel, one entry per listed item across text, photo, heading and
     * duration.
     */
    private String[] pmStrings, pmqphotos, pmheadings, pmduration;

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
     * Arrays are stored by reference, so later changes by the caller are seen through the getters.
     */
    public ItemObjectHome(String tmStrings, String tmqphotos, String tmheadings, String[] pmStrings, String[] pmqphotos, String[] pmheadings, String[] pmduration,
                          String dstoryurl[], String dstoryimgurl[], String dstorytitle[], String dstorydesc[], String dauther[], String dautherimg[]) {
        this.tmStrings = tmStrings;
        this.tmqphotos = tmqphotos;
        this.tmheadings = tmheadings;
        this.pmStrings = pmStrings;
        this.pmqphotos = pmqphotos;
        this.pmheadings = pmheadings;
        this.pmduration = pmduration;
        this.dstoryurl = dstoryurl;
        this.dstoryimgurl = dstoryimgurl;
        this.dstorytitle = dstorytitle;
        this.dstorydesc = dstorydesc;
        this.dauther = dauther;
        this.dautherimg = dautherimg;
    }

    public String getTmStrings() {
        return tmStrings;
    }

    public void setTmStrings(String tmStrings) {
        this.tmStrings = tmStrings;
    }

    public String getTmqphotos() {
        return tmqphotos;
    }

    public void setTmqphotos(String tmqphotos) {
        this.tmqphotos = tmqphotos;
    }

    public String getTmheadings() {
        return tmheadings;
    }

    public void setTmheadings(String tmheadings) {
        this.tmheadings = tmheadings;
    }

    public String[] getPmStrings() {
        return pmStrings;
    }

    public void setPmStrings(String[] pmStrings) {
        this.pmStrings = pmStrings;
    }

    public String[] getPmqphotos() {
        return pmqphotos;
    }

    public void setPmqphotos(String[] pmqphotos) {
        this.pmqphotos = pmqphotos;
    }

    public String[] getPmheadings() {
        return pmheadings;
    }

    public void setPmheadings(String[] pmheadings) {
        this.pmheadings = pmheadings;
    }

    public String[] getPmduration() {
        return pmduration;
    }

    public void setPmduration(String[] pmduration) {
        this.pmduration = pmduration;
    }
}
