/*
 * Drives the lock screen feature through the Setting screen's switches, LockScreenService and
 * LockScreenReceiver. Each test starts the app from its launcher and keeps the service intent that
 * the main screen started. runService builds the service from that intent with a seeded Random and
 * makes the ActivityManager shadow report it as running. Word cards are found among the views
 * added to the window manager, and their words are checked against the temp table of the app's
 * database. LockPreferences holds the shared flags that tests set before an event and read after
 * it.
 */
package com.edu.learnjanpanese.service;

import static com.edu.learnjanpanese.Ui.idle;
import static com.edu.learnjanpanese.Ui.resId;
import static com.edu.learnjanpanese.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;

import com.edu.learnjanpanese.Activity.Setting;
import com.edu.learnjanpanese.PlayedSounds;
import com.edu.learnjanpanese.Ui;
import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.receiver.LockScreenReceiver;
import com.janpanese.edulearn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LockScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    Activity main;
    /**
     * Starts as the intent sent at launch; the boot test replaces it with the one the receiver
     * sent.
     */
    Intent startedService;

    @Before
    public void start() throws Exception {
        main = Ui.start();
        startedService = shadowOf(app).getNextStartedService();
    }

    /**
     * Makes ActivityManager list LockScreenService as running, or list nothing. The receiver tests
     * show that this list decides whether a broadcast starts the service or only shows the card.
     */
    void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LockScreenService.class);
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(running ? Arrays.asList(info) : Collections.emptyList());
    }

    /** The service that the main screen started, as the system runs it. */
    LockScreenService runService() {
        LockScreenService service = Robolectric.buildService(LockScreenService.class, startedService).create().get();
        // A fixed seed makes the order of chosen words repeat from run to run.
        service.random = new Random(5);
        serviceRunning(true);
        return service;
    }

    List<View> cards() {
        // Every window added through the window manager is listed; only views whose id is the
        // card's root layout count as cards.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        return windows.stream().filter(v -> v.getId() == R.id.full_page_layout).collect(Collectors.toList());
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling for zero time runs the main looper's queued work, so the broadcast's effects have
        // happened when this returns.
        idle(0);
    }

    /** As a phone delivers screen events: to receivers registered at run time alone. */
    void screenEvent(String action) {
        Intent event = new Intent(action);
        // Calls onReceive synchronously on each matching receiver, skipping LockScreenReceiver, so
        // only the other receivers react.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(event)) {
            if (!(receiver instanceof LockScreenReceiver)) {
                receiver.onReceive(app, event);
            }
        }
    }

    @Test
    public void settingSwitchesShowTheSavedStateWriteItAndStartTheService() {
        // Set before the screen opens, so the keyguard switch shows checked while the lock switch
        // shows its default of off.
        LockPreferences.setKeyguardLocked(app, true);
        Setting setting = Ui.open(main, "Setting", Setting.class);
        Switch lock = setting.findViewById(R.id.mySwitchEnable);
        Switch keyguard = setting.findViewById(R.id.mySwitchKeyguard);
        assertFalse(lock.isChecked());
        assertTrue(keyguard.isChecked());

        // Cleared so the next started service can only come from the switch click.
        shadowOf(app).clearStartedServices();
        lock.performClick();
        assertTrue(LockPreferences.isLockEnabled(app));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the service listed as running, toggling the keyguard switch starts no further
        // service.
        serviceRunning(true);
        keyguard.performClick();
        assertFalse(LockPreferences.isKeyguardLocked(app));
        assertNull(shadowOf(app).getNextStartedService());

        setting.findViewById(R.id.back).performClick();
        assertTrue(setting.isFinishing());
    }

    String[] wordOf(View card) {
        String japanese = text(card, R.id.tv_japan);
        // Query throws if the shown Japanese is not in temp, and the card's English must match
        // that row.
        String[] word = Ui.query(app, "select english, audio from temp where japanese = ?", japanese);
        assertEquals(word[0], text(card, R.id.tv_english));
        return new String[]{japanese, word[1]};
    }

    @Test
    public void withTheLockOnAScreenEventShowsAWordCardWithNextAndClose() {
        LockPreferences.setLockEnabled(app, true);
        LockScreenService service = runService();
        screenEvent(Intent.ACTION_SCREEN_OFF);

        assertEquals(1, cards().size());
        View card = cards().get(0);
        String first = wordOf(card)[0];
        card.findViewById(R.id.img_load).performClick();
        // Next must change the word.
        assertNotEquals(first, wordOf(card)[0]);
        // The service ends up holding as many ids as temp has rows.
        assertEquals(Ui.query(app, "select count(*) from temp")[0], String.valueOf(service.ids.size()));

        // Close removes the card window and clears the locking flag.
        card.findViewById(R.id.img_delete).performClick();
        assertTrue(cards().isEmpty());
        assertFalse(LockPreferences.isLockingScreen(app));
    }

    @Test
    public void withTheLockOffNothingIsShown() {
        // The lock flag keeps its default here, and a screen event adds no card.
        runService();
        screenEvent(Intent.ACTION_SCREEN_ON);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void cardSpeakerPlaysTheWordAndHoldsNextUntilTheEnd() throws Exception {
        LockPreferences.setLockEnabled(app, true);
        runService();
        screenEvent(Intent.ACTION_SCREEN_ON);
        View card = cards().get(0);
        View speaker = card.findViewById(R.id.img_volume);
        speaker.performClick();

        // The sound played is the word's audio name plus _f.ogg from the assets; while it plays,
        // Next is disabled and the speaker shows its playing image.
        assertEquals(Arrays.asList(PlayedSounds.asset(app, wordOf(card)[1] + "_f.ogg")), PlayedSounds.played);
        assertFalse(card.findViewById(R.id.img_load).isEnabled());
        assertEquals(R.drawable.volume2, resId(speaker, true));
        // Idling for the sound's length lets playback end, which enables Next again and restores
        // the speaker image.
        idle(PlayedSounds.DURATION);
        assertTrue(card.findViewById(R.id.img_load).isEnabled());
        assertEquals(R.drawable.ic_volume_high_white_36dp, resId(speaker, true));
    }

    @Test
    public void sliderUnlocksAt95AndOtherwiseGoesBackTo0() {
        LockPreferences.setLockEnabled(app, true);
        runService();
        screenEvent(Intent.ACTION_SCREEN_OFF);
        SeekBar slider = cards().get(0).findViewById(R.id.myseek);
        // The card's own listener is fetched so that touches can be started and stopped by hand.
        SeekBar.OnSeekBarChangeListener finger = ((ShadowSeekBar) shadowOf(slider)).getOnSeekBarChangeListener();

        finger.onStartTrackingTouch(slider);
        assertEquals(View.INVISIBLE, cards().get(0).findViewById(R.id.slider_text).getVisibility());
        // At 94, one below the threshold, letting go resets the slider to 0 and shows the hint
        // again.
        slider.setProgress(94);
        finger.onStopTrackingTouch(slider);
        assertEquals(0, slider.getProgress());
        assertEquals(View.VISIBLE, cards().get(0).findViewById(R.id.slider_text).getVisibility());

        // At 95 the card closes on the progress change alone, without any stop-tracking call.
        slider.setProgress(95);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void keyguardSwitchPicksDisablingOrReenablingTheKeyguard() {
        LockPreferences.setLockEnabled(app, true);
        LockPreferences.setKeyguardLocked(app, true);
        runService();
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        screenEvent(Intent.ACTION_SCREEN_OFF);
        // With the keyguard flag on, a screen event disables the keyguard.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

        LockPreferences.setKeyguardLocked(app, false);
        // The locking flag is cleared too before the second event, which re-enables the keyguard
        // now that the flag is off.
        LockPreferences.setLockingScreen(app, false);
        screenEvent(Intent.ACTION_SCREEN_OFF);
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void receiverStartsTheStoppedServiceWhoseScreenEventsShowTheCard() {
        LockPreferences.setLockEnabled(app, true);
        serviceRunning(false);
        // With the service listed as stopped, boot completion makes the receiver start it.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Replaces the launch intent so runService builds the service that the receiver asked for.
        startedService = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), startedService.getComponent().getClassName());

        runService();
        screenEvent(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, cards().size());
    }

    @Test
    public void receiverTellsTheRunningServiceToShowTheCard() {
        LockPreferences.setLockEnabled(app, true);
        runService();
        // With the service listed as running, the receiver starts nothing but sets the locking
        // flag and shows one card.
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertTrue(LockPreferences.isLockingScreen(app));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, cards().size());
    }
}
