/*
 * Wraps one List<Object> that may mix item types. The constructor and set replace the reference
 * without copying, so the caller's list is shared, and passing null leaves allitems null.
 */
package com.melvonex.slowcookerrecipes;

import java.util.ArrayList;
import java.util.List;

public class ItemObjectVideoList {

    private List<Object> allitems = new ArrayList<>();

    public ItemObjectVideoList(List<Object> allitems) {
        this.allitems = allitems;
    }

    public List<Object> getAllitems() {
        return allitems;
    }

    public void set(List<Object> item){
        allitems = item;
    }
}
