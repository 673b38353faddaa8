/*
 * Walks the menu, back-button and exit flows of MainActivity and checks each one by the intent it
 * starts or the dialog it shows. getNextStartedActivity hands out started intents newest first and
 * removes each one, so the checks must take them in that order. The rate prompt keeps its counters
 * in the app_rater preferences, which the tests read through rater() and sometimes preset to
 * decide whether the prompt appears.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.fentero.blutthheadphne.activities.ExitActivity;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ⋮ menu, the rate prompt on back, the privacy page and the exit screen.
 */
public class MenuAndExitTest extends AppTestBase {
    /**
     * The share text must end with this store page, and Rate now must open it.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.fentero.blutthheadphne";

    @Test
    public void menuSharesRatesAndOpensThePrivacyPage() throws Exception {
        MainActivity activity = launch();
        menu(activity, R.id.llSetting);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        menu(activity, R.id.llRate);
        // Rate now must open the store page and close the dialog; Rate later must close it and
        // start nothing.
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_now).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        menu(activity, R.id.llRate);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        menu(activity, R.id.llPrivacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy page is built from the very intent the menu started, so it loads the bundled
        // asset as it would on a device.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.privacypolicyweb);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(page.getAssets().open("privacypolicy.html"));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    private SharedPreferences rater() {
        return context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }

    /**
     * Presses back and, if the rate prompt shows, makes a choice; tells whether it showed and
     * checks that the exit screen opens either way.
     */
    private boolean back(MainActivity activity, int choice) {
        // A prompt counts as shown only if a new dialog appeared and is open, so an older
        // dismissed dialog is not mistaken for it.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        boolean shown = prompt != before && prompt.isShowing();
        if (shown) {
            prompt.findViewById(choice).performClick();
            assertFalse(prompt.isShowing());
        }
        // The latest start comes first: the exit screen, after any store page.
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A store page is started only when the prompt showed and Rate now was chosen, and it
        // comes after the exit screen in newest-first order.
        if (choice == R.id.rate_now && shown) {
            assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        return shown;
    }

    @Test
    public void backPromptsToRateThenOpensTheExitScreen() {
        MainActivity activity = launch();

        assertTrue(back(activity, R.id.rate_never));
        // After one back with Never, the first-launch time is stored and both never_count and
        // total_launch_count read 2.
        assertTrue(rater().getLong("first_launch_date_time", 0) > 0);
        assertEquals(2, rater().getInt("never_count", 1));
        assertEquals(2, rater().getInt("total_launch_count", 1));

        assertTrue(back(activity, R.id.rate_later));
        assertEquals(2, rater().getInt("rate_count", 1));
        // Later stores the current time, within a second, as launch_date_time.
        assertEquals(System.currentTimeMillis(), rater().getLong("launch_date_time", 0), 1000);

        // Within a day of "later": straight to the exit screen.
        assertFalse(back(activity, R.id.rate_now));

        // Moving that time back by 86400000 ms, one day, brings the prompt back; after four backs
        // total_launch_count is 4, while never_count stays at 2.
        rater().edit().putLong("launch_date_time", System.currentTimeMillis() - 86400000).commit();
        assertTrue(back(activity, R.id.rate_now));
        assertEquals(4, rater().getInt("total_launch_count", 1));
        assertEquals(2, rater().getInt("never_count", 1));
    }

    @Test
    public void backSkipsThePromptOnceACounterPassesItsLimit() {
        MainActivity activity = launch();
        // Each counter at the value shown suppresses the prompt, while total_launch_count at 5
        // still lets it show.
        String[][] limits = {{"total_launch_count", "6"}, {"never_count", "3"}, {"rate_count", "3"}};
        for (String[] limit : limits) {
            // Clearing first leaves only a first-launch time and one counter, so only that counter
            // can suppress the prompt.
            rater().edit().clear().putLong("first_launch_date_time", 1).putInt(limit[0], Integer.parseInt(limit[1])).commit();
            assertFalse(back(activity, R.id.rate_later));
        }
        rater().edit().clear().putLong("first_launch_date_time", 1).putInt("total_launch_count", 5).commit();
        assertTrue(back(activity, R.id.rate_later));
    }

    @Test
    public void exitScreenGoesBackOrClosesTheTask() {
        // Both the close and done buttons finish the exit screen.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.ll_close_exit).performClick();
        assertTrue(exit.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.ll_done).performClick();
        assertTrue(exit.isFinishing());
    }
}
