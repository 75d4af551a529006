/*
 * Tests the launcher screen's own controls: the shipped station's texts and social links, volume
 * keys and bar, the sleep-timer dialog, menu items and buttons that open pages or share, the
 * membership dialog and a lost network. Links come back either as started activities, read by
 * chosenText and getNextStartedActivity, or as a WebView inside an AlertDialog, read by shownPage.
 */
package com.pelbeno.deutschlandradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlaybackManager;
import unnamed.SleepTimerSettings;

public class ScreenTest extends RadioTestCase {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.pelbeno.deutschlandradios";

    @Test
    public void opensWithTheShippedStationAndOnlyItsSocialLinks() {
        assertEquals("Deutschland Radio", content.tvTitle.getText().toString());
        assertEquals("News, Culture, Talk", content.tvArtist.getText().toString());
        assertEquals(screen.getString(R.string.title_home_screen), screen.getActionBar().getTitle());
        assertEquals(View.VISIBLE, content.layoutFacebook.getVisibility());
        assertEquals(View.VISIBLE, content.layoutWebsite.getVisibility());
        // Of the social links only Facebook and website show for this station.
        assertEquals(View.GONE, content.layoutTwitter.getVisibility());
        assertEquals(View.GONE, content.layoutInstagram.getVisibility());
    }

    @Test
    public void volumeKeysMoveTheBarAndTheStreamVolumeWithinItsRange() {
        AudioManager audio = screen.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        for (int keyCode : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // max + 1 presses reach the limit from any starting level and must each be handled.
            // With a max of 15, for example, sixteen ups end at 15 and sixteen downs at 0.
            for (int i = 0; i <= max; i++) assertTrue(screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
            int expected = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? max : 0;
            assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The bar mirrors the stream volume.
            assertEquals(expected, content.seekBarVolume.getProgress());
        }
    }

    @Test
    public void draggingTheVolumeBarSetsTheStreamVolume() {
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(content.seekBarVolume).getOnSeekBarChangeListener();
        // The start and stop tracking calls wrap the progress change as a user drag would.
        drag.onStartTrackingTouch(content.seekBarVolume);
        content.seekBarVolume.setProgress(3);
        drag.onStopTrackingTouch(content.seekBarVolume);
        assertEquals(3, screen.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSleepChoiceReachesTheServiceAndTheLabelCountsDown() throws Exception {
        playing(true);
        shadowOf(screen).clickMenuItem(R.id.action_sleep_mode);
        // Item 1 of the sleep dialog. One second in, the label reads 04:59, so 299 s more makes
        // 300 s in all, when the timer runs out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.advance(1000);
        assertEquals(View.VISIBLE, content.tvSleepTimer.getVisibility());
        assertEquals("04:59", content.tvSleepTimer.getText().toString());
        host.advance(299_000);
        // By then the service has stopped itself and the label is INVISIBLE, not GONE.
        assertEquals(null, host.service);
        assertEquals(View.INVISIBLE, content.tvSleepTimer.getVisibility());
    }

    @Test
    public void eachMenuItemAndSocialButtonSendsItsIntent() {
        shadowOf(screen).clickMenuItem(R.id.action_rate_me);
        assertEquals(STORE_LINK, shadowOf(screen).getNextStartedActivity().getDataString());
        // Rating also stores "rated" in the radio_settings preferences.
        assertTrue(screen.getSharedPreferences("radio_settings", 0).getBoolean("rated", false));
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Share goes through a chooser whose wrapped intent carries the store link in its text.
        assertTrue(chosenText().contains(STORE_LINK));
        shadowOf(screen).clickMenuItem(R.id.action_contact_us);
        assertEquals("mailto:info@apps.example", shadowOf(screen).getNextStartedActivity().getDataString());
        // pages[i] pairs with links[i], and each opens in the dialog's WebView.
        int[] pages = {R.id.action_facebook, R.id.action_twitter, R.id.action_website, R.id.action_insta, R.id.action_term_of_conditional, R.id.action_privacy_policy};
        String[] links = {"https://www.facebook.com/example.apps", "https://twitter.com/example_apps", "https://apps.example/",
                "https://play.google.com/store/apps/dev?id=0000000000000000000", "https://apps.example/online/term_of_use.php", "https://apps.example/online/privacy_policy.php"};
        for (int i = 0; i < pages.length; i++) {
            shadowOf(screen).clickMenuItem(pages[i]);
            assertEquals(links[i], shownPage());
        }
        // The screen's own buttons open the station's links, not the menu's.
        content.btnFacebook.performClick();
        assertEquals("https://www.facebook.com/example.radio", shownPage());
        content.btnWebsite.performClick();
        assertEquals("https://radio.example/", shownPage());
        content.btnShare.performClick();
        // The station share text is its name, a newline and its stream URL.
        assertEquals("Deutschland Radio\nhttp://localhost:18080/stream", chosenText());
    }

    private String chosenText() {
        // Consumes the next started activity, so calls must follow the order the intents were
        // started in.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private String shownPage() {
        // The latest dialog must hold a WebView as its view, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
    }

    @Test
    public void theMembershipPurchaseStaysUnpaid() {
        shadowOf(screen).clickMenuItem(R.id.action_remove_ads);
        // Item 2 of the membership dialog gives the not-bought toast and leaves membership off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(screen.getString(R.string.info_not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isPremiumMember());
    }

    @Test
    public void aFullMemberIsToldSo() {
        // Member level 3 counts as full membership.
        SleepTimerSettings.setMemberLevel(screen, 3);
        shadowOf(screen).clickMenuItem(R.id.action_remove_ads);
        assertEquals("You are a Full member already", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostNetworkReachesTheServiceAsConnectionLost() throws Exception {
        playing(true);
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        // Fires onLost on every registered network callback.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(null);
        host.advance(0);
        assertTrue(events().contains(".action.ACTION_CONNECTION_LOST"));
        // A lost connection also releases the player.
        assertFalse(PlaybackManager.getInstance().hasPlayer());
        screen.onBackPressed();
        // Leaving the screen unregisters the network callbacks.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }
}
