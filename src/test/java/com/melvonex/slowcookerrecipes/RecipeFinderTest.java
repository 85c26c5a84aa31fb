/*
 * Drives the ingredient finder, opened as drawer item 2, where one list (R.id.list) shows
 * ingredients under group headers and another (R.id.list1) holds the chosen ones. Tapping an
 * ingredient adds it, a repeat or a sixth pick is refused with a toast, and tapping a chosen one
 * removes it. The floating button then searches with the chosen ingredients and shows the best
 * matches first.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RecipeFinderTest extends AppTest {

    @Test
    public void finderPicksRefusesRemovesAndSearches() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawerItem(2);
        // Waits for the first ingredient, since the list is filled from the server.
        waitFor(() -> screen(main).contains("Bell pepper"));
        View ingredients = main.findViewById(R.id.list);
        View chosen = main.findViewById(R.id.list1);

        clickText(ingredients, "Bell pepper");
        clickText(ingredients, "Broccoli");
        // A second tap on an ingredient already chosen leaves the chosen list as it was.
        clickText(ingredients, "Broccoli");
        assertEquals("This ingredient is already chosen", ShadowToast.getTextOfLatestToast());
        for (String ing : new String[]{"Carrot", "Celery", "Corn"}) clickText(ingredients, ing);
        settle();
        // Garlic would be the sixth pick, one past the limit of five.
        clickText(ingredients, "Garlic");
        assertEquals("You can choose at most five ingredients", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(Arrays.asList("Bell pepper", "Broccoli", "Carrot", "Celery", "Corn"), texts(chosen));

        // Removing the last chosen item leaves the other four in their order.
        clickText(chosen, "Corn");
        settle();
        assertEquals(Arrays.asList("Bell pepper", "Broccoli", "Carrot", "Celery"), texts(chosen));

        main.findViewById(R.id.buttonFloat).performClick();
        // Recipes using the most of the chosen ingredients come first.
        waitFor(() -> {
            String s = screen(main);
            return s.startsWith("Kitchen Store") && s.indexOf("Chicken and Dumplings") >= 0
                    && s.indexOf("Chicken and Dumplings") < s.indexOf("Split Pea Soup")
                    && s.indexOf("Split Pea Soup") < s.indexOf("Irish Beef Stew");
        });
        // Each chosen ingredient is lowercased and followed by an encoded pipe, the last one too,
        // then lang=en and an empty region.
        assertTrue(server.requests.toString(), server.requests.contains(
                "fridgeprocess2.php?obj=bell%20pepper%7Cbroccoli%7Ccarrot%7Ccelery%7C&lang=en&region="));
    }

    @Test
    public void finderListsEveryIngredientOfEachGroup() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawerItem(2);
        waitFor(() -> screen(main).contains("Bell pepper"));
        // The item count includes the group headers as well as the ingredients.
        androidx.recyclerview.widget.RecyclerView ingredients = main.findViewById(R.id.list);
        // five headers and the server's 12 + 2 + 14 + 35 + 5 ingredients
        assertEquals(5 + 68, ingredients.getAdapter().getItemCount());
        clickText(ingredients, "Orange");   // the last fruit
        settle();
        // Picking the very last item shows that the end of the long list can be reached and
        // chosen.
        assertEquals(Arrays.asList("Orange"), texts(main.findViewById(R.id.list1)));
    }
}
