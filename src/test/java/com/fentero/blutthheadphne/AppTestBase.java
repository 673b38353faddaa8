/*
 * Base for the Robolectric tests. Before each test it puts back the static effect and session
 * state that ForegroundService and Utils keep, and resets the shadow's list of live effects and
 * its band count. Subclasses launch MainActivity through launchController, which runs setup and
 * then drains the main looper so posted work finishes before any assertion. The helpers drive
 * views with synthetic touches and read the audio effects through SessionShadow's live list and
 * session field.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.services.ForegroundService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the app's static state reset, the main screen launched, touches and the
 * live audio effects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadow.class, SessionShadow.EqualizerShadow.class})
public abstract class AppTestBase {
    protected Context context;

    // Static fields outlive a single test, so each one the app reads on start is put back to its
    // initial value here; 5 bands is what a test gets unless it lowers the count first.
    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        ForegroundService.equalizer = null;
        ForegroundService.bass_boost = null;
        ForegroundService.virtualizer = null;
        ForegroundService.loudness = null;
        Utils.utils_audio_session_id = 0;
        Utils.is_service_active = false;
        SessionShadow.live.clear();
        SessionShadow.EqualizerShadow.bands = 5;
    }

    protected SharedPreferences prefs() {
        // The "service_app" file holds the effect settings the tests seed and read, such as
        // slider0, bbslider and the switches.
        return context.getSharedPreferences("service_app", Context.MODE_PRIVATE);
    }

    protected MainActivity launch() {
        return launchController().get();
    }

    protected ActivityController<MainActivity> launchController() {
        // setup takes the activity through create, start and resume; the idle then runs whatever
        // that work posted, before the caller asserts anything.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Opens the main screen's popup menu and taps one of its items, which closes it.
     */
    protected static void menu(MainActivity activity, int item) {
        // The more button is what shows pwindow, so the item can only be found after this click.
        activity.findViewById(R.id.ll_btn_more).performClick();
        activity.pwindow.getContentView().findViewById(item).performClick();
        assertFalse(activity.pwindow.isShowing());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger put down at (fromX, fromY), moved to (toX, toY) and lifted.
     */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            // Only DOWN uses the start point; MOVE and UP both carry the end point.
            MotionEvent event = MotionEvent.obtain(time, time, action, down ? fromX : toX, down ? fromY : toY, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Turns a knob to a progress (0..20) by dragging around its centre from 12 o'clock.
     */
    protected static void turn(View knob, int progress) {
        // 15 degrees per step from -150. Progress 12 gives 30, which KnobController adds to 205
        // for 235, and (235 - 55) * 20 / 300 = 12.
        double direction = Math.toRadians(progress * 15 - 150);
        float cx = knob.getWidth() / 2f;
        float cy = knob.getHeight() / 2f;
        // The DOWN at the top centre reads as progress 10 until the MOVE and UP replace it. The
        // end point lies on the ellipse through the view's edges.
        drag(knob, cx, 0, cx + (float) Math.sin(direction) * cx, cy - (float) Math.cos(direction) * cy);
    }

    protected static <T extends AudioEffect> List<T> liveEffects(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (AudioEffect effect : SessionShadow.live) {
            if (type.isInstance(effect)) {
                found.add(type.cast(effect));
            }
        }
        return found;
    }

    protected static int session(AudioEffect effect) {
        // The shadow's session field holds the session the effect was created on.
        return ((SessionShadow) Shadow.extract(effect)).session;
    }

    /**
     * An equaliser on session 0 given presets, as a device's would have.
     */
    protected static Equalizer equalizerWithPresets(String... names) throws Exception {
        Equalizer equalizer = new Equalizer(0, 0);
        // The count is set both as a parameter and, by reflection, in the private fields that hold
        // the preset count and names.
        equalizer.setParameter(new int[]{Equalizer.PARAM_GET_NUM_OF_PRESETS}, new short[]{(short) names.length});
        Field count = Equalizer.class.getDeclaredField("mNumPresets");
        count.setAccessible(true);
        count.setInt(equalizer, names.length);
        Field presetNames = Equalizer.class.getDeclaredField("mPresetNames");
        presetNames.setAccessible(true);
        presetNames.set(equalizer, names);
        return equalizer;
    }
}
