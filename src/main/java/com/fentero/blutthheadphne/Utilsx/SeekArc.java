/*
 * Draws a level as two stroked arcs on one oval and keeps it as a progress out of max, clamped on
 * every setProgress. setMax, setProgress and setProgressColor each store their value and
 * invalidate. onDraw rebuilds the oval from the current size on each pass, so a resize needs no
 * extra call. setProgress also reports to any listener, with fromUser false.
 */
package com.fentero.blutthheadphne.Utilsx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a level as an arc over a KnobController's sweep: a track arc, and over it a progress arc
 * from 7 o'clock clockwise.
 */
public class SeekArc extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so 120 is 7 o'clock, and the sweep ends at 420,
     * that is 60, which is 5 o'clock.
     */
    private static final float START_ANGLE = 120;
    private static final float SWEEP_ANGLE = 300;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnSeekArcChangeListener listener;
    private int max = 100;
    private int progress;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, shared by both arcs.
        float width = 4 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setColor(Color.GRAY);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // With max 20, setProgress(25) stores 20 and setProgress(-3) stores 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the round-capped stroke, which reaches half its
        // width past the path, inside the view.
        float inset = trackPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // useCenter is false, so only the outline is stroked, with no wedge to the centre.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // The track is drawn first, so this arc paints over it; with max 20 and progress 10 it
        // sweeps 150 degrees and ends at 270, which is 12 o'clock.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
    }
}
