package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VideosTest extends AppTest {

    private MainActivity main() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Opens the bookmarks the way the videos screens' floating button does. */
    private static void openBookmarks(MainActivity main) {
        main.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.frame_container, new VideosBookmarkGridFragment(), "videosgrid").addToBackStack("videosgrid").commit();
        settle();
    }

    /** Video i of the server's data. */
    private static JSONObject video(int i) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/localserver/data.json")), StandardCharsets.UTF_8))
                .getJSONArray("videos").getJSONObject(i);
    }

    /** The Intent a card of the server's video i gives. */
    private Intent card(int i) throws Exception {
        JSONObject v = video(i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoOriginalsFragment.class);
        for (String key : new String[]{"storyurl", "storyimgurl", "auther", "autherimg", "storytitle", "storydesc"})
            intent.putExtra(key, v.getString(key));
        return intent;
    }

    private static VideoOriginalsFragment player(Intent intent) {
        VideoOriginalsFragment player = Robolectric.buildActivity(VideoOriginalsFragment.class, intent).setup().get();
        settle();
        return player;
    }

    private static void bookmark(JSONObject v) throws Exception {
        try (DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication())) {
            db.addstories(new Contact(v.getString("id"), v.getString("storyimgurl"), v.getString("auther"),
                    v.getString("autherimg"), v.getString("storytitle"), v.getString("storydesc")));
        }
    }

    private static String tapBookmark(VideoOriginalsFragment player) {
        player.findViewById(R.id.storybookmark).performClick();
        settle();
        return screen(player);
    }

    @Test
    public void bookmarkedCardOpensThePlayer() throws Exception {
        JSONObject v = video(2);
        bookmark(v);
        MainActivity main = main();
        openBookmarks(main);
        assertTrue(screen(main).contains(v.getString("storytitle")));
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoOriginalsFragment.class.getName(), next.getComponent().getClassName());
        VideoOriginalsFragment player = player(next);
        String shown = screen(player);
        assertTrue(shown.contains(v.getString("storytitle")));
        assertTrue(shown.contains(v.getString("auther")));
        assertTrue(shown.contains(v.getString("storydesc") + "..."));
        YouTubePlayerFragment youtube = (YouTubePlayerFragment) player.getFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals(v.getString("id"), youtube.getCuedVideoId());
    }

    @Test
    public void bookmarkAndUnbookmarkShowInBookmarks() throws Exception {
        String title = video(0).getString("storytitle");
        MainActivity main = main();
        openBookmarks(main);
        assertTrue(screen(main).contains("No bookmarks yet"));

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
        assertTrue(tapBookmark(player).contains("Bookmark removed"));
        try (DatabaseHandler db = new DatabaseHandler(player)) {
            assertEquals(0, db.getbookmarkCount(video(1).getString("id")));
        }
    }

    @Test
    public void shareGivesAWatchLinkAlsoForABareId() throws Exception {
        Intent intent = card(0).putExtra("storyurl", video(0).getString("id"));
        VideoOriginalsFragment player = player(intent);
        player.findViewById(R.id.storyshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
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
        assertEquals("com.google.android.youtube", youtube.getPackage());
        Uri channel = youtube.getData();
        assertNotNull(channel);

        // no YouTube app, only a browser
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, channel), browser);
        player.findViewById(R.id.subscribe).performClick();
        Intent web = shadowOf(player).getNextStartedActivity();
        assertEquals(null, web.getPackage());
        assertEquals(channel, web.getData());
    }
}
