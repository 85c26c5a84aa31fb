/*
 * Covers photos that users add to recipes: uploading from a recipe, listing and deleting one's own
 * photos on My Recipe Images, the empty notice, a retry dialog when the server is down, https,
 * paging that recovers after a failed page, and a recipe's photo strip paging to its end. Tests
 * sign in from the account screen through openMyImages, or build MainActivity directly, and open
 * recipes through openRecipe. An upload runs as three requests in order: upload.php stores the
 * file, downloadurl.php returns its URL, and userrecipeimage2.php links that URL to the recipe and
 * user. A photo shows on its recipe only after imagereview.php approves it, which tests call
 * directly through fetch.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RecipeImagesTest extends AppTest {

    /**
     * Built fresh in each test, either in openMyImages or directly in the test.
     */
    private MainActivity main;

    /** Signs in on the account screen and opens My Recipe Images from there. */
    private RecipeImagesFragment openMyImages(String email) {
        prefs().edit().putString("lang", "en").putInt("tutorial", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the drawer's account item and fires its listener, which shows the account
        // screen.
        MainActivity.result.setSelection(9, true);
        // The sign-in button exists only once the account screen has been shown.
        waitFor(() -> main.findViewById(R.id.signin) != null);
        ((EditText) main.findViewById(R.id.name)).setText("Ann Cook");
        ((EditText) main.findViewById(R.id.email)).setText(email);
        main.findViewById(R.id.signin).performClick();
        return myImages();
    }

    /** Opens My Recipe Images from the account screen (the drawer's account item). */
    private RecipeImagesFragment myImages() {
        // Selecting the account item again after sign-in shows the signed-in account screen with
        // its My Recipe Images entry.
        MainActivity.result.setSelection(9, true);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(main.getWindow().getDecorView(), "My Recipe Images");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Recipe Images", main.getSupportActionBar().getTitle());
        return (RecipeImagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Keeps list order, so tests can check that the newest photo comes first.
     */
    private static List<String> ids(RecipeImagesFragment shown) {
        List<String> out = new ArrayList<>();
        for (Object o : shown.allItems) out.add(((ItemObjectImage) o).getId());
        return out;
    }

    /**
     * Predicate form, for requests whose query has parts that vary.
     */
    private boolean requested(java.util.function.Predicate<String> request) {
        synchronized (server.requests) {
            return server.requests.stream().anyMatch(request);
        }
    }

    /**
     * Exact form: the whole request, query included, must match.
     */
    private boolean requested(String request) {
        synchronized (server.requests) {
            return server.requests.contains(request);
        }
    }

    /** Opens the recipe on its detail screen, as a recipe card does. */
    private DetailsSearchFragment openRecipe(String id) {
        RecyclerViewAdapterHome.openRecipe(main, id);
        waitFor(() -> screen(main).contains("Directions"));
        return (DetailsSearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void pickedImageIsUploadedAndListedOnTheRecipeAndInMyImages() throws Exception {
        openMyImages("ann@example.com");
        openRecipe("101");
        // Granting these up front lets the upload button go straight to the picker; the last test
        // covers the case where permission is asked for.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.findViewById(R.id.uploadimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // An 8×8 PNG is registered as this URI's content, so the app reads a real image once the
        // pick comes back.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the chooser result as if the user had picked that image.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> requested(r -> r.startsWith("userrecipeimage2.php")));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.image_reviewed)));

        // Only one file is uploaded in this test, so the store's first key is its name.
        String file = server.stored.keySet().iterator().next();
        List<String> sent;
        synchronized (server.requests) {
            // The three upload steps, kept in the order they were sent.
            sent = server.requests.stream().filter(r -> r.matches("(upload|downloadurl|userrecipeimage2)\\.php.*")).collect(Collectors.toList());
        }
        assertEquals(3, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("upload.php?name=recipeimages%2F" + file + " data="));
        assertEquals("downloadurl.php?name=recipeimages%2F" + file, sent.get(1));
        // The image URL is the storage URL of the uploaded file, percent-encoded, followed by the
        // user's name, mail and photo.
        assertTrue(sent.get(2), sent.get(2).startsWith("userrecipeimage2.php?id=101&imageurl=http%3A%2F%2F203.0.113.10%2F~storage%2Frecipeimages%2F"
                + file + "&username=Ann%20Cook&usermail=ann%40example.com&userphoto="));

        RecipeImagesFragment mine = myImages();
        // The new photo is first on the list and marked as waiting for review.
        waitFor(() -> screen(main).startsWith("My Recipe Images | Waiting for review"));
        assertTrue(((ItemObjectImage) mine.allItems.get(0)).getImageurl().endsWith(file));

        String id = ((ItemObjectImage) mine.allItems.get(0)).getId();
        // Approving the photo on the server is what lets the recipe show it.
        assertEquals("1", fetch("imagereview.php?id=" + id));
        DetailsSearchFragment recipe = openRecipe("101");
        waitFor(() -> recipe.adapter != null);
        // After approval the recipe's photo list has three entries, the new one first.
        assertEquals(3, recipe.list.getAdapter().getItemCount());
        assertTrue(((ItemObjectImg) recipe.allItems.get(0)).getImageurl().endsWith(file));
    }

    @Test
    public void myImagesAreListedPageByPage() {
        RecipeImagesFragment shown = openMyImages("ann@example.com");
        waitFor(() -> shown.allItems.size() == 8);
        settle();
        // Items arrive ordered by descending id.
        assertEquals(List.of("9", "7", "6", "5", "4", "3", "2", "1"), ids(shown));
        assertEquals(8, shown.list.getAdapter().getItemCount());
        assertTrue(requested("recipeimages.php?usermail=ann%40example.com"));
        // The first page is requested both without a page parameter and with page=1.
        assertTrue(requested("recipeimages.php?usermail=ann%40example.com&page=1"));
        shown.list.scrollBy(0, 2000);
        // Scrolling to the end asks for page 2.
        waitFor(() -> requested("recipeimages.php?usermail=ann%40example.com&page=2"));
        shown.list.scrollBy(0, -2000);
        settle();
        // Page 2 adds no items, and no page 3 is requested.
        assertEquals(8, shown.allItems.size());
        assertFalse(requested("recipeimages.php?usermail=ann%40example.com&page=3"));
        // The top photo is still waiting for review and the next is already shown on its recipe;
        // each has its own Remove.
        assertTrue(screen(main), screen(main).startsWith("My Recipe Images | Waiting for review | Remove | Shown on the recipe | Remove"));
    }

    @Test
    public void deletingAnImageRemovesIt() {
        openMyImages("ann@example.com");
        waitFor(() -> screen(main).contains("Waiting for review"));
        // The first Remove on screen belongs to the top item, id 9.
        clickText(main.getWindow().getDecorView(), "Remove");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> requested("imagedelete.php?usermail=ann%40example.com&id=9"));
        waitFor(() -> {
            // The fragment is looked up on every poll rather than kept, so the check holds whether
            // the list is refreshed in place or the fragment is replaced.
            RecipeImagesFragment now = (RecipeImagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return ids(now).equals(List.of("7", "6", "5", "4", "3", "2", "1"));
        });
        assertFalse(screen(main).contains("Waiting for review"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the account screen with the user's name, mail and both entries.
        assertTrue(screen(main), screen(main).contains("Ann Cook | ann@example.com | My Recipes | My Recipe Images"));
    }

    @Test
    public void userWithoutImagesSeesTheEmptyNotice() {
        openMyImages("bob@example.com");
        waitFor(() -> screen(main).contains("No photos yet | Photos you add to a recipe show here."));
        // An empty first answer means page 1 is never asked for.
        assertFalse(requested("recipeimages.php?usermail=bob%40example.com&page=1"));
    }

    @Test
    public void serverDownOffersRetry() {
        // The server is down before the screen opens, so the first load fails.
        server.up = false;
        openMyImages("ann@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Could not connect. Check your internet connection."));
        server.up = true;
        // The positive button retries, now that the server is back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(main).contains("Waiting for review"));
    }

    @Test
    public void myImagesAndTheirRemovalGoOverHttps() throws Exception {
        // With plain http refused, the listing and the removal can only succeed over https.
        refusePlainHttp();
        // Plain http now reaches nothing; the list and the removal still work.
        openMyImages("ann@example.com");
        waitFor(() -> screen(main).contains("Waiting for review"));
        clickText(main.getWindow().getDecorView(), "Remove");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> requested("imagedelete.php?usermail=ann%40example.com&id=9"));
    }

    @Test
    public void pageThatFailedIsAskedAgainOnTheNextScroll() throws Exception {
        // These five photos plus the user's eight give 13; the first load shows 12, so the 13th,
        // the oldest with id 1, comes only on page 2.
        for (int i = 0; i < 5; i++)
            fetch("userrecipeimage2.php?id=120&imageurl=http%3A%2F%2F203.0.113.10%2Fp" + i + ".jpg&username=Ann&usermail=ann%40example.com&userphoto=");
        RecipeImagesFragment shown = openMyImages("ann@example.com");
        waitFor(() -> shown.allItems.size() == 12);
        settle();
        server.up = false;
        shown.list.scrollBy(0, 4000);
        waitFor(() -> requested("recipeimages.php?usermail=ann%40example.com&page=2"));
        // Waits until the failed page 2 load has ended, so any later success must come from a new
        // request.
        waitFor(() -> shown.loadprogress.getVisibility() != android.view.View.VISIBLE);
        server.up = true;
        waitFor(() -> {
            // A small scroll back and forth fires the scroll listener again without leaving the
            // end of the list.
            shown.list.scrollBy(0, -50);
            shown.list.scrollBy(0, 50);
            return shown.allItems.size() == 13;
        });
        assertEquals("1", ids(shown).get(12));
    }

    @Test
    public void recipePhotosPageOnToTheLast() throws Exception {
        // Each link request returns the new photo's id, which is then approved at once, leaving 14
        // approved photos on recipe 120.
        for (int i = 0; i < 14; i++)
            fetch("imagereview.php?id=" + fetch("userrecipeimage2.php?id=120&imageurl=http%3A%2F%2F203.0.113.10%2Fp" + i
                    + ".jpg&username=Tom&usermail=tom%40example.com&userphoto="));
        prefs().edit().putString("lang", "en").putInt("tutorial", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DetailsSearchFragment recipe = openRecipe("120");
        waitFor(() -> {
            // The strip scrolls horizontally; each pass can load the next page until all 14 are
            // in.
            recipe.list.scrollBy(2000, 0);
            return recipe.list.getAdapter() != null && recipe.list.getAdapter().getItemCount() == 14;
        });
        // The newest photo comes first, so the first uploaded, p0, is the last of the 14.
        assertTrue(((ItemObjectImg) recipe.allItems.get(13)).getImageurl().endsWith("/p0.jpg"));
    }

    @Test
    public void galleryAllowedAfterAskingOpensThePicker() {
        // A display name is stored directly instead of signing in, and no permissions are granted
        // before the upload.
        prefs().edit().putString("lang", "en").putInt("tutorial", 2).putString("displayname", "Ann Cook").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openRecipe("101");
        main.findViewById(R.id.uploadimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without granted permissions the app asks; the test grants what was asked and returns the
        // result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // Every entry 0, PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // After the grant the picker opens as a chooser started for a result.
        assertTrue(String.valueOf(pick), pick != null && Intent.ACTION_CHOOSER.equals(pick.intent.getAction()));
    }
}
