/*
 * Robolectric tests for MainActivity's template carousel and its Choose button. Choose sends the
 * pager's current page index to EditTemplateScreen as the "Position" extra. When the saved locker
 * mode is PIN, Choose first starts PinModePreview for a result, and the editor opens only after
 * the stored PIN is entered there. The tests compare layouts by the background colour that
 * Fixtures.backgroundOf reads. The page indexes start at zero, while the numbers in the layout and
 * drawable names start at one.
 */
package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void carouselShowsTheFourTemplatesAndChooseOpensTheShownOne() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        // One page for each of the four template drawables.
        assertEquals(4, pager.getAdapter().getCount());

        int[] pictures = { R.drawable.template_1, R.drawable.template_2, R.drawable.template_3, R.drawable.template_4 };
        // Walks from page 3 down to page 2, so the page still shown at the end is 2; passing false
        // skips the scroll animation.
        for (int page = 3; page >= 2; page--) {
            pager.setCurrentItem(page, false);
            Fixtures.idle();
            // pageShows looks through all pages the pager currently holds, neighbours included,
            // not only the page in front.
            assertTrue(pageShows(pager, pictures[page]));
            // The indicator moves with the pager, so its current page matches after each change.
            assertEquals(page, currentPageOf(indicator));
        }

        activity.findViewById(R.id.btn_choose).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateScreen.class.getName(), next.getComponent().getClassName());
        // The extra is the zero-based index of the page shown when Choose was tapped.
        assertEquals(2, next.getIntExtra("Position", -1));
    }

    @Test
    public void choosingInSlideModeOpensTheEditorWithThatTemplatesLayout() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        main.findViewById(R.id.btn_choose).performClick();

        EditTemplateScreen editor = Robolectric.buildActivity(EditTemplateScreen.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Page 1 opens the editor with template_2's layout, so page index n uses the layout
        // numbered n + 1.
        assertEquals(Fixtures.backgroundOf(R.layout.template_2), Fixtures.backgroundOf(editor.findViewById(R.id.layout_root)));
    }

    @Test
    public void choosingInPinModeOpensTheEditorOnlyAfterTheStoredPin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // PIN mode, a PIN, a photo, a name and template 2 are saved before MainActivity starts, so
        // Choose goes through the PIN check.
        SharedPrefUtil.setLockerMode(app, app.getString(R.string.locer_mode_pin));
        SharedPrefUtil.setPin(app, "5678");
        SharedPrefUtil.setPhotoUri(app, Fixtures.galleryImage(80, 120, 0x2244AA).toString());
        SharedPrefUtil.setPhotoName(app, "Ann");
        SharedPrefUtil.setTemplate(app, 2);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        main.findViewById(R.id.btn_choose).performClick();
        // The PIN screen is started for a result, and MainActivity acts only on what it returns.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PinModePreview.class.getName(), request.intent.getComponent().getClassName());
        // Clears the started activities, so the later getNextStartedActivity calls see only what
        // follows the PIN check.
        shadowOf(main).clearNextStartedActivities();

        PinModePreview wrong = Robolectric.buildActivity(PinModePreview.class, request.intent).setup().get();
        Fixtures.idle();
        assertEquals("Ann", ((TextView) wrong.findViewById(R.id.editText_addname)).getText().toString());
        assertNotNull(Fixtures.shownPhoto(wrong.getWindow().getDecorView()));
        // Saved template 2 picks activity_pin_mode_preview3, following the same one-based
        // numbering; the keypad's grandparent carries the background.
        assertEquals(Fixtures.backgroundOf(R.layout.activity_pin_mode_preview3),
                Fixtures.backgroundOf((View) wrong.findViewById(R.id.button_ok).getParent().getParent()));
        // Back is ignored on the PIN screen, so it cannot be dismissed without a PIN.
        wrong.onBackPressed();
        assertFalse(wrong.isFinishing());
        Fixtures.typePin(wrong.getWindow().getDecorView(), "1234");
        assertEquals("Wrong Password Try again!", ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows a toast and finishes the screen.
        assertTrue(wrong.isFinishing());
        // Hands the finished screen's result code and intent back to MainActivity as the system
        // would.
        shadowOf(main).receiveResult(request.intent, shadowOf(wrong).getResultCode(), shadowOf(wrong).getResultIntent());
        // After a wrong PIN, MainActivity opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        PinModePreview right = Robolectric.buildActivity(PinModePreview.class, request.intent).setup().get();
        Fixtures.typePin(right.getWindow().getDecorView(), "5678");
        shadowOf(main).receiveResult(request.intent, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTemplateScreen.class.getName(), editor.getComponent().getClassName());
        // After the right PIN, the editor opens for page 3, the page shown when Choose was tapped.
        assertEquals(3, editor.getIntExtra("Position", -1));
    }

    private static boolean pageShows(ViewPager pager, int drawable) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (shadowOf(page.getDrawable()).getCreatedFromResId() == drawable) {
                return true;
            }
        }
        return false;
    }

    /**
     * The indicator exposes no getter for its page, so the private mCurrentPage field is read by
     * reflection.
     */
    private static int currentPageOf(CirclePageIndicator indicator) throws Exception {
        Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        current.setAccessible(true);
        return current.getInt(indicator);
    }
}
