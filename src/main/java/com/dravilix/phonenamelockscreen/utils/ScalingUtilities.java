package com.dravilix.phonenamelockscreen.utils;

import android.graphics.Bitmap;

public class ScalingUtilities {

    /**
     * FIT scales the whole bitmap into the box and keeps its aspect ratio, so one side meets the
     * box and the other stays inside it.
     */
    public enum ScalingLogic {
        FIT
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        int width = Math.round(unscaledBitmap.getWidth() * scale);
        int height = Math.round(unscaledBitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
