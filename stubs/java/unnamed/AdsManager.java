package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: the privacy options form shows nothing
 * and hands straight back to the listener.
 */
public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public interface PrivacyOptionsListener {
        void onDismissed();
    }

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void showPrivacyOptions(Activity activity, PrivacyOptionsListener listener) {
        if (listener != null) listener.onDismissed();
    }
}
