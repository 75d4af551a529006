package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad consent service, which is not rebuilt here: no consent is ever required,
 * so the privacy options are never asked for.
 */
public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();

    public static ConsentManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }
}
