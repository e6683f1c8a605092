package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void carouselShowsTheFourTemplatesAndChooseOpensTheShownOne() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        assertEquals(4, pager.getAdapter().getCount());

        int[] pictures = { R.drawable.template_1, R.drawable.template_2, R.drawable.template_3, R.drawable.template_4 };
        for (int page = 3; page >= 2; page--) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pageShows(pager, pictures[page]));
            assertEquals(page, currentPageOf(indicator));
        }

        activity.findViewById(R.id.btn_choose).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Position", -1));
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

    private static int currentPageOf(CirclePageIndicator indicator) throws Exception {
        Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        current.setAccessible(true);
        return current.getInt(indicator);
    }
}
