/*
 * Carries the six strings of one recipe card to a grid adapter. They are set once in the
 * constructor, never changed, and read through getters with no conversion or checks.
 */
package com.melvonex.slowcookerrecipes;

/**
 * One recipe card of a grid; all fields are kept as the strings the server sent.
 */
public class ItemObject {
    private String id, title, calories, duration, favcount, imageUrl;

    public ItemObject(String id, String title, String calories, String duration, String favcount, String imageUrl) {
        this.id = id;
        this.title = title;
        this.calories = calories;
        this.duration = duration;
        this.favcount = favcount;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCalories() {
        return calories;
    }

    public String getDuration() {
        return duration;
    }

    public String getFavcount() {
        return favcount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
