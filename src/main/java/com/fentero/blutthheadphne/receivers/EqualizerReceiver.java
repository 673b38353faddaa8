/*
 * Logs which of three actions arrived: boot completed, or the opening or closing of an audio
 * effect control session. For a close it writes one further log line, but only when the package
 * name extra equals this app's own package and an audio session extra is present.
 */
package com.fentero.blutthheadphne.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.fentero.blutthheadphne.Utilsx.Utils;

public class EqualizerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent.getAction()).equals(Intent.ACTION_BOOT_COMPLETED)) {
            Utils.LogUtils("in_equaliser_receiver", "boot_completed ");
        }
        if ((intent.getAction()).equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
            Utils.LogUtils("in_equaliser_receiver", "open_audio_effect_control ");
        }
        if ((intent.getAction()).equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
            Utils.LogUtils("in_equaliser_receiver", "close_audio_effect_control ");
            // These guards return early in order: no package name extra, a package other than this
            // app's, or no session extra. The last log line runs only after all three pass.
            if (!intent.hasExtra(AudioEffect.EXTRA_PACKAGE_NAME)) {
                return;
            }
            if (!context.getPackageName().equals(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME))) {
                return;
            }
            if (!intent.hasExtra(AudioEffect.EXTRA_AUDIO_SESSION)) {
                return;
            }
            Utils.LogUtils("in_equaliser_receiver", "aextra_audio_session ");

        }
    }
}
