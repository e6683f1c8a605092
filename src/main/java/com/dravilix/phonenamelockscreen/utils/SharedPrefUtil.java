/*
 * Persists the lock-screen settings as key-value pairs in one private SharedPreferences file:
 * locker mode, PIN, template path, type and index, and a photo URI and name. Each setter opens an
 * editor and commits synchronously. Each getter reads the same file and supplies a fallback when
 * the key is absent. The file name and all keys except "template" are resolved from string
 * resources at call time, so a setter and its getter line up only through those resources.
 */
package com.dravilix.phonenamelockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.phonenamelockscreen.R;

public class SharedPrefUtil {

    public static void setLockerMode(Context context, String lockermode) {

        // The file name comes from the app_name string resource, so renaming or localizing that
        // string points every accessor here at a different, empty file.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.set_locker_mode), lockermode);
        // commit() writes to disk on the calling thread before returning, so a getter called right
        // afterwards sees the new value.
        editor.commit();
    }

    public static String getLockerMode(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // With no stored mode, the getter returns the locker_mode_slider resource string rather
        // than null.
        return pref.getString(context.getString(R.string.set_locker_mode), context.getString(R.string.locker_mode_slider));
    }

    public static void setPin(Context context, String pin) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.set_pin), pin);
        editor.commit();
    }

    public static String getPin(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Without a stored PIN this returns a fixed literal default rather than null. Passing null
        // to setPin removes the key, which brings this default back.
        return pref.getString(context.getString(R.string.set_pin), "1234");
    }

    public static void setTemplatePath(Context context, String path) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.set_template_path), path);
        editor.commit();
    }

    public static String getTemplatePath(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Returns null until a path has been saved, so callers must handle the null case.
        return pref.getString(context.getString(R.string.set_template_path), null);
    }

    public static void setTemplateType(Context context, String type) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.set_template_type), type);
        editor.commit();
    }

    public static String getTemplateType(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Falls back to the template_type1 resource string when no type is stored.
        return pref.getString(context.getString(R.string.set_template_type), context.getString(R.string.template_type1));
    }

    public static String getPhotoUri(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Null until setPhotoUri stores a value. Passing null to that setter removes the key, so
        // this returns null again.
        return pref.getString(context.getString(R.string.photo_uri), null);
    }

    public static void setPhotoUri(Context context, String uri) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.photo_uri), uri);
        editor.commit();
    }

    public static String getPhotoName(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Like the URI, the photo name reads as null until it has been set.
        return pref.getString(context.getString(R.string.photo_name), null);
    }

    public static void setPhotoName(Context context, String name) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.photo_name), name);
        editor.commit();
    }

    public static int getTemplate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Unlike the other keys, "template" is a literal, not a string resource, and it defaults
        // to index 0. If a non-int value were stored under this key, getInt would throw
        // ClassCastException.
        return pref.getInt("template", 0);
    }

    public static void setTemplate(Context context, int template) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // The literal key here must match the one read in getTemplate.
        editor.putInt("template", template);
        editor.commit();
    }
}
