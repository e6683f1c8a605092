/*
 * A Robolectric test that drives PreferencesActivity's list by item position: item 0 turns the
 * lock off, item 1 shares the app, and the activity result for request code 100 answers the
 * text-to-speech voice data check. LockerService runs alongside, and the number of overlay windows
 * shows whether the lock still appears after a screen-off and screen-on.
 */
package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.dravilix.phonenamelockscreen.services.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// Instrumented, so that LockerService's System.currentTimeMillis follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravilix.phonenamelockscreen.services")
public class PreferencesActivityTest {

    @Test
    public void theSettingsTurnTheLockOffShareTheAppAndAnswerTheVoiceCheck() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a single service, so it is cleared for the service to
        // start with no lock attached.
        LockerService.isViewAttachedOnWindow = false;
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        Robolectric.setupService(LockerService.class);
        Fixtures.idle();
        // Item 0 turns the lock off.
        settings.getListView().performItemClick(null, 0, 0);
        int windows = Fixtures.overlays().size();
        // 2500 ms is longer than the two seconds the service waits after screen-off, yet no
        // overlay is added, because the lock is off.
        Fixtures.screenOffThenOn(2500);
        assertEquals(windows, Fixtures.overlays().size());

        settings.getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertEquals(app.getString(R.string.sharesub_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with a store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dravilix.phonenamelockscreen"));

        // A passing voice check gives a toast; a failing one starts the text-to-speech data
        // install.
        shadowOf(settings).callOnActivityResult(100, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals("Text-To-Speach Available on you device", ShadowToast.getTextOfLatestToast());
        shadowOf(settings).callOnActivityResult(100, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
