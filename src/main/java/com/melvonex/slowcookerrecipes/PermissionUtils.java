/*
 * Static helpers that ask for runtime permissions and then interpret the result that arrives in
 * the activity's permission callback.
 */
package com.melvonex.slowcookerrecipes;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Returns true without prompting when every permission is already granted, including when none
     * are given. Otherwise it asks only for the missing ones under requestId and returns false;
     * the answer arrives in the activity's callback.
     */
    public static boolean requestPermission(Activity activity, int requestId, String... permissions) {
        boolean granted = true;
        ArrayList<String> permissionsList = new ArrayList<>();

        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(activity, permission);
            boolean hasPermission = (permissionState == PackageManager.PERMISSION_GRANTED);
            granted = granted && hasPermission;
            if (!hasPermission) {
                permissionsList.add(permission);
            }
        }

        if (granted) {
            return true;
        }
        else {
            String[] newPermissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(activity, newPermissions, requestId);
            return false;
        }
    }



    /**
     * True only when requestCode matches requestId, grantResults is non-empty and every entry is
     * granted; an empty array gives false.
     */
    public static boolean permissionGranted(int requestCode, int requestId, int[] grantResults) {
        if (requestCode == requestId) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return false;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

}
