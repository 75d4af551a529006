/*
 * Builds and drives the main screen of a single-station radio player: it shows the station's
 * title, artist, cover art, social links, a volume bar, an equalizer and a sleep-timer label, and
 * sends play, stop and toggle commands through sendMusicAction. Playback state comes back as
 * broadcasts, which PlayerReceiver passes to handleAction and loadCoverArt, and those then update
 * the views. setUpScreen has to run its steps in order, because the player type, artwork endpoint,
 * full-background flag, image transforms and AudioManager must all be set before the first cover
 * load or volume sync. The shared PlaybackManager singleton answers state queries such as
 * prepared, playing, current radio and track info, while dataManager supplies the station and
 * config models. The options menu handles membership, sleep mode, sharing, rating and fixed
 * external links.
 */
package com.pelbeno.deutschlandradios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.pelbeno.deutschlandradios.model.ConfigureModel;
import com.pelbeno.deutschlandradios.model.RadioModel;
import com.pelbeno.deutschlandradios.model.UIConfigModel;
import com.pelbeno.deutschlandradios.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import unnamed.SeekChangeListener;
import unnamed.PlaybackManager;
import unnamed.NetworkUtils;
import unnamed.ConsentManager;
import unnamed.MemberLevels;
import unnamed.SleepTimerSettings;
import unnamed.AdsManager;
import unnamed.CircleTransformation;
import unnamed.StreamPlayer;
import unnamed.BackgroundTransformation;
import unnamed.SingleRadioMainBinding;
import unnamed.IntentUtils;

public class XSingleRadioMainActivity extends XRadioFragmentActivity<SingleRadioMainBinding> implements View.OnClickListener {
    /**
     * Created only once, in registerActionReceiver, whose null check keeps it from being
     * registered twice. onDestroy unregisters it and sets it back to null.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Both transforms are created in setUpScreen before the first call to loadCoverArt. This one
     * styles the blurred full-screen background image.
     */
    private BackgroundTransformation backgroundTransform;
    /**
     * Applied to the cover when playerType is 2, 3, 5 or 6, so the artwork is drawn as a circle.
     */
    private CircleTransformation circleTransform;
    /**
     * Kept in a field so stopRotation, or the next startRotation, can clear it from the cover view
     * and cancel it.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Chooses the cover style. 2, 3, 5 and 6 give a circular cover, and 3 and 6 also make it spin
     * while playing. It stays 6 until setUpScreen reads the UI config, and also when that config
     * is null.
     */
    private int playerType = 6;
    /**
     * Only the value 1 turns on the full-background mode. It is read in applyBackgroundConfig and
     * checked again in loadCoverArt.
     */
    private int fullBgFlag;
    /**
     * Passed to RadioModel.getArtWork to build cover URLs. It is null when there is no configure
     * model.
     */
    public String urlEndPoint;
    public String apiKey;

    /**
     * Set in setUpScreen before syncVolumeBar first runs. The volume methods read and write
     * STREAM_MUSIC through it.
     */
    private AudioManager audioManager;
    @Override
    public void onExitApp() {
        // Clears the running flag, then stops playback. If the service is running, it gets a STOP
        // action. If not, the PlaybackManager is released directly, because there is no service to
        // handle the action.
        SleepTimerSettings.setRunning(this,false);
        checkAppState();
        if (isServiceRunning()) {
            sendMusicAction(".action.ACTION_STOP");
        } else {
            PlaybackManager.getInstance().release();
        }
        super.onExitApp();
    }

    @Override
    public void setUpRtlLayout() {
        super.setUpRtlLayout();
        // Flips the volume bar and its two icons horizontally with scaleX -1, so in right-to-left
        // layouts dragging still moves toward the matching icon.
        viewBinding.content.seekBarVolume.setScaleX(-1);
        viewBinding.content.imgVolumeDown.setScaleX(-1);
        viewBinding.content.imgVolumeUp.setScaleX(-1);
    }

    @Override
    public void setUpScreen() {
        super.setUpScreen();
        // Marked running here and set back to false in onExitApp.
        SleepTimerSettings.setRunning(this,true);
        setUpActionBar(true);

        checkAppState();

        // Main Config
        applyConfig();
        setUpExtras();

        // Background
        applyBackgroundConfig();

        setClickListeners();

        // The transforms must exist before updateSocialLinks, which calls loadCoverArt a few lines
        // below.
        circleTransform = new CircleTransformation();
        backgroundTransform = new BackgroundTransformation();

        // Must be assigned before syncVolumeBar. If the call ran first, it would hit a null
        // manager, and its catch would leave the bar unsynced.
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Default Volume.
        syncVolumeBar();

        // Prepare UI for play
        UIConfigModel uiConfigModel = dataManager.getUIConfigModel();
        // Read before updateSocialLinks so the first cover load and the default image use the
        // right shape.
        this.playerType = (null != uiConfigModel) ? uiConfigModel.getUiPlayer() : 6;

        // Title, cover art and social links
        updateSocialLinks();

        // Eq bar
        viewBinding.content.equalizer.setAnimationDuration(2000);
        // The bars stay still until setPlaying(true) starts them.
        viewBinding.content.equalizer.stopBars();

        // Volume seek bar
        viewBinding.content.seekBarVolume.setOnSeekChangeListener(new SeekChangeListener(){
            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
                // We automatically change volume here
                // Progress is written straight to the music stream volume. This is valid because
                // syncVolumeBar sets the bar's max to the stream max. Flag 0 means no system
                // volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        // Registered before playback is started or synced, so loading and play broadcasts from
        // that start reach this screen.
        registerActionReceiver();
        // On a recreated activity with the service still running, only the UI is synced to the
        // live player. Otherwise togglePlayback either toggles a prepared player or starts a new
        // one.
        if (savedState != null && isServiceRunning()) {
            // Sync UI
            setPlaying(PlaybackManager.getInstance().isPlaying());
            // Update cover art.
            StreamPlayer.TrackInfo info = PlaybackManager.getInstance().getTrackInfo();
            loadCoverArt((info != null) ? info.artwork : null);
        } else {
            // Start or toggle playback
            togglePlayback();
        }
    }

    @Override
    public void refreshScreen() {
        super.refreshScreen();
        // Reads the stream volume again so the bar follows changes made while this screen was not
        // refreshing it.
        syncVolumeBar();
    }

    private void applyConfig() {
        // Config
        ConfigureModel configureModel = dataManager.getConfigureModel();
        // Layout, navigation mode and title are set before the endpoint and key are read. Both
        // fields stay null when no configure model exists.
        prepareLayout();
        setNavigationMode(0);
        setActionBarTitle(R.string.title_home_screen);

        urlEndPoint = null != configureModel ? configureModel.getUrlEndPoint() : null;
        apiKey = null != configureModel ? configureModel.getApiKey() : null;
    }

    private void applyBackgroundConfig() {
        try {
            // Full background
            UIConfigModel uiConfigModel = dataManager.getUIConfigModel();
            // With the flag at 1, the content background and root layout are made transparent so
            // the full-background image can show through. Any other value, or a missing config,
            // leaves the backgrounds as they are. Failures are only logged.
            this.fullBgFlag = (null != uiConfigModel) ? uiConfigModel.getIsFullBg() : 0;
            if (this.fullBgFlag == 1) {
                viewBinding.content.layoutBg.setBackgroundColor(Color.TRANSPARENT);
                if (null != rootLayout) rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setClickListeners() {
        // Play and the five social buttons all send their clicks to onClick, which tells them
        // apart by view id.
        viewBinding.content.fbPlay.setOnClickListener(this);

        viewBinding.content.btnFacebook.setOnClickListener(this);
        viewBinding.content.btnInstagram.setOnClickListener(this);
        viewBinding.content.btnWebsite.setOnClickListener(this);
        viewBinding.content.btnTwitter.setOnClickListener(this);
        viewBinding.content.btnShare.setOnClickListener(this);
    }

    private void togglePlayback() {
        // A prepared player is paused or resumed by the service. An unprepared one goes through
        // startPlayback, which checks the network and loads the playlist.
        if (PlaybackManager.getInstance().isPrepared()) {
            sendMusicAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            startPlayback();
        }
    }

    private void startRotation() {
        try {
            // Only player types 3 and 6 spin the cover. For other types this does nothing.
            if (playerType == 3 || playerType == 6) {
                // Any earlier animation is cleared and cancelled first, so repeated play events
                // never stack two rotations on the cover.
                if (null != rotateAnimation) {
                    viewBinding.content.imgCover.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                // 2160 degrees is six turns about the view's center. Over 180000 ms that is one
                // turn every 30 seconds.
                rotateAnimation = new RotateAnimation(0, 2160, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean started;

                    // Start counting from the first drawn frame
                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // The start time is pinned to the time of the first frame the view asks
                        // for. Elapsed time, and so the angle, therefore counts from the first
                        // frame drawn.
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                rotateAnimation.setDuration(180000);
                // A repeat count of 1000 runs the animation 1001 times. At 180000 ms each, that is
                // 180180000 ms, or about 50 hours of spinning.
                rotateAnimation.setRepeatCount(1000);
                viewBinding.content.imgCover.startAnimation(rotateAnimation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopRotation() {
        try {
            // Safe to call when no rotation is running. The null check skips it, and onDestroy
            // relies on that.
            if (null != rotateAnimation) {
                viewBinding.content.imgCover.clearAnimation();
                rotateAnimation.cancel();
                rotateAnimation = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetCoverArt() {
        // Uses the same shape rule as loadCoverArt, so the placeholder matches the artwork it
        // replaces. The full-background image is cleared and hidden too.
        if (playerType == 2 || playerType == 3 || playerType == 5 || playerType == 6) {
            viewBinding.content.imgCover.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            viewBinding.content.imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
        }

        // Reset Full Bg Image
        viewBinding.imgFullBg.setImageResource(R.drawable.background_transparent);
        viewBinding.layoutFullBg.setVisibility(View.GONE);
    }
    private void updateSocialLinks() {
        try {
            // Radio from the app data
            RadioModel model = dataManager.getSingleRadioModel();
            // Does nothing when the data has no single radio. Each social row is then shown only
            // if its URL is non-empty, and TextUtils.isEmpty treats null as empty.
            if (model != null) {
                updateTitle();
                // This relies on urlEndPoint already being set by applyConfig.
                loadCoverArt(model.getArtWork(urlEndPoint));

                String url = model.getUrlFacebook();
                viewBinding.content.layoutFacebook.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                url = model.getUrlTwitter();
                viewBinding.content.layoutTwitter.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                url = model.getUrlWebsite();
                viewBinding.content.layoutWebsite.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                url = model.getUrlInstagram();
                viewBinding.content.layoutInstagram.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void updateSleepTimer(long millis) {
        try {
            // Any value of zero or less hides the label. That includes the -1 default that
            // PlayerReceiver passes when the broadcast has no value.
            if (millis > 0) {
                viewBinding.content.tvSleepTimer.setVisibility(View.VISIBLE);
                viewBinding.content.tvSleepTimer.setText(formatTime(millis));
            } else {
                viewBinding.content.tvSleepTimer.setVisibility(View.INVISIBLE);
                viewBinding.content.tvSleepTimer.setText("00:00");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only intents whose action is the package name plus the player-broadcast suffix are handled.
     * The sub-action comes from the KEY_ACTION extra. Exceptions are caught so a bad broadcast
     * cannot crash the screen.
     */
    private class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (action != null && !TextUtils.isEmpty(action) && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                        String act = intent.getStringExtra("KEY_ACTION");
                        if (act != null && !TextUtils.isEmpty(act)) {
                            // Cover-art updates carry a String in "value". Every other sub-action
                            // reads "value" as a long instead.
                            if (act.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                                String artUrl = intent.getStringExtra("value");
                                loadCoverArt(artUrl);
                            } else {
                                // Let the other action to perform.
                                long value = intent.getLongExtra("value",-1L);
                                // The long defaults to -1 when missing, and handleAction only uses
                                // it for the sleep-timer update.
                                handleAction(act,value);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The radio the player is on takes priority, and the single radio from app data is the
        // fallback. The title and link then come from whichever is found, and a link opens only
        // when it is non-empty.
        RadioModel playingModel = PlaybackManager.getInstance().getCurrentRadio();
        if (null == playingModel) playingModel = dataManager.getSingleRadioModel();

        String title = (playingModel != null) ? playingModel.getName() : null;

        String url;
        int id = view.getId();
        if (id == R.id.fb_play) {
            togglePlayback();
        } else if (id == R.id.btn_facebook) {
            url = (playingModel != null) ? playingModel.getUrlFacebook() : null;
            if (!TextUtils.isEmpty(url)) openWebUrl(title, url);
        } else if (id == R.id.btn_instagram) {
            url = (playingModel != null) ? playingModel.getUrlInstagram() : null;
            if (!TextUtils.isEmpty(url)) openWebUrl(title, url);
        } else if (id == R.id.btn_twitter) {
            url = (playingModel != null) ? playingModel.getUrlTwitter() : null;
            if (!TextUtils.isEmpty(url)) openWebUrl(title, url);
        } else if (id == R.id.btn_website) {
            url = (playingModel != null) ? playingModel.getUrlWebsite() : null;
            if (!TextUtils.isEmpty(url)) openWebUrl(title, url);
        } else if (id == R.id.btn_share) {
            shareRadio(playingModel);
        }
    }

    public void registerActionReceiver() {
        // The null check makes repeated calls harmless. Only the first call registers.
        if (playerReceiver != null) return;

        playerReceiver = new PlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        // On Android 13 and later a receiver must declare whether it is exported. This one is
        // registered as not exported, so other apps cannot send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playerReceiver, intentFilter);
        }
    }

    /**
     * The first three checks are separate ifs, and the rest form one else-if chain. An action
     * falls into at most one branch of the chain. For example ACTION_LOADING only shows the
     * spinner, while ACTION_COMPLETE shows the ended state and resets the cover.
     */
    public void handleAction(String action, long value) {

        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            // Show loading
            setLoading(true);
        }

        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            // Hide loading
            setLoading(false);
        }

        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            updateTitle();
            loadCoverArt(null);
        }

        // showEndedState itself sends a STOP action to the service. Passing null to loadCoverArt
        // makes it fall back to the current radio's artwork, or to the placeholder.
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            // update UI
            showEndedState();
            loadCoverArt(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlaying(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlaying(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlaying(false);
            viewBinding.content.tvSleepTimer.setVisibility(View.INVISIBLE);
            // ERROR shares the STOP handling. The toast then tells a network problem apart from a
            // stream failure by checking whether the device is online.
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // Play with error
                showToast(NetworkUtils.isOnline(this) ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateTitle();
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            // value is the remaining time in milliseconds, passed through from the broadcast.
            updateSleepTimer(value);
        }
    }

    public void loadCoverArt(String artUrl) {
        // An empty or null URL falls back to the artwork of the radio the player is on. Only if
        // that is empty too is the cover reset to the placeholder.
        if (TextUtils.isEmpty(artUrl)) {
            RadioModel playing = PlaybackManager.getInstance().getCurrentRadio();
            artUrl = (playing != null) ? playing.getArtWork(this.urlEndPoint) : null;
        }

        if (!TextUtils.isEmpty(artUrl)) {
            if (playerType == 2 || playerType == 3 || playerType == 5 || playerType == 6) {
                GlideImageLoader.displayImage(this, viewBinding.content.imgCover, artUrl, circleTransform, R.drawable.ic_big_circle_img_default);
            } else {
                GlideImageLoader.displayImage(this, viewBinding.content.imgCover, artUrl, R.drawable.ic_big_rect_img_default);
            }

            // Sync full bg view
            if (fullBgFlag == 1) {
                // The full background is shown and loaded only when fullBgFlag is 1. Otherwise the
                // cover is the only image updated.
                viewBinding.layoutFullBg.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage(this, viewBinding.imgFullBg, artUrl, backgroundTransform, R.drawable.background_transparent);
            }

        } else {
            resetCoverArt();
        }
    }

    public void updateTitle() {
        try {
            // Track info from the stream wins. An empty stream title falls back to the station
            // name, and an empty artist falls back to the station tags. Without a station, both
            // fields show the unknown text.
            RadioModel playing = dataManager.getSingleRadioModel();
            if (playing != null) {
                StreamPlayer.TrackInfo info = PlaybackManager.getInstance().getTrackInfo();
                if (info != null) {
                    String title = info.title;
                    title = TextUtils.isEmpty(title) ? playing.getName() : title;

                    String artist = info.artist;
                    artist = TextUtils.isEmpty(artist) ? playing.getTags() : artist;
                    // update UI
                    viewBinding.content.tvTitle.setText(title);  //title
                    viewBinding.content.tvArtist.setText(artist); //artist
                } else {
                    viewBinding.content.tvTitle.setText(playing.getName());
                    viewBinding.content.tvArtist.setText(playing.getTags());
                }
            } else {
                viewBinding.content.tvTitle.setText(R.string.title_unknown);
                viewBinding.content.tvArtist.setText(R.string.title_unknown);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showEndedState() {
        try {
            // Besides changing the labels, this sends STOP to the service, so an ended stream also
            // ends playback.
            viewBinding.content.tvTitle.setText(R.string.info_radio_ended_title);  //title
            viewBinding.content.tvArtist.setText("");
            sendMusicAction(".action.ACTION_STOP");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setLoading(boolean onLoading) {
        // While loading, the play controls are hidden and the spinner takes their place. The
        // equalizer is stopped only if it is animating.
        if (onLoading) {
            viewBinding.content.layoutPlay.setVisibility(View.INVISIBLE);
            viewBinding.content.progressLoading.setVisibility(View.VISIBLE);
            viewBinding.content.progressLoading.show();
            if (viewBinding.content.equalizer.isAnimating()) {
                viewBinding.content.equalizer.stopBars();
            }
        } else {
            viewBinding.content.layoutPlay.setVisibility(View.VISIBLE);
            // The spinner is hidden only if it is visible, so a repeated "done loading" event does
            // nothing to it. setPlaying also makes the play controls visible again.
            if (viewBinding.content.progressLoading.getVisibility() == View.VISIBLE) {
                viewBinding.content.progressLoading.hide();
                viewBinding.content.progressLoading.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void startPlayback() {
        // When offline, a prepared player is stopped and the user is asked to connect. Nothing is
        // started.
        if (!NetworkUtils.isOnline(this)) {
            // Just stop
            if (PlaybackManager.getInstance().isPrepared()) sendMusicAction(".action.ACTION_STOP");
            showToast(R.string.info_connect_to_play);
            return;
        }

        // A player that is already prepared is left alone, so calling this twice never restarts
        // the stream.
        if (PlaybackManager.getInstance().isPrepared()) {
            return;
        }

        // Perform play!
        ArrayList<RadioModel> radios = dataManager.getListData(9);
        // ArrayList.clone makes a shallow copy. The manager gets its own list, but the RadioModel
        // objects inside it are shared. The first radio in the list is the one played.
        if (radios != null && radios.size() > 0) {
            ArrayList<RadioModel> playlist = (ArrayList<RadioModel>) radios.clone();
            PlaybackManager.getInstance().setPlaylist(playlist);
            // Just play it
            playModel(radios.get(0));
            // The title is refreshed right away from the radio, before any track info has arrived.
            updateTitle();
        }
    }

    public void playModel(RadioModel model) {
        try {
            // PLAY is sent only when setCurrentRadio returns true. If that call throws, STOP is
            // sent so the service does not stay half set up.
            if (PlaybackManager.getInstance().setCurrentRadio(model)) {
                sendMusicAction(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sendMusicAction(".action.ACTION_STOP");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Perform event
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys are always consumed here. They change the stream volume and move the
            // bar without showing the system volume panel.
            increaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Each media key is handled only when online and when the service is running. PAUSE
            // also needs something playing, and PLAY needs a prepared player that is paused. Every
            // other case passes the key to super.
            if (NetworkUtils.isOnline(this)) {
                if (isServiceRunning() && PlaybackManager.getInstance().isPlaying()) {
                    sendMusicAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtils.isOnline(this)) {
                if (isServiceRunning() && PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
                    sendMusicAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtils.isOnline(this)) {
                if (isServiceRunning()) {
                    sendMusicAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    public void increaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The new volume is capped at the stream maximum. For example, with a maximum of 15, a
            // volume of 15 stays at 15 and a volume of 3 becomes 4.
            volume = volume + 1 < maxVolume ? volume + 1 : maxVolume;
            viewBinding.content.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void decreaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The volume is floored at 0, so pressing down at 0 leaves it at 0.
            volume = volume - 1 < 0 ? 0 : volume - 1;
            viewBinding.content.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPlaying(boolean playing) {
        // The play controls are made visible every time, which undoes the hiding done by
        // setLoading(true). The button icon and the equalizer follow the playing state.
        viewBinding.content.layoutPlay.setVisibility(View.VISIBLE);
        int btnIconId = playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        viewBinding.content.fbPlay.setImageResource(btnIconId);
        if (playing) {
            viewBinding.content.equalizer.animateBars();
        } else {
            viewBinding.content.equalizer.stopBars();
        }

        // Rotation follows the playing state only for player types 3 and 6, the same types
        // startRotation accepts.
        if (playerType == 3 || playerType == 6) {
            if (playing) {
                startRotation();
            } else {
                stopRotation();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_single, menu);
            // Search is always hidden on this screen.
            menu.findItem(R.id.action_search).setVisible(false);

            String fb = "https://www.facebook.com/example.apps";
            // Each social item is visible only if its link string is non-empty. With the literals
            // as written, all four are shown.
            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty(fb));

            String insta = "https://play.google.com/store/apps/dev?id=0000000000000000000";
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty(insta));

            String web = "https://apps.example/";
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty(web));

            String twitter = "https://twitter.com/example_apps";
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty(twitter));

            // Non-members see the privacy-options item only when the consent manager says it is
            // required. Members have it hidden and get a level icon, with levels counted from 1,
            // so level 2 uses ICONS[1].
            if (!isPremiumMember()) {
                boolean enableAds = ConsentManager.getInstance(this).isPrivacyOptionsRequired();
                menu.findItem(R.id.action_setting_ads).setVisible(enableAds);
                menu.findItem(R.id.action_remove_ads).setIcon(R.drawable.ic_remove_ads_24dp);
            } else {
                menu.findItem(R.id.action_setting_ads).setVisible(false);
                int memberLevel = SleepTimerSettings.getMemberLevel(this);
                int iconId = MemberLevels.ICONS[memberLevel - 1];
                menu.findItem(R.id.action_remove_ads).setIcon(iconId);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_remove_ads) {
            int memberLevel = SleepTimerSettings.getMemberLevel(this);
            // The last entry of LEVELS counts as the full membership. That member gets a toast
            // with their level name, and the membership dialog opens for every level.
            boolean isFullMember = memberLevel == MemberLevels.LEVELS[MemberLevels.LEVELS.length - 1];
            if (isFullMember) {
                // just announce about this member
                String memberName = getResources().getStringArray(R.array.array_members)[memberLevel - 1];
                String memberLevelInfo = String.format(getString(R.string.format_full_member), memberName);
                showToastMessage(memberLevelInfo);
            }
            showMembershipDialog();
        } else if (id == R.id.action_sleep_mode) {
            showSleepModeDialog();
        } else if (id == R.id.action_rate_me) {
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName());
            IntentUtils.openUrl(this, url);
            // The rated flag is set as soon as the store page is opened, whether or not the user
            // rates.
            SleepTimerSettings.setRated(this,true);
        } else if (id == R.id.action_share) {
            String linkUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName());
            String msg = String.format(getString(R.string.info_share_app), getString(R.string.app_name), linkUrl);

            Intent share = new Intent(Intent.ACTION_SEND);
            // The share goes to a chooser as plain text holding the app name and its store link.
            share.setType("text/*");

            share.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(share, getString(R.string.title_menu_share)));

        } else if (id == R.id.action_contact_us) {
            String mailTo = "info@apps.example";
            IntentUtils.sendEmail(this, mailTo, "", "");
        } else if (id == R.id.action_facebook) {
            String title = getString(R.string.title_facebook);
            String link = "https://www.facebook.com/example.apps";
            openWebUrl(title, link);
        } else if (id == R.id.action_twitter) {
            String title = getString(R.string.title_twitter);
            String link = "https://twitter.com/example_apps";
            openWebUrl(title, link);
        } else if (id == R.id.action_website) {
            String title = getString(R.string.title_website);
            String link = "https://apps.example/";
            openWebUrl(title, link);
        } else if (id == R.id.action_insta) {
            String title = getString(R.string.title_instagram);
            String link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
            openWebUrl(title, link);
        } else if (id == R.id.action_term_of_conditional) {
            String title = getString(R.string.title_term_of_use);
            String link = "https://apps.example/online/term_of_use.php";
            openWebUrl(title, link);
        } else if (id == R.id.action_privacy_policy) {
            String title = getString(R.string.title_privacy_policy);
            String link = "https://apps.example/online/privacy_policy.php";
            openWebUrl(title, link);
        } else if (id == R.id.action_setting_ads) {
            AdsManager.getInstance().showPrivacyOptions(this, null);
        }
        // Every branch still returns the result of super, so the base class can also handle the
        // items it knows about.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clear all.
        stopRotation();
        // The rotation is stopped and the receiver unregistered before super.onDestroy. Setting
        // the receiver to null lets registerActionReceiver register a new one later.
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        super.onDestroy();
    }

    public void syncVolumeBar() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The bar's maximum is set to the stream maximum first, so bar progress and stream
            // volume use the same scale. onStopTracking relies on that when it writes the progress
            // back as the volume.
            viewBinding.content.seekBarVolume.setMax(maxVolume);
            viewBinding.content.seekBarVolume.setProgress(volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initToolbar() {
        // Init toolbar
        setUpToolbar(viewBinding.toolbar);
    }

    @Override
    protected SingleRadioMainBinding createBinding() {
        // The binding inflated here is what viewBinding refers to throughout this class.
        return SingleRadioMainBinding.inflate(getLayoutInflater());
    }
}
