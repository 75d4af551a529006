/*
 * Drives playback through the screen, the notification's buttons, YPYIntentReceiver broadcasts and
 * system audio events. It checks PlaybackManager, the play button's icon, the player broadcasts
 * and the notification text. The @Before waits until the shipped station plays, so every test
 * starts mid-playback with a service and notification in place. The player is Robolectric's
 * ShadowMediaPlayer captured by RadioTestCase, so volume can be read and prepare made to fail
 * directly.
 */
package com.pelbeno.deutschlandradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.pelbeno.deutschlandradios.model.RadioModel;
import com.pelbeno.deutschlandradios.stream.service.YPYIntentReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import unnamed.ExecutorProvider;
import unnamed.PlaybackManager;

public class PlaybackTest extends RadioTestCase {

    @Before
    public void play() throws InterruptedException {
        // Every test starts from playing and changes state from there.
        playing(true);
    }

    @Test
    public void playFromTheScreenLoadsThenPlaysAndTheNotificationNamesTheStation() {

        // Compares the first occurrence of each action in broadcast order.
        assertTrue(events().indexOf(".action.ACTION_LOADING") < events().indexOf(".action.ACTION_PLAY"));
        // resourceOf gives the resource id the drawable was loaded from, here the pause icon shown
        // while playing.
        assertEquals(R.drawable.ic_pause_white_36dp, resourceOf(content.fbPlay.getDrawable()));
        // Not VISIBLE accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, content.progressLoading.getVisibility());
        assertEquals("Deutschland Radio", host.notificationText(R.id.tv_radio_name));
    }

    @Test
    public void togglingPausesAndResumes() throws Exception {
        // Each click is followed by playing(), whose waitFor advances the host and so delivers
        // whatever the click started.
        content.fbPlay.performClick();
        playing(false);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, resourceOf(content.fbPlay.getDrawable()));
        content.fbPlay.performClick();
        playing(true);
        assertEquals(R.drawable.ic_pause_white_36dp, resourceOf(content.fbPlay.getDrawable()));
    }

    @Test
    public void theNotificationButtonsToggleAndStopThroughTheReceiver() throws Exception {
        click(R.id.btn_play);
        playing(false);
        click(R.id.btn_play);
        playing(true);
        click(R.id.btn_stop);
        // The stop ends the service, so runStartedServices has already cleared host.service.
        assertNull(host.service);
        // Stop must be the last player broadcast sent.
        assertEquals(".action.ACTION_STOP", events().get(events().size() - 1));
        assertFalse(PlaybackManager.getInstance().hasPlayer());
    }

    @Test
    public void aStopWhileTheStreamIsLoadingLeavesNoPlayer() throws Exception {
        // A task waiting on this latch occupies the player executor, holding back the play
        // request's work until the stop has been handled.
        CountDownLatch loading = new CountDownLatch(1);
        ExecutorService playerExecutor = ExecutorProvider.getInstance().getPlayerExecutor();
        playerExecutor.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException ignored) {
            }
        });
        screen.playModel(PlaybackManager.getInstance().getCurrentRadio());
        host.advance(0);
        Thread.sleep(200); // the stream's link is handed to the held player executor
        screen.sendMusicAction(".action.ACTION_STOP");
        host.advance(0);
        // Released only after the stop, so the held stream work runs last.
        loading.countDown();
        // Waiting on an empty task lets the executor work through what was queued before checking
        // that no player remains.
        playerExecutor.submit(() -> { }).get();
        assertFalse(PlaybackManager.getInstance().hasPlayer());
    }

    private void click(int buttonId) {
        host.notificationView(buttonId).performClick();
        // Delivers any service intent the notification click started.
        host.advance(0);
    }

    @Test
    public void nextAndPreviousMoveThroughTheStationsWrappingRound() throws Exception {
        RadioModel first = PlaybackManager.getInstance().getCurrentRadio();
        // The second station shares the first one's stream URL, so it plays against the same
        // server.
        RadioModel second = new RadioModel(new JSONObject("{id:2,name:Second,link_radio:'http://localhost:18080/stream'}"));
        PlaybackManager.getInstance().setPlaylist(new ArrayList<>(Arrays.asList(first, second)));
        // Starting at the first station makes NEXT go to Second first and then wrap back.
        PlaybackManager.getInstance().setCurrentRadio(first);
        // Explicit broadcast to YPYIntentReceiver with the action prefixed by the package name.
        Intent next = new Intent(screen, YPYIntentReceiver.class).setAction(screen.getPackageName() + ".action.ACTION_NEXT");
        // The first NEXT moves from index 0 to Second; the second NEXT, from the last station,
        // wraps back to index 0.
        for (String expected : new String[]{"Second", "Deutschland Radio"}) {
            screen.sendBroadcast(next);
            host.advance(0);
            playing(true);
            assertEquals(expected, host.notificationText(R.id.tv_radio_name));
        }
        // From the first station, PREVIOUS wraps round to the last one, Second.
        screen.sendMusicAction(".action.ACTION_PREVIOUS");
        host.advance(0);
        playing(true);
        assertEquals("Second", host.notificationText(R.id.tv_radio_name));
    }

    @Test
    public void aTrackTitleFromTheStreamReachesTheScreenAndTheNotification() throws Exception {
        // The stream's title metadata arrives after playback starts, so this waits for an "artist
        // - song" text.
        assertTrue(host.waitFor(() -> content.tvTitle.getText().toString().contains(" - ")));
        String[] title = content.tvTitle.getText().toString().split(" - ");
        assertEquals(title[0], content.tvArtist.getText().toString());
        // The screen's artist line shows part [0], while the notification puts the song first: "A
        // - B" shows there as "B - A".
        assertEquals(title[1] + " - " + title[0], host.notificationText(R.id.tv_info));
    }

    @Test
    public void aFailingPrepareEndsInErrorWithItsToast() throws Exception {
        // Registers an IOException for this exact URL, so the next prepare on it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:18080/stream"), new IOException("refused"));
        screen.playModel(PlaybackManager.getInstance().getCurrentRadio());
        assertTrue(host.waitFor(() -> events().contains(".action.ACTION_ERROR")));
        assertEquals(screen.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
        // The error also ends the service.
        assertNull(host.service);
    }

    @Test
    public void headphonesComingOutPauseOnlyWhilePlaying() throws Exception {
        // The first noisy broadcast pauses live audio; the second comes while paused and must not
        // resume it.
        screen.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.advance(0);
        playing(false);
        screen.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // A longer advance gives an unwanted resume time to show.
        host.advance(100);
        playing(false);
    }

    @Test
    public void focusLossPausesAndATransientDuckLowersTheVolume() throws Exception {
        // Takes the listener from the app's latest focus request and calls it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(screen.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.1, within 0.001, and regaining focus restores 1.
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        playing(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        playing(true);
        // After a resume on regained focus, the user's toggle pauses at once.
        content.fbPlay.performClick();
        playing(false);
        content.fbPlay.performClick();
        playing(true);
        // A permanent loss pauses as well.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        playing(false);
    }
}
