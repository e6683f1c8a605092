/*
 * Exposes a static template-image lookup; as shown, it returns null for any Context.
 */
package com.dravilix.phonenamelockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class TemplateCreatorUtil {

    public static Bitmap getTemplateImage(Context context) {
        return null;
    }

}
