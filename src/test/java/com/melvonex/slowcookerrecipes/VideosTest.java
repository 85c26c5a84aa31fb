/*
 * Tests the video screens reached from the drawer. The kitchen stories grid and the app's video
 * feed page through the test server whenever the list is scrolled to its last card. A floating
 * button on the kitchen stories screen opens the bookmarks list, and cards start the
 * VideoOriginalsFragment player activity. Expected titles, authors and ids are read from the
 * server's data file, so the tests follow its contents. Requests the server records are filtered
 * by endpoint to check which pages were asked for and how often. server.up turns the server off to
 * drive the offline paths.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public class VideosTest extends AppTest {

    /**
     * Builds MainActivity with English texts and lets pending work settle before any screen is
     * opened.
     */
    private MainActivity main() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Kitchen stories from the drawer. */
    private static RecyclerView openKitchenStories(MainActivity main) {
        // Selects drawer identifier 5 on the activity's static drawer result; the true argument
        // makes the item's click handling run as a tap would.
        MainActivity.result.setSelection(5L, true);
        settle();
        return main.findViewById(R.id.list);
    }

    /** Opens the bookmarks with the kitchen stories' floating button. */
    private static void openBookmarks(MainActivity main) {
        openKitchenStories(main);
        // The floating button on the kitchen stories screen leads to the bookmarks.
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
    }

    /** Scrolls the list to its last card and lets the page it asks for arrive. */
    private static void scrollToEnd(RecyclerView list) {
        // Bringing the last card into view is what makes the list ask for its next page; settle()
        // lets that page arrive.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    private List<String> asked(String endpoint) {
        // Reads the recorded requests under their lock and keeps those starting with the endpoint,
        // in the order they were made.
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith(endpoint)).collect(Collectors.toList());
        }
    }

    /** Video i of the server's data. */
    private static JSONObject video(int i) throws Exception {
        // Rereads the server's data file on each call; i indexes its videos array from 0.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/localserver/data.json")), StandardCharsets.UTF_8))
                .getJSONArray("videos").getJSONObject(i);
    }

    /** The Intent a card of the server's video i gives. */
    private Intent card(int i) throws Exception {
        JSONObject v = video(i);
        // Fills the six extras a card passes, so player() builds the screen as a card tap would;
        // storyurl holds the full watch link here, not the bare id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoOriginalsFragment.class);
        for (String key : new String[]{"storyurl", "storyimgurl", "auther", "autherimg", "storytitle", "storydesc"})
            intent.putExtra(key, v.getString(key));
        return intent;
    }

    private static VideoOriginalsFragment player(Intent intent) {
        // setup() takes the activity through create, start and resume, and settle() then lets its
        // loads finish.
        VideoOriginalsFragment player = Robolectric.buildActivity(VideoOriginalsFragment.class, intent).setup().get();
        settle();
        return player;
    }

    private static void bookmark(JSONObject v) throws Exception {
        // try-with-resources closes the handler once the row is written.
        try (DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication())) {
            // The bookmark is stored under the bare video id from the data file.
            db.addstories(new Contact(v.getString("id"), v.getString("storyimgurl"), v.getString("auther"),
                    v.getString("autherimg"), v.getString("storytitle"), v.getString("storydesc")));
        }
    }

    private static String tapBookmark(VideoOriginalsFragment player) {
        // Each tap toggles the bookmark; the returned screen text carries the confirmation
        // message.
        player.findViewById(R.id.storybookmark).performClick();
        settle();
        return screen(player);
    }

    @Test
    public void kitchenStoriesListTheVideosAndPageOnScroll() throws Exception {
        MainActivity main = main();
        RecyclerView list = openKitchenStories(main);
        assertEquals("Kitchen Stories", main.getSupportActionBar().getTitle());
        assertTrue(screen(main).contains(video(0).getString("storytitle")));
        // Only the first page is shown before scrolling, so video 11 is absent.
        assertFalse(screen(main).contains(video(11).getString("storytitle")));
        scrollToEnd(list);
        // One scroll adds the second page for 12 cards; the first request has no page parameter
        // and the second asks for page=1.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(screen(main).contains(video(11).getString("storytitle")));
        assertTrue(asked("videosgrid.php").containsAll(List.of("videosgrid.php?lang=en", "videosgrid.php?lang=en&page=1")));
    }

    @Test
    public void videoFeedListsItsFeedAndPagesOnScroll() throws Exception {
        MainActivity main = main();
        // Shows the feed fragment directly under the videosgrid tag rather than through the
        // drawer.
        main.show(new VideosFeedGridFragment(), "videosgrid");
        settle();
        RecyclerView list = main.findViewById(R.id.list);
        assertTrue(screen(main).contains(video(0).getString("storytitle")));
        scrollToEnd(list);
        // the nine videos of the app's feed (appvideos), not the kitchen tips
        assertEquals(9, list.getAdapter().getItemCount());
        // A second scroll brings the newly added last card, video 8, into view.
        scrollToEnd(list);
        assertTrue(screen(main).contains(video(8).getString("storytitle")));
        // The feed request carries the appvideos value slowcookervideos along with the page.
        assertTrue(asked("videofeed.php").contains("videofeed.php?lang=en&page=1&appvideos=slowcookervideos"));
    }

    @Test
    public void kitchenStoryCardOpensThePlayerWithItsTitle() throws Exception {
        MainActivity main = main();
        // Child 1 is the second card shown, so the player must show video 1's title.
        openKitchenStories(main).getChildAt(1).performClick();
        // The card starts the player by Intent; that Intent is replayed to build the player
        // activity.
        VideoOriginalsFragment player = player(shadowOf(main).getNextStartedActivity());
        assertTrue(screen(player).contains(video(1).getString("storytitle")));
    }

    @Test
    public void kitchenStoriesNotificationOpensKitchenStories() throws Exception {
        prefs().edit().putString("lang", "en").commit();
        // A notification tap carrying todayspecial=kitchenstories must open VideosGridFragment
        // rather than a recipe.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("todayspecial", "kitchenstories");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof VideosGridFragment);
        assertTrue(screen(main).contains(video(0).getString("storytitle")));
    }

    @Test
    public void pagingStopsAtAnEmptyPage() throws Exception {
        RecyclerView list = openKitchenStories(main());
        scrollToEnd(list);
        scrollToEnd(list);  // page 2 is empty
        list.scrollToPosition(0);
        settle();
        // Scrolling back up and down again must not ask for page 3, because page 2 came back
        // empty.
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getItemCount());
        // Exactly three requests, one for each page, in order.
        assertEquals(List.of("videosgrid.php?lang=en", "videosgrid.php?lang=en&page=1", "videosgrid.php?lang=en&page=2"),
                asked("videosgrid.php"));
    }

    @Test
    public void offlineShowsTheLastListElseTheConnectionDialog() throws Exception {
        // Offline with no list shown yet, opening kitchen stories raises the connection dialog.
        server.up = false;
        MainActivity main = main();
        openKitchenStories(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Could not connect. Check your internet connection."));
        server.up = true;
        // The positive button retries, now with the server up, and the list loads.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen(main).contains(video(0).getString("storytitle")));

        // the list was kept: offline it shows again, without the dialog
        server.up = false;
        // If no new dialog opens, getLatestDialog still returns this dismissed one, so isShowing
        // being false below means none was shown.
        dialog.dismiss();
        openKitchenStories(main);
        assertTrue(screen(main).contains(video(0).getString("storytitle")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bookmarkedCardOpensThePlayer() throws Exception {
        JSONObject v = video(2);
        // Writes the bookmark straight into the database before the activity starts.
        bookmark(v);
        MainActivity main = main();
        openBookmarks(main);
        assertTrue(screen(main).contains(v.getString("storytitle")));
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        // The bookmarked card must target VideoOriginalsFragment by class name.
        assertEquals(VideoOriginalsFragment.class.getName(), next.getComponent().getClassName());
        VideoOriginalsFragment player = player(next);
        String shown = screen(player);
        assertTrue(shown.contains(v.getString("storytitle")));
        assertTrue(shown.contains(v.getString("auther")));
        // The description is shown followed by three dots.
        assertTrue(shown.contains(v.getString("storydesc") + "..."));
        YouTubePlayerFragment youtube = (YouTubePlayerFragment) player.getFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The player cues the video by its bare id.
        assertEquals(v.getString("id"), youtube.getCuedVideoId());
    }

    @Test
    public void bookmarkAndUnbookmarkShowInBookmarks() throws Exception {
        String title = video(0).getString("storytitle");
        MainActivity main = main();
        openBookmarks(main);
        // With no bookmarks, the bookmarks screen shows its placeholder text.
        assertTrue(screen(main).contains("No bookmarks yet"));

        // The player is a separate activity from main, so main's bookmarks are reopened after each
        // tap to reload them.
        VideoOriginalsFragment player = player(card(0));
        assertTrue(tapBookmark(player).contains("Video bookmarked"));
        openBookmarks(main);
        assertTrue(screen(main).contains(title));
        assertFalse(screen(main).contains("No bookmarks yet"));

        assertTrue(tapBookmark(player).contains("Bookmark removed"));
        openBookmarks(main);
        assertFalse(screen(main).contains(title));
        assertTrue(screen(main).contains("No bookmarks yet"));
    }

    @Test
    public void bookmarkStateIsReadByVideoIdOnStart() throws Exception {
        bookmark(video(1));
        // the card carries the full watch link, the bookmark is kept under the id after its last '='
        VideoOriginalsFragment player = player(card(1));
        // The bookmark was found by id when the player started, so the first tap removes it rather
        // than adding one.
        assertTrue(tapBookmark(player).contains("Bookmark removed"));
        try (DatabaseHandler db = new DatabaseHandler(player)) {
            assertEquals(0, db.getbookmarkCount(video(1).getString("id")));
        }
    }

    @Test
    public void shareGivesAWatchLinkAlsoForABareId() throws Exception {
        // storyurl is replaced by the bare id to check that the share text still gets a full watch
        // link.
        Intent intent = card(0).putExtra("storyurl", video(0).getString("id"));
        VideoOriginalsFragment player = player(intent);
        player.findViewById(R.id.storyshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // The started Intent is a chooser; the SEND Intent travels inside its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Watch this slow-cooker video: https://www.youtube.com/watch?v=" + video(0).getString("id"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void channelOpensInYouTubeElseInTheBrowser() throws Exception {
        VideoOriginalsFragment player = player(card(0));
        player.findViewById(R.id.subscribe).performClick();
        Intent youtube = shadowOf(player).getNextStartedActivity();
        // With default resolution the subscribe button targets the YouTube app package.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        Uri channel = youtube.getData();
        assertNotNull(channel);

        // no YouTube app, only a browser
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw when nothing resolves the Intent, and
        // only the browser below is registered for the channel link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, channel), browser);
        player.findViewById(R.id.subscribe).performClick();
        Intent web = shadowOf(player).getNextStartedActivity();
        // The fallback carries no package and the same channel URI, so the browser handles it.
        assertEquals(null, web.getPackage());
        assertEquals(channel, web.getData());
    }

    /** Offline when the next page is asked for; after the dialog's cancel a later scroll asks for that page again. */
    private void cancelledPageIsAskedAgain(MainActivity main, String endpoint) {
        // Takes the fragment now in frame_container, so the list found belongs to the screen being
        // tested even after another one was shown.
        android.view.View shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        RecyclerView list = shown.findViewById(R.id.list);
        server.up = false;
        scrollToEnd(list);
        // Snapshot of the requests; its last entry is taken as the page asked for while offline.
        List<String> asked = asked(endpoint);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        // After the dialog's neutral button, the loading footer must no longer be shown.
        assertFalse(shown.findViewById(R.id.progressbacklin).isShown());
        server.up = true;
        list.scrollToPosition(0);
        settle();
        scrollToEnd(list);
        // That request must appear twice: once offline and once more on the scroll after the
        // cancel.
        assertEquals(2, java.util.Collections.frequency(asked(endpoint), asked.get(asked.size() - 1)));
    }

    @Test
    public void aPageCancelledOfflineIsAskedForOnTheNextScroll() {
        MainActivity main = main();
        openKitchenStories(main);
        cancelledPageIsAskedAgain(main, "videosgrid.php");
        // Repeats the check for the feed on the same activity.
        main.show(new VideosFeedGridFragment(), "videosgrid");
        settle();
        cancelledPageIsAskedAgain(main, "videofeed.php");
    }

    /** A player screen whose provider keeps the key it is initialized with. */
    public static class KeyProbe extends YouTubeFailureRecoveryActivity {
        /**
         * Set by the provider below when initialization is asked for.
         */
        String key;

        @Override
        protected com.google.android.youtube.player.YouTubePlayer.Provider getYouTubePlayerProvider() {
            // The provider only records the developer key it is given; no player is created.
            return (developerKey, listener) -> key = developerKey;
        }

        /**
         * Empty, so a successful initialization has no effect here.
         */
        @Override
        public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider,
                                            com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {
        }
    }

    @Test
    public void playerRecoveryInitializesAgainWithTheAppsKey() {
        KeyProbe probe = Robolectric.buildActivity(KeyProbe.class).setup().get();
        // Delivers RESULT_OK for request code 1, after which the probe must hold the app's
        // youtube_key.
        probe.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        assertEquals(probe.getString(R.string.youtube_key), probe.key);
    }
}
