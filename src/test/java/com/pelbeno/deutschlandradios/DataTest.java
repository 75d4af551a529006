/*
 * Checks data exchanged with RadioServer on port 18080: listen counts posted only after enough
 * real playing time, the cover-art search and its image in both cover views, and the API's replies
 * to no match or a wrong key. Each test starts from the screen RadioTestCase opened and moves time
 * with host.advance and host.waitFor.
 */
package com.pelbeno.deutschlandradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import radioserver.RadioServer;
import unnamed.ApiClient;
import unnamed.PlaybackManager;

public class DataTest extends RadioTestCase {

    @Test
    public void aListenCountReachesTheStandInAfter30sOfPlayingAndIsTakenBackOnAnEarlySwitch() throws Exception {
        playing(true);
        // The count for station id 1 is read first because the server, and its counts, outlive
        // each test in the same JVM.
        int before = RadioServer.views(1);
        // The service times the listen with the wall clock: let 30 s really pass.
        Thread.sleep(30_000);
        // Also moves the looper clock 30 s so timers posted there fire.
        host.advance(30_000);
        assertTrue(host.waitFor(() -> RadioServer.views(1) == before + 1));

        // Plays the same station again; the playing(true) below waits for the new session.
        screen.playModel(PlaybackManager.getInstance().getCurrentRadio());
        host.advance(0);
        playing(true);
        host.advance(10_000);
        // Switching after only 10 s, short of the 30 s, takes the count back from before + 1 to
        // before.
        screen.playModel(PlaybackManager.getInstance().getCurrentRadio());
        assertTrue(host.waitFor(() -> RadioServer.views(1) == before));

        playing(true);
        // With no active network, the 30 s of play below must not raise the count.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.advance(30_000);
        // A never-true condition makes waitFor run its full ~10 s, giving any late request time to
        // land before the count is checked.
        host.waitFor(() -> false);
        assertEquals(before, RadioServer.views(1));
    }

    @Test
    public void aTrackLeadsToACoverArtLookUpWhoseImageIsShownAsCircleAndFullBackground() throws Exception {
        playing(true);
        // The cover-art URL reaches the app as a broadcast whose KEY_ACTION is the
        // update-cover-art action.
        assertTrue(host.waitFor(() -> coverArtBroadcast() != null));
        String title = PlaybackManager.getInstance().getTrackInfo().title;
        String url = coverArtBroadcast();
        // Titles read "artist - song", so the song part [1] goes first and the artist part [0]
        // second, against the server's search endpoint.
        assertEquals(ApiClient.getCoverArtUrl(title.split(" - ")[1], title.split(" - ")[0], "http://localhost:18080/search?term="), url);
        // Both the circle cover and the full background must have completed a Glide request for
        // that URL.
        assertTrue(host.waitFor(() -> shows(content.imgCover, url) && shows(screen.viewBinding.imgFullBg, url)));
        assertEquals(View.VISIBLE, screen.viewBinding.layoutFullBg.getVisibility());
    }

    private String coverArtBroadcast() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Returns the first matching broadcast in send order, or null before any is sent.
            if (".action.ACTION_UPDATE_COVER_ART".equals(intent.getStringExtra("KEY_ACTION"))) return intent.getStringExtra("value");
        }
        return null;
    }

    private static boolean shows(ImageView view, String url) {
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // isComplete excludes a request still loading; the URL is matched in the request's string
        // form after "[model=".
        return request != null && request.isComplete() && request.toString().contains("[model=" + url);
    }

    @Test
    public void theCoverArtSearchGivesNullForNoMatchAndForAnEmptySetting() {
        assertNull(ApiClient.getCoverArtUrl("Nothing", "Nobody", "http://localhost:18080/search?term="));
        // An empty search base also yields null.
        assertNull(ApiClient.getCoverArtUrl("Autobahn", "Kraftwerk", ""));
    }

    @Test
    public void theStationApiRefusesAWrongApiKey() {
        int before = RadioServer.views(1);
        assertEquals(403, ApiClient.updateCount("http://localhost:18080/", "wrong", 1, "view", 1).getStatus());
        // A refused request must leave the station-1 count unchanged.
        assertEquals(before, RadioServer.views(1));
    }
}
