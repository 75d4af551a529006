/*
 * Passes a tag and message to Android's debug-level log.
 */
package unnamed;

import android.util.Log;

public class DebugLog {

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
