/*
 * Checks how MainActivity opens a single recipe from outside and how that recipe screen behaves.
 * It covers a view Intent carrying a recipe link, the today's-special extra of a notification, an
 * offline today's special read from the saved copy, the favourite button's icon and the rate
 * prompt that favouriting raises. Each test starts the activity with English as the language
 * preference. Most then wait until the recipe's Directions text is on screen before checking.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class TodaySpecialAndLinkTest extends AppTest {

    /**
     * Sets English first so the English texts asserted below are the ones shown.
     */
    private static MainActivity start(Intent intent) {
        prefs().edit().putString("lang", "en").commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity openLink(String id) {
        // The recipe id is the last path segment of the link; recipeLinkOpensTheRecipe expects a
        // deeplink.php request with that id.
        MainActivity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipesite.example/recipe/" + id)));
        // The recipe arrives asynchronously, so this polls until the card holder exists and
        // Directions is shown.
        waitFor(() -> main.findViewById(R.id.cardholder) != null && screen(main).contains("Directions"));
        return main;
    }

    private static int favouriteIcon(MainActivity main) {
        // Returns the drawable resource the favourite button's background was created from, so the
        // two favourite icons can be compared by resource id.
        return shadowOf(((ImageView) main.findViewById(R.id.Button1)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void recipeLinkOpensTheRecipe() {
        MainActivity main = openLink("101");
        String s = screen(main);
        assertTrue(s, s.contains("Slow Cooker Pot Roast"));
        // The count is shown as 5 on one line and Ingredients on the next for the server's copy of
        // recipe 101.
        assertTrue(s, s.contains("5\nIngredients"));
        assertTrue(s, s.contains("3 carrot"));
        assertTrue(s, s.contains("Cover and cook on low for 8 hours."));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("deeplink.php?id=101")));
    }

    @Test
    public void todaysSpecialNotificationOpensIt() throws Exception {
        // Reads the expected name from the same endpoint, so the test follows the server's data
        // instead of a fixed string.
        String name = new JSONObject(fetch("todayspecial.php?lang=en")).getJSONArray("data").getJSONObject(0).getString("name");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("todayspecial", "todayspecial"));
        waitFor(() -> screen(main).contains("Directions"));
        assertEquals(name, main.getSupportActionBar().getTitle());
        assertTrue(screen(main), screen(main).contains(name));
    }

    @Test
    public void caloriesDashHidesNutritionAndCountsAllIngredients() {
        MainActivity main = start(new Intent());
        // Rebuilds the exact today's-special URL the app asks for, so the offline copy saved below
        // is found under that key.
        String url = "http://203.0.113.10/~appdata/" + main.getString(R.string.hbrecipes2) + "/commoncodes/todayspecial.php?lang=en&appname="
                + main.getString(R.string.appname) + "&catname=" + main.getString(R.string.catname);
        new DatabaseHandler(main).addoffline(new Contact(url, "{\"data\":[{\"id\":\"130\",\"name\":\"Plain Broth\",\"imageurl\":\"\","
                + "\"description\":\"<br> Simmer all day.\",\"ingradiants\":\"<br> 1 bone<br> 2 l water\",\"tduration\":\"10 hours\","
                + "\"servings\":\"4\",\"calories\":\"-\",\"nutritionalfacts\":\"-\",\"ln\":\"en\"}]}"));
        // With the server down, the screen can only come from the saved copy keyed by that URL.
        server.up = false;
        main.openDrawerItem(6);
        waitFor(() -> screen(main).contains("Simmer all day."));
        // A calories value of "-" leaves the nutrition facts view invisible, and the count is 2,
        // one per <br>-separated ingredient line.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.nutfacts).getVisibility());
        assertTrue(screen(main), screen(main).contains("2\nIngredients"));
        assertTrue(screen(main), screen(main).contains("2 l water"));
    }

    @Test
    public void favouriteIconFollowsTheDatabase() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Recipe 102 is saved first, so the link opens it already shown with the favrg icon.
        db.addContact(new Contact(102, "Beef and Broccoli", "", "6 hours", "a<br>b", "Cook.", "4", "390", "-"));
        MainActivity main = openLink("102");
        assertEquals(R.drawable.favrg, favouriteIcon(main));
        // Clicking removes the favourite: the database count for 102 drops to 0 and the icon
        // switches to favr.
        main.findViewById(R.id.Button1).performClick();
        assertEquals(0, db.getrecipeCount("102"));
        assertEquals(R.drawable.favr, favouriteIcon(main));
    }

    @Test
    public void ratePromptOnEveryThirdFavouriteUntilNever() {
        MainActivity main = openLink("101");
        // Starts the counter at 2 so the first click takes it to 3 with no prompt.
        prefs().edit().putInt("ratevar", 2).commit();
        View fav = main.findViewById(R.id.Button1);
        fav.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, prefs().getInt("ratevar", 0));
        fav.performClick();
        fav.performClick();
        // After two more clicks the counter is 4, one above its last value, and the rate prompt is
        // showing.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(4, prefs().getInt("ratevar", 0));
        // The negative button resets ratevar to 0 once the main looper has run the queued click
        // work.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("ratevar", -1));
        // Further favourite clicks leave the counter at 0.
        fav.performClick();
        fav.performClick();
        assertEquals(0, prefs().getInt("ratevar", -1));
    }
}
