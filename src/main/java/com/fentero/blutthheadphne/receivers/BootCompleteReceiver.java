/*
 * Broadcast receiver that only writes a log entry through Utils.LogUtils for each broadcast it
 * gets, without acting on the intent's action.
 */
package com.fentero.blutthheadphne.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentero.blutthheadphne.Utilsx.Utils;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.LogUtils("in_service_session", "onboot_complete  ");
        intent.getAction();
    }
}
