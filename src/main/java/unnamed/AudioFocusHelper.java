/*
 * Requests and abandons focus for the music stream with this object as the platform's listener.
 * Each focus change becomes one call on AudioFocusListener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/** Asks AudioManager for the music stream's focus and hands its changes to the listener. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean requestFocus() {
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result gives false.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            listener.onGainedAudioFocus();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            listener.onLostAudioFocus();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Transient losses pass along whether the player may duck, that is, keep playing at a
            // lower volume. Other changes, such as a transient gain, are ignored.
            listener.onTransientLossAudioFocus(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            listener.onTransientLossAudioFocus(true);
        }
    }
}
