package unnamed;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: every purchase
 * answers unpaid.
 */
public class BillingManager {

    public static boolean purchase(Activity activity, int level) {
        return false;
    }
}
