package com.fentero.blutthheadphne.Utilsx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentero.blutthheadphne.interfaces.OnVolumeChangeListener;

/**
 * A round control turned by dragging around its centre, from 0 to MAX. Angles are in degrees
 * clockwise, counted so that 205 is 12 o'clock, where the unrotated knob icons point: the sweep
 * runs from START_ANGLE (7 o'clock) at 0 to START_ANGLE + SWEEP_ANGLE (5 o'clock) at MAX, leaving
 * a gap at the bottom.
 */
public class KnobController extends View {
    /**
     * Each of the 20 steps turns the knob SWEEP_ANGLE / MAX = 15 degrees.
     */
    private static final int MAX = 20;
    private static final float START_ANGLE = 55;
    private static final float SWEEP_ANGLE = 300;
    /**
     * START_ANGLE + SWEEP_ANGLE / 2 = 55 + 150 = 205, so progress 10 points straight up.
     */
    private static final float TOP_ANGLE = 205;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVolumeChangeListener listener;
    private int progress;

    public KnobController(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    /**
     * The new listener is told the current progress and angle at once, so a knob set up before
     * its listener still turns the icon.
     */
    public void setOnCrollerChangeListener(OnVolumeChangeListener listener) {
        this.listener = listener;
        // Reported as not from the user, so a listener that records only user changes still gets
        // the angle.
        report(false);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: -3 gives 0 and 25 gives 20.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        report(false);
    }

    private void report(boolean fromUser) {
        if (listener != null) {
            // Progress is always reported before the angle.
            listener.onProgressChanged(this, progress, fromUser);
            // Example: progress 12 gives 55 + 300 × 12 / 20 = 235.
            listener.changeAngle(START_ANGLE + SWEEP_ANGLE * progress / MAX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so a disabled knob reports nothing, not
        // even the touch-down.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        // Clockwise from 12 o'clock, in -180..180; a touch in the gap goes to the nearer end.
        double direction = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // direction + 205 runs from 25 to 385; clamping keeps the angle between 55 and 355.
        float angle = (float) Math.max(START_ANGLE, Math.min(START_ANGLE + SWEEP_ANGLE, direction + TOP_ANGLE));
        // Any event sets progress directly, so a touch-down alone jumps the knob to where it
        // lands. Example: angle 205 gives 150 × 20 / 300 = 10.
        progress = Math.round((angle - START_ANGLE) * MAX / SWEEP_ANGLE);
        invalidate();
        report(true);
        // Stop is reported after the final progress and angle, so a listener sees the last value
        // before onStopTrackingTouch.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A filled disc as large as fits the shorter side.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
