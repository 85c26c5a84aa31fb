/*
 * Re-arms the daily recipe alarm whenever its broadcast arrives, but only while the "notification"
 * preference is 1.
 */
package com.melvonex.slowcookerrecipes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        turnonalarm(context);
    }

    /**
     * Targets 08:15 today, keeping the current seconds and milliseconds. If that time has already
     * passed, AlarmManager fires at once and then about once a day.
     */
    public void turnonalarm(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", 0);
        int notification = prefs.getInt("notification", 0);
        if (notification == 1) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 8);
            calendar1.set(Calendar.MINUTE, 15);

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            // A fixed request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
            // every call. Setting the alarm again replaces the earlier one instead of adding
            // another.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setInexactRepeating
                    (AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmPendingIntent);
        }
    }
}
