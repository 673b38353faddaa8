/*
 * Opens the app as a launcher would under Robolectric: it looks up the launcher intent, builds
 * that activity through setup and drains the main looper. It then prints the preset title, the
 * four switch states and the five band levels, and draws the window to a PNG. Nothing is asserted,
 * so the output only reports what it finds.
 */
package com.fentero.blutthheadphne;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, under Robolectric, and shows the main screen: its state on
 * standard output and its picture in target/main-screen.png. Not a test: run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent names the start activity, so the run follows whatever the manifest
        // declares rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Runs posted work, so the printed values are those after startup has finished.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Preset: " + ((TextView) activity.findViewById(R.id.tv_current_preset_ttile)).getText());
        int[] switches = {R.id.switchEnable, R.id.bassSwitch, R.id.virtualSwitch, R.id.volSwitch};
        String[] names = {"Equaliser", "Bass boost", "Virtualizer", "Loudness"};
        for (int i = 0; i < switches.length; i++) {
            System.out.println(names[i] + ": " + (((CompoundButton) activity.findViewById(switches[i])).isChecked() ? "on" : "off"));
        }
        int[] bands = {R.id.mySeekBar0, R.id.mySeekBar1, R.id.mySeekBar2, R.id.mySeekBar3, R.id.mySeekBar4};
        for (int i = 0; i < bands.length; i++) {
            System.out.println("Band " + i + ": " + ((SeekBar) activity.findViewById(bands[i])).getProgress() + " mB");
        }

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
