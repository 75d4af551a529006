package com.pelbeno.deutschlandradios.stream.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import unnamed.PlaybackManager;
import unnamed.VersionUtils;

/**
 * Broadcast receiver used to process playback related system broadcasts.
 * Used for handling: headphone disconnect and notification button actions
 */
public class YPYIntentReceiver extends BroadcastReceiver {

    //send action to service to process. if app was killed => service will start
    private void sendServiceAction(Context context, String actionSuffix) {
        // The action is the package name plus the suffix, which is the form onStartCommand
        // compares against, so both sides must use the same suffixes.
        try {
            Intent intent = new Intent(context, YPYStreamService.class);
            intent.setAction(context.getPackageName() + actionSuffix);
            // From Oreo on, a service started from the background must go through
            // startForegroundService and then call startForeground; the service does that in
            // updateNotification.
            if (VersionUtils.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // called when we receive an intent from the system
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Null intents and empty actions are dropped before any action comparison.
            if (intent == null || TextUtils.isEmpty(intent.getAction()) || intent.getAction() == null) return;

            String action = intent.getAction();
            String pkgName = context.getPackageName();

            //Pause music if we receive AUDIO_BECOMING_NOISY event
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Forwarded only while playing, so a noisy event during a pause never turns into a
                // resume.
                if (PlaybackManager.getInstance().isPlaying()) {
                    //sendService
                    sendServiceAction(context, ".action.ACTION_TOGGLE_PLAYBACK");
                }
            }
            // If we receive NEXT action, we forward it to the service
            else if (action.equals(pkgName + ".action.ACTION_NEXT")) {
                // Next requests are dropped while a station is still loading.
                if (!PlaybackManager.getInstance().isLoading()) {
                    //sendService
                    sendServiceAction(context, ".action.ACTION_NEXT");
                }
            }
            // play-pause
            else if (action.equals(pkgName + ".action.ACTION_TOGGLE_PLAYBACK")) {
                // Toggle is forwarded only when a player exists.
                if (PlaybackManager.getInstance().hasPlayer()) {
                    //sendService
                    sendServiceAction(context, ".action.ACTION_TOGGLE_PLAYBACK");
                }
            }
            // stop
            else if (action.equals(pkgName + ".action.ACTION_STOP")) {
                //sendService
                sendServiceAction(context, ".action.ACTION_STOP");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
