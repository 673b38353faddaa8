/*
 * Exercises each effect panel of MainActivity through its knob, seek arc, icon and switch, then
 * tests KnobController on its own. checkPanel checks the live effect, its saved strength and
 * angle, the arc's progress and colour, and the icon drawable at each step. The other tests check
 * that settings come back on a new launch, that the knobs ignore touches while the equaliser
 * switch is off, and how the knob maps angles to progress at both ends and in the gap.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.fentero.blutthheadphne.Utilsx.KnobController;
import com.fentero.blutthheadphne.Utilsx.SeekArc;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.interfaces.OnVolumeChangeListener;
import com.fentero.blutthheadphne.services.ForegroundService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * The bass boost, virtualizer and loudness panels, and the knob's own rules.
 */
public class EffectKnobsTest extends AppTestBase {

    /**
     * Turns one panel's knob to 12 (10 for loudness), then switches the effect off and on again.
     */
    private <T extends AudioEffect> void checkPanel(int switchId, int knobId, int arcId, int iconId, int colourId, int iconResId,
                                                    String strengthKey, String angleKey, int progress, int strength,
                                                    Supplier<T> effect, ToIntFunction<T> level) {
        MainActivity activity = launch();
        KnobController knob = activity.findViewById(knobId);
        SeekArc arc = activity.findViewById(arcId);
        ImageView icon = activity.findViewById(iconId);

        turn(knob, progress);
        // level reads the effect object itself, so this checks the live effect and not only the
        // saved value.
        assertEquals(strength, level.applyAsInt(effect.get()));
        assertTrue(effect.get().getEnabled());
        // resetApp left the session at 0, so the panel's effect must be created on session 0.
        assertEquals(0, session(effect.get()));
        // Loudness is saved as a float, the other strengths as ints.
        assertEquals(strength, strengthKey.equals("loudslider") ? (int) prefs().getFloat(strengthKey, 0) : prefs().getInt(strengthKey, 0));
        assertEquals(progress, arc.getProgress());
        assertEquals(activity.getResources().getColor(colourId), arc.getProgressColor());
        // The icon turns 15 degrees per step from -150: progress 12 gives 30 and progress 10 gives
        // 0.
        assertEquals(progress * 15 - 150, icon.getRotation(), 0.01);
        // The saved angle must equal the shown rotation, so a later launch can restore it.
        assertEquals(icon.getRotation(), prefs().getFloat(angleKey, 0), 0.01);

        T before = effect.get();
        // Switching off must release the effect, null its static field, disable the knob and the
        // arc, and show the knob_off icon.
        activity.findViewById(switchId).performClick();
        assertNull(effect.get());
        assertFalse(liveEffects(AudioEffect.class).contains(before));
        assertFalse(knob.isEnabled());
        assertFalse(arc.isEnabled());
        assertEquals(R.mipmap.knob_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(switchId).performClick();
        // Switching back on builds a new effect and restores the saved strength to it.
        assertNotSame(before, effect.get());
        assertEquals(strength, level.applyAsInt(effect.get()));
        assertTrue(effect.get().getEnabled());
        assertTrue(knob.isEnabled());
        assertEquals(iconResId, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bassBoostKnob() {
        // 12 steps of 50 give 600.
        checkPanel(R.id.bassSwitch, R.id.bassboost_controller, R.id.bassSeekBar, R.id.bassboost_knob_icon, R.color.bassboost_seekcolor,
                R.mipmap.bassbooster_knob, "bbslider", "angle_bassboost", 12, 600,
                () -> ForegroundService.bass_boost, BassBoost::getRoundedStrength);
    }

    @Test
    public void virtualizerKnob() {
        checkPanel(R.id.virtualSwitch, R.id.virtualizer_controller, R.id.virtualSeekBar, R.id.virtualizer_knob_icon, R.color.virtualizer_seekcolor,
                R.mipmap.virtualizer_knob, "virslider", "angle_virtualizer", 12, 600,
                () -> ForegroundService.virtualizer, Virtualizer::getRoundedStrength);
    }

    @Test
    public void loudnessKnob() {
        // 10 steps of 200 give 2000 millibels.
        checkPanel(R.id.volSwitch, R.id.loudness_controller, R.id.volSeekBar, R.id.loudness_knob_icon, R.color.loudness_seekcolor,
                R.mipmap.loudness_knob, "loudslider", "angle_loudness", 10, 2000,
                () -> ForegroundService.loudness, effect -> (int) effect.getTargetGain());
    }

    @Test
    public void reopeningRestoresStrengthsSwitchesAndAngles() {
        MainActivity activity = launch();
        turn(activity.findViewById(R.id.bassboost_controller), 16);
        turn(activity.findViewById(R.id.loudness_controller), 4);
        activity.findViewById(R.id.virtualSwitch).performClick();
        // Nulling these makes the next launch build the effects anew from what was saved.
        ForegroundService.bass_boost = null;
        ForegroundService.loudness = null;

        MainActivity reopened = launch();
        // 16 bass steps of 50 give 800, and 4 loudness steps of 200 also give 800.
        assertEquals(800, ForegroundService.bass_boost.getRoundedStrength());
        assertEquals(800, (int) ForegroundService.loudness.getTargetGain());
        // The virtualiser switch was turned off, so no virtualiser is built.
        assertNull(ForegroundService.virtualizer);
        assertTrue(((CompoundButton) reopened.findViewById(R.id.bassSwitch)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.virtualSwitch)).isChecked());
        assertEquals(16 * 15 - 150, reopened.findViewById(R.id.bassboost_knob_icon).getRotation(), 0.01);
        assertEquals(4 * 15 - 150, reopened.findViewById(R.id.loudness_knob_icon).getRotation(), 0.01);
        assertEquals(16, ((SeekArc) reopened.findViewById(R.id.bassSeekBar)).getProgress());
    }

    @Test
    public void withTheEqualiserOffTheKnobsTakeNoTouch() {
        MainActivity activity = launch();
        // Turning the equaliser off leaves the knobs disabled, so the turns below reach no effect
        // and save nothing.
        activity.findViewById(R.id.switchEnable).performClick();
        int saved = prefs().getInt("bbslider", -1);

        turn(activity.findViewById(R.id.bassboost_controller), 18);
        turn(activity.findViewById(R.id.virtualizer_controller), 18);
        assertEquals(saved, prefs().getInt("bbslider", -1));
        assertNull(ForegroundService.bass_boost);
        assertNull(ForegroundService.virtualizer);
        assertTrue(liveEffects(AudioEffect.class).isEmpty());
    }

    /**
     * A 100 px knob outside any screen, and what it reports as progress and angle.
     */
    private static KnobController knob(List<Float> reported) {
        KnobController knob = new KnobController(org.robolectric.RuntimeEnvironment.getApplication(), null);
        // Laid out by hand at 100 by 100, so the centre is (50, 50) without any screen.
        knob.layout(0, 0, 100, 100);
        knob.setOnCrollerChangeListener(new OnVolumeChangeListener() {
            public void onStartTrackingTouch(KnobController seekBar) {
            }

            public void onProgressChanged(KnobController seekBar, int progress, boolean fromUser) {
                // Only touches add a progress, while every report adds its angle.
                if (fromUser) {
                    reported.add((float) progress);
                }
            }

            public void changeAngle(float angle) {
                reported.add(angle);
            }

            public void onStopTrackingTouch(KnobController seekBar) {
            }
        });
        // Setting the listener reports angle 55 at once; clearing drops it, so only what the
        // touches report remains.
        reported.clear();
        return knob;
    }

    private static void touch(View view, float x, float y) {
        // Only a DOWN is sent, so each touch adds exactly one progress and one angle.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void knobAnglesMapToProgressAtBothEndsAndInTheGap() {
        List<Float> reported = new ArrayList<>();
        KnobController knob = knob(reported);
        // 7 o'clock, the start of the sweep: progress 0, icon at -150 degrees.
        touch(knob, 50 - 40 * (float) Math.sin(Math.toRadians(30)), 50 + 40 * (float) Math.cos(Math.toRadians(30)));
        // 5 o'clock, the end: progress 20, icon at +150 degrees.
        touch(knob, 50 + 40 * (float) Math.sin(Math.toRadians(30)), 50 + 40 * (float) Math.cos(Math.toRadians(30)));
        // 12 o'clock: the middle.
        touch(knob, 50, 0);
        // In the gap, just left of 6 o'clock: the start.
        touch(knob, 45, 100);
        // Each touch adds its progress and then its angle: -150 + 205 = 55 gives 0, 150 + 205 =
        // 355 gives 20, and 0 + 205 gives 10. The gap point at about -174 degrees gives about 31,
        // which is clamped up to 55.
        assertEquals(List.of(0f, 55f, 20f, 355f, 10f, 205f, 0f, 55f), reported);
    }

    @Test
    public void aDisabledKnobIgnoresADrag() {
        List<Float> reported = new ArrayList<>();
        KnobController knob = knob(reported);
        knob.setEnabled(false);
        // A disabled knob returns from onTouchEvent before any report, so nothing is recorded.
        drag(knob, 50, 0, 100, 50);
        assertTrue(reported.isEmpty());
    }
}
