/*
 * Turns each firing of the daily alarm into one recipe notification. While the "notistatus"
 * preference is 0, a delivery only sets it to 1 and shows nothing. Later deliveries make sure the
 * channel exists, then pick one of two notification kinds at random, then one of four message
 * strings for that kind. Both kinds open MainActivity with a "todayspecial" extra whose value
 * tells them apart. Both post under id 0, so each notification replaces the one before it.
 */
package com.melvonex.slowcookerrecipes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Random;

/**
 * Receives the broadcast that BootReceiver.turnonalarm schedules through AlarmManager with an
 * explicit intent to this class.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String DEBUG_TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Private preferences file "pref" (mode 0), which BootReceiver and ChefCommunityFragment
        // also read.
        SharedPreferences prefs = context.getSharedPreferences("pref", 0);
        int notistatus = prefs.getInt("notistatus", 0);
        // The value is 0 when the key is absent, so the first delivery after install only records
        // 1. commit writes synchronously, so the next delivery is sure to see 1.
        if (notistatus == 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pref", 0).edit();
            editor.putInt("notistatus", 1);
            editor.commit();
        } else {
            // Runs on every delivery before notify. Creating a channel whose id already exists
            // does not add a second one.
            createNotificationChannel(context);

            Random rand = new Random();
            int min = 0;
            int max = 2;
            // picks 0 or 1 to choose between the two notification kinds
            int randomNum = rand.nextInt((max - min)) + min;

            if (randomNum ==0) {
                ArrayList<String> qotd = new ArrayList<String>();
                qotd.add(context.getString(R.string.message0));
                qotd.add(context.getString(R.string.message1));
                qotd.add(context.getString(R.string.message2));
                qotd.add(context.getString(R.string.message3));
                // With four messages, size is 3, so nextInt(3 - 0 + 1) = nextInt(4) gives 0..3,
                // every valid index. Because size comes from the list, adding a message keeps the
                // range correct.
                int size = qotd.size() - 1;
                int min2 = 0;
                int max2 = size;
                //                    nextInt is normally exclusive of the top value, so add 1 to make it inclusive
                int randomNum2 = rand.nextInt((max2 - min2) + 1) + min2;
                Intent resultIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context. CLEAR_TASK drops any existing task so MainActivity starts fresh.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extra's value is "todayspecial" here and "kitchenstories" in the other
                // branch. It is the only difference the opened activity receives.
                resultIntent.putExtra("todayspecial", "todayspecial");
                // Both branches use request code 0 with the same target. Intent matching ignores
                // extras, so they share one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its
                // extras with the newest ones.
                PendingIntent pending = PendingIntent.getActivity(context, 0,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "recipe_app");
                // The same small icon is set either way. The accent color is applied only on
                // Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                    builder.setColor(context.getResources().getColor(R.color.material_drawer_primary));
                } else {
                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                }
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                builder.setLargeIcon(bm);
                // BigTextStyle lets the chosen message expand past one line when the notification
                // is opened up.
                builder.setContentTitle(context.getString(R.string.title0)).setStyle(new NotificationCompat.BigTextStyle().bigText(qotd.get(randomNum2))).setContentIntent(
                        pending).setPriority(Notification.PRIORITY_DEFAULT);
                // Removes the notification once the user taps it.
                builder.setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(0, builder.build());
            } else {
                // Mirrors the first branch with message4-7, title1 and the "kitchenstories" extra
                // value.
                ArrayList<String> qotd = new ArrayList<String>();
                qotd.add(context.getString(R.string.message4));
                qotd.add(context.getString(R.string.message5));
                qotd.add(context.getString(R.string.message6));
                qotd.add(context.getString(R.string.message7));
                int size = qotd.size() - 1;
                int min2 = 0;
                int max2 = size;
                //                    nextInt is normally exclusive of the top value, so add 1 to make it inclusive
                int randomNum2 = rand.nextInt((max2 - min2) + 1) + min2;
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra("todayspecial", "kitchenstories");
                PendingIntent pending = PendingIntent.getActivity(context, 0,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "recipe_app");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                    builder.setColor(context.getResources().getColor(R.color.material_drawer_primary));
                } else {
                    builder.setSmallIcon(R.drawable.ic_restaurant_black_24dp);
                }
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                builder.setLargeIcon(bm);
                builder.setContentTitle(context.getString(R.string.title1)).setStyle(new NotificationCompat.BigTextStyle().bigText(qotd.get(randomNum2))).setContentIntent(
                        pending).setPriority(Notification.PRIORITY_DEFAULT);
                builder.setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(0, builder.build());
            }
        }
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name and description are what the user sees for this channel in system
            // notification settings.
            CharSequence name = "Recipe Notification";
            String description = "Recipe notification for you";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id "recipe_app" must match the id passed to NotificationCompat.Builder, or the
            // notification has no channel on API 26+.
            NotificationChannel channel = new NotificationChannel("recipe_app", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
