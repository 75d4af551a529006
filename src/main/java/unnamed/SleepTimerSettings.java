/*
 * Reads and writes four values in one private preferences file; the getters return false or 0 when
 * nothing was stored. apply updates memory at once and writes to disk in the background, so a read
 * right after a set already sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings: running flag, member level, rated flag and sleep minutes. */
public class SleepTimerSettings {
    private static final String PREFS = "radio_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRunning(Context context) {
        return prefs(context).getBoolean("running", false);
    }

    /**
     * The running flag is what checkAppState in the base screen tests to decide whether to watch
     * the network.
     */
    public static void setRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("running", running).apply();
    }

    public static int getMemberLevel(Context context) {
        return prefs(context).getInt("member_level", 0);
    }

    public static void setMemberLevel(Context context, int level) {
        prefs(context).edit().putInt("member_level", level).apply();
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static int getSleepMinutes(Context context) {
        return prefs(context).getInt("sleep_minutes", 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_minutes", minutes).apply();
    }
}
