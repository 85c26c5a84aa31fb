/*
 * Drives the shopping list screen end to end under Robolectric. A recipe is seeded in the database
 * and one of its ingredients is added from the recipe view. An item is then typed in through the
 * add dialog, and removals are checked both on screen and in the database. Each test sets the
 * language preference to English before building MainActivity, so the screen texts it looks for
 * match.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShoppingListTest extends AppTest {

    private MainActivity main;

    /**
     * Opens the add dialog with the floating button, types the text and confirms with the dialog's
     * negative button, which adds the entry on this screen; settle() then lets the list refresh
     * before the caller reads it.
     */
    private void addByHand(String text) {
        main.findViewById(R.id.buttonFloat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ingrediant)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    @Test
    public void ingredientsFromARecipeAndByHandAreListedAndRemoved() {
        // Seeds recipe 101 whose ingredient text holds 2 lb beef and 3 carrots, each after a <br>;
        // only 3 carrots is added to the list below.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addContact(new Contact(101, "Slow Cooker Pot Roast",
                "http://203.0.113.10/img.jpg", "8 hours", "<br>2 lb beef<br>3 carrots", "Cook it.", "6", "480", "-"));
        prefs().edit().putString("lang", "en").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer item 3 leads to a list where the seeded recipe's title can be clicked; item 4
        // below shows the shopping list.
        main.openDrawerItem(3);
        settle();
        View root = main.getWindow().getDecorView();
        clickText(root, "Slow Cooker Pot Roast");
        settle();
        // The add-to-list button sits in the same row as the ingredient text, so the row is
        // reached through the text's parent.
        View row = (View) withText(root, "3 carrots").getParent();
        row.findViewById(R.id.addtolist).performClick();

        main.openDrawerItem(4);
        settle();
        addByHand("paper towels");
        String s = screen(main);
        assertTrue(s, s.contains("Slow Cooker Pot Roast") && s.contains("3 carrots"));
        assertTrue(s, s.contains("My items") && s.contains("paper towels"));

        ((View) withText(root, "3 carrots").getParent()).findViewById(R.id.remove).performClick();
        settle();
        // Removing the recipe's only listed ingredient drops its heading too, and the database
        // keeps no ingredient under id 101.
        assertFalse(screen(main).contains("Slow Cooker Pot Roast"));
        assertEquals(0, new DatabaseHandler(main).getAllIngs("101").size());
        ((View) withText(root, "My items").getParent()).findViewById(R.id.removeall).performClick();
        settle();
        // removeall on the My items group clears the last entries, leaving getAllrecipes empty.
        assertTrue(new DatabaseHandler(main).getAllrecipes().isEmpty());
    }

    @Test
    public void emptyEntryIsNotAdded() {
        prefs().edit().putString("lang", "en").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawerItem(4);
        settle();
        // An empty entry adds nothing: the table stays empty and the empty-list message is shown.
        addByHand("");
        assertTrue(new DatabaseHandler(main).getAllrecipes().isEmpty());
        assertTrue(screen(main).contains("Your shopping list is empty"));
    }
}
