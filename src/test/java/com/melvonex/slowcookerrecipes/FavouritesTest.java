package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavouritesTest extends AppTest {

    @Test
    public void favouriteOpensOfflineWithServerDown() {
        new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication()).addContact(new Contact(101, "Slow Cooker Pot Roast",
                "http://203.0.113.10/img.jpg", "8 hours", "<br>2 lb beef<br>3 carrots", "Put it in.<br>Cook it.", "6", "480",
                "10g<br>3g<br>40mg<br>500mg<br>20g<br>2g<br>5g<br>15g"));
        server.up = false;
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawerItem(3);
        settle();
        assertTrue(screen(main), screen(main).contains("Slow Cooker Pot Roast"));
        clickText(main.getWindow().getDecorView(), "Slow Cooker Pot Roast");
        settle();
        String s = screen(main);
        assertTrue(s, s.contains("3 carrots"));
        assertTrue(s, s.contains("Cook it."));
        assertFalse(s, s.contains("No favourites yet"));
    }
}
