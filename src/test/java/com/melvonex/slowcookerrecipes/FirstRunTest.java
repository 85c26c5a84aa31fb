/*
 * Covers the first start of the app. MainActivity without a language pref shows a language chooser
 * whose button finishes it and starts IntroActivity. The tests then step through the intro pages
 * to Done or Skip, and check the theme picked from theme_selection. chooseLanguage returns the
 * intent that MainActivity started, so the next activity can be built from it as the app would.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class FirstRunTest extends AppTest {

    private Intent chooseLanguage(int radioId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(screen(main).contains("Languages"));
        // A radioId of 0 leaves every option unchecked.
        if (radioId != 0) ((RadioButton) main.findViewById(radioId)).setChecked(true);
        main.findViewById(R.id.button1).performClick();
        // Both the finishing activity and the next started intent are checked, so the chooser must
        // hand over rather than stay open.
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void languageThenIntroThenMain() {
        Intent next = chooseLanguage(R.id.radio8);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The region comes from the server's country lookup after the choice, so it is awaited
        // rather than asserted at once.
        waitFor(() -> "EU".equals(prefs().getString("region", "")));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        settle();
        assertTrue(screen(intro).contains("Welcome"));
        // Four taps on the arrow reach the last page, the one with Done.
        for (int i = 0; i < 4; i++) withText(intro.getWindow().getDecorView(), "\u2192").performClick();
        assertTrue(screen(intro).contains("Kitchen store"));
        withText(intro.getWindow().getDecorView(), "Done").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // After Done, the language chosen on the first screen is stored as "fr" and the intro is
        // marked finished.
        assertEquals("fr", prefs().getString("lang", ""));
        assertEquals(1, prefs().getInt("welcome_done", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A second start with these prefs skips the chooser, and it is expected to set both the
        // tutorial and ratevar prefs to 1.
        assertFalse(screen(main).contains("Languages"));
        assertEquals(1, prefs().getInt("tutorial", 0));
        assertEquals(1, prefs().getInt("ratevar", 0));
    }

    @Test
    public void skipEndsTheIntroToo() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        settle();
        withText(intro.getWindow().getDecorView(), "Skip").performClick();
        assertTrue(intro.isFinishing());
        assertEquals(1, prefs().getInt("welcome_done", 0));
    }

    @Test
    public void nothingCheckedSavesNoLanguage() {
        Intent next = chooseLanguage(0);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // With nothing checked, the language is still written, as an empty string: with a null
        // default, getString returns "" only because the key exists.
        assertEquals("", prefs().getString("lang", null));
    }

    @Test
    public void unknownRegionIsNotStored() {
        // With an unknown country from the server, no region is stored while the language still
        // is.
        server.country = "XX";
        chooseLanguage(R.id.radio0);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("ipcountry.php")));
        settle();
        assertNull(prefs().getString("region", null));
        assertNotNull(prefs().getString("lang", null));
    }

    private static int primaryColour(MainActivity main) {
        // Reads colorPrimary from the activity's theme, so the tests check the theme actually
        // applied and not only the stored pref. The TypedArray is recycled after use.
        TypedArray a = main.getTheme().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        int colour = a.getColor(0, 0);
        a.recycle();
        return colour;
    }

    @Test
    public void darkSettingAppliesDarkTheme() {
        prefs().edit().putString("lang", "en").putInt("theme_selection", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A theme_selection of 2 must store DarkTheme in "theme" and give the night primary
        // colour.
        assertEquals(R.style.DarkTheme, prefs().getInt("theme", 0));
        assertEquals(main.getColor(R.color.colorPrimaryNight), primaryColour(main));
    }

    @Test
    @Config(qualifiers = "night")
    public void systemSettingFollowsNightMode() {
        prefs().edit().putString("lang", "en").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.style.DarkTheme, prefs().getInt("theme", 0));
        prefs().edit().putInt("theme_selection", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.AppTheme, prefs().getInt("theme", 0));
        assertEquals(main.getColor(R.color.colorPrimary), primaryColour(main));
    }
}
