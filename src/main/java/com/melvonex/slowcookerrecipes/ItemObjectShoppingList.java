package com.melvonex.slowcookerrecipes;

import java.util.ArrayList;

/**
 * One recipe's entry on the shopping list: its name, its id and the ingredient lines kept for it.
 */
public class ItemObjectShoppingList {
    private String name, id;
    private ArrayList<String> ingredients;

    public ItemObjectShoppingList(String name, String id, ArrayList<String> ingredients) {
        this.name = name;
        this.id = id;
        // The list is kept, not copied: changes the caller makes show here.
        this.ingredients = ingredients;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getIngredients() {
        return ingredients;
    }
}
