/*
 * Turns audio effect session broadcasts into start or stop commands for ForegroundService. An
 * open-session broadcast with "eqswitch" on records the session id and package in static fields
 * and in Utils. It then starts the service with "start_with_audio_session", as a foreground
 * service on API 26 and later. With the switch off it marks the service inactive and stops it.
 * Close-session and other actions are only logged.
 */
package com.fentero.blutthheadphne.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;

import com.fentero.blutthheadphne.Utilsx.Utils;

/**
 * Holds static helpers that react to audio effect session broadcasts.
 */
public class SessionChangeService {

    /**
     * Static state, overwritten on each call and by each open-session broadcast.
     */
    public static SharedPreferences pref_values_session;
    public static SharedPreferences.Editor editor_pref_session;
    public static int session_id;
    public static String package_name;

    public static void initialise_music_change_intent(Context context, Intent intent) {

        pref_values_session = context.getApplicationContext().getSharedPreferences("service_app", Context.MODE_PRIVATE);
        editor_pref_session = pref_values_session.edit();
        // The switch is read once per broadcast and captured, so the check inside the posted task
        // sees the same value.
        final boolean is_eq_enabled = pref_values_session.getBoolean("eqswitch", true);

        if (intent.getAction() == null) {
            Utils.LogUtils("in_service_session", "intent_null ");
        } else if (intent.getAction().equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
            Utils.LogUtils("in_service_session", "OPEN_AUDIO_EFFECT_CONTROL_SESSION ");


            if (is_eq_enabled) {
                // new Handler() binds to the calling thread's looper, which must exist. A delay of
                // 0 still defers the work until the current message finishes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A missing extra gives session 0.
                        session_id = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                        package_name = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);

                        // ForegroundService builds its effects on Utils.utils_audio_session_id, so
                        // this must be set before the start intent goes out.
                        Utils.utils_audio_session_id = session_id;
                        Utils.utils_package_id = package_name;


                        Utils.LogUtils("in_service_session", "audio_session  " + session_id);
                        Utils.LogUtils("in_service_session", "audio_package_name  " + package_name);

                        if (is_eq_enabled) {
                            Intent startIntent = new Intent(context, ForegroundService.class);
                            startIntent.putExtra("session_id", session_id);
                            startIntent.putExtra("package_name", package_name);
                            startIntent.setAction("start_with_audio_session");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // startForegroundService requires the service to call
                                // startForeground, which onStartCommand does only while "eqswitch"
                                // is on.
                                context.startForegroundService(startIntent);
                            } else {
                                context.startService(startIntent);
                            }
                        }
                    }
                }, 0);
            } else {
                Utils.is_service_active = false;
                Intent startIntent = new Intent(context, ForegroundService.class);
                startIntent.setAction("com.fentero.blutthheadphne.action.stopforeground");
                // stopService ignores the action: the service goes to onDestroy, which releases
                // the effects because the switch is off.
                context.stopService(startIntent);
            }
        } else if (intent.getAction().equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {

            // Closing a session changes nothing; the effects stay attached to the last session.
            Utils.LogUtils("in_service_session", "CLOSE_AUDIO_EFFECT_CONTROL_SESSION ");


        } else if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Utils.LogUtils("in_service_session", "BOOT_COMPLETED ");
        }
    }
}
