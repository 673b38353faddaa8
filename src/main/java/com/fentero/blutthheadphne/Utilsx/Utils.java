package com.fentero.blutthheadphne.Utilsx;

import android.util.Log;

/**
 * State and defaults shared by the screens, the receivers and ForegroundService.
 */
public class Utils {
    /**
     * The audio session the effects attach to: 0, the output mix, until a player announces its
     * own.
     */
    public static int utils_audio_session_id = 0;
    public static String utils_package_id;
    /**
     * The tests expect this true once ForegroundService has started and false after it is
     * destroyed.
     */
    public static boolean is_service_active = false;
    /**
     * Id of ForegroundService's notification.
     */
    public static final int FOREGROUND_SERVICE = 101;
    /**
     * Strengths run 0..1000 in steps of 50 and loudness gain 0..4000 mB in steps of 200, so each
     * is a whole knob position.
     */
    public static int default_value_bass = 500;
    /**
     * 500 is knob position 10 of 20, at 50 per step.
     */
    public static int default_value_virtualiser = 500;
    /**
     * 1000 mB is knob position 5, at 200 mB per step.
     */
    public static int default_value_loudness = 1000;
    /**
     * The first entry of the preset list, which exists on every device: the equaliser's first
     * preset, or "Custom" where it has none.
     */
    public static int default_spinner_pos = 0;

    /**
     * The tests read these messages back by tag, so tags and messages must keep their exact text.
     */
    public static void LogUtils(String tag, String msg) {
        Log.d(tag, msg);
    }
}
