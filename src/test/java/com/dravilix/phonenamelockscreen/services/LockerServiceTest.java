/*
 * Robolectric tests for LockerService. A @Before method saves a slide lock with a photo, the name
 * "Ann" and template 2. startService creates the service and sends it one start command, after
 * which the tests drive it with screen-off and screen-on, phone-state, user-action and boot
 * broadcasts and read the overlays added to the window manager. overlay() asserts that exactly one
 * lock window exists, so each check that uses it also shows that no second lock was stacked. The
 * lock appears only after the screen has been off at least two seconds, and stays away while a
 * call rings or is off-hook.
 */
package com.dravilix.phonenamelockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dravilix.phonenamelockscreen.Fixtures;
import com.dravilix.phonenamelockscreen.R;
import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Instrumented, so that the service's System.currentTimeMillis follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravilix.phonenamelockscreen.services")
public class LockerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private LockerService service;

    @Before
    public void savedSlideLock() throws Exception {
        // The static attachment flag outlives each service, so it is cleared before every test.
        LockerService.isViewAttachedOnWindow = false;
        SharedPrefUtil.setPhotoUri(app, Fixtures.galleryImage(150, 100, 0x446688).toString());
        SharedPrefUtil.setPhotoName(app, "Ann");
        SharedPrefUtil.setTemplate(app, 2);
        SharedPrefUtil.setLockerMode(app, app.getString(R.string.locker_mode_slider));
    }

    /** As startService does: created, then given the start command. */
    private void startService() {
        // create then startCommand, in that order, as the system runs a started service.
        service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1).get();
    }

    private void call(String state) {
        Fixtures.send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private View overlay() {
        assertEquals(1, Fixtures.overlays().size());
        return Fixtures.overlays().get(0);
    }

    @Test
    public void theSlideLockShowsTheSavedPhotoAndNameAndOpensOnlyOnItsTarget() {
        startService();
        Fixtures.screenOffThenOn(2500);
        View lock = overlay();
        // Template 2 shows slide_mode_preview_3, following the layouts' one-based numbering.
        assertEquals(Fixtures.backgroundOf(R.layout.slide_mode_preview_3), Fixtures.backgroundOf(lock));
        Fixtures.assertShowsPhotoAndAnn(lock);

        View knob = lock.findViewById(R.id.imageView_lock);
        int start = Fixtures.leftOf(knob);
        // Half the distance snaps back and the lock stays; the full distance removes the overlay.
        Fixtures.dragLock(knob, Fixtures.toTarget(lock) / 2);
        assertEquals(start, Fixtures.leftOf(knob));
        assertEquals(1, Fixtures.overlays().size());
        Fixtures.dragLock(knob, Fixtures.toTarget(lock));
        assertTrue(Fixtures.overlays().isEmpty());
    }

    @Test
    public void noLockWithinTwoSecondsOfScreenOff() {
        startService();
        // 1500 ms off is under two seconds, so no lock appears.
        Fixtures.screenOffThenOn(1500);
        assertTrue(Fixtures.overlays().isEmpty());
    }

    @Test
    public void aScreenOffWhileLockedLocksAgainAtOnce() {
        startService();
        Fixtures.screenOffThenOn(2500);
        // A second cycle of only 500 ms while locked still leaves exactly one overlay, not two.
        Fixtures.screenOffThenOn(500);
        assertNotNull(overlay());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedPhotoThatIsUnsetGoneOrNoImageLeavesTheLockWithTheNameAndNoPhoto() {
        startService();
        // Three saved photo values: none, a media URI with no registered stream, and bytes that
        // are no image.
        for (String photo : new String[] { null, "content://media/external/images/media/0", Fixtures.notAnImage().toString() }) {
            SharedPrefUtil.setPhotoUri(app, photo);
            Fixtures.screenOffThenOn(2500);
            View lock = overlay();
            assertNull(Fixtures.shownPhoto(lock));
            assertEquals("Ann", ((TextView) lock.findViewById(R.id.editText_addname)).getText().toString());
        }
    }

    @Test
    public void thePinLockOpensOnTheStoredPinOnly() {
        // Only the mode changes to PIN; no PIN is saved.
        SharedPrefUtil.setLockerMode(app, app.getString(R.string.locer_mode_pin));
        startService();
        Fixtures.screenOffThenOn(2500);
        View lock = overlay();
        assertEquals(Fixtures.backgroundOf(R.layout.activity_pin_mode_preview3), Fixtures.backgroundOf(lock));
        assertNotNull(Fixtures.shownPhoto(lock));
        TextView entry = (TextView) lock.findViewById(R.id.textview_pin);

        Fixtures.typePin(lock, "1357");
        assertEquals(app.getString(R.string.wrong_pwd_reenter),
                ((TextView) lock.findViewById(R.id.textview_wrong_password)).getText().toString());
        // No PIN was saved: the default one opens.
        lock.findViewById(R.id.button_n1).performClick();
        assertEquals("1", entry.getText().toString());
        // Digits 1, 2, 9 and a backspace leave 12; typing 34 then OK submits 1234, which removes
        // the lock.
        lock.findViewById(R.id.button_n2).performClick();
        lock.findViewById(R.id.button_n9).performClick();
        lock.findViewById(R.id.button_backspace).performClick();
        Fixtures.typePin(lock, "34");
        assertTrue(Fixtures.overlays().isEmpty());
    }

    @Test
    public void aCallTakesTheLockAwayAndHoldsItOffUntilIdle() {
        startService();
        Fixtures.screenOffThenOn(2500);
        // A ringing call removes the shown lock, and a screen cycle during the call adds none.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(Fixtures.overlays().isEmpty());
        Fixtures.screenOffThenOn(2500);
        assertTrue(Fixtures.overlays().isEmpty());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        // Off-hook holds the lock off just as ringing does, even after an idle in between.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Fixtures.screenOffThenOn(2500);
        assertTrue(Fixtures.overlays().isEmpty());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        // Once the state is idle again, the next screen cycle locks.
        Fixtures.screenOffThenOn(2500);
        assertNotNull(overlay());
    }

    @Test
    public void userActionLocksWhenNoCallIsOnAndNoLockShows() {
        startService();
        Intent userAction = new Intent("com.dravilix.photolock.services.USER_ACTION");
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // A user action during an off-hook call adds no lock.
        Fixtures.send(userAction);
        assertTrue(Fixtures.overlays().isEmpty());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        Fixtures.send(userAction);
        // Two user actions while idle still leave a single overlay.
        Fixtures.send(userAction);
        assertNotNull(overlay());
    }

    @Test
    public void aConfigurationChangeRebuildsTheLock() {
        startService();
        Fixtures.screenOffThenOn(2500);
        View before = overlay();
        service.onConfigurationChanged(new Configuration());
        Fixtures.idle();
        // The rebuilt lock is a new view, and the ringing call removes it too.
        assertNotSame(before, overlay());
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(Fixtures.overlays().isEmpty());
    }

    @Test
    public void bootStartsTheService() {
        // The boot broadcast reaches a receiver that starts LockerService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();
        assertEquals(LockerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}
