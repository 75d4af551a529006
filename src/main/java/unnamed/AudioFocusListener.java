/*
 * Receives focus changes from AudioFocusHelper; canDuck allows playing on at a lower volume.
 */
package unnamed;

public interface AudioFocusListener {
    void onGainedAudioFocus();

    void onLostAudioFocus();

    void onTransientLossAudioFocus(boolean canDuck);
}
