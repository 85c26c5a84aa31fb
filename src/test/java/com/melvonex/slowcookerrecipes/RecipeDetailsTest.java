/*
 * Drives MainActivity under Robolectric through the recipe detail screen: opening from a home
 * card, favouriting, adding an ingredient to the shopping list, opening a tag's grid, reporting a
 * problem, falling back to a stored copy when the server is down, and the first-run tour. Most
 * tests call openRecipe, which pins English, sets the tour flag, reuses or builds the activity and
 * waits for the Directions heading. The server's recorded request list is shared with other
 * threads, so every read of it holds its lock.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class RecipeDetailsTest extends AppTest {

    /**
     * JUnit builds a fresh instance per test, so this starts null; openRecipe only builds an
     * activity when it is null, so a second call in the same test reuses the same activity.
     */
    private MainActivity main;

    /** Starts the app (the tour already seen unless firstRun) and opens the recipe as a card does. */
    private void openRecipe(String id, boolean firstRun) {
        prefs().edit().putString("lang", "en").commit();
        // Storing 2 under "tutorial" skips the tour; it is the same value the tour test finds
        // after all five steps.
        if (!firstRun) prefs().edit().putInt("tutorial", 2).commit();
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerViewAdapterHome.openRecipe(main, id);
        waitFor(() -> screen(main).contains("Directions"));
    }

    /**
     * A prefix match ignores the parts of a request that vary, such as a user id.
     */
    private boolean requested(String prefix) {
        synchronized (server.requests) {
            return server.requests.stream().anyMatch(r -> r.startsWith(prefix));
        }
    }

    @Test
    public void cardOpensTheRecipe() {
        prefs().edit().putString("lang", "en").putInt("tutorial", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen(main).contains("Recommended for you"));
        ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.list)).scrollToPosition(2);
        settle();
        clickText(main.getWindow().getDecorView(), "Beef");
        waitFor(() -> screen(main).contains("Slow Cooker Pot Roast"));
        clickText(main.getWindow().getDecorView(), "Slow Cooker Pot Roast");
        waitFor(() -> screen(main).contains("Directions"));
        String s = screen(main);
        assertEquals("Slow Cooker Pot Roast", main.getSupportActionBar().getTitle());
        // The screen text puts the count and its label on separate lines, so five ingredients read
        // as "5\nIngredients".
        assertTrue(s, s.contains("5\nIngredients"));
        assertTrue(s, s.contains("2 lb beef chuck roast"));
        assertTrue(s, s.contains("Cover and cook on low for 8 hours."));
        assertTrue(s, s.contains("Recipe by Slow Cooker Kitchen"));
        assertTrue(s, s.contains("#winter"));
    }

    @Test
    public void favouriteAndUnfavourite() {
        openRecipe("101", false);
        DatabaseHandler db = new DatabaseHandler(main);
        View fav = main.findViewById(R.id.Button1);
        fav.performClick();
        // The local database is checked at once after each click, while the matching server call
        // is waited for; the count going from 1 to 0 shows the same button toggles the favourite.
        assertEquals(1, db.getrecipeCount("101"));
        assertEquals("Slow Cooker Pot Roast", db.getContact(101).getName());
        waitFor(() -> requested("favoriteadd.php?userid="));
        fav.performClick();
        assertEquals(0, db.getrecipeCount("101"));
        waitFor(() -> requested("favoriteminus.php?recipeid=101"));
    }

    @Test
    public void ingredientGoesOnTheShoppingList() {
        openRecipe("101", false);
        // The text view's parent is the ingredient row, which holds that row's own add-to-list
        // button.
        View row = (View) withText(main.getWindow().getDecorView(), "3 carrot").getParent();
        row.findViewById(R.id.addtolist).performClick();
        assertEquals("3 carrot", new DatabaseHandler(main).getAllIngs("101").get(0).getIng2());
    }

    @Test
    public void tagOpensItsGrid() {
        openRecipe("101", false);
        clickText(main.getWindow().getDecorView(), "#easy");
        // Idles the main looper so the fragment transaction commits before frame_container is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(String.valueOf(shown), shown instanceof GridTagFragment);
        // The tag is passed under the "category" key with its hash sign kept.
        assertEquals("#easy", shown.getArguments().getString("category"));
        waitFor(() -> screen(main).contains("Honey Garlic Chicken"));
    }

    @Test
    public void reportedProblemReachesTheServer() {
        openRecipe("101", false);
        clickText(main.getWindow().getDecorView(), "Report a problem");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback)).setText("carrots missing");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> requested("reportbug.php?id=101&msg="));
        String sent;
        synchronized (server.requests) {
            sent = server.requests.stream().filter(r -> r.startsWith("reportbug.php")).findFirst().get();
        }
        // The request is URL-decoded before comparing; the user's text follows a fixed "Something
        // is wrong in the ingredients" prefix.
        assertEquals("reportbug.php?id=101&msg=Something is wrong in the ingredients carrots missing", URLDecoder.decode(sent, StandardCharsets.UTF_8));
    }

    @Test
    public void offlineCopyShowsWhenTheServerIsDown() {
        // The first open, with the server up, is what lets the second one show the recipe without
        // it.
        openRecipe("102", false);
        // Leaves the detail screen so the second openRecipe navigates to it anew.
        main.onBackPressed();
        server.up = false;
        openRecipe("102", false);
        settle();
        String s = screen(main);
        assertTrue(s, s.contains("Beef and Broccoli"));
        assertFalse(s, s.contains("Could not connect. Check your internet connection."));
    }

    @Test
    public void firstOpenShowsTheTourStepByStep() {
        // With firstRun set, the tour flag stays unset so the tour runs.
        openRecipe("101", true);
        View root = main.getWindow().getDecorView();
        String[] steps = {"Tap the heart to save this recipe", "Send the recipe to your watch", "Share the recipe with friends",
                "Servings and cooking time", "See the nutrition facts"};
        for (String step : steps) {
            // Each hint appears only after the previous one is tapped, so each is waited for
            // before clicking.
            waitFor(() -> withText(root, step) != null);
            clickText(root, step);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen(main).contains(steps[4]));
        // After the fifth hint the tour has stored 2, the value openRecipe writes to skip it.
        assertEquals(2, prefs().getInt("tutorial", 0));
    }
}
