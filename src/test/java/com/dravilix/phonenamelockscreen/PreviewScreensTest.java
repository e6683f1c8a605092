/*
 * Robolectric tests for the two preview screens that EditTemplateScreen opens: SlidePreviewScreen
 * and PinModePreview. Both read the "uri", "name" and "template" extras and show the photo and
 * name. The lock is saved only once the user confirms it, by sliding the knob onto its target or
 * by entering the same PIN twice. Confirming saves the photo URI, name, template and locker mode,
 * starts LockerService, and sends MainActivity back to finish itself. A URI whose bytes are no
 * image leaves the name shown and the photo box empty.
 */
package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import com.dravilix.phonenamelockscreen.services.LockerService;
import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the same extras that EditTemplateScreen puts on its preview intent.
     */
    private static Intent chosen(Uri uri, int template) {
        return new Intent().putExtra("uri", uri.toString()).putExtra("name", "Ann").putExtra("template", template);
    }

    /** The service is started, and MainActivity is brought back to finish itself. */
    private void assertLockerStartedAndBackToMain(Activity preview) {
        assertEquals(LockerService.class.getName(), shadowOf(preview).getNextStartedService().getComponent().getClassName());
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(preview.isFinishing());
        // MainActivity started with the intent the preview sent finishes itself during setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class, back).setup().get().isFinishing());
    }

    @Test
    public void slidingTheLockOntoItsTargetSavesTheSlideLockAndStartsIt() throws Exception {
        Uri uri = Fixtures.galleryImage(120, 90, 0x336699);
        SlidePreviewScreen preview = Robolectric.buildActivity(SlidePreviewScreen.class, chosen(uri, 1)).setup().get();
        Fixtures.idle();
        View root = preview.getWindow().getDecorView();
        Fixtures.assertShowsPhotoAndAnn(root);

        View lock = preview.findViewById(R.id.imageView_lock);
        int start = Fixtures.leftOf(lock);
        // Half the distance to the target is not enough: the knob snaps back, and nothing is saved
        // or started.
        Fixtures.dragLock(lock, Fixtures.toTarget(root) / 2);
        assertEquals(start, Fixtures.leftOf(lock));
        assertNull(SharedPrefUtil.getPhotoUri(app));
        assertNull(shadowOf(preview).getNextStartedService());

        // A drag of the full distance lands the knob's centre on the target, saves the slide lock,
        // and puts the knob back at its start.
        Fixtures.dragLock(lock, Fixtures.toTarget(root));
        assertEquals(uri.toString(), SharedPrefUtil.getPhotoUri(app));
        assertEquals("Ann", SharedPrefUtil.getPhotoName(app));
        assertEquals(1, SharedPrefUtil.getTemplate(app));
        assertEquals(app.getString(R.string.locker_mode_slider), SharedPrefUtil.getLockerMode(app));
        assertEquals(start, Fixtures.leftOf(lock));
        assertLockerStartedAndBackToMain(preview);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChosenFileThatIsNoImageLeavesEitherPreviewWithTheNameAndNoPhoto() {
        Intent chosen = chosen(Fixtures.notAnImage(), 2);
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(SlidePreviewScreen.class, PinModePreview.class)) {
            View root = Robolectric.buildActivity(screen, chosen).setup().get().getWindow().getDecorView();
            // Lets any decoding posted to the looper run before the photo box is checked.
            Fixtures.idle();
            assertNull(Fixtures.shownPhoto(root));
            assertEquals("Ann", ((TextView) root.findViewById(R.id.editText_addname)).getText().toString());
        }
    }

    @Test
    public void aPinEnteredTwiceAlikeIsSavedWithThePinLock() throws Exception {
        Uri uri = Fixtures.galleryImage(90, 120, 0x993366);
        PinModePreview preview = Robolectric.buildActivity(PinModePreview.class, chosen(uri, 3)).setup().get();
        Fixtures.idle();
        View root = preview.getWindow().getDecorView();
        assertNotNull(Fixtures.shownPhoto(root));
        TextView entry = (TextView) preview.findViewById(R.id.textview_pin);
        TextView message = (TextView) preview.findViewById(R.id.textview_wrong_password);

        preview.findViewById(R.id.button_n1).performClick();
        preview.findViewById(R.id.button_n2).performClick();
        preview.findViewById(R.id.button_n3).performClick();
        // Backspace drops the last digit, so 123 becomes 12.
        preview.findViewById(R.id.button_backspace).performClick();
        assertEquals("12", entry.getText().toString());
        // Typing 4 completes 124, and OK takes it as the first entry and asks for it again.
        Fixtures.typePin(root, "4");
        assertEquals("Re-enter password!", message.getText().toString());
        // 999 does not match, so the wrong-PIN message shows and nothing is saved or started.
        Fixtures.typePin(root, "999");
        assertEquals(app.getString(R.string.wrong_pwd_reenter), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertNull(shadowOf(preview).getNextStartedService());

        // Two equal entries in a row save 124 with PIN mode and the chosen photo, name and
        // template.
        Fixtures.typePin(root, "124");
        Fixtures.typePin(root, "124");
        assertEquals("124", SharedPrefUtil.getPin(app));
        assertEquals(uri.toString(), SharedPrefUtil.getPhotoUri(app));
        assertEquals("Ann", SharedPrefUtil.getPhotoName(app));
        assertEquals(3, SharedPrefUtil.getTemplate(app));
        assertEquals(app.getString(R.string.locer_mode_pin), SharedPrefUtil.getLockerMode(app));
        assertLockerStartedAndBackToMain(preview);
    }
}
