/*
 * Exercises MainActivity's home screen and search under Robolectric, against the test server held
 * in `server`, whose request log and `up` flag the tests read and flip. Each test starts the
 * activity and waits on rendered text through screen and waitFor. It then drives taps, typed text,
 * a voice result or a deep link, and checks what is shown, which fragment fills frame_container
 * and which requests reached the server. The helpers keep one order: startHome returns only after
 * the home content has loaded, and search returns only after the list has switched to the search
 * adapter. Two tests check DatabaseHandler's stored searches and cached responses directly.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeSearchTest extends AppTest {

    /**
     * Runs before each test so labels and request parameters come out in English, as in lang=en
     * below; commit writes synchronously, so the value is in place before any activity is built.
     */
    @Before
    public void english() {
        prefs().edit().putString("lang", "en").commit();
    }

    /**
     * Builds the activity through its full start-up and waits for a known home recipe, so no test
     * acts on a half-loaded home.
     */
    private static MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen(main).contains("Honey Garlic Chicken"));
        return main;
    }

    /**
     * The same RecyclerView holds the home rows and, after a search, the results, which is why
     * tests tell the two states apart by adapter type.
     */
    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.list);
    }

    /**
     * The request log may grow while a test reads it, so the check holds the list's lock while
     * searching it.
     */
    private boolean asked(String request) {
        synchronized (server.requests) {
            return server.requests.contains(request);
        }
    }

    /** Opens the search box with a tap on it and types the text. */
    private static EditText type(MainActivity main, String text) {
        // Tapping only when the box is closed lets a second call, as in
        // searchBoxShowsHistoryThenPredictions, keep using the open box.
        if (!MainActivity.search.isSearchOpen())
            clickText(MainActivity.search, "Search for recipes");
        ArrayList<View> views = new ArrayList<>();
        // The text field inside the search widget is reached as its first focusable EditText;
        // get() throws if there is none.
        MainActivity.search.addFocusables(views, View.FOCUS_DOWN);
        EditText box = (EditText) views.stream().filter(v -> v instanceof EditText).findFirst().get();
        // Setting the text alone is enough for the tests: an empty string brings up the stored
        // history and "chi" brings up predictions.
        box.setText(text);
        return box;
    }

    /** Types the term into the search box, presses enter and waits for the results. */
    private static void search(MainActivity main, String term) {
        // IME_ACTION_SEARCH acts as pressing enter on the keyboard; the search is done once the
        // home adapter has been replaced by RecyclerViewAdapterAllSearch.
        type(main, term).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list(main).getAdapter() instanceof RecyclerViewAdapterAllSearch);
    }

    @Test
    public void homeShowsServerCategoriesBannerPersonalRecipesAndVideos() {
        MainActivity main = startHome();
        String s = screen(main);
        assertTrue(s, s.contains("Hot Chocolate"));                      // personal recipes
        assertTrue(s, s.contains("Sunday Pot Roast, Start to Finish"));     // video strip
        // the top row, 12 categories and the two ad rows at 3 and 10
        assertEquals(15, list(main).getAdapter().getItemCount());
        // Position 14 is the last of the 15 rows; it is scrolled into view and laid out before the
        // test looks for "Drinks" on it.
        list(main).scrollToPosition(14);
        settle();
        assertTrue(screen(main), screen(main).contains("Drinks"));

        // Tapping the category replaces the home with that category's list: the drink recipe stays
        // while the video strip goes away.
        clickText(main.getWindow().getDecorView(), "Drinks");
        waitFor(() -> screen(main).contains("Hot Chocolate") && !screen(main).contains("Sunday Pot Roast, Start to Finish"));
        // The fragment's argument is the lowercase key "drinks", not the shown label.
        assertEquals("drinks", main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getArguments().getString("category"));
    }

    @Test
    public void bannerOpensTheSeasonsRecipes() {
        MainActivity main = startHome();
        // The season is read from the banner itself, so the test holds whatever season it shows;
        // the category argument must be that title lowercased, so "Winter" would give "winter".
        String season = ((android.widget.TextView) main.findViewById(R.id.banner_title)).getText().toString();
        main.findViewById(R.id.banner).performClick();
        waitFor(() -> main.getSupportActionBar().getTitle().equals(season));
        androidx.fragment.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof SeasonalGridFragment);
        assertEquals(season.toLowerCase(), shown.getArguments().getString("category"));
    }

    @Test
    public void aVideoOfTheHomeStripPlays() {
        MainActivity main = startHome();
        clickText(main.getWindow().getDecorView(), "Sunday Pot Roast, Start to Finish");
        // The click starts the player as an activity, and getNextStartedActivity takes that
        // intent, which names VideoOriginalsFragment and carries the title as "storytitle".
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoOriginalsFragment.class.getName(), player.getComponent().getClassName());
        assertEquals("Sunday Pot Roast, Start to Finish", player.getStringExtra("storytitle"));
        // the strip's heading opens the whole feed it shows
        clickText(main.getWindow().getDecorView(), "Kitchen Stories");
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof VideosFeedGridFragment);
    }

    @Test
    public void voiceSearchShowsMatchingRecipesAndVideos() {
        MainActivity main = startHome();
        ArrayList<View> mic = new ArrayList<>();
        // The mic button is found by its content description "mic".
        MainActivity.search.findViewsWithText(mic, "mic", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        mic.get(0).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The tap starts speech recognition for a result; the test answers it itself, giving
        // "beef" as the one recognized phrase.
        Intent recognition = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.getAction());
        shadow.receiveResult(recognition, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("beef"))));
        waitFor(() -> screen(main).contains("Beef and Broccoli"));
        String s = screen(main);
        assertTrue(s, s.contains("Irish Beef Stew for a Cold Night")); // from the YouTube search, over https
        // The home recipe is gone, so the results replaced the home rather than being added to it.
        assertFalse(s, s.contains("Honey Garlic Chicken"));
        clickText(main.getWindow().getDecorView(), "Beef and Broccoli");
        // "Directions" appears once the recipe page has loaded; its action bar title is then the
        // recipe name.
        waitFor(() -> screen(main).contains("Directions"));
        assertEquals("Beef and Broccoli", main.getSupportActionBar().getTitle());
    }

    @Test
    public void searchBoxShowsHistoryThenPredictions() {
        // The stored search is written before the activity starts, so the empty box can list it as
        // history.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addsearches("lentil curry");
        MainActivity main = startHome();
        type(main, "");
        assertTrue(screen(main), screen(main).contains("lentil curry"));
        type(main, "chi");
        waitFor(() -> screen(main).contains("Chicken Tortilla Soup"));
        // The exact request string is checked, so the typed "chi" must reach the server unchanged.
        assertTrue(asked("searchprediction.php?query=chi"));
    }

    @Test
    public void offlineStartShowsTheCachedHome() {
        // A first run loads the home with the server up; it is fully torn down before the server
        // goes down.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> screen(first.get()).contains("Honey Garlic Chicken"));
        first.pause().stop().destroy();
        server.up = false;
        MainActivity main = startHome();
        settle();
        // The second start, with no server, still shows home content and opens no error dialog.
        assertTrue(screen(main), screen(main).contains("Hot Apple Cider"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deepLinkOpensItsRecipeList() {
        // The term comes from the link's last path segment: the request carries q=chili, lang=en
        // and an empty region.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example/recipes/chili"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> screen(main).contains("White Chicken Chili"));
        assertTrue(screen(main), screen(main).contains("Classic Beef Chili"));
        assertFalse(screen(main), screen(main).contains("Honey Garlic Chicken"));
        assertTrue(asked("foodsearch.php?q=chili&lang=en&region="));
        clickText(main.getWindow().getDecorView(), "White Chicken Chili");
        waitFor(() -> screen(main).contains("Directions"));
    }

    @Test
    public void responseCacheCountsGetsAndDeletesByUrl() {
        // Entries are keyed by full URL, so two URLs that differ only in q=1 and q=2 are counted,
        // read and deleted apart.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addoffline(new Contact("http://203.0.113.10/a.php?q=1", "one"));
        db.addoffline(new Contact("http://203.0.113.10/a.php?q=2", "two"));
        assertEquals(1, db.getResponseCount("http://203.0.113.10/a.php?q=1"));
        assertEquals("two", db.getResponse("http://203.0.113.10/a.php?q=2"));
        db.deleteResponse("http://203.0.113.10/a.php?q=1");
        assertEquals(0, db.getResponseCount("http://203.0.113.10/a.php?q=1"));
        assertEquals(1, db.getResponseCount("http://203.0.113.10/a.php?q=2"));
    }

    @Test
    public void aTermSearchedTwiceIsStoredOnce() {
        MainActivity main = startHome();
        search(main, "stew");
        // Back leaves the results; waiting for RecyclerViewAdapterHome makes the second search
        // start from the home, as the first did.
        main.onBackPressed();
        waitFor(() -> list(main).getAdapter() instanceof RecyclerViewAdapterHome);
        search(main, "stew");
        // Two identical searches leave a single stored entry.
        assertEquals(1, new DatabaseHandler(main).getallsearches().size());
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPage() {
        MainActivity main = startHome();
        search(main, "a");   // all 24 recipes match: pages of 10
        // Reaching the last row makes the list ask for page 2 of the same query.
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        waitFor(() -> asked("foodsearch2.php?q=a&lang=en&region=&pageno=2"));
        // the video row, two pages of recipes and their ad rows
        waitFor(() -> list(main).getAdapter().getItemCount() >= 1 + 20 + 2);
    }

    @Test
    public void aSearchWithOneMatchingRecipeShowsIt() {
        MainActivity main = startHome();
        search(main, "jambalaya");   // one recipe, no video
        assertTrue(screen(main), screen(main).contains("Shrimp Jambalaya"));
    }

    @Test
    public void aPageCancelledOfflineIsAskedForOnTheNextScroll() {
        MainActivity main = startHome();
        search(main, "a");
        waitForTasks();   // page 1, and any page its layout asks for, are in
        // The server goes down before the scroll, so the next page request fails and an error
        // dialog opens.
        server.up = false;
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The last foodsearch2 request in the log is the page that failed.
        String failed = server.requests.stream().filter(r -> r.startsWith("foodsearch2.php")).reduce((a, b) -> b).get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        server.up = true;
        // Scrolling to the top and back to the end reaches the end anew; the failed request must
        // then appear twice in the log, showing the page was asked for again.
        list(main).scrollToPosition(0);
        settle();
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        waitFor(() -> java.util.Collections.frequency(server.requests, failed) == 2);
    }
}
