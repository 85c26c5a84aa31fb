/*
 * Exercises the Settings screen, opened through the drawer, and the broadcast side of
 * notifications. Turning notifications on stores a flag, subscribes to the "slowcooker" topic and
 * schedules a daily wake-up alarm at 8:15 that targets AlarmReceiver; turning them off undoes all
 * three. AlarmReceiver posts nothing the first time, only marking notifications as started, and
 * posts a notification that opens MainActivity from then on; a boot broadcast schedules the alarm
 * again only when the flag is on. Further tests cover theme restart, licences, languages, outside
 * intents, cache clearing and the terms dialog.
 */
package com.melvonex.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.List;

public class SettingsTest extends AppTest {

    /**
     * Robolectric's application, used to reach system services and send broadcasts without an
     * activity.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Starts the app and opens Settings from the drawer. */
    private MainActivity openSettings() {
        prefs().edit().putString("lang", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the drawer item identified by 7 and fires its listener, which shows Settings.
        MainActivity.result.setSelection(7L, true);
        settle();
        assertTrue(screen(main).contains("Settings"));
        return main;
    }

    @Test
    public void notificationsOnSetTheDailyAlarmAndOffCancelIt() {
        MainActivity main = openSettings();
        TextView status = main.findViewById(R.id.notificationstatus);
        assertEquals("OFF", status.getText().toString());

        // Clicking the whole notification row toggles the setting; the second click below turns it
        // off again.
        main.findViewById(R.id.notilin).performClick();
        assertEquals("ON", status.getText().toString());
        assertEquals(1, prefs().getInt("notification", 0));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("slowcooker"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger time is read back as a local calendar time, 08:15.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The alarm's pending intent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        main.findViewById(R.id.notilin).performClick();
        assertEquals("OFF", status.getText().toString());
        assertEquals(0, prefs().getInt("notification", 1));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("slowcooker"));
        // Turning notifications off leaves no alarm scheduled at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmPostsNotificationThatOpensMainActivityOnItsScreen() {
        // Marks notifications as already started, so this alarm posts instead of only setting the
        // mark.
        prefs().edit().putInt("notistatus", 1).commit();
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        settle();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        String title = n.extras.getString(Notification.EXTRA_TITLE);
        // The notification is one of two kinds; the test accepts either, as long as the title
        // matches the kind named in the tap intent's extra.
        if (tap.getStringExtra("todayspecial").equals("todayspecial")) assertEquals("Today's Special", title);
        else {
            assertEquals("kitchenstories", tap.getStringExtra("todayspecial"));
            assertEquals("Kitchen Stories", title);
        }
    }

    @Test
    public void firstAlarmOnlyMarksNotificationsStarted() {
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        settle();
        // With notistatus unset, the first alarm posts nothing and stores 1.
        assertTrue(notifications().isEmpty());
        assertEquals(1, prefs().getInt("notistatus", 0));
    }

    @Test
    public void bootReArmsTheAlarmOnlyWhenNotificationsAreOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // With notifications off, a boot schedules no alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        prefs().edit().putInt("notification", 1).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void themeChoiceRestartsMainActivityInThatTheme() {
        MainActivity main = openSettings();
        assertEquals("System default", ((TextView) main.findViewById(R.id.themestatus)).getText().toString());
        main.findViewById(R.id.themelin).performClick();
        // Picking the second theme stores 2, finishes the activity and starts it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.theme2).performClick();
        assertTrue(main.isFinishing());
        assertEquals(2, prefs().getInt("theme_selection", 0));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Building the activity from the restart intent applies the chosen theme, stored under
        // "theme" as the dark style.
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.DarkTheme, prefs().getInt("theme", 0));
        MainActivity.result.setSelection(7L, true);
        settle();
        assertEquals("Dark", ((TextView) dark.findViewById(R.id.themestatus)).getText().toString());
    }

    @Test
    public void licencesScreenListsTheLibraries() {
        MainActivity main = openSettings();
        main.findViewById(R.id.opensource).performClick();
        settle();
        String shown = screen(main);
        assertTrue(shown.contains("Open-source licences"));
        for (String library : new String[]{"AndroidX", "Material Components", "Glide", "MaterialDrawer", "TagGroup"})
            assertTrue(library, shown.contains(library));
        assertTrue(shown.contains("Apache License 2.0"));
    }

    @Test
    public void languagesOpenFromSettings() {
        MainActivity main = openSettings();
        main.findViewById(R.id.languages).performClick();
        settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("language"));
        // With English set, the first radio button is the checked one.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio0)).isChecked());
    }

    @Test
    public void moreAppsAndShareAppStartTheirIntents() {
        MainActivity main = openSettings();
        main.findViewById(R.id.moreapps).performClick();
        assertEquals("market://search?q=pub:Melvonex", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.shareapp).performClick();
        // The share action starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.melvonex.slowcookerrecipes"));
    }

    @Test
    public void clearImageCacheConfirms() {
        MainActivity main = openSettings();
        main.findViewById(R.id.clearimgcache).performClick();
        settle();
        assertTrue(screen(main).contains("Image cache cleared"));
    }

    @Test
    public void declineCountsOnlyInTheEu() {
        MainActivity main = openSettings();
        main.findViewById(R.id.terms).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.dialogb1).performClick();
        // Accepting the terms stores 1.
        assertEquals(1, prefs().getInt("termsaccept", 0));

        main.findViewById(R.id.terms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogb4).performClick();
        // Outside the EU, declining leaves the stored value as it was.
        assertEquals(1, prefs().getInt("termsaccept", 0));

        prefs().edit().putString("region", "EU").commit();
        main.findViewById(R.id.terms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogb4).performClick();
        // With the region set to EU, declining stores 2.
        assertEquals(2, prefs().getInt("termsaccept", 0));
    }
}
