/*
 * Drives MainActivity under Robolectric through the account screen, recipe reviews and the
 * chef-community wall, against the local RecipeServer that AppTest starts. The tests check visible
 * text, the "pref" values and the requests the server logged. start fixes the language to English
 * first, so the asserted strings match. A signed-in state comes either from driving UserHomePage
 * or from writing the display name, e-mail and photo prefs before start. Loading and posting
 * finish in the background and reach the screen through the main looper, hence waitFor.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommunityTest extends AppTest {

    private MainActivity start() {
        // The language pref is set before the activity is built. Without it, MainActivity opens on
        // the language chooser, as FirstRunTest shows.
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the activity's first background loads finish before the test acts.
        settle();
        return main;
    }

    @Test
    public void signInAndOut() {
        MainActivity main = start();
        // Passing true makes the selection act, which opens UserHomePage; the screen then shows
        // its sign-in form.
        MainActivity.result.setSelection(9, true);
        waitFor(() -> screen(main).contains("Sign in"));
        ((EditText) main.findViewById(R.id.name)).setText("Ann Cook");
        main.findViewById(R.id.signin).performClick();
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        ((EditText) main.findViewById(R.id.email)).setText("ann@example.com");
        main.findViewById(R.id.signin).performClick();
        // After the e-mail is added, the second click signs in and the form's values come back
        // from the prefs.
        assertEquals("Ann Cook", prefs().getString("displayname", ""));
        assertEquals("ann@example.com", prefs().getString("email", ""));
        assertTrue(prefs().getString("photourl", "").startsWith("http://203.0.113.10/"));
        // screen joins the visible texts with " | ", so this one contains check also fixes the
        // order of the profile line and its three buttons.
        assertTrue(screen(main).contains("Ann Cook | ann@example.com | My Recipes | My Recipe Images | Sign out"));

        // The Button itself listens for clicks, so performClick is called on it directly rather
        // than through clickText.
        withText(main.getWindow().getDecorView(), "Sign out").performClick();
        // All three keys must be gone, not blanked, matching the remove calls in the sign-out
        // listener.
        assertFalse(prefs().contains("displayname"));
        assertFalse(prefs().contains("email"));
        assertFalse(prefs().contains("photourl"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen(main).contains("Sign in"));
    }

    /**
     * Builds the reviews screen with the two arguments that
     * reviewWithoutSignInOpensTheAccountScreen sees the recipe screen pass. It is added to the
     * back stack as that path does.
     */
    private void openReviews(MainActivity main) {
        Fragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("recipename", "Slow Cooker Pot Roast");
        args.putString("recipeid", "101");
        fragment.setArguments(args);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, "reviews").addToBackStack("reviews").commit();
    }

    /**
     * The wall and the reviews screen share the msg and send ids, so this one helper posts on
     * either.
     */
    private void post(MainActivity main, String message) {
        ((EditText) main.findViewById(R.id.msg)).setText(message);
        main.findViewById(R.id.send).performClick();
    }

    @Test
    public void reviewIsPostedAndListed() {
        // A sign-in held only in the prefs: FirebaseAuth is never called. The review request below
        // is expected to carry the name and photo URL written here.
        prefs().edit().putString("displayname", "Ann Cook").putString("email", "ann@example.com")
                .putString("photourl", "http://203.0.113.10/~storage/profilephotos/ann.png").commit();
        MainActivity main = start();
        openReviews(main);
        waitFor(() -> screen(main).contains("Tom Baker | Tender and full of flavour. I added a few mushrooms."));
        // Once the stored review has loaded, the empty-state text must not be shown.
        assertFalse(screen(main).contains("No reviews yet"));
        // The message keeps its line break, and it is expected to appear unchanged under the
        // earlier review.
        post(main, "Great on a cold day\nwith bread");
        waitFor(() -> screen(main).contains("Tom Baker | Tender and full of flavour. I added a few mushrooms. | Ann Cook | Great on a cold day\nwith bread"));
        // The name reaches the query with its space encoded as %20, next to the recipe id and the
        // photo URL.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("communitypost.php?") && r.contains("recipeid=101")
                && r.contains("name=Ann%20Cook") && r.contains("photourl=http")));
    }

    @Test
    public void wallListsAndPosts() {
        prefs().edit().putString("displayname", "Ann Cook").commit();
        MainActivity main = start();
        MainActivity.result.setSelection(8, true);
        // The wall shows its header and welcome text above the posts; waiting for both proves the
        // first page has been drawn.
        waitFor(() -> screen(main).contains("Slow Cooker Kitchen | Welcome to the Chef Community!\nAsk questions and share your tips here. | Maria Lopez | Can I cook"));
        post(main, "Low is best for pot roast & stews");
        // The ampersand is expected back as the word "and" once the post is listed.
        waitFor(() -> screen(main).contains("Maria Lopez | Can I cook the pot roast on high instead of low? | Ann Cook | Low is best for pot roast and stews"));
        // Wall posts carry no recipeid, which is what separates them from reviews in the server's
        // log.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("communitypost.php?") && r.contains("recipeid")));
    }

    @Test
    public void reviewWithoutSignInOpensTheAccountScreen() {
        prefs().edit().putInt("tutorial", 2).commit();
        MainActivity main = start();
        RecyclerViewAdapterHome.openRecipe(main, "101");
        waitFor(() -> screen(main).contains("Directions"));
        // Without a signed-in user, tapping the review entry is expected to replace the frame with
        // the account screen and show the sign-in-to-review toast.
        main.findViewById(R.id.reviewlin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof UserHomePage);
        assertEquals(main.getString(R.string.sign_in_to_review), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.name)).setText("Ann Cook");
        ((EditText) main.findViewById(R.id.email)).setText("ann@example.com");
        main.findViewById(R.id.signin).performClick();
        // Going back after signing in returns to the recipe. The second tap must now open the
        // reviews for that recipe, with its id and name as arguments.
        main.onBackPressed();
        waitFor(() -> screen(main).contains("Directions"));
        main.findViewById(R.id.reviewlin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The fragment's string form is the failure message, so a wrong screen shows what was
        // there instead.
        assertTrue(String.valueOf(shown), shown instanceof CommentsFragment);
        assertEquals("101", shown.getArguments().getString("recipeid"));
        assertEquals("Slow Cooker Pot Roast", shown.getArguments().getString("recipename"));
        waitFor(() -> screen(main).contains("Tom Baker"));
    }

    @Test
    public void emptyMessageIsRefused() {
        MainActivity main = start();
        MainActivity.result.setSelection(8, true);
        waitFor(() -> screen(main).contains("Maria Lopez"));
        post(main, "");
        assertEquals("Type something first", ShadowToast.getTextOfLatestToast());
        openReviews(main);
        waitFor(() -> screen(main).contains("Tom Baker"));
        // Resetting the toast record means the next assertion can only pass on a new toast, not on
        // the wall's earlier one.
        ShadowToast.reset();
        post(main, "");
        assertEquals("Type something first", ShadowToast.getTextOfLatestToast());
        // settle gives any stray post time to arrive before the log is checked for none.
        settle();
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("communitypost.php")));
    }

    @Test
    public void postsGoOverHttps() throws Exception {
        prefs().edit().putString("displayname", "Ann Cook").putString("email", "ann@example.com")
                .putString("photourl", "http://203.0.113.10/~storage/profilephotos/ann.png").commit();
        MainActivity main = start();
        MainActivity.result.setSelection(8, true);
        waitFor(() -> screen(main).contains("Maria Lopez"));
        // refusePlainHttp points the plain-http proxy at a closed port. A post that still shows up
        // on screen therefore did not travel over plain http.
        String plain = refusePlainHttp();
        post(main, "Low is best");
        waitFor(() -> screen(main).contains("Ann Cook | Low is best"));

        // The reviews load over plain http; the review itself goes over https.
        System.setProperty("http.proxyPort", plain);
        openReviews(main);
        waitFor(() -> screen(main).contains("Tom Baker"));
        // Plain http is closed again only after the reviews have loaded, so only the review post
        // itself must get through another way.
        refusePlainHttp();
        post(main, "Great on a cold day");
        waitFor(() -> screen(main).contains("Tom Baker | Tender and full of flavour. I added a few mushrooms. | Ann Cook | Great on a cold day"));
    }
}
