package com.melvonex.slowcookerrecipes;

/**
 * A photo of a recipe that a user uploaded: who sent it and where the picture is.
 */
public class ItemObjectImg {
    /**
     * There are no setters: the values stay as built.
     */
    private String username, imageurl;

    public ItemObjectImg(String username, String imageurl) {
        this.username = username;
        this.imageurl = imageurl;
    }

    public String getUsername() {
        return username;
    }

    public String getImageurl() {
        return imageurl;
    }
}
