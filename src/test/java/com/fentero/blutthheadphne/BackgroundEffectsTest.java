/*
 * Checks the path from a player's audio-session broadcast to ForegroundService and its effects.
 * The receivers record the session and start the service. The service goes to the foreground and
 * builds the four effects on that session from the saved "service_app" values. Its notification
 * leads back to MainActivity, which keeps those same effects. Other tests cover the equaliser
 * switch being off, a stop arriving during setup, a device with fewer bands, a restart scheduled
 * when the task is removed, and broadcasts that are only logged.
 */
package com.fentero.blutthheadphne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;

import com.fentero.blutthheadphne.Utilsx.Utils;
import com.fentero.blutthheadphne.activities.MainActivity;
import com.fentero.blutthheadphne.receivers.BootCompleteReceiver;
import com.fentero.blutthheadphne.receivers.EqualizerReceiver;
import com.fentero.blutthheadphne.receivers.SessionReceiver;
import com.fentero.blutthheadphne.services.ForegroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A player's audio session reaching ForegroundService through the receivers.
 */
public class BackgroundEffectsTest extends AppTestBase {

    private Application app() {
        // The cast lets shadowOf return the application shadow, which records started services and
        // activities.
        return (Application) context;
    }

    private static Intent session(String action, int session) {
        // The extras use the standard AudioEffect keys a player fills to announce its session and
        // package.
        return new Intent(action)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "org.example.player");
    }

    private ServiceController<ForegroundService> startService(Intent intent) {
        // Start id 1 marks a first start. The 100 ms idle advances the main looper clock, so work
        // the service posts with up to that delay runs too.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return service;
    }

    @Test
    public void aPlayersSessionStartsTheServiceWithTheSavedEffects() throws Exception {
        // Band levels are in millibels: band 0 is +300 and band 4 is -600. Bass is 750, the
        // virtualiser is 250 with its switch off, and loudness is 1600, stored as a float.
        prefs().edit().putInt("slider0", 300).putInt("slider4", -600).putInt("bbslider", 750).putInt("virslider", 250)
                .putFloat("loudslider", 1600).putBoolean("virswitch", false).commit();
        context.sendBroadcast(session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 1234));
        idle();
        // The receiver stores the session in Utils before it starts the service.
        assertEquals(1234, Utils.utils_audio_session_id);
        // The shadow only records the start, so the service is built below by hand from that same
        // intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("start_with_audio_session", started.getAction());

        ForegroundService service = startService(started).get();
        // The service must go to the foreground with Utils.FOREGROUND_SERVICE on its own channel
        // and mark itself active.
        assertEquals(Utils.FOREGROUND_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ForegroundService.NOTIFICATIONCHANNELID, notification.getChannelId());
        assertTrue(Utils.is_service_active);

        AudioEffect[] effects = {ForegroundService.equalizer, ForegroundService.bass_boost, ForegroundService.virtualizer, ForegroundService.loudness};
        // All four effects must sit on the announced session, not on session 0.
        for (AudioEffect effect : effects) {
            assertEquals(1234, session(effect));
        }
        assertTrue(ForegroundService.equalizer.getEnabled());
        assertEquals(300, ForegroundService.equalizer.getBandLevel((short) 0));
        assertEquals(-600, ForegroundService.equalizer.getBandLevel((short) 4));
        assertEquals(750, ForegroundService.bass_boost.getRoundedStrength());
        assertTrue(ForegroundService.bass_boost.getEnabled());
        assertEquals(250, ForegroundService.virtualizer.getRoundedStrength());
        // The saved strength is applied even with the switch off; only the enabled state follows
        // the switch.
        assertFalse(ForegroundService.virtualizer.getEnabled());
        assertEquals(1600, (int) ForegroundService.loudness.getTargetGain());

        Equalizer equalizer = ForegroundService.equalizer;
        BassBoost bassBoost = ForegroundService.bass_boost;
        LoudnessEnhancer loudness = ForegroundService.loudness;
        // Sending the notification's PendingIntent records an activity start on the application
        // shadow.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // Opening the screen from the notification must reuse the service's effects; assertSame
        // checks that they are the very same objects, not fresh ones on the same session.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        idle();
        assertSame(equalizer, ForegroundService.equalizer);
        assertSame(bassBoost, ForegroundService.bass_boost);
        assertSame(loudness, ForegroundService.loudness);
    }

    @Test
    public void withTheSwitchOffNothingStartsAndDestroyReleasesEverything() {
        // With eqswitch off, the open broadcast starts nothing and sends a stop for the service
        // instead.
        prefs().edit().putBoolean("eqswitch", false).commit();
        context.sendBroadcast(session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 1234));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(ForegroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // The stopforeground action still builds effects, so destroy below has something to
        // release.
        ServiceController<ForegroundService> service = startService(new Intent(context, ForegroundService.class)
                .setAction("com.fentero.blutthheadphne.action.stopforeground"));
        assertNotNull(ForegroundService.equalizer);
        assertNotNull(ForegroundService.bass_boost);

        // destroy must release every effect, null all four static fields and clear
        // is_service_active.
        service.destroy();
        assertNull(ForegroundService.equalizer);
        assertNull(ForegroundService.bass_boost);
        assertNull(ForegroundService.virtualizer);
        assertNull(ForegroundService.loudness);
        assertTrue(liveEffects(AudioEffect.class).isEmpty());
        assertFalse(Utils.is_service_active);
    }

    @Test
    public void aStopDuringSetupOrAStartWithTheSwitchOffReleasesEverythingAndStops() {
        Intent start = new Intent(context, ForegroundService.class).setAction("start_with_audio_session");
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        // A second command with no action, start id 2, is queued before the looper runs. After
        // idling no effect is left, so it acts as a stop to the setup begun by the first.
        service.withIntent(new Intent(context, ForegroundService.class)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(ForegroundService.equalizer);
        assertTrue(liveEffects(AudioEffect.class).isEmpty());

        prefs().edit().putBoolean("eqswitch", false).commit();
        service = startService(start);
        assertTrue(liveEffects(AudioEffect.class).isEmpty());
        // With the switch off, the service stops itself and never goes to the foreground, so no
        // notification id is recorded.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    @Test
    public void aDeviceWithThreeBandsGetsThoseThree() {
        SessionShadow.EqualizerShadow.bands = 3;
        // slider4 has no band on a three-band device; setup must still succeed, enable the
        // equaliser and set bands 0 and 2.
        prefs().edit().putInt("slider0", 300).putInt("slider2", -600).putInt("slider4", 900).commit();
        startService(new Intent(context, ForegroundService.class).setAction("start_with_audio_session"));
        assertTrue(ForegroundService.equalizer.getEnabled());
        assertEquals(300, ForegroundService.equalizer.getBandLevel((short) 0));
        assertEquals(-600, ForegroundService.equalizer.getBandLevel((short) 2));
    }

    @Test
    public void removingTheTaskSchedulesARestart() {
        // Set first, so the restart intent can carry the session.
        Utils.utils_audio_session_id = 1234;
        ForegroundService service = startService(new Intent(context, ForegroundService.class).setAction("start_with_audio_session")).get();
        service.onTaskRemoved(new Intent());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The restart is an alarm whose operation is a service PendingIntent with the same action
        // and the session under "session_id".
        PendingIntent restart = alarms.getNextScheduledAlarm().operation;
        assertTrue(shadowOf(restart).isServiceIntent());
        Intent intent = shadowOf(restart).getSavedIntent();
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        assertEquals("start_with_audio_session", intent.getAction());
        assertEquals(1234, intent.getIntExtra("session_id", 0));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Collects, in order, only the messages logged under the given tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void closeAndBootAreLoggedAndStartNothing() {
        Intent close = session(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, 1234);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<Class<?>> closeReceivers = new ArrayList<>();
        shadowOf(app()).getReceiversForIntent(close).forEach(receiver -> closeReceivers.add(receiver.getClass()));
        List<Class<?>> bootReceivers = new ArrayList<>();
        shadowOf(app()).getReceiversForIntent(boot).forEach(receiver -> bootReceivers.add(receiver.getClass()));
        // containsAll lets other receivers match as well; this confirms that both broadcasts reach
        // the receivers whose logs are read below.
        assertTrue(closeReceivers.containsAll(List.of(SessionReceiver.class, EqualizerReceiver.class)));
        assertTrue(bootReceivers.containsAll(List.of(EqualizerReceiver.class, BootCompleteReceiver.class)));

        context.sendBroadcast(close);
        context.sendBroadcast(boot);
        idle();
        // The trailing spaces belong to the logged messages, and contains compares with equals, so
        // they must match exactly.
        assertTrue(logs("in_service_session").contains("CLOSE_AUDIO_EFFECT_CONTROL_SESSION "));
        assertTrue(logs("in_equaliser_receiver").containsAll(List.of("close_audio_effect_control ", "boot_completed ")));
        assertTrue(logs("in_service_session").contains("onboot_complete  "));
        // Neither broadcast may start the service or record a session.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(0, Utils.utils_audio_session_id);
    }
}
