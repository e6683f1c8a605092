/*
 * Robolectric tests that run the photo helpers on solid blue bitmaps and check the sizes and
 * sample pixels of the results. They cover FIT scaling, the circle and rounded-corner masks, and
 * the white-framed second template.
 */
package com.dravilix.phonenamelockscreen.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmap drawing produce real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShapesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A single solid colour means any sampled pixel that is not blue was changed by the helper
     * under test.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        return photo;
    }

    @Test
    public void fitKeepsTheAspectRatioWithinTheBox() {
        // The 400x100 photo is limited by width, so the scale is 200/400 = 0.5, giving 200x50.
        Bitmap wide = ScalingUtilities.createScaledBitmap(photo(400, 100), 200, 200, ScalingUtilities.ScalingLogic.FIT);
        assertEquals(200, wide.getWidth());
        assertEquals(50, wide.getHeight());
        // The 30x60 photo is limited by height, so the scale is 90/60 = 1.5, giving 45x90.
        Bitmap tall = ScalingUtilities.createScaledBitmap(photo(30, 60), 300, 90, ScalingUtilities.ScalingLogic.FIT);
        assertEquals(45, tall.getWidth());
        assertEquals(90, tall.getHeight());
    }

    @Test
    public void roundShapesLeaveTheCornersClearAndKeepTheCentre() {
        Bitmap circle = BitmapUtil.getRoundedShape(photo(100, 160), 100, 160, context);
        Bitmap rounded = BitmapUtil.getRoundedCornerShape(photo(100, 160), 100, 160, context);
        for (Bitmap shaped : new Bitmap[] { circle, rounded }) {
            assertEquals(100, shaped.getWidth());
            assertEquals(160, shaped.getHeight());
            // Opposite corners must be cleared by either mask, while the centre keeps the photo.
            assertEquals(Color.TRANSPARENT, shaped.getPixel(0, 0));
            assertEquals(Color.TRANSPARENT, shaped.getPixel(99, 159));
            assertEquals(Color.BLUE, shaped.getPixel(50, 80));
        }
        // The circle stays within the narrower side; the rounded rectangle reaches the edges.
        assertEquals(Color.TRANSPARENT, circle.getPixel(50, 10));
        assertEquals(Color.BLUE, rounded.getPixel(50, 10));
    }

    @Test
    public void theSecondTemplateFramesTheWholePhoto() {
        Bitmap framed = BitmapUtil.getBitmapFor2(photo(100, 160), 100, 160, context);
        // Both the corner and a pixel two rows above the bottom edge sit on the white frame.
        assertEquals(Color.WHITE, framed.getPixel(0, 0));
        assertEquals(Color.WHITE, framed.getPixel(50, 158));
        assertEquals(Color.BLUE, framed.getPixel(50, 80));
    }
}
