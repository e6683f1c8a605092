/*
 * Builds a Typeface from the cominc.ttf asset, creating a new instance on every call.
 */
package com.dravilix.phonenamelockscreen.utils;

import android.content.Context;
import android.graphics.Typeface;

public class MyFont {

    public static Typeface getTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "cominc.ttf");
    }

}
