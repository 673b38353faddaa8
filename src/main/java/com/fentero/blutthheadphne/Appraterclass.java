/*
 * Shows a rate prompt and keeps its launch and choice records in the private "app_rater"
 * preferences. app_launched updates the launch record and commits it before the dialog is built.
 * It then wires the three given button ids to their own handlers. Each handler ends in close,
 * which dismisses the dialog before calling the listener.
 */
package com.fentero.blutthheadphne;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.fentero.blutthheadphne.interfaces.OnRateusClicked;

/**
 * The rate prompt. Its counters live in the "app_rater" preferences that
 * MainActivity.show_rate_us_dialog reads to decide when to call app_launched.
 */
public class Appraterclass {

    /**
     * Records the first launch and counts this one, then shows the prompt; each choice closes it
     * and calls the listener.
     */
    public static void app_launched(final Context context, int layout, int never_id, int later_id, int now_id, final OnRateusClicked listener) {
        final SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // A missing key reads as 0, so the first-launch time is written once and kept on every
        // later launch.
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", System.currentTimeMillis());
        }
        // The default is 1, so with no stored count the first call stores 2; each later call adds
        // one.
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 1) + 1);
        editor.commit();

        final Dialog dialog = new Dialog(context);
        // All three ids must exist in this layout; otherwise findViewById returns null and setting
        // the click listener throws.
        dialog.setContentView(layout);
        dialog.findViewById(never_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted like launches: with no stored value the first tap stores 2.
                editor.putInt("never_count", prefs.getInt("never_count", 1) + 1);
                editor.commit();
                close(dialog, listener);
            }
        });
        dialog.findViewById(later_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("rate_count", prefs.getInt("rate_count", 1) + 1);
                // Unlike the never button, this one also stamps the time of the deferral.
                editor.putLong("launch_date_time", System.currentTimeMillis());
                editor.commit();
                close(dialog, listener);
            }
        });
        dialog.findViewById(now_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package through ACTION_VIEW; this choice
                // changes no counter.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                close(dialog, listener);
            }
        });
        dialog.show();
    }

    private static void close(Dialog dialog, OnRateusClicked listener) {
        // Dismissing first means the listener runs with the dialog already closed.
        dialog.dismiss();
        listener.on_rate_clicked();
    }
}
