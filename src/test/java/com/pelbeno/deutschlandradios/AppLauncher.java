/*
 * Runs the app's launcher screen under Robolectric with the choreographer paused, so time moves
 * only through advance, which steps the main looper one frame delay at a time. Between frames, it
 * picks up the service intents the app started and hands them to a single YPYStreamService
 * controller. The controller is created on the first intent and destroyed once the service stops
 * itself, and ActivityManager's running-service list follows it. waitFor pairs real sleeps with
 * advance(0) so other threads can finish, and the notification helpers inflate the last foreground
 * notification. start must be called before anything else.
 */
package com.pelbeno.deutschlandradios;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbeno.deutschlandradios.stream.service.YPYStreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

import unnamed.PlaybackManager;

/**
 * The app's start under Robolectric, its host here: builds the launcher screen, hands each
 * service intent the app starts to YPYStreamService, and idles the main looper in real time
 * for -Dseconds (20 by default), printing what the screen and the notification show.
 * Run: mvn test -Dtest=AppLauncher (with the stand-in server from stubs/ running).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public ActivityController<XSingleRadioMainActivity> activity;
    /**
     * Null while no service runs: runStartedServices creates it on the first started intent and
     * nulls it after the service stops itself, so tests read null as the service having ended.
     */
    public ServiceController<YPYStreamService> service;
    /**
     * Counts up from 1, giving each onStartCommand a new start id as the system would.
     */
    private int startId;

    @Test
    public void run() throws InterruptedException {
        start();
        String shown = "";
        long started = System.nanoTime(), startedUptime = SystemClock.uptimeMillis();
        // Runs for the "seconds" system property of wall time, 20 when unset, measured with
        // nanoTime.
        while (System.nanoTime() - started < Integer.getInteger("seconds", 20) * 1_000_000_000L) {
            Thread.sleep(100);
            // Advances by how far the looper clock lags wall time: after 1,000 ms of wall time and
            // 900 ms of uptime this passes 100. A negative lag still runs the minimum three
            // frames.
            advance((System.nanoTime() - started) / 1_000_000 - (SystemClock.uptimeMillis() - startedUptime));
            String now = describe();
            // Prints only when the description changes, so a steady screen prints once.
            if (!now.equals(shown)) System.out.println(shown = now);
        }
    }

    /**
     * Tells the MediaPlayer stand-in to accept any stream and opens the launcher screen. Frames are
     * drawn only as the clock moves, so the screen's endless animations don't run it forward.
     */
    public XSingleRadioMainActivity start() {
        // While paused, frames run only when the looper clock is idled past the frame delay.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        // Every data source gets media info with zero preparation delay, so prepare completes
        // without a wait and no URL needs registering first.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup();
        return activity.get();
    }

    /**
     * Moves the clock frame by frame, running what is due on the main looper and the service
     * intents the app started; at least three frames, which let the messages queued behind a
     * layout pass run.
     */
    public void advance(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        // Runs at least three frames even for zero or negative millis. For advance(120) from
        // uptime 1000, end is 1120 and the frames reach 1050, 1100 and 1150, then the loop stops.
        for (int frame = 0; frame < 3 || SystemClock.uptimeMillis() < end; frame++) {
            // Services go first, so intents started during the previous frame are handled before
            // the clock moves again.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        // Catches intents started during the final frame.
        runStartedServices();
    }

    private void runStartedServices() {
        // getNextStartedService removes each intent it returns, so this drains every pending one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Only the first intent creates the service; later ones reuse the same controller, as
            // the system keeps one instance.
            if (service == null) {
                service = Robolectric.buildService(YPYStreamService.class, intent).create();
                reportRunning(true);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Once the service has called stopSelf it is torn down, so the next started intent builds
        // a fresh instance.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            reportRunning(false);
        }
    }

    /** Advances, letting background threads run, until the condition holds or 10 s pass. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. The sleep gives other threads time, and
        // advance(0) runs what they posted plus at least three frames.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(0);
        }
        // Checked once more so a condition met in the last round still counts; false means the
        // wait timed out.
        return condition.getAsBoolean();
    }

    /**
     * Lets app code that asks ActivityManager which services are running see whether this
     * controller holds a live YPYStreamService.
     */
    private void reportRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), YPYStreamService.class);
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(manager).setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** The notification's view with the given id, or null without a notification. */
    public View notificationView(int viewId) {
        // Takes the last notification passed to startForeground by the current service.
        Notification notification = service != null ? shadowOf(service.get()).getLastForegroundNotification() : null;
        if (notification == null) return null;
        // Inflates the RemoteViews into a throwaway FrameLayout parent and looks the id up there,
        // giving null if no view has it.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(viewId);
    }

    /** The notification's text in the given view, or null without a notification. */
    public String notificationText(int viewId) {
        View view = notificationView(viewId);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private String describe() {
        unnamed.SingleRadioMainBinding.ContentBinding content = activity.get().viewBinding.content;
        // Notification parts read "null" while no service runs.
        return "screen: " + content.tvTitle.getText() + " | " + content.tvArtist.getText()
                + " | " + (PlaybackManager.getInstance().isPlaying() ? "playing" : "not playing")
                + " | sleep " + (content.tvSleepTimer.getVisibility() == View.VISIBLE ? content.tvSleepTimer.getText() : "off")
                + "\nnotification: " + notificationText(R.id.tv_radio_name) + " | " + notificationText(R.id.tv_info);
    }
}
