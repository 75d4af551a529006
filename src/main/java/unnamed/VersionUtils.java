/*
 * Answers whether the running device's API level is at least Oreo, or at least Android 12, for
 * callers that branch on platform version.
 */
package unnamed;

import android.os.Build;

public class VersionUtils {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 12 and later require a mutability flag on every PendingIntent. */
    public static boolean needsImmutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
