/*
 * Drives the equaliser screen through launch() and checks the results in three places: the static
 * effects on ForegroundService, the views of MainActivity, and the preferences from prefs(). Tests
 * that need a particular equaliser set Utils.is_service_active and ForegroundService.equalizer
 * before launch(), and the screen then uses that object. Band levels are saved under slider0 to
 * slider4, the spinner position under spinnerpos and the master switch under eqswitch, and a
 * relaunch reads them back.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.services.ForegroundService;

import org.junit.Test;

/**
 * The equaliser screen: launch, band sliders, master switch, preset spinner and band labels.
 */
public class MainScreenTest extends AppTestBase {
    /**
     * Band seek bars in band order, so BARS[band] shows the level of equaliser band number band.
     */
    private static final int[] BARS = {R.id.mySeekBar0, R.id.mySeekBar1, R.id.mySeekBar2, R.id.mySeekBar3, R.id.mySeekBar4};

    /**
     * With nothing set up, the screen's equaliser sits on session 0, the output mix, and its band
     * count is EqualizerShadow's default of five.
     */
    @Test
    public void launchCreatesTheEqualiserOnTheOutputMixWithFiveBands() {
        MainActivity activity = launch();

        Equalizer equalizer = ForegroundService.equalizer;
        assertEquals(0, session(equalizer));
        assertTrue(equalizer.getEnabled());
        assertEquals(5, equalizer.getNumberOfBands());
        for (int bar : BARS) {
            assertTrue(activity.findViewById(bar).isEnabled());
        }
    }

    @Test
    public void movingABandSetsItsLevelSelectsCustomAndIsRestoredOnReopen() throws Exception {
        // A preset-bearing equaliser is installed and the service is marked active, so the spinner
        // lists Rock and Pop and puts Custom after them at position 2.
        Utils.is_service_active = true;
        ForegroundService.equalizer = equalizerWithPresets("Rock", "Pop");
        MainActivity activity = launch();
        assertEquals("Rock", ((TextView) activity.findViewById(R.id.tv_current_preset_ttile)).getText().toString());

        SeekBar bar = activity.findViewById(R.id.mySeekBar2);
        float y = bar.getHeight() / 2f;
        // Targets the point 2100/3000 of the way along the track's usable width, padding excluded;
        // with a 300-pixel track and no padding that is x = 210. The check below expects level 600
        // within 15, to allow for pixel rounding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2100f / 3000;
        drag(bar, bar.getWidth() / 2f, y, x, y);

        // One drag must reach the equaliser band, the saved slider2 value and the Custom spinner
        // entry, whose position is saved too.
        assertEquals(600, bar.getProgress(), 15);
        assertEquals(bar.getProgress(), ForegroundService.equalizer.getBandLevel((short) 2));
        assertEquals(bar.getProgress(), prefs().getInt("slider2", 0));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(2, prefs().getInt("spinnerpos", -1));

        // With the service marked inactive, the reopened screen builds its own equaliser from
        // preferences; slider0 is written straight in, so restoring covers stored levels and not
        // only dragged ones.
        Utils.is_service_active = false;
        prefs().edit().putInt("slider0", -300).putInt("spinnerpos", 0).commit();
        MainActivity reopened = launch();
        int[] levels = {-300, 0, bar.getProgress(), 0, 0};
        for (int band = 0; band < 5; band++) {
            assertEquals(levels[band], ForegroundService.equalizer.getBandLevel((short) band));
            assertEquals(levels[band], ((SeekBar) reopened.findViewById(BARS[band])).getProgress());
        }
    }

    @Test
    public void masterSwitchReleasesAndRecreatesEverything() {
        MainActivity activity = launch();
        ((SeekBar) activity.findViewById(R.id.mySeekBar1)).setProgress(300);

        // The first click turns everything off: the switch state is saved as false, all four
        // effects are nulled and released so liveEffects finds none, and each control listed below
        // is disabled.
        activity.findViewById(R.id.switchEnable).performClick();
        assertFalse(prefs().getBoolean("eqswitch", true));
        assertNull(ForegroundService.equalizer);
        assertNull(ForegroundService.bass_boost);
        assertNull(ForegroundService.virtualizer);
        assertNull(ForegroundService.loudness);
        assertTrue(liveEffects(AudioEffect.class).isEmpty());
        int[] controls = {R.id.mySeekBar0, R.id.mySeekBar4, R.id.spinner, R.id.ll_load_preset, R.id.ll_cv_save_preset,
                R.id.bassboost_controller, R.id.virtualizer_controller, R.id.loudness_controller, R.id.bassSwitch};
        for (int control : controls) {
            assertFalse(activity.findViewById(control).isEnabled());
        }

        // The session id changes while off, so the second click must recreate every effect on
        // session 77; band 1's 300, set before switching off, must survive.
        Utils.utils_audio_session_id = 77;
        activity.findViewById(R.id.switchEnable).performClick();
        assertEquals(77, session(ForegroundService.equalizer));
        assertTrue(ForegroundService.equalizer.getEnabled());
        assertEquals(300, ForegroundService.equalizer.getBandLevel((short) 1));
        for (AudioEffect effect : new AudioEffect[]{ForegroundService.bass_boost, ForegroundService.virtualizer, ForegroundService.loudness}) {
            assertTrue(effect.getEnabled());
            assertEquals(77, session(effect));
        }
        for (int control : controls) {
            assertTrue(activity.findViewById(control).isEnabled());
        }
    }

    /**
     * With eqswitch saved as false, the screen starts unchecked, its controls disabled and no bass
     * boost created.
     */
    @Test
    public void aScreenOpenedWithTheSwitchOffStartsOff() {
        prefs().edit().putBoolean("eqswitch", false).commit();
        MainActivity activity = launch();

        assertFalse(((CompoundButton) activity.findViewById(R.id.switchEnable)).isChecked());
        assertFalse(activity.findViewById(R.id.mySeekBar0).isEnabled());
        assertFalse(activity.findViewById(R.id.bassboost_controller).isEnabled());
        assertNull(ForegroundService.bass_boost);
    }

    @Test
    public void choosingAPresetUsesItAndCustomKeepsTheLevels() throws Exception {
        Utils.is_service_active = true;
        ForegroundService.equalizer = equalizerWithPresets("Rock", "Pop");
        prefs().edit().putInt("spinnerpos", 1).commit();
        MainActivity activity = launch();
        TextView title = activity.findViewById(R.id.tv_current_preset_ttile);
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals("Pop", title.getText().toString());
        assertEquals(3, spinner.getCount());
        assertEquals("Custom", spinner.getItemAtPosition(2));

        // Band 3 is set on the equaliser before Rock is chosen; the bar reading 900 afterwards
        // shows the bars are refreshed from whatever the equaliser holds once the preset is
        // chosen.
        ForegroundService.equalizer.setBandLevel((short) 3, (short) 900);
        spinner.setSelection(0);
        // Lets the spinner's selection handling run before the checks.
        idle();
        assertEquals(0, ForegroundService.equalizer.getCurrentPreset());
        assertEquals("Rock", title.getText().toString());
        assertEquals(900, ((SeekBar) activity.findViewById(R.id.mySeekBar3)).getProgress());

        // Choosing Custom leaves the current preset at 0 but still refreshes the bars from the
        // equaliser, -450 here, and saves position 2.
        ForegroundService.equalizer.setBandLevel((short) 3, (short) -450);
        spinner.setSelection(2);
        idle();
        assertEquals("Custom", title.getText().toString());
        assertEquals(0, ForegroundService.equalizer.getCurrentPreset());
        assertEquals(-450, ((SeekBar) activity.findViewById(R.id.mySeekBar3)).getProgress());
        assertEquals(2, prefs().getInt("spinnerpos", -1));
    }

    @Test
    public void bandLabelsShowTheCentreFrequencies() {
        // The centre frequencies written through setParameter are kept in the shadow's parameter
        // store, so the screen reads these values back.
        Utils.is_service_active = true;
        ForegroundService.equalizer = new Equalizer(0, 0);
        // Millihertz in and labels out: 999 is under 1 Hz and gets an empty label, 1000 is 1Hz,
        // 60000 is 60Hz, 1000000 is 1kHz and 14000000 is 14kHz.
        int[] millihertz = {999, 1000, 60000, 1000000, 14000000};
        String[] labels = {"", "1Hz", "60Hz", "1kHz", "14kHz"};
        for (int band = 0; band < 5; band++) {
            ForegroundService.equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{millihertz[band]});
        }
        MainActivity activity = launch();

        int[] ids = {R.id.centerFreq0, R.id.centerFreq1, R.id.centerFreq2, R.id.centerFreq3, R.id.centerFreq4};
        for (int band = 0; band < 5; band++) {
            assertEquals(labels[band], ((TextView) activity.findViewById(ids[band])).getText().toString());
        }
    }
}
