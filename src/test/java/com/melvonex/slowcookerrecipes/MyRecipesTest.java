/*
 * Drives the signed-in user's own recipes through MainActivity: creating one with a gallery photo,
 * opening, editing and deleting it, required fields, sign-in and permission checks, paging after a
 * failed page, and https use. Each test first calls start, which puts the language and an optional
 * sign-in into prefs and FirebaseAuth before the activity is built, so its first screen reflects
 * them. Tests reach the recipe list through the drawer selection on MainActivity.result and wait
 * on rendered text. They then check toasts, dialogs, started intents, and the requests and stored
 * files recorded by server. Some tests add recipes on the server with fetch before starting, so
 * the list already holds them.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MyRecipesTest extends AppTest {

    /** Starts the app with Ann (who has one recipe on the server) signed in, or with nobody. */
    private MainActivity start(boolean signedIn) {
        // English is fixed so the toasts and labels compared below match.
        prefs().edit().putString("lang", "en").commit();
        if (signedIn) {
            // Signing in alone is not all the app reads: the name, email and photo URL of the
            // signed-in user are also copied into prefs.
            FirebaseAuth.getInstance().signIn("Ann Cook", "ann@example.com");
            prefs().edit().putString("displayname", "Ann Cook").putString("email", "ann@example.com")
                    .putString("photourl", FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString()).commit();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets start-up loading finish before the test acts.
        settle();
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Opens my recipes from the drawer and the recipe with that name from the list. */
    private static void openRecipe(MainActivity main, String name) {
        // Drawer entry 10 is the recipe list; waiting for the name makes sure the list has loaded
        // before the click.
        MainActivity.result.setSelection(10, true);
        waitFor(() -> screen(main).contains(name));
        clickText(main.getWindow().getDecorView(), name);
        // The edit and delete buttons work once the recipe has loaded.
        waitFor(() -> main.findViewById(R.id.recipedelete) != null && screen(main).contains("Servings"));
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createdRecipeWithPhotoShowsInMyRecipes() {
        MainActivity main = start(true);
        MainActivity.result.setSelection(9, true);
        settle();
        clickText(main.getWindow().getDecorView(), "My Recipes");
        waitFor(() -> screen(main).contains("Ann's Chicken and Rice"));
        // The floating button opens an empty recipe form whose byline comes from the signed-in
        // display name.
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
        assertTrue(screen(main).contains("Recipe by Ann Cook"));
        type(main, R.id.erecipename, "Beef Chili");
        type(main, R.id.eservings, "6");
        type(main, R.id.eduration, "8 hours");
        type(main, R.id.eingredients, "1 lb ground beef\n1 can beans");
        type(main, R.id.edirections, "Brown the beef.\nCook everything on low.");

        // The photo comes from the gallery: the pick's answer is a picture the content resolver serves.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With all three permissions granted beforehand, the dialog's positive button goes
        // straight to the chooser and no permission prompt is shown.
        main.findViewById(R.id.btnimg).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An 8x8 PNG is enough for the photo to decode; the shadow content resolver serves its
        // bytes for the picked URI.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload happens as soon as the photo is picked: the preview shows and the server
        // already holds exactly one stored file before create is tapped.
        waitFor(() -> main.findViewById(R.id.recipeimg).getVisibility() == View.VISIBLE);
        assertEquals(1, server.stored.size());

        main.findViewById(R.id.create).performClick();
        // The new recipe is listed ahead of Ann's existing one, and a toast confirms it.
        waitFor(() -> screen(main).contains("Beef Chili | Ann's Chicken and Rice"));
        assertEquals("Recipe added", ShadowToast.getTextOfLatestToast());
        // The stored file's name is read back so the imageurl parameter can be matched; parameters
        // are URL-encoded, with "@" as %40, spaces as %20 and the line break in the ingredients
        // sent as <br>, that is %3Cbr%3E.
        String file = server.stored.keySet().iterator().next();
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("addrecipe.php?email=ann%40example.com")
                && r.contains("recipename=Beef%20Chili") && r.contains("ingredients=1%20lb%20ground%20beef%3Cbr%3E1%20can%20beans")
                && r.contains("imageurl=http%3A%2F%2F203.0.113.10%2F~storage%2Frecipeimages%2F" + file)));
    }

    @Test
    public void myRecipeOpens() {
        MainActivity main = start(true);
        openRecipe(main, "Ann's Chicken and Rice");
        String shown = screen(main);
        // The duration shows upper-cased, the three ingredients are counted above their list, and
        // the direction lines are shown with a blank line between each.
        assertTrue(shown, shown.contains("Ann's Chicken and Rice | 6 HOURS"));
        assertTrue(shown, shown.contains("410 | Calories | 4 | Servings"));
        assertTrue(shown, shown.contains("Ingredients | 3\nIngredients | 4 chicken thighs | 1 cup long-grain rice | 2 cups chicken broth"));
        assertTrue(shown, shown.contains("Put the chicken in the slow cooker.\n\nAdd the rice and the broth.\n\nCook on low for 6 hours."));
    }

    @Test
    public void myRecipeIsEdited() {
        MainActivity main = start(true);
        openRecipe(main, "Ann's Chicken and Rice");
        // Edit opens the same form prefilled; waiting on the name makes sure it has loaded, and
        // the ingredients then show one per line while calories keep 410.
        main.findViewById(R.id.recipeedit).performClick();
        waitFor(() -> ((EditText) main.findViewById(R.id.erecipename)).getText().toString().equals("Ann's Chicken and Rice"));
        assertEquals("4 chicken thighs\n1 cup long-grain rice\n2 cups chicken broth", ((EditText) main.findViewById(R.id.eingredients)).getText().toString());
        assertEquals("410", ((EditText) main.findViewById(R.id.calories)).getText().toString());
        type(main, R.id.erecipename, "Chicken, Rice and Peas");
        type(main, R.id.eservings, "5");
        main.findViewById(R.id.create).performClick();
        // After saving, the list is back; the old name is gone, so the edit replaced the recipe
        // instead of adding one.
        waitFor(() -> main.findViewById(R.id.list) != null && withText(main.findViewById(R.id.list), "Chicken, Rice and Peas") != null);
        assertFalse(screen(main).contains("Ann's Chicken and Rice"));
        clickText(main.findViewById(R.id.list), "Chicken, Rice and Peas");
        waitFor(() -> screen(main).contains("410 | Calories | 5 | Servings"));
        // The update names the recipe's id 5001, and nutritional facts left untouched in the form
        // are sent back too, joined with <br>.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("updaterecipe.php?email=ann%40example.com&id=5001&")
                && r.contains("nutritionalfacts=12g%3Cbr%3E3g")));
    }

    @Test
    public void myRecipeIsDeleted() {
        MainActivity main = start(true);
        openRecipe(main, "Ann's Chicken and Rice");
        // No confirmation is clicked: one tap empties the list, shows the toast and sends the
        // recipe's id with the email.
        main.findViewById(R.id.recipedelete).performClick();
        waitFor(() -> screen(main).contains("No recipes yet"));
        assertEquals("Recipe deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.list)).getChildCount());
        assertTrue(server.requests.contains("deleterecipe.php?id=5001&email=ann%40example.com"));
    }

    @Test
    public void recipeNeedsEveryRequiredField() {
        MainActivity main = start(true);
        MainActivity.result.setSelection(10, true);
        waitFor(() -> screen(main).contains("Ann's Chicken and Rice"));
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
        // Duration is left empty, so the save is blocked with a toast, no addrecipe request goes
        // out and the typed name stays on the form.
        type(main, R.id.erecipename, "Beef Chili");
        type(main, R.id.eservings, "6");
        type(main, R.id.eingredients, "1 lb ground beef");
        type(main, R.id.edirections, "Cook on low.");
        main.findViewById(R.id.create).performClick();
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("addrecipe.php")));
        assertTrue(screen(main).contains("Beef Chili"));
    }

    @Test
    public void photoNeedsSignIn() {
        // Signed out, the photo dialog's positive button leads to a toast and the sign-in screen,
        // and nothing is started for a result.
        MainActivity main = start(false);
        MainActivity.result.setSelection(10, true);
        waitFor(() -> screen(main).contains("No recipes yet"));
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
        main.findViewById(R.id.btnimg).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main).contains("Sign in"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void plusAddressAddsAndDeletesItsRecipeOverHttps() throws Exception {
        MainActivity main = start(false);
        // Only prefs get a name and a plus-address email; FirebaseAuth stays signed out.
        prefs().edit().putString("displayname", "Ann Cook").putString("email", "ann+slow@example.com").commit();
        MainActivity.result.setSelection(10, true);
        waitFor(() -> screen(main).contains("No recipes yet"));
        // The returned value is kept so plain http can be let through again later, for the recipe
        // page only; the create before and the delete after have to work over https.
        String plain = refusePlainHttp();
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
        type(main, R.id.erecipename, "Beef Chili");
        type(main, R.id.eservings, "6");
        type(main, R.id.eduration, "8 hours");
        type(main, R.id.eingredients, "1 lb ground beef");
        type(main, R.id.edirections, "Cook on low.");
        main.findViewById(R.id.create).performClick();
        waitFor(() -> main.findViewById(R.id.list) != null && withText(main.findViewById(R.id.list), "Beef Chili") != null);

        // The recipe's own page loads over plain http; its deletion goes over https.
        System.setProperty("http.proxyPort", plain);
        clickText(main.findViewById(R.id.list), "Beef Chili");
        waitFor(() -> main.findViewById(R.id.recipedelete) != null && screen(main).contains("Servings"));
        refusePlainHttp();
        main.findViewById(R.id.recipedelete).performClick();
        waitFor(() -> screen(main).contains("No recipes yet"));
        assertEquals("Recipe deleted", ShadowToast.getTextOfLatestToast());
        // The "+" must arrive encoded as %2B rather than turned into a space, with the email as
        // the last parameter.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("deleterecipe.php?") && r.endsWith("&email=ann%2Bslow%40example.com")));
    }

    @Test
    public void failedPageIsAskedAgainOnTheNextScroll() throws Exception {
        // Ten more recipes of Ann's fill the first page; her first one is alone on page 2.
        for (int i = 1; i <= 10; i++)
            fetch("addrecipe.php?email=ann%40example.com&recipename=Stew%20" + i + "&servings=4&duration=8%20hours&ingredients=beef&directions=Cook");
        // The fetch loop above adds ten recipes for Ann before the start, so that her first one is
        // pushed to page 2.
        MainActivity main = start(true);
        // From here the list's tasks run at once, their answers reaching the main thread afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commitNow puts the fragment in place at once, so it starts loading under the executor
        // set just above.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MyRecipesFragment(), "myrecipes").commitNow();
        // Page 1 is in; by the time the list asks for page 2 the server is down.
        server.up = false;
        settle();
        // Page 2 was asked for and failed: the adapter holds only page 1's 10 recipes and the
        // progress row is hidden rather than left showing.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("myrecipes.php?") && r.endsWith("&page=2")));
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressbacklin).getVisibility());

        server.up = true;
        // With the server back, a scroll asks for page 2 again, so its request appears twice in
        // the log.
        list.scrollBy(0, 300);
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("myrecipes.php?") && r.endsWith("&page=2")).count());
        // Page 2 has arrived; its recipe joins the adapter's list with its notify, on the main thread.
        assertEquals(10, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper delivers page 2, giving 10 + 1 = 11 items.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressbacklin).getVisibility());
    }

    @Test
    public void galleryOpensOnceEveryPermissionIsGranted() {
        MainActivity main = start(true);
        MainActivity.result.setSelection(10, true);
        waitFor(() -> screen(main).contains("Ann's Chicken and Rice"));
        main.findViewById(R.id.buttonFloat).performClick();
        settle();
        main.findViewById(R.id.btnimg).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button asks for all three permissions in one request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        shadowOf(main).getNextStartedActivityForResult(); // the permission request itself

        // The camera refused: nothing opens, and the user is not asked again at once.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the camera is refused, the last request is still the same object, so no new prompt
        // was raised, and no chooser was started.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The permissions are granted in the shadow application too, so any later check of them
        // passes; the answer with all three granted then opens a chooser wrapping ACTION_PICK.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void directionsEndingInAWordEndingInRKeepIt() throws Exception {
        // The fetch uses "+" for spaces; the directions end in "hour", a word ending in r, and the
        // recipe page must show that last word whole.
        fetch("addrecipe.php?email=ann%40example.com&recipename=Pulled+Pork&ingredients=1+pork+shoulder&directions=Cook+on+low+for+1+hour&servings=4&duration=8+hours");
        MainActivity main = start(true);
        openRecipe(main, "Pulled Pork");
        assertTrue(screen(main), screen(main).contains("Cook on low for 1 hour"));
    }
}
