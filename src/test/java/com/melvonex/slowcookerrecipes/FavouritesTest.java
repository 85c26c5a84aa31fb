/*
 * Checks the favourites screen against DatabaseHandler, where each favourite is a Contact row, and
 * against the server sync that runs when an e-mail is in the prefs. The tests cover offline
 * opening and removal, upload, restore into an empty database, and clearing of the server copy.
 * Clearing is driven by the favoriteempty pref. openFavourites builds MainActivity in English and
 * opens drawer item 3, which leads to the favourites list these tests assert on.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FavouritesTest extends AppTest {

    /**
     * Each call builds a new handler on the application context, so the test sees the rows that
     * the app's own handlers wrote.
     */
    private static DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private static void favourite(int id, String name) {
        // The text fields hold <br> breaks. The opened recipe is expected to show their parts, "3
        // carrots" and "Cook it.", as plain text.
        db().addContact(new Contact(id, name, "http://203.0.113.10/img.jpg", "8 hours", "<br>2 lb beef<br>3 carrots",
                "Put it in.<br>Cook it.", "6", "480", "10g<br>3g<br>40mg<br>500mg<br>20g<br>2g<br>5g<br>15g"));
    }

    private MainActivity openFavourites() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawerItem(3);
        settle();
        return main;
    }

    @Test
    public void favouriteOpensOfflineAndIsRemoved() {
        favourite(101, "Slow Cooker Pot Roast");
        // With the server down, the recipe can only open from the database row.
        server.up = false;
        MainActivity main = openFavourites();
        View root = main.getWindow().getDecorView();
        clickText(root, "Slow Cooker Pot Roast");
        settle();
        String s = screen(main);
        assertTrue(s, s.contains("3 carrots") && s.contains("Cook it."));

        // Button1 asks for confirmation first; the removal happens only once the dialog's positive
        // button is clicked.
        main.findViewById(R.id.Button1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen(main), screen(main).contains("No favourites yet"));
        assertEquals(0, db().getContactsCount());
        // The last favourite gone, the server copy is to be cleared next time.
        assertEquals(1, prefs().getInt("favoriteempty", 0));
    }

    @Test
    public void syncAndRestoreRoundTrip() {
        // An e-mail in the prefs turns sync on. The upload request sends it with the "slowcooker-"
        // prefix and its at sign encoded as %40.
        prefs().edit().putString("email", "cook@example.com").commit();
        favourite(103, "Honey Garlic Chicken");
        openFavourites();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("favoritesync.php")
                && r.contains("email=slowcooker-cook%40example.com") && r.contains("recipeids=103")));
        assertEquals(1, prefs().getInt("favoriteempty", 0));

        // A new install with the same account: nothing local, the flag not set.
        db().deleteContact(new Contact(103, "", "", "", "", "", "", "", ""));
        // With the row gone and the flag cleared, opening the screen must restore from the server
        // rather than clear the server copy.
        prefs().edit().putInt("favoriteempty", 0).commit();
        MainActivity main = openFavourites();
        // The restore writes the row in the background; settle then lets the list redraw before
        // the screen is read.
        waitFor(() -> db().getrecipeCount("103") == 1);
        settle();
        assertEquals("Honey Garlic Chicken", db().getContact(103).getName());
        assertTrue(screen(main), screen(main).contains("Honey Garlic Chicken"));
    }

    @Test
    public void emptiedListClearsTheServerCopy() {
        // With the flag at 1, opening the screen must delete the server copy, reset the flag to 0
        // and never ask to load favourites back.
        prefs().edit().putString("email", "cook@example.com").putInt("favoriteempty", 1).commit();
        MainActivity main = openFavourites();
        waitFor(() -> prefs().getInt("favoriteempty", 1) == 0);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("favoritedelete.php")));
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("favoriteload.php")));
        assertTrue(screen(main).contains("No favourites yet"));
    }

    @Test
    public void offlineDirectionsKeepTheWordBeforeABreak() {
        // The directions hold a <br> followed by a space. The word before the break must survive,
        // followed by a blank line, when the recipe opens offline.
        db().addContact(new Contact(104, "Chicken Tortilla Soup", "http://203.0.113.10/img.jpg", "6 hours", "<br>1 chicken breast",
                "Pour in the water<br> Cover and cook.", "4", "300", "-"));
        server.up = false;
        MainActivity main = openFavourites();
        clickText(main.getWindow().getDecorView(), "Chicken Tortilla Soup");
        settle();
        assertTrue(screen(main), screen(main).contains("Pour in the water\n\nCover and cook."));
    }

    @Test
    public void severalFavouritesAreRestoredTogether() throws Exception {
        prefs().edit().putString("lang", "en").putString("email", "cook@example.com").commit();
        // Stores two ids on the server directly, so the app starts with an empty database and only
        // the server copy to restore from.
        fetch("favoritesync.php?email=slowcooker-cook%40example.com&recipeids=101,103");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The restore's tasks run back to back, before the main thread gets to any of their answers.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.openDrawerItem(3);
        waitFor(() -> db().getContactsCount() == 2);
        settle();
        assertEquals("Slow Cooker Pot Roast", db().getContact(101).getName());
        assertEquals("Honey Garlic Chicken", db().getContact(103).getName());
        assertTrue(screen(main), screen(main).contains("Slow Cooker Pot Roast") && screen(main).contains("Honey Garlic Chicken"));
    }

    @Test
    public void leavingBeforeTheServerCopyIsClearedIsSafe() {
        prefs().edit().putString("lang", "en").putString("email", "cook@example.com").putInt("favoriteempty", 1).commit();
        // The controller is kept so the test can take the activity through pause, stop and destroy
        // itself.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        app.get().openDrawerItem(3);
        // Runs the drawer's fragment transaction now, so the screen has started its delete request
        // before the activity goes.
        app.get().getSupportFragmentManager().executePendingTransactions();
        // The user leaves the app at once, before the server answers.
        app.pause().stop().destroy();
        // The delete request must still reach the server, and settle lets its late answer arrive;
        // any exception it raised would fail the test.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("favoritedelete.php?email=slowcooker-cook%40example.com")));
        settle();
    }
}
