/*
 * Base for the app tests. Before each test it makes sure RadioServer listens on 18080, keeps the
 * newest ShadowMediaPlayer and opens the launcher screen through AppLauncher. After each test it
 * lets any loading finish and backs out of the screen. Its Runner keeps the radioserver package
 * out of Robolectric's instrumented class loading.
 */
package com.pelbeno.deutschlandradios;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import radioserver.RadioServer;
import unnamed.PlaybackManager;
import unnamed.SingleRadioMainBinding;

/** Opens the app through its start, with the stand-in server on the port the app's data names. */
@RunWith(RadioTestCase.Runner.class)
public abstract class RadioTestCase {
    protected final AppLauncher host = new AppLauncher();
    protected XSingleRadioMainActivity screen;
    protected SingleRadioMainBinding.ContentBinding content;
    protected ShadowMediaPlayer player;

    @Before
    public void open() throws Exception {
        try {
            // Only the first test in a JVM binds the port; later ones get BindException and reuse
            // the running server.
            RadioServer.start(18080);
        } catch (BindException alreadyServing) {
            // started by an earlier test in this JVM
        }
        // Set before the screen opens, so every player created afterwards replaces the kept shadow
        // and player is the newest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        screen = host.start();
        content = screen.viewBinding.content;
    }

    @After
    public void exit() throws InterruptedException {
        host.advance(0);
        // Waits up to ~10 s so no prepare is in flight when the screen closes.
        host.waitFor(() -> !PlaybackManager.getInstance().isLoading());
        screen.onBackPressed();
        host.advance(0);
    }

    protected void playing(boolean playing) throws InterruptedException {
        // waitFor gives up after ~10 s, and the error names the state that never came.
        if (!host.waitFor(() -> PlaybackManager.getInstance().isPlaying() == playing)) throw new AssertionError("playing should be " + playing);
    }

    /** The KEY_ACTION of every player broadcast so far. */
    protected List<String> events() {
        List<String> events = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.hasExtra("KEY_ACTION")) events.add(intent.getStringExtra("KEY_ACTION"));
        }
        return events;
    }

    /** Keeps the stand-in server out of Robolectric's sandbox, whose clock is not the server's. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // radioserver classes then load outside the sandbox, untouched by its instrumentation.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("radioserver").build();
        }
    }

    protected static int resourceOf(Drawable drawable) {
        // Reads the resource id Robolectric recorded when the drawable was loaded.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
