/*
 * Passes every broadcast that carries an action, with the same context and intent, to
 * SessionChangeService.initialise_music_change_intent; a broadcast without an action is only
 * logged.
 */
package com.fentero.blutthheadphne.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.services.SessionChangeService;

public class SessionReceiver extends BroadcastReceiver {
    public boolean is_loaded = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.LogUtils("in_service_session", "SessionReceiver  ");
        if (intent.getAction() != null) {
            SessionChangeService.initialise_music_change_intent(context, intent);
        }
    }
}
