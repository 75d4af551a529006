/*
 * Feeds StreamPlayer.readMetaBlocks bytes laid out as ICY blocks: five audio bytes, a length byte
 * in 16-byte units, then zero-padded metadata. It collects what the listener reports once the main
 * looper runs. A repeated title is reported once and an empty title as null. "artist - song" with
 * a StreamUrl is split into its parts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    @Test
    public void icyTitlesWithoutADashEmptyOrSplitOverReadsAreReportedOnce() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (String meta : new String[]{"StreamTitle='Solo';", "StreamTitle='Solo';", "StreamTitle='';", "StreamTitle='A - B';StreamUrl='http://x/a.png';"}) {
            stream.write("audio".getBytes());
            byte[] bytes = meta.getBytes();
            // The length byte counts 16-byte units, rounded up: "StreamTitle='Solo';" is 19 bytes,
            // giving (19 + 15) / 16 = 2.
            stream.write((bytes.length + 15) / 16);
            stream.write(bytes);
            // Zero padding fills the block to that size: 32 − 19 = 13 bytes.
            stream.write(new byte[(bytes.length + 15) / 16 * 16 - bytes.length]);
        }
        // At most three bytes a read, so every block is split over reads.
        FilterInputStream slow = new FilterInputStream(new ByteArrayInputStream(stream.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Caps every read at three bytes.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        List<StreamPlayer.TrackInfo> reported = new ArrayList<>();
        StreamPlayer player = new StreamPlayer(RuntimeEnvironment.getApplication(), null);
        player.setListener(new StreamPlayer.StreamPlayerListener() {
            public void onPrepared() {
            }

            public void onError() {
            }

            public void onUpdateMetaData(StreamPlayer.TrackInfo trackInfo) {
                reported.add(trackInfo);
            }

            public void onComplete() {
            }
        });
        try {
            // 5 matches the five "audio" bytes written before each metadata block.
            player.readMetaBlocks(slow, 5);
        } catch (EOFException endOfStream) {
            // the stream ends after the four blocks
        }
        // Reports reach the list only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Four blocks give three reports, since the repeated "Solo" is dropped.
        assertEquals(3, reported.size());
        assertEquals("Solo", reported.get(0).song);
        // A title without " - " sets only the song and leaves the artist null.
        assertNull(reported.get(0).artist);
        // An empty title is reported as null.
        assertNull(reported.get(1));
        assertEquals("A", reported.get(2).artist);
        assertEquals("B", reported.get(2).song);
        assertEquals("A - B", reported.get(2).title);
        assertEquals("http://x/a.png", reported.get(2).artwork);
    }
}
