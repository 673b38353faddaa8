/*
 * Callbacks for a KnobController like a seek bar listener's: touch start and stop, progress
 * changes with a user flag, and angle changes.
 */
package com.fentero.blutthheadphne.interfaces;

import com.fentero.blutthheadphne.Utilsx.KnobController;

public interface OnVolumeChangeListener {
    public void onStartTrackingTouch(KnobController seekBar);

    public void onProgressChanged(KnobController seekBar, int progress,
                                  boolean fromUser);

    public void changeAngle(float angle);

    public void onStopTrackingTouch(KnobController seekBar);
}
