/*
 * Attaches equalizer, bass boost, virtualizer, loudness and reverb effects to the audio session
 * held in Utils.utils_audio_session_id, and keeps them running under a foreground notification.
 * onCreate makes each missing effect and leaves it disabled. onStartCommand reads the
 * "service_app" preferences, then either rebuilds every effect from the saved switches and slider
 * values or releases them all and stops. The equalizer is enabled 100 ms later by a main-looper
 * task, which sets num_sliders before applyChanges writes the bands. The four static effects are
 * shared by every instance and can outlive one, since onDestroy keeps them unless "eqswitch" is
 * off.
 */
package com.fentero.blutthheadphne.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fentero.blutthheadphne.R;
import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.activities.MainActivity;

public class ForegroundService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get an Ibinder whose getService returns this running instance, so they can
        // call its public methods directly.
        return this.binder;
    }
    public SharedPreferences pref_values;
    public SharedPreferences.Editor editor_pref;


    public static final String NOTIFICATIONCHANNELID = "equaliser_for_bluetooth_notification_id";
    /**
     * Static, so an effect survives the service being destroyed and is reused or replaced by the
     * next instance through the null checks in onCreate and the set_* methods.
     */
    public static Equalizer equalizer;
    public static BassBoost bass_boost;
    public static Virtualizer virtualizer;
    public static LoudnessEnhancer loudness;
    /**
     * Per instance, unlike the four static effects: only onCreate creates it, and no later start
     * command rebuilds or enables it.
     */
    public PresetReverb preset_reverb;

    public String package_str;
    public boolean is_eq_enabled_service, is_bassboost_enabled_service, is_virtualizer_enabled_service, is_loudness_enabled_service;

    private final IBinder binder = new ForegroundService.Ibinder();

    public class Ibinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    public static void setData(SeekBar seekBar) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each effect has its own try, so a RuntimeException from one (such as an effect the
        // device or session can't provide) doesn't stop the others. Integer.MAX_VALUE is the
        // priority passed for control of the effect.
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                equalizer.setEnabled(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        try {
            // LoudnessEnhancer exists only from API 19 (KITKAT), so on older devices loudness
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (loudness == null) {
                    loudness = new LoudnessEnhancer(Utils.utils_audio_session_id);
                    loudness.setEnabled(false);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        try {
            if (bass_boost == null) {
                bass_boost = new BassBoost(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                bass_boost.setEnabled(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        try {
            if (virtualizer == null) {
                virtualizer = new Virtualizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                virtualizer.setEnabled(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            if (preset_reverb == null) {
                preset_reverb = new PresetReverb(Integer.MAX_VALUE, Utils.utils_audio_session_id);
                preset_reverb.setEnabled(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    Notification status;
    private final String LOG_TAG = "in_service_foreground";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Preferences are loaded on every start command, and onDestroy relies on this field having
        // been set here first.
        pref_values = getApplicationContext().getSharedPreferences("service_app", Context.MODE_PRIVATE);
        editor_pref = pref_values.edit();

        // Both actions take this path: the explicit start action, and "start_with_audio_session",
        // which SessionChangeService and the onTaskRemoved restart send.
        if (intent.getAction() != null && (intent.getAction().equals("com.fentero.blutthheadphneaction.startforeground") || intent.getAction().equals("start_with_audio_session"))) {
            // A switch that was never saved reads as true, so on a fresh install every effect is
            // on.
            is_eq_enabled_service = pref_values.getBoolean("eqswitch", true);
            is_bassboost_enabled_service = pref_values.getBoolean("bbswitch", true);
            is_virtualizer_enabled_service = pref_values.getBoolean("virswitch", true);
            is_loudness_enabled_service = pref_values.getBoolean("loudswitch", true);
            // With "eqswitch" off, every effect is released and the service stops without
            // calling startForeground.
            if (is_eq_enabled_service) {
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("com.fentero.blutthheadphne.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every start reuses one
                // PendingIntent and refreshes its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                final RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
                // On API 26 and later the channel must exist before a notification can be posted
                // on it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createChannelId();
                }

                // The same RemoteViews serves as both the collapsed and the expanded layout.
                status = new NotificationCompat.Builder(this, NOTIFICATIONCHANNELID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setAutoCancel(false)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(view)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.app_name)))
                        .setCustomBigContentView(view)
                        .build();


                // Utils.FOREGROUND_SERVICE is the notification id. After startForegroundService on
                // API 26+, the service has to reach this call in time, and only this branch makes
                // it.
                startForeground(Utils.FOREGROUND_SERVICE, status);

                // The "session_id" extra is never read; the effects are built on
                // Utils.utils_audio_session_id. The package name is only logged and kept for the
                // restart in onTaskRemoved.
                String packageName = intent.getStringExtra("package_name");

                Utils.LogUtils(LOG_TAG, "audio_session  " + Utils.utils_audio_session_id);
                Utils.LogUtils(LOG_TAG, "audio_package_name  " + packageName);

                package_str = packageName;
                Utils.is_service_active = true;

                // Each set_* call releases the effect it finds and builds a new one on the current
                // session. The equalizer's enable step and band levels arrive later, in the posted
                // task.
                set_equaliser();

                set_bass_boost();

                set_loudness_enhancer();

                set_virtualiser();
            } else {
                release_effects();
                stopSelf();
            }
        } else if (intent.getAction() != null && intent.getAction().equals(
                "com.fentero.blutthheadphne.action.stopforeground")) {
            // The stop action returns at once without releasing anything; release happens only for
            // an unknown action, a start with "eqswitch" off, or in onDestroy.
            return START_NOT_STICKY;
        } else {
            // Any other action, null included, releases everything and leaves the foreground state
            // before stopping.
            release_effects();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Disables and releases every effect this service holds, and clears the fields.
     */
    public void release_effects() {
        // A single try covers every step, so if one call throws, the effects after it are not
        // released and the fields keep their references.
        try {
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
            }
            if (bass_boost != null) {
                bass_boost.setEnabled(false);
                bass_boost.release();
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
            }
            if (preset_reverb != null) {
                preset_reverb.setEnabled(false);
                preset_reverb.release();
            }
            if (loudness != null) {
                loudness.setEnabled(false);
                loudness.release();
            }
            // Clearing the fields lets the null checks in onCreate, the set_* methods and the
            // posted equalizer task see that the effects are gone.
            equalizer = null;
            bass_boost = null;
            virtualizer = null;
            preset_reverb = null;
            loudness = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set_equaliser() {
        try {
            Utils.LogUtils(LOG_TAG, "equalizer  " + equalizer);
            Utils.LogUtils(LOG_TAG, "this_equalizer  " + equalizer);

            // The old equalizer is released first, so only one instance at a time is attached from
            // this service.
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
            // The new equalizer stays disabled until the posted task runs.
            equalizer = new Equalizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);

            // Enabling the equalizer and applying the bands is put off by 100 ms on the main
            // looper, so num_sliders, min_level and max_level are only valid after this runs. A
            // stop that arrives within those 100 ms has already released the equalizer.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (equalizer == null) {
                        return;
                    }
                    equalizer.setEnabled(true);
                    num_sliders = equalizer.getNumberOfBands();
                    short[] bandLevelRange = equalizer.getBandLevelRange();
                    // getBandLevelRange gives {minimum, maximum} in millibels. The two values are
                    // stored, but applyChanges doesn't read them.
                    min_level = bandLevelRange[0];
                    max_level = bandLevelRange[1];


                    applyChanges();

                }
            }, 100);
        } catch (Exception e) {
            Utils.LogUtils(LOG_TAG, "exception_equaliser  " + e);
            e.printStackTrace();
        }
    }

    public void set_bass_boost() {
        try {
            if (bass_boost != null) {
                bass_boost.setEnabled(false);
                bass_boost.release();
                bass_boost = null;
            }
            bass_boost = new BassBoost(Integer.MAX_VALUE, Utils.utils_audio_session_id);
            // The strength is set whatever the switch says, so a disabled bass boost still carries
            // the saved value.
            bass_boost.setEnabled(is_bassboost_enabled_service);
            // The saved int is narrowed to short, so a value outside -32768..32767 wraps; 40000,
            // for example, becomes -25536.
            short bb_strength = (short) pref_values.getInt("bbslider", Utils.default_value_bass);

            Utils.LogUtils("in_bassbooster_service", "strength_service  " + bb_strength);
            Utils.LogUtils("in_bassbooster_service", "is_bass_boost_enabled_service  " + is_bassboost_enabled_service);

            bass_boost.setStrength(bb_strength);


        } catch (Exception e) {
            // Only the message is logged. If the constructor threw, bass_boost is left null.
            Utils.LogUtils("in_bassbooster_service", "bass_Exception_service  " + e);

        }
    }

    public void set_loudness_enhancer() {

        try {
            if (loudness != null) {
                loudness.setEnabled(false);
                loudness.release();
                loudness = null;
            }

            loudness = new LoudnessEnhancer(Utils.utils_audio_session_id);
            loudness.setEnabled(is_loudness_enabled_service);
            // The saved float is truncated toward zero: 150.7 becomes 150. setTargetGain takes the
            // gain in millibels.
            int loud_strength = (int) pref_values.getFloat("loudslider", Utils.default_value_loudness);
            loudness.setTargetGain(loud_strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set_virtualiser() {
        try {
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
            virtualizer = new Virtualizer(Integer.MAX_VALUE, Utils.utils_audio_session_id);
            virtualizer.setEnabled(is_virtualizer_enabled_service);
            // Same int-to-short narrowing as the bass boost strength.
            short vir_strength = (short) pref_values.getInt("virslider", Utils.default_value_virtualiser);
            virtualizer.setStrength(vir_strength);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Utils.LogUtils(LOG_TAG, "task removed");

        // Schedule the service to start again shortly after the task is removed
        Intent restartService = new Intent(getApplicationContext(), ForegroundService.class);
        // The restart carries the session, but onStartCommand reads the session from Utils, not
        // from this extra.
        restartService.putExtra("session_id", Utils.utils_audio_session_id);
        restartService.putExtra("package_name", package_str);
        restartService.setAction("start_with_audio_session");
        restartService.setPackage(getPackageName());
        AlarmManager alarmService = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME doesn't wake the device, so the restart intent fires 200 ms later, or
        // once the device is awake again. It goes through the same start path as a session
        // broadcast.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 200,
                PendingIntent.getService(this.getApplicationContext(), 1, restartService, PendingIntent.FLAG_UPDATE_CURRENT));


        // The flag is set before the restart arrives, so other code sees the service as active in
        // between.
        Utils.is_service_active = true;

        Utils.LogUtils(LOG_TAG, "inontask_Removed_equaliser  " + equalizer);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Utils.LogUtils("in_foreground_service", "on_destroy");

        // The switch decides the teardown. SessionChangeService stops the service with
        // stopService, which arrives here rather than in onStartCommand's stop branch.
        boolean isserviceenabled = pref_values.getBoolean("eqswitch", true);

        // With "eqswitch" on, the static effects are kept alive after the service is destroyed and
        // the service is still reported as active; only this instance's reverb is released.
        if (isserviceenabled) {
            Utils.is_service_active = true;
            if (preset_reverb != null) {
                preset_reverb.release();
            }
        } else {
            // With the switch off, the flag is cleared and every effect, static ones included, is
            // released.
            Utils.is_service_active = false;
            release_effects();
        }

        super.onDestroy();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public void createChannelId() {
        String channelName = "Background Service";
        // IMPORTANCE_LOW posts the notification without sound.
        NotificationChannel chan = new NotificationChannel(NOTIFICATIONCHANNELID, channelName, NotificationManager.IMPORTANCE_LOW);
        // Later calls override earlier ones, so the channel ends with lights off, the colour set
        // to blue, vibration off and no sound.
        chan.enableLights(true);
        chan.setLightColor(Color.RED);
        chan.setShowBadge(true);
        chan.enableVibration(false);
        chan.setSound(null, null);
        chan.enableLights(false);
        chan.setLightColor(Color.BLUE);
        chan.enableVibration(false);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
    }

    /**
     * All three are set only by the posted task in set_equaliser, so until it runs they stay 0.
     */
    public int num_sliders, min_level, max_level;

    /**
     * Up to five bands, indexed 0 to 4, are written from "slider0" to "slider4", with 0 as the
     * default for each; a band at num_sliders or above, which the device lacks, is skipped.
     */
    public void applyChanges() {
        // Each band's level comes from its own key and defaults to 0 when unsaved.
        short x0 = (short) pref_values.getInt("slider0", 0);
        short x1 = (short) pref_values.getInt("slider1", 0);
        short x2 = (short) pref_values.getInt("slider2", 0);
        short x3 = (short) pref_values.getInt("slider3", 0);
        short x4 = (short) pref_values.getInt("slider4", 0);

        Utils.LogUtils(LOG_TAG, "x0 " + x0);
        Utils.LogUtils(LOG_TAG, "x1 " + x1);
        Utils.LogUtils(LOG_TAG, "x2 " + x2);
        Utils.LogUtils(LOG_TAG, "x3 " + x3);
        Utils.LogUtils(LOG_TAG, "x4 " + x4);

        // Band 0 is written unconditionally, so this assumes the equalizer has at least one band.
        // With num_sliders at 3, for example, bands 0 to 2 are written and x3 and x4 are ignored.
        equalizer.setBandLevel((short) 0, x0);
        if (num_sliders > 1) equalizer.setBandLevel((short) 1, x1);
        if (num_sliders > 2) equalizer.setBandLevel((short) 2, x2);
        if (num_sliders > 3) equalizer.setBandLevel((short) 3, x3);
        if (num_sliders > 4) equalizer.setBandLevel((short) 4, x4);

    }
}
