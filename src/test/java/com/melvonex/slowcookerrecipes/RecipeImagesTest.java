package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class RecipeImagesTest extends AppTest {

    private MainActivity main;

    /** Signs in on the account screen and opens My Recipe Images from there. */
    private RecipeImagesFragment openMyImages(String email) {
        prefs().edit().putString("lang", "en").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.result.setSelection(9, true);
        waitFor(() -> main.findViewById(R.id.signin) != null);
        ((EditText) main.findViewById(R.id.name)).setText("Ann Cook");
        ((EditText) main.findViewById(R.id.email)).setText(email);
        main.findViewById(R.id.signin).performClick();
        clickText(main.getWindow().getDecorView(), "My Recipe Images");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Recipe Images", main.getSupportActionBar().getTitle());
        return (RecipeImagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static List<String> ids(RecipeImagesFragment shown) {
        List<String> out = new ArrayList<>();
        for (Object o : shown.allItems) out.add(((ItemObjectImage) o).getId());
        return out;
    }

    private boolean requested(String request) {
        synchronized (server.requests) {
            return server.requests.contains(request);
        }
    }

    @Test
    public void myImagesAreListedPageByPage() {
        RecipeImagesFragment shown = openMyImages("ann@example.com");
        waitFor(() -> shown.allItems.size() == 8);
        settle();
        assertEquals(List.of("9", "7", "6", "5", "4", "3", "2", "1"), ids(shown));
        assertEquals(8, shown.list.getAdapter().getItemCount());
        assertTrue(requested("recipeimages.php?usermail=ann@example.com"));
        assertTrue(requested("recipeimages.php?usermail=ann@example.com&page=1"));
        shown.list.scrollBy(0, 2000);
        waitFor(() -> requested("recipeimages.php?usermail=ann@example.com&page=2"));
        shown.list.scrollBy(0, -2000);
        settle();
        assertEquals(8, shown.allItems.size());
        assertFalse(requested("recipeimages.php?usermail=ann@example.com&page=3"));
        assertTrue(screen(main), screen(main).startsWith("My Recipe Images | Waiting for review | Remove | Shown on the recipe | Remove"));
    }

    @Test
    public void deletingAnImageRemovesIt() {
        openMyImages("ann@example.com");
        waitFor(() -> screen(main).contains("Waiting for review"));
        clickText(main.getWindow().getDecorView(), "Remove");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> requested("imagedelete.php?usermail=ann@example.com&id=9"));
        waitFor(() -> {
            RecipeImagesFragment now = (RecipeImagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return ids(now).equals(List.of("7", "6", "5", "4", "3", "2", "1"));
        });
        assertFalse(screen(main).contains("Waiting for review"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main), screen(main).contains("Ann Cook | ann@example.com | My Recipes | My Recipe Images"));
    }

    @Test
    public void userWithoutImagesSeesTheEmptyNotice() {
        openMyImages("bob@example.com");
        waitFor(() -> screen(main).contains("No photos yet | Photos you add to a recipe show here."));
        assertFalse(requested("recipeimages.php?usermail=bob@example.com&page=1"));
    }

    @Test
    public void serverDownOffersRetry() {
        server.up = false;
        openMyImages("ann@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Could not connect. Check your internet connection."));
        server.up = true;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(main).contains("Waiting for review"));
    }
}
