/*
 * Holds playback state in one process-wide instance that the service and the screens share. That
 * state is the station list with its current index, the current StreamPlayer, a loading flag and
 * the last track info. Moves through the playlist wrap around. The player is either only dropped
 * or also released, depending on who owns it.
 */
package unnamed;

import com.pelbeno.deutschlandradios.model.RadioModel;

import java.util.ArrayList;

/** The playlist, the current station and the player that the service hands over. */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();

    private ArrayList<RadioModel> playlist;
    private int currentIndex = -1;
    private StreamPlayer streamPlayer;
    private boolean loading;
    private StreamPlayer.TrackInfo trackInfo;

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
        // A new list has no current station until setCurrentRadio or a move sets one.
        this.currentIndex = -1;
    }

    /** Makes the station the current one; false when it is not in the playlist. */
    public boolean setCurrentRadio(RadioModel model) {
        // indexOf compares with equals, which the models do not override, so only the same object
        // taken from the list is found.
        int index = playlist != null ? playlist.indexOf(model) : -1;
        if (index < 0) return false;
        currentIndex = index;
        return true;
    }

    public RadioModel getCurrentRadio() {
        return playlist != null && currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    public RadioModel getNextRadio() {
        return moveBy(1);
    }

    public RadioModel getPreviousRadio() {
        return moveBy(-1);
    }

    private RadioModel moveBy(int step) {
        if (playlist == null || playlist.isEmpty()) return null;
        // Adding the size before the modulo keeps the index non-negative. With 3 stations, next
        // from 2 gives 0 and previous from 0 gives 2; from -1, next gives 0.
        currentIndex = (currentIndex + step + playlist.size()) % playlist.size();
        return playlist.get(currentIndex);
    }

    public void setStreamPlayer(StreamPlayer streamPlayer) {
        this.streamPlayer = streamPlayer;
    }

    public void clearPlayer() {
        // Drops the reference without releasing the player, unlike release.
        streamPlayer = null;
    }

    public boolean hasPlayer() {
        return streamPlayer != null;
    }

    public boolean isPrepared() {
        return streamPlayer != null && streamPlayer.isPrepared();
    }

    public boolean isPlaying() {
        return streamPlayer != null && streamPlayer.isPlaying();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setTrackInfo(StreamPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public StreamPlayer.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    /** Forgets what the stopped service played. */
    public void onServiceStopped() {
        trackInfo = null;
        loading = false;
    }

    /** Releases the player when no service runs to do it. */
    public void release() {
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
    }
}
