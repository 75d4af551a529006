/*
 * Wraps one MediaPlayer for one stream. setDataSource starts asynchronous preparation and, in
 * parallel on the network pool, opens a second connection that asks for ICY metadata. The metadata
 * loop reads blocks until release and posts each new title to the listener on the main thread.
 * release sets a volatile flag that the loop and the callbacks check. It also disconnects the
 * metadata connection, so a blocked read ends.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Plays a stream with android.media.MediaPlayer and, as MediaPlayer gives no stream metadata,
 * reads the stream's ICY metadata itself over a second request.
 */
public class StreamPlayer {

    public static class TrackInfo {
        public String title;
        public String artist;
        public String song;
        public String artwork;
        public String coverArtUrl;
    }

    public interface StreamPlayerListener {
        void onPrepared();

        void onError();

        void onUpdateMetaData(TrackInfo trackInfo);

        void onComplete();
    }

    private final Context context;
    private final String userAgent;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StreamPlayerListener listener;
    /**
     * prepared is never cleared, so isPrepared also checks released.
     */
    private volatile boolean prepared;
    private volatile boolean released;
    /**
     * Published before the request so that release can disconnect it from another thread.
     */
    private volatile HttpURLConnection metaConnection;
    /**
     * Touched only by the metadata thread. A repeat of the same title is not reported again.
     */
    private String lastTitle;

    public StreamPlayer(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPrepared();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onComplete();
        });
    }

    public void setListener(StreamPlayerListener listener) {
        this.listener = listener;
    }

    /** Prepares the stream asynchronously and starts reading its metadata. */
    public void setDataSource(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(userAgent)) headers.put("User-Agent", userAgent);
        mediaPlayer.setDataSource(context, Uri.parse(url), headers);
        mediaPlayer.prepareAsync();
        // The metadata read blocks for as long as the stream lasts, which is why it runs on the
        // cached network pool.
        ExecutorProvider.getInstance().getNetworkExecutor().execute(() -> readMetadata(url));
    }

    public boolean isPrepared() {
        return prepared && !released;
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        released = true;
        HttpURLConnection connection = metaConnection;
        if (connection != null) connection.disconnect();
        mediaPlayer.release();
    }

    private void readMetadata(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            metaConnection = connection;
            connection.setRequestProperty("Icy-MetaData", "1");
            if (!TextUtils.isEmpty(userAgent)) connection.setRequestProperty("User-Agent", userAgent);
            // Reading the header opens the connection. A server that sends no icy-metaint gives 0,
            // and then no metadata is read.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt > 0 && !released) readMetaBlocks(connection.getInputStream(), metaInt);
            connection.disconnect();
        } catch (Exception ex) {
            // A disconnect from release ends a blocked read with an exception, so stopping also
            // lands here.
            DebugLog.logD("StreamPlayer", "metadata stopped: " + ex);
        }
    }

    /**
     * After every metaInt bytes of audio comes one length byte (times 16) of metadata. Each new
     * title is reported on the main thread until the player is released or the stream ends.
     */
    void readMetaBlocks(InputStream in, int metaInt) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] audio = new byte[metaInt];
        while (!released) {
            data.readFully(audio);
            // The length byte counts 16-byte units: 2 means a 32-byte block, and 0 means an empty
            // block, which is skipped.
            byte[] block = new byte[data.readUnsignedByte() * 16];
            data.readFully(block);
            String meta = new String(block, StandardCharsets.UTF_8).trim();
            String title = icyValue(meta, "StreamTitle");
            // A block without StreamTitle gives a null title. After a titled block, that null
            // still counts as new and posts a null TrackInfo.
            if (block.length == 0 || Objects.equals(title, lastTitle)) continue;
            lastTitle = title;
            TrackInfo info = parseMetadata(title, icyValue(meta, "StreamUrl"));
            mainHandler.post(() -> {
                if (!released && listener != null) listener.onUpdateMetaData(info);
            });
        }
    }

    private static TrackInfo parseMetadata(String title, String url) {
        if (TextUtils.isEmpty(title)) return null;
        TrackInfo info = new TrackInfo();
        info.title = title;
        int dash = title.indexOf(" - ");
        info.artist = dash >= 0 ? title.substring(0, dash) : null;
        // The first " - " splits artist from song: "X - Y" gives artist "X" and song "Y". Without
        // it, the whole title is the song and the artist is null.
        info.song = dash >= 0 ? title.substring(dash + 3) : title;
        info.artwork = TextUtils.isEmpty(url) ? null : url;
        return info;
    }

    private static String icyValue(String meta, String key) {
        int start = meta.indexOf(key + "='");
        if (start < 0) return null;
        start += key.length() + 2;
        int end = meta.indexOf("';", start);
        // For "StreamTitle='X';", start moves past "StreamTitle='" to X, and end finds "';",
        // giving "X". Without "';", the value runs to the last quote, or is empty when no quote
        // follows.
        return meta.substring(start, end >= 0 ? end : Math.max(start, meta.lastIndexOf('\'')));
    }
}
