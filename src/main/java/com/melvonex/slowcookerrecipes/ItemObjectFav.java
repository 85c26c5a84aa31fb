package com.melvonex.slowcookerrecipes;

/**
 * One card with an id, a title and an image: a recipe, or a category on the home screen.
 */
public class ItemObjectFav {
    /**
     * In search results the id is a video id, from which the watch URL is built.
     */
    private String id, title, imageUrl;

    public ItemObjectFav(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
