/*
 * Exercises the recipe grid fragments inside MainActivity against the local server. The tests
 * check which recipes each grid shows and in what order, the next-page requests made on scrolling,
 * first pages served from DatabaseHandler's offline cache, and the retry of a page whose error was
 * cancelled. open shows a grid the way the app does, through main.show with the "gridpage" tag and
 * its arguments given as key-value pairs. Screens are checked through the joined visible text, and
 * requests against the exact query strings the server logged.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GridsTest extends AppTest {

    /**
     * Set by start; open, shown and current all work on this activity.
     */
    private MainActivity main;

    private MainActivity start() {
        prefs().edit().putString("lang", "en").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Shows the grid in the frame as the screens that open it do. */
    private void open(Fragment grid, String... args) {
        Bundle b = new Bundle();
        // args must come in key-value pairs: ("category", "chili") puts one string argument.
        for (int i = 0; i < args.length; i += 2) b.putString(args[i], args[i + 1]);
        // Without args the grid gets null arguments rather than an empty Bundle, as NewArrivals
        // and GridRecommendation do here.
        grid.setArguments(args.length == 0 ? null : b);
        main.show(grid, "gridpage");
    }

    private String shown() {
        return screen(main);
    }

    /** Waits until the screen shows the texts in this order. */
    private void waitForInOrder(String... titles) {
        waitFor(() -> {
            String s = shown();
            // Each title is searched only after the previous match. For "Chili | Classic Beef
            // Chili", "Chili" matches at 0 and "Classic Beef Chili" at 8, so the order holds; a
            // title found only before its predecessor fails the wait.
            int at = -1;
            for (String t : titles) {
                int i = s.indexOf(t, at + 1);
                if (i < 0) return false;
                at = i;
            }
            return true;
        });
    }

    private boolean requested(String request) {
        synchronized (server.requests) {
            return server.requests.contains(request);
        }
    }

    @Test
    public void categoryGridShowsItsRecipesAndTheSortReordersThem() {
        start();
        open(new GridFragment(), "category", "chili", "title", "chili");
        // The first page shows only chili recipes, and the request for page 2 follows without any
        // scrolling.
        waitForInOrder("Chili", "Classic Beef Chili", "White Chicken Chili");
        assertFalse(shown().contains("Pot Roast"));
        waitFor(() -> requested("categorygrid.php?category=chili&lang=en&page=2&region=&sort=0"));

        main.findViewById(R.id.buttonsort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // The second radio option stores sortorder 1. It reloads the grid from its first page,
        // with sort=1 and no page parameter, in the reverse order.
        sort.findViewById(R.id.radio2).performClick();
        waitForInOrder("White Chicken Chili", "Classic Beef Chili");
        assertEquals(1, prefs().getInt("sortorder", 0));
        assertTrue(requested("categorygrid.php?category=chili&lang=en&region=&sort=1"));
    }

    @Test
    public void gridsShowTheirRecipesAndLoadTheNextPage() {
        start();
        // A tag of a recipe: three recipes a page, newest first.
        open(new GridTagFragment(), "category", "#easy");
        // Five recipes appear, so the second page has already been loaded and drawn behind the
        // first three.
        waitForInOrder("easy", "Garlic Mashed Potatoes", "Overnight Oatmeal", "Honey Garlic Chicken",
                "Slow Cooker Pot Roast", "White Chicken Chili");
        assertFalse(shown().contains("Hot Chocolate"));
        assertTrue(requested("taggrid.php?category=easy&lang=en&page=2&region="));

        open(new GridNotification(), "category", "todays-special", "title", "today's special");
        waitForInOrder("Today's special", "Hot Apple Cider", "Classic Beef Chili", "Creamed Corn", "Chicken and Dumplings");
        RecyclerView list = main.findViewById(R.id.list);
        // The notification requests made so far are counted before scrolling, so the page asked
        // for by scrolling to the last card must be that count plus one.
        int pages = (int) server.requests.stream().filter(r -> r.startsWith("notification.php")).count();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> requested("notification.php?lang=en&region=&page=" + (pages + 1)));

        main.openDrawerItem(1);
        // The entry is awaited because drawer item 1 fills its screen in the background.
        waitFor(() -> withText(main.getWindow().getDecorView(), "Recommended for you") != null);
        clickText(main.getWindow().getDecorView(), "Recommended for you");
        waitForInOrder("Recommended for you", "Hot Chocolate", "Hot Apple Cider", "Creamed Corn", "Garlic Mashed Potatoes");
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("recommendgrid2.php?userid=") && r.contains("&pageno=2&")));

        open(new SeasonalGridFragment(), "category", "winter");
        waitForInOrder("Winter", "Hot Apple Cider", "Irish Beef Stew", "Split Pea Soup", "Slow Cooker Pot Roast");
        assertFalse(shown().contains("Hot Chocolate"));
        assertTrue(requested("seasonalgrid.php?category=winter&lang=en&appname=slowcooker&page=2&region="));

        // New arrivals have no pages: the newest six.
        main.openDrawerItem(11);
        waitForInOrder("Hot Apple Cider", "Classic Beef Chili", "Creamed Corn");
        // Exactly six cards, so no later page was appended.
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(requested("newarrivals2.php?lang=en&catname=slowcooker&region="));
    }

    @Test
    public void notificationGridKeepsCategoryAndTitleThroughItsRefresh() {
        // A cached first page for the notification grid, with one card and an empty object after
        // it. The grid is expected to show the cached card along with the new-recipes notice.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addoffline(new Contact(
                "http://203.0.113.10/~appdata/slowcookerrecipes/commoncodes/notification.php?lang=en&region=",
                "{\"data\":[{\"id\":\"999\",\"qsource\":\"Old Stew\",\"source\":\"http://203.0.113.10/old.jpg\","
                        + "\"duration\":\"1 hour\",\"calories\":\"1\",\"favcount\":\"1\"},{}]}"));
        // A pushed notification opens the app with the category and title to show.
        prefs().edit().putString("lang", "en").commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("category", "todays-special").putExtra("title", "today's special")).setup().get();
        waitFor(() -> shown().contains("Old Stew") && shown().contains("New recipes are available"));
        // The address indexed for the grid must carry the category from the intent, both before
        // and after the refresh.
        assertEquals("http://www.sample-kitchen.example/recipes/todays-special", lastIndexed().url);

        clickText(main.getWindow().getDecorView(), "Refresh");
        waitForInOrder("Today's special", "Hot Apple Cider");
        assertFalse(shown().contains("Old Stew"));
        assertEquals("http://www.sample-kitchen.example/recipes/todays-special", lastIndexed().url);
    }

    private static Indexable lastIndexed() {
        // Reads the index's list under its own lock while taking its last entry.
        synchronized (FirebaseAppIndex.getInstance().indexed) {
            return FirebaseAppIndex.getInstance().indexed.get(FirebaseAppIndex.getInstance().indexed.size() - 1);
        }
    }

    @Test
    public void tagWithoutRecipesOrWithoutNameShowsNoGrid() {
        start();
        open(new GridTagFragment(), "category", "#nothing");
        waitFor(() -> shown().contains("No matching recipe"));

        // A tag that is only "#" has no name. The grid shows the error toast and closes itself, so
        // the "#nothing" grid is in the frame again.
        open(new GridTagFragment(), "category", "#");
        settle();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // The nameless tag's grid closes itself: the one before shows again.
        assertEquals("#nothing", main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getArguments().getString("category"));
    }

    @Test
    public void offlineGridShowsItsCacheOrTheConnectionDialog() {
        start();
        open(new NewArrivals());
        waitFor(() -> shown().contains("Irish Beef Stew"));

        server.up = false;
        // The first open cached the new arrivals, so with the server down they show again and no
        // dialog appears.
        open(new NewArrivals());
        settle();
        assertTrue(shown(), shown().contains("Irish Beef Stew"));
        assertNull(ShadowDialog.getLatestDialog());

        // A tag with nothing cached falls through to the connection dialog.
        open(new NewArrivals(), "tag", "summer");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Could not connect. Check your internet connection."));
    }

    @Test
    public void gridsWhoseAnswerHoldsOneRecipeShowIt() {
        start();
        open(new GridTagFragment(), "category", "#asian");
        waitFor(() -> shown().contains("Beef and Broccoli"));
        // The fridge grid's category keeps its trailing "|". Its page request sends it encoded as
        // %7C, as the retry test's expected query shows.
        open(new GridFridgeFragment(), "category", "leek|");
        waitFor(() -> shown().contains("Potato Leek Soup"));
        open(new GridDeeplinkFragment(), "searchquery", "jambalaya");
        waitFor(() -> shown().contains("Shrimp Jambalaya"));
    }

    /**
     * Builds an answer of n cards with ids "9" followed by the index and names "Old Stew 0", "Old
     * Stew 1" and so on. cards(2) gives ids "90" and "91".
     */
    private static String cards(int n) {
        StringBuilder s = new StringBuilder("{\"data\":[");
        for (int i = 0; i < n; i++)
            s.append(i == 0 ? "" : ",").append("{\"id\":\"9").append(i).append("\",\"qsource\":\"Old Stew ").append(i)
                    .append("\",\"source\":\"http://203.0.113.10/old.jpg\",\"duration\":\"1 hour\",\"calories\":\"1\",\"favcount\":\"1\"}");
        return s.append("]}").toString();
    }

    private androidx.fragment.app.Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void tagGridRefreshKeepsTheTagAsGiven() {
        // The cached key encodes the space in "one pot" as "+". That is the address the tag grid
        // is expected to look up, since the cached card shows.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addoffline(new Contact(
                "http://203.0.113.10/~appuser/slowcookerrecipes/commoncodes/taggrid.php?category=one+pot&lang=en&region=", cards(1)));
        start();
        open(new GridTagFragment(), "category", "#one pot");
        waitFor(() -> shown().contains("Old Stew 0") && shown().contains("New recipes are available"));
        androidx.fragment.app.Fragment first = current();
        clickText(main.getWindow().getDecorView(), "Refresh");
        // Refresh replaces the fragment, so the wait is for a new one with its view built before
        // the title is read.
        waitFor(() -> current() != first && current().getView() != null);
        assertEquals("#one pot", main.getSupportActionBar().getTitle().toString());
    }

    /** Each grid, shown from its cached first page while offline, fails its second page; after Cancel
     *  and with the server back, scrolling asks for that page again. */
    @Test
    public void gridsAskForAPageAgainAfterItsErrorIsCancelled() {
        start();
        // The device's ANDROID_ID is the userid that the recommendation grid puts into its
        // queries.
        String user = android.provider.Settings.Secure.getString(main.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String app = "http://203.0.113.10/~appuser/slowcookerrecipes/";
        String data = "http://203.0.113.10/~appdata/slowcookerrecipes/commoncodes/";
        pageAgainAfterCancel(new GridFragment(), app + "categorygrid.php?category=chili&lang=en&region=&sort=0",
                "categorygrid.php?category=chili&lang=en&page=2&region=&sort=0", "category", "chili", "title", "chili");
        pageAgainAfterCancel(new GridTagFragment(), app + "commoncodes/taggrid.php?category=easy&lang=en&region=",
                "taggrid.php?category=easy&lang=en&page=2&region=", "category", "#easy");
        pageAgainAfterCancel(new SeasonalGridFragment(), app + "commoncodes/seasonalgrid.php?category=winter&lang=en&appname=slowcooker&region=",
                "seasonalgrid.php?category=winter&lang=en&appname=slowcooker&page=2&region=", "category", "winter");
        pageAgainAfterCancel(new GridNotification(), data + "notification.php?lang=en&region=",
                "notification.php?lang=en&region=&page=2", "category", "todays-special", "title", "today's special");
        pageAgainAfterCancel(new GridFridgeFragment(), data + "fridgeprocess2.php?obj=leek|&lang=en&region=",
                "fridgeprocess2.php?obj=leek%7C&lang=en&page=2&region=", "category", "leek|");
        pageAgainAfterCancel(new GridRecommendation(), "http://203.0.113.10/~appuser/videoapi/recommendgrid2.php?userid=" + user + "&lang=en&region=",
                "recommendgrid2.php?userid=" + user + "&pageno=2&lang=en&region=");
        pageAgainAfterCancel(new GridDeeplinkFragment(), app + "commoncodes/foodsearch.php?q=chili&lang=en&region=",
                "foodsearch.php?q=chili&pageno=2&lang=en&region=", "searchquery", "chili");
    }

    private void pageAgainAfterCancel(Fragment grid, String cachedFirstPage, String secondPage, String... args) {
        // Twenty-four cached cards make the list long enough that scrolling to its end asks for
        // page 2. With the server down, that request fails and shows a dialog.
        new DatabaseHandler(main).addoffline(new Contact(cachedFirstPage, cards(24)));
        server.up = false;
        // The last dialog before opening is kept, so the wait below can only be met by a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        open(grid, args);
        waitFor(() -> shown().contains("Old Stew 0"));
        RecyclerView list = grid.getView().findViewById(R.id.list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && requested(secondPage));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        server.up = true;
        // Scrolling to the top and settling first, then back to the end, makes the grid reach its
        // end again after the cancel.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The same page-2 query must appear exactly twice: the failed request, and the one made
        // after Cancel.
        waitFor(() -> server.requests.stream().filter(secondPage::equals).count() == 2);
        // The grid goes, and what it asked for is answered, before the next grid takes the server down.
        main.getSupportFragmentManager().beginTransaction().remove(grid).commitNow();
        waitForTasks();
    }
}
