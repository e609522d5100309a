/*
 * Static helpers: getSavedPath reads file paths from the private "paths" preferences, and
 * shiftTime does wrap-around clock arithmetic on "HH:mm" strings.
 */
package app.celltower;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class StringHelper {
    /**
     * Where app.helper.CryptoHelper.downloadTowers records the paths of the files it unpacked.
     */
    public static final String PATHS = "paths";

    /**
     * The path recorded under key, or null while that file is not there.
     */
    public static String getSavedPath(Activity activity, String key) {
        return activity.getSharedPreferences(PATHS, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * "HH:mm" moved by minutes (negative moves it earlier), across midnight either way.
     */
    public static String shiftTime(String time, int minutes) {
        String[] parts = time.trim().split(":");
        // floorMod keeps the total in 0..1439 even when it is negative. For example, "00:10"
        // shifted by -30 gives -20, which becomes 1420, or "23:40".
        int total = Math.floorMod(Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) + minutes, 24 * 60);
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
