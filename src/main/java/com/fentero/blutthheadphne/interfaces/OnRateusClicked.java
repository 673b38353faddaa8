/*
 * Declares a one-method callback that takes no arguments and returns nothing.
 */
package com.fentero.blutthheadphne.interfaces;

public interface OnRateusClicked {
    public void on_rate_clicked();
}
