/*
 * Runs radio stream playback as a started foreground service, driven by action intents in
 * onStartCommand and by callbacks from the stream player and the audio-focus helper. A start goes
 * startPlayer to loadStream, which resolves the station link on the network executor and then
 * creates and prepares the player on the player executor; onPrepared then marks the state playing
 * and starts sound. The int playState, the isStarting flag and the audioFocus level are shared by
 * all these paths and decide which step runs next. Each change is reported as one
 * ACTION_BROADCAST_PLAYER intent with a KEY_ACTION sub-action, and the foreground notification is
 * rebuilt after most changes.
 */
package com.pelbeno.deutschlandradios.stream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelbeno.deutschlandradios.R;
import com.pelbeno.deutschlandradios.XMultiRadioMainActivity;
import com.pelbeno.deutschlandradios.XSingleRadioMainActivity;
import com.pelbeno.deutschlandradios.model.ConfigureModel;
import com.pelbeno.deutschlandradios.model.RadioModel;
import com.pelbeno.deutschlandradios.ypylibs.model.AbstractModel;
import com.pelbeno.deutschlandradios.ypylibs.model.ResultModel;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ApiClient;
import unnamed.AudioFocusHelper;
import unnamed.AudioFocusListener;
import unnamed.DebugLog;
import unnamed.ExecutorProvider;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.SleepTimerSettings;
import unnamed.StreamPlayer;
import unnamed.VersionUtils;

/**
 * Manager and controller of media playback, storing information about
 * and play status
 */
public class YPYStreamService extends Service implements AudioFocusListener {

    /**
     * Focus level kept in audioFocus; resumePlayback reads it to decide between pausing, playing
     * at 0.1 volume and playing at full volume.
     */
    public enum AudioFocus {
        NO_FOCUS_NO_DUCK,    //audioFocus don't have focus, cannot duck
        NO_FOCUS_CAN_DUCK,    //audioFocus don't have focus, can duck
        FOCUSED    //audioFocus have full focus
    }

    /**
     * Playback states held in playState and only compared for equality; COMPLETE and NETWORK_ERROR
     * are the states in which a toggle request restarts the station instead of pausing or
     * resuming.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_ERROR = 5;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_NETWORK_ERROR = 7;

    /**
     * Starts as STOPPED so the first toggle goes through changeTrack and starts the current
     * station rather than trying to pause.
     */
    private int playState = STATE_STOPPED;
    /**
     * Created while the service is constructed on the main thread, so its posts run there; only
     * the sleep countdown uses it, which is why updateSleepTimer can clear all of its messages.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Holds only the 30-second view-count timeout, so clearing it cancels a pending count without
     * touching the sleep countdown.
     */
    private final Handler countHandler = new Handler();

    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
    private AudioFocusHelper audioFocusHelper;

    private RadioModel radioModel;
    private StreamPlayer streamPlayer;
    private NotificationManager notificationManager;
    /**
     * True when the user toggled from the playing state; onGainedAudioFocus then leaves the pause
     * alone instead of resuming it.
     */
    private boolean wasPaused;
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported and all control arrives through
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The service passes itself as the listener, so focus changes arrive through the three
        // AudioFocusListener callbacks below.
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, clears both handlers and leaves the foreground state before the
        // focus is given back.
        stopService();
        //relax audio resource for another app
        onLostAudioFocus();
    }

    /**
     * Set by startPlayer and cleared once the player has been created and given its URL, or on
     * stop or reset; while set, further startPlayer calls return at once so a second load does not
     * begin over the first.
     */
    private boolean isStarting;
    /**
     * Wall-clock time the count started, taken when the station reached onPrepared; 0 means no
     * count is running.
     */
    private long playStartTime;
    /**
     * Id of the station whose view is being timed; 0 means none, which flushPendingViewCount
     * checks before sending anything.
     */
    private long pivotRadioId;

    /*==================== Start handler main sleep mode logic here ========================*/

    private int sleepRemainingMillis;

    /**
     * Restarts the countdown from the stored sleep setting; clearing mainHandler first drops any
     * earlier countdown so two chains never tick at once.
     */
    private void updateSleepTimer() {
        try {
            int minutes = SleepTimerSettings.getSleepMinutes(this);
            //reset handler
            mainHandler.removeCallbacksAndMessages(null);

            if (minutes > 0) {
                // Minutes become milliseconds, e.g. 15 minutes gives 900000; being whole seconds,
                // ticks of 1000 land exactly on 0 and never on the -1 that broadcastState treats
                // as no value.
                sleepRemainingMillis = minutes * 60_000;
                scheduleSleepTick();
            } else {
                //if sleep mode isn't enabled => just broadcast to reset timer user input
                broadcastState(".action.ACTION_UPDATE_SLEEP_MODE", 0L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleSleepTick() {
        try {
            if (sleepRemainingMillis > 0) {
                // One post per second; each tick schedules the next, so the countdown is a chain
                // of single posts that one clear stops.
                mainHandler.postDelayed(this::onSleepTick, 1000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSleepTick() {
        // Each tick broadcasts what is left, e.g. 899000 after the first second of a 15-minute
        // timer; after the 900th tick the service stops as if the user had pressed stop.
        sleepRemainingMillis -= 1000;
        broadcastState(".action.ACTION_UPDATE_SLEEP_MODE", sleepRemainingMillis);
        if (sleepRemainingMillis <= 0) {
            stopWithBroadcast();
        } else {
            scheduleSleepTick();
        }
    }
    /*==================================================================*/

    /*=================Handle Count View Listener here for skip feature=======*/

    private void resetCountState() {
        // Clears the timing fields and the station's counting flag, so countViewIfAllowed may
        // start a fresh count the next time a station is prepared.
        countHandler.removeCallbacksAndMessages(null);
        playStartTime = 0L;
        pivotRadioId = 0L;

        RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
        if (radioModel != null) {
            radioModel.setCalculateCount(false);
        }
    }

    /**
     * Marks the current station as being counted and arms a 30-second timeout; the flag keeps
     * countViewIfAllowed from arming a second timer while this one runs.
     */
    private void startCountTimer(long radioId) {
        try {
            RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
            if (radioModel != null) {
                radioModel.setCalculateCount(true);
            }
            playStartTime = System.currentTimeMillis();
            pivotRadioId = radioId;
            countHandler.removeCallbacksAndMessages(null);
            countHandler.postDelayed(this::onCountTimeout, 30000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCountTimeout() {
        recordViewCount(pivotRadioId);
    }

    private void recordViewCount(long radioId) {
        try {
            countHandler.removeCallbacksAndMessages(null);
            // Picks the sign of the update: the timeout path always passes the 30-second mark and
            // sends +1, while an early flush sends -1, e.g. a station left after 12 seconds gives
            // 12000 < 30000 and delta -1.
            boolean countAsView = (System.currentTimeMillis() - playStartTime) >= 30000L;
            int delta = countAsView ? 1 : -1;
            sendViewCountAsync(radioId, delta);
            // Clearing state after sending makes a later flush find playStartTime and pivotRadioId
            // at 0 and send nothing, so each counted play yields at most one update.
            resetCountState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called before a play, next or previous action; if the current station's count is still
     * running and under 30 seconds old, it sends that station's -1 skip update right away.
     */
    public void flushPendingViewCount() {
        try {
            RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
            if (radioModel != null && radioModel.isCalculateCount() && pivotRadioId > 0L && playStartTime > 0L) {
                long deltaView = System.currentTimeMillis() - playStartTime;
                DebugLog.logD("DCM", "======>update skip count pivotRadioId=" + pivotRadioId + "=>deltaView=" + deltaView);
                // At 30 seconds or more nothing is sent here; the timeout posted by
                // startCountTimer sends the +1.
                if (deltaView < 30000L) {
                    recordViewCount(pivotRadioId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendViewCountAsync(long radioId, int delta) {
        try {
            // When offline the update is dropped, not queued for later.
            if (NetworkUtils.isOnline(this)) {
                ExecutorProvider.getInstance().getBackgroundExecutor().execute(() -> sendViewCount(radioId, delta));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendViewCount(long radioId, int delta) {
        try {
            ConfigureModel config = AppConfig.getInstance(YPYStreamService.this).getConfigureModel();
            // A missing configuration passes a null endpoint and key to the client; the result
            // message is only logged.
            ResultModel<AbstractModel> resultModel = ApiClient.updateCount(config != null ? config.getUrlEndPoint() : null, config != null ? config.getApiKey() : null, radioId, "view", delta);
            DebugLog.logD("DCM", "========>updateViewCount result=" + (resultModel != null ? resultModel.getMsg() : null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /*=======================================================================*/

    /*===========================Broadcast Action========================*/
    private void broadcastAction(String action) {
        // -1 is the sentinel that makes broadcastState leave out the value extra.
        broadcastState(action, -1L);
    }

    /**
     * All player events share one intent action; the event itself travels in KEY_ACTION, so a
     * receiver needs only one filter.
     */
    private void broadcastState(String action, long value) {
        try {
            Intent broadcastIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            broadcastIntent.putExtra("KEY_ACTION", action);
            if (value != -1L) {
                broadcastIntent.putExtra("value", value);//only push related value
            }
            sendBroadcast(broadcastIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void broadcastStringExtra(String action, String value) {
        try {
            Intent broadcastIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            broadcastIntent.putExtra("KEY_ACTION", action);
            broadcastIntent.putExtra("value", value);//only push related value
            sendBroadcast(broadcastIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*==================================================*/

    /*=============Start handler process playback and handle player listener here ==================*/

    private void playStreamUrl(String url) {
        //go to prepare part
        prepareStream(url);
        // Runs on the player executor after prepareStream, so the start window closes only once a
        // player exists or the start has been dropped.
        isStarting = false;
    }

    /**
     * Runs on the network executor that loadStream hands it to; the resolved link is passed on to
     * the player executor so player creation happens on a separate thread.
     */
    private void resolveAndPlayStream() {
        //get link
        String link = radioModel.getLinkRadio(YPYStreamService.this);
        DebugLog.logD("DCM", "=====>startStreamMusic=" + link);
        //prepare player
        ExecutorProvider.getInstance().getPlayerExecutor().execute(() -> this.playStreamUrl(link));
    }

    /**
     * Synchronized on the service with releasePlayer, prepareStream and startPlayer, so the player
     * reference is not swapped during a release.
     */
    private synchronized void loadStream() {
        if (radioModel != null) {
            // Resets playState to STATE_STOPPED and drops any running view count before the new load.
            releasePlayer(true);
            //notify state as loading first and update notification
            broadcastAction(".action.ACTION_LOADING");
            updateNotification();
            // Stays set until onPrepared or onError clears it; the notification receiver checks it
            // and drops NEXT presses while a station is loading.
            PlaybackManager.getInstance().setLoading(true);
            ExecutorProvider.getInstance().getNetworkExecutor().execute(YPYStreamService.this::resolveAndPlayStream);
        }
    }

    private void playNextStation() {
        try {
            //skip feature
            wasPaused = false;
            // Moves the manager's station cursor forward; a null next station is treated as an
            // error and stops the service with ACTION_ERROR.
            radioModel = PlaybackManager.getInstance().getNextRadio();
            if (radioModel != null) {
                this.startPlayer();
            } else {
                playState = STATE_ERROR;
                stopWithBroadcast();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void restartPlayback() {
        //play feature and error => replay feature
        wasPaused = false;
        // Forced replay ignores the current state, so a station in COMPLETE, NETWORK_ERROR or any
        // other state is loaded again from its link.
        this.changeTrack(true);
    }

    private void playPreviousStation() {
        try {
            //skip feature
            wasPaused = false;
            radioModel = PlaybackManager.getInstance().getPreviousRadio();
            if (radioModel != null) {
                this.startPlayer();
            } else {
                playState = STATE_ERROR;
                stopWithBroadcast();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads STATE_ERROR before calling stopService, because its releasePlayer(true) resets
     * playState to STOPPED and the error would otherwise turn into a plain stop.
     */
    private void stopWithBroadcast() {
        boolean error = false;
        isStarting = false;
        wasPaused = false;
        if (playState == STATE_ERROR) {
            error = true;
        }
        try {
            //release service
            stopService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (error) {
            broadcastAction(".action.ACTION_ERROR");
        } else {
            broadcastAction(".action.ACTION_STOP");
        }
    }

    /**
     * PAUSED or STOPPED go to changeTrack to resume or start; every other state goes to
     * pausePlayback, which changes state only from PLAYING or stops when no station or player is
     * set.
     */
    private void togglePlayback() {
        try {
            //paused or stopped => resume or start
            if (playState != STATE_PAUSED && playState != STATE_STOPPED) {
                this.pausePlayback();
            }
            else {
                this.changeTrack(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pausePlayback() {
        // Without a station or player there is nothing to pause, so the service stops and reports
        // ACTION_ERROR.
        if (radioModel == null || streamPlayer == null) {
            playState = STATE_ERROR;
            stopWithBroadcast();
            return;
        }
        try {
            if (playState == STATE_PLAYING) {
                playState = STATE_PAUSED;
                streamPlayer.pause();
                updateNotification();
                broadcastAction(".action.ACTION_PAUSE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failing pause moves on to the next station rather than leaving the player half
            // paused.
            playNextStation();
        }
    }

    private void changeTrack(boolean isForceReplay) {
        // Re-reads the station from the manager, so a selection made elsewhere since the last
        // start is picked up here.
        if ((radioModel = PlaybackManager.getInstance().getCurrentRadio()) == null) {
            playState = STATE_ERROR;
            stopWithBroadcast();
            return;
        }
        // STOPPED and PLAYING load the station again from its link; PAUSED resumes the existing
        // player; PREPARING, ERROR, COMPLETE and NETWORK_ERROR do nothing here unless forced.
        if (playState == STATE_STOPPED || playState == STATE_PLAYING || isForceReplay) {
            this.startPlayer();
            //update title
            broadcastAction(".action.ACTION_NEXT");
        } else if (playState == STATE_PAUSED) {
            //resume from pause state
            playState = STATE_PLAYING;
            // Focus is requested before resuming so resumePlayback sees the new level and does not
            // pause again at once.
            requestAudioFocus();
            this.resumePlayback();
            updateNotification();
        }
    }

    private void resumePlayback() {
        try {
            if (streamPlayer == null) {
                return;
            }
            // Only PLAYING or PAUSED may start the player; during PREPARING the sound waits for
            // onPrepared, which sets PLAYING and calls this again.
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                // Without audio focus the player is paused. If we may duck, we just lower
                // the volume, then resume / start the player if needed
                if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    if (streamPlayer.isPlaying()) {
                        // togglePlayback reaches pausePlayback here, moving PLAYING to PAUSED
                        // without setting wasPaused, so a later focus gain can resume it.
                        togglePlayback();
                    }
                    return;
                }

                if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                    // Ducking keeps the stream audible at one tenth volume until
                    // onGainedAudioFocus calls this again with full focus.
                    streamPlayer.setVolume(0.1f); // we'll be relatively quiet
                } else {
                    streamPlayer.setVolume(1.0f); // we can be loud
                }
                if (!streamPlayer.isPlaying()) { // if we were paused
                    streamPlayer.start();
                }
                broadcastAction(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both handlers are cleared first so no sleep tick or count timeout runs against a released
     * player after the service has stopped.
     */
    private void stopService() {
        //release service
        countHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        releasePlayer(true);
        try {
            stopForeground(true);
            stopSelf();
            PlaybackManager.getInstance().onServiceStopped();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isReset false keeps the current playState, which lets onComplete and ACTION_CONNECTION_LOST
     * keep COMPLETE or NETWORK_ERROR so the next toggle knows to restart.
     */
    private synchronized void releasePlayer(boolean isReset) {
        try {
            resetCountState();
            if (streamPlayer != null) {
                streamPlayer.release();
                //clear player reference in the manager
                PlaybackManager.getInstance().clearPlayer();
                streamPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isReset) {
            playState = STATE_STOPPED;
        }
    }

    /**
     * Drops the player but keeps the service, its notification and playState; used when a stream
     * ends or the connection is lost.
     */
    private void resetPlayer() {
        isStarting = false;
        try {
            if (streamPlayer != null) {
                releasePlayer(false);
            }
            updateNotification();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //load cover async
    private void loadCoverArtIfEnabled(String songName, String artistName, StreamPlayer.TrackInfo trackInfo) {
        // The lookup needs a connection and a track info to store the URL on; with neither song
        // nor artist there is nothing to search for.
        if (!NetworkUtils.isOnline(YPYStreamService.this) || trackInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(songName) && TextUtils.isEmpty(artistName)) {
            return;
        }
        ExecutorProvider.getInstance().getNetworkExecutor().execute(() -> fetchCoverArt(songName, artistName, trackInfo));
    }

    /**
     * Synchronized so it cannot interleave with a stop releasing the player on another thread.
     */
    private synchronized void prepareStream(String url) {
        // A stop while the link was loading has cleared isStarting and released the player, so
        // no player is created for it.
        if (!isStarting && playState == STATE_STOPPED) {
            return;
        }
        createPlayer();
        try {
            if (streamPlayer != null) {
                // Stays PREPARING until the listener's onPrepared or onError moves it on.
                playState = STATE_PREPARING;
                streamPlayer.setDataSource(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A bad URL or a player failure stops the service and reports ACTION_ERROR.
            playState = STATE_ERROR;
            stopWithBroadcast();
        }
    }

    /**
     * Focus is requested before the isStarting check, so even a start dropped as a duplicate still
     * asks for focus.
     */
    private synchronized void startPlayer() {
        this.requestAudioFocus();
        if (isStarting) {
            return;
        }
        // Reset to STOPPED with isStarting set, so prepareStream, which bails out only when
        // isStarting is false and the state is STOPPED, goes ahead for this start.
        playState = STATE_STOPPED;
        isStarting = true;
        if (radioModel == null) {
            playState = STATE_ERROR;
            stopWithBroadcast();
            return;
        }
        if (streamPlayer != null) {
            releasePlayer(true);
        }
        this.loadStream();
    }

    /**
     * Called from onPrepared; the station's counting flag keeps a second timer from starting while
     * one is already running.
     */
    private void countViewIfAllowed() {
        RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
        if (radioModel != null) {
            boolean isAllowCount = !radioModel.isCalculateCount();
            DebugLog.logD("DCM", "======>isAllowCount=" + isAllowCount);
            if (isAllowCount) {
                startCountTimer(radioModel.getId());
            }
        }
    }

    // Called by AudioFocusHelper.
    @Override
    public void onGainedAudioFocus() {
        try {
            // Sets the level to FOCUSED before resumePlayback reads it; the helper is asked again
            // only if focus is not already held.
            requestAudioFocus();
            // Resumes only a pause caused by focus loss (onLostAudioFocus toggles without setting
            // wasPaused), and brings a ducked player back to full volume.
            if (playState == STATE_PLAYING || (playState == STATE_PAUSED && !wasPaused)) {
                playState = STATE_PLAYING;
                resumePlayback();
                updateNotification();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Called by AudioFocusHelper.
    @Override
    public void onTransientLossAudioFocus(boolean canDuck) {
        try {
            // A transient loss keeps the player; resumePlayback then either lowers the volume when
            // ducking is allowed or pauses otherwise.
            audioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            if (streamPlayer != null && streamPlayer.isPlaying()) {
                resumePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestAudioFocus() {
        //request audio focus from system
        try {
            // The check skips the system request when focus is already held; a refused request
            // leaves the level unchanged.
            if (audioFocus != AudioFocus.FOCUSED && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
                audioFocus = AudioFocus.FOCUSED;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Called by AudioFocusHelper.
    @Override
    public void onLostAudioFocus() {
        //abandon focus and pause the player
        try {
            if (audioFocusHelper != null) {
                // Also reached from onDestroy, so focus is given back whenever the service goes
                // away.
                audioFocusHelper.abandonFocus();
            }
            audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            if (streamPlayer != null && streamPlayer.isPlaying()) {
                this.togglePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //handle actions sent to the service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored; START_NOT_STICKY keeps the system from recreating the service
        // after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        String pkgName = getPackageName();
        // Actions carry the package name as prefix; control actions match case-insensitively,
        // sleep-mode and connection-lost match exactly.
        if (action.equalsIgnoreCase(pkgName + ".action.ACTION_TOGGLE_PLAYBACK")) {
            if (playState == STATE_COMPLETE || playState == STATE_NETWORK_ERROR) {
                updateSleepTimer();
                restartPlayback();
            } else {
                // Recorded before the toggle: true means the user paused a playing stream, so a
                // later focus gain must not resume it.
                wasPaused = playState == STATE_PLAYING;
                togglePlayback();
            }
        } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_PLAY")) {
            // Sends a pending skip count for the old station before the switch releases its count
            // state.
            flushPendingViewCount();
            updateNotification();
            //reset timer when user keeps music
            updateSleepTimer();
            restartPlayback();
        } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_NEXT")) {
            flushPendingViewCount();
            updateNotification();
            playNextStation();
        } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_PREVIOUS")) {
            flushPendingViewCount();
            updateNotification();
            playPreviousStation();
        } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_STOP")) {
            updateNotification();
            stopWithBroadcast();
        } else if (action.equals(pkgName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer();
        } else if (action.equals(pkgName + ".action.ACTION_CONNECTION_LOST")) {
            // The player is dropped but NETWORK_ERROR is kept, so the next toggle restarts the
            // station through restartPlayback.
            playState = STATE_NETWORK_ERROR;
            resetPlayer();
            broadcastAction(".action.ACTION_CONNECTION_LOST");
        }
        return START_NOT_STICKY;
    }

    /*=============================================================*/

    /*==========================Coverart and notification here ==================================*/

    // Update cover art async and cache info
    private void fetchCoverArt(String songName, String artistName, StreamPlayer.TrackInfo trackInfo) {
        // Runs on the network executor; the URL is written into the track info passed in, so a
        // cover found after the track changed lands on that older track info.
        String url = ApiClient.getCoverArtUrl(songName, artistName, AppConfig.getInstance(getApplicationContext()).getCoverArtSetting());
        if (!TextUtils.isEmpty(url)) {
            trackInfo.coverArtUrl = url;
            broadcastStringExtra(".action.ACTION_UPDATE_COVER_ART", url);
        }
    }

    /**
     * Creates the player with the station's user agent, wires its callbacks and publishes it to
     * the manager; a failure stops the service with ACTION_ERROR.
     */
    private void createPlayer() {
        try {
            //use user agent of the current radio
            String userAgent = radioModel != null ? radioModel.getUserAgentRadio() : null;
            streamPlayer = new StreamPlayer(this, userAgent);
            streamPlayer.setListener(new StreamPlayer.StreamPlayerListener() {

                @Override
                public void onPrepared() {
                    //notify loading completed
                    broadcastAction(".action.ACTION_DIMINISH_LOADING");
                    // PLAYING is set before resumePlayback, which only starts the player from
                    // PLAYING or PAUSED.
                    playState = STATE_PLAYING;
                    PlaybackManager.getInstance().setLoading(false);
                    //handle play while ready
                    YPYStreamService.this.resumePlayback();
                    updateNotification();
                    // The 30-second view count starts here, when the stream is prepared, not when
                    // the load began.
                    YPYStreamService.this.countViewIfAllowed();
                }

                @Override
                public void onError() {
                    try {
                        //handle on stream error
                        PlaybackManager.getInstance().setLoading(false);
                        broadcastAction(".action.ACTION_DIMINISH_LOADING");
                        playState = STATE_ERROR;
                        //stop when error
                        YPYStreamService.this.stopWithBroadcast();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onUpdateMetaData(StreamPlayer.TrackInfo trackInfo) {
                    // Song and artist are copied onto the station so updateNotification can show
                    // them through getMetaData.
                    PlaybackManager.getInstance().setTrackInfo(trackInfo);
                    //called while player running, also updates cover art
                    if (trackInfo != null) {
                        String songName = trackInfo.song;
                        String artistName = trackInfo.artist;
                        //cache metadata if needed
                        if (radioModel != null) {
                            radioModel.setSong(songName);
                            radioModel.setArtist(artistName);
                        }
                        //update main activity
                        YPYStreamService.this.broadcastAction(".action.ACTION_UPDATE_INFO");
                        //update notification
                        updateNotification();
                        YPYStreamService.this.loadCoverArtIfEnabled(songName, artistName, trackInfo);
                    } else {
                        //empty/null metadata
                        if (radioModel != null) {
                            radioModel.setSong(null);
                            radioModel.setArtist(null);
                        }
                        //update notification
                        updateNotification();
                        YPYStreamService.this.broadcastAction(".action.ACTION_RESET_INFO");
                    }
                }

                @Override
                public void onComplete() {
                    // resetPlayer keeps COMPLETE through releasePlayer(false), so the next toggle
                    // replays the station.
                    playState = STATE_COMPLETE;
                    YPYStreamService.this.resetPlayer();
                    //update main activity
                    YPYStreamService.this.broadcastAction(".action.ACTION_COMPLETE");
                }
            });
            PlaybackManager.getInstance().setStreamPlayer(streamPlayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            playState = STATE_ERROR;
            stopWithBroadcast();
        }
    }

    /**
     * Used by updateNotification to put the previous icon on the next button in right-to-left
     * locales; any failure counts as left-to-right.
     */
    private boolean isRtlLocale() {
        try {
            Locale locale = Locale.getDefault();
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
            return layoutDirection == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the whole notification from current state and reposts it through startForeground
     * with id 1000, which replaces the previous one and keeps the service in the foreground.
     */
    private void updateNotification() {
        try {
            boolean isSingleApp = AppConfig.getInstance(this.getApplicationContext()).isSingleRadio();
            String pkgName = getPackageName();
            Intent activityIntent = new Intent(getApplicationContext(), isSingleApp ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Newer platforms require a PendingIntent to declare mutability, so FLAG_IMMUTABLE is
            // added when VersionUtils reports it is needed.
            int flagPendingIntent = VersionUtils.needsImmutableFlag() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 1000, activityIntent, flagPendingIntent);
            final String NOTIFICATION_CHANNEL_ID = getPackageName() + ".N2";
            final String NOTIFICATION_CHANNEL_NAME = getPackageName() + "XRadioChannel";
            if (VersionUtils.isOreoOrLater()) {
                try {
                    // Built on every update; creating a channel with an id that already exists
                    // does not make a second channel.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    // Configure the notification channel.
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notifyBuilder.setSmallIcon(R.drawable.ic_notification_24dp);

            notifyBuilder.setColor(getResources().getColor(R.color.color_noti_background));
            notifyBuilder.setShowWhen(false);
            int flagIntent = VersionUtils.needsImmutableFlag() ? PendingIntent.FLAG_IMMUTABLE : 0;
            Intent intentNext = new Intent(this, YPYIntentReceiver.class);
            intentNext.setAction(pkgName + ".action.ACTION_NEXT");
            // The three broadcasts share request code 100 but carry different actions, so they
            // stay three distinct PendingIntents.
            PendingIntent actionNext = PendingIntent.getBroadcast(this, 100, intentNext, flagIntent);

            Intent intentStop = new Intent(this, YPYIntentReceiver.class);
            intentStop.setAction(pkgName + ".action.ACTION_STOP");
            PendingIntent actionStop = PendingIntent.getBroadcast(this, 100, intentStop, flagIntent);

            Intent intentPlay = new Intent(this, YPYIntentReceiver.class);
            intentPlay.setAction(pkgName + ".action.ACTION_TOGGLE_PLAYBACK");
            PendingIntent actionPlay = PendingIntent.getBroadcast(this, 100, intentPlay, flagIntent);

            int layout = isSingleApp ? R.layout.item_single_notification_music : R.layout.item_multi_notification_music;
            RemoteViews contentViews = new RemoteViews(getPackageName(), layout);

            //set click
            contentViews.setOnClickPendingIntent(R.id.btn_stop, actionStop);
            // The next button is wired only for the multi-radio layout.
            if (!isSingleApp) {
                contentViews.setOnClickPendingIntent(R.id.btn_next, actionNext);
            }
            contentViews.setOnClickPendingIntent(R.id.btn_play, actionPlay);
            //set data
            contentViews.setTextViewText(R.id.tv_radio_name, radioModel != null ? radioModel.getName() : getString(R.string.app_name));
            if (!isSingleApp && isRtlLocale()) {
                contentViews.setImageViewResource(R.id.btn_next, R.drawable.ic_skip_previous_white_36dp);
            }
            // Text falls back from song metadata to the station's tags to the unknown title, e.g.
            // a station with a song set shows getMetaData, one without shows its tags.
            String infoData = radioModel != null ? radioModel.getTags() : getString(R.string.title_unknown);
            if (radioModel != null && !TextUtils.isEmpty(radioModel.getSong())) {
                infoData = radioModel.getMetaData();
            }
            contentViews.setTextViewText(R.id.tv_info, !TextUtils.isEmpty(infoData) ? infoData : getString(R.string.title_unknown));

            // Shows pause while the manager reports playing and play otherwise, matching what a
            // press of the toggle button will do.
            if (PlaybackManager.getInstance().isPlaying()) {
                contentViews.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_white_36dp);
            } else {
                contentViews.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_white_36dp);
            }
            notifyBuilder.setCustomContentView(contentViews);
            notifyBuilder.setPriority(Notification.PRIORITY_DEFAULT);

            Notification status = notifyBuilder.build();
            status.contentIntent = contentIntent;
            // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
            status.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1000, status);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
