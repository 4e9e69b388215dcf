/*
 * Wraps Android runtime permissions in static calls. init keeps the application context that
 * checkPermission reads, so it must run before any check. askForPermission either calls back at
 * once or files the callback under a fresh request code and asks the system. The activity must
 * pass its own onRequestPermissionsResult arguments on, and the callback is then looked up by that
 * code, dropped, and told granted or refused.
 */
package ac.themusicplayer.pro.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permission requests: each request keeps its callback under its own request code until
 * the activity hands the result back through {@link #onRequestPermissionsResult}.
 */
public class Ankit {

    private static Context context;
    /**
     * Pending callbacks by request code. An entry lives from the request until its result arrives,
     * so each callback is told at most once.
     */
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Starts at 1 and grows by one for each request that reaches the system, so requests waiting
     * at the same time get different codes.
     */
    private static int nextRequestCode = 1;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    /**
     * Calls back at once when every permission is already held.
     */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= checkPermission(permission);
        }
        if (granted) {
            callback.permissionGranted();
            return;
        }
        // Only requests that actually go to the system use up a code.
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code not issued here, such as one from another part of the app, finds no callback and
        // is ignored.
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed before the callback runs, so a callback that asks again is filed under a new
        // code.
        callbacks.remove(requestCode);
        // An empty result array, which the system returns when a request is interrupted, counts as
        // refused. For example, results {GRANTED, DENIED} also give false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
