package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the tests hand the app as a person and the gallery would. */
public final class Fixtures {

    private static final int[] DIGITS = { R.id.button_n0, R.id.button_n1, R.id.button_n2, R.id.button_n3,
            R.id.button_n4, R.id.button_n5, R.id.button_n6, R.id.button_n7, R.id.button_n8, R.id.button_n9 };

    private static int count;

    /** A gallery image: PNG bytes of one colour, served for a content://media/... URI. */
    public static Uri galleryImage(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return galleryEntry(png.toByteArray());
    }

    /** A gallery entry whose bytes are no image. */
    public static Uri notAnImage() {
        return galleryEntry("not an image".getBytes());
    }

    private static Uri galleryEntry(byte[] bytes) {
        Uri uri = Uri.parse("content://media/external/images/media/" + (++count));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Taps the digits of the PIN on the keypad under root, then OK. */
    public static void typePin(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            root.findViewById(DIGITS[digit - '0']).performClick();
        }
        root.findViewById(R.id.button_ok).performClick();
        idle();
    }

    /** Drags the lock by dx pixels and lets it go. */
    public static void dragLock(View lock, int dx) {
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        idle();
    }

    /** How far the lock must move for its centre to land on the unlock target. */
    public static int toTarget(View root) {
        return leftOf(root.findViewById(R.id.imageView_unlock)) - leftOf(root.findViewById(R.id.imageView_lock));
    }

    public static int leftOf(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    public static Bitmap shownPhoto(View root) {
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) root.findViewById(R.id.imageView_addphoto)).getDrawable();
        return photo == null ? null : photo.getBitmap();
    }

    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** The screen goes off and comes on again millis later. */
    public static void screenOffThenOn(long millis) {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        send(new Intent(Intent.ACTION_SCREEN_ON));
    }

    /** The views that LockerService has added to the window manager. */
    public static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** The lock or preview under root shows a photo and the name "Ann" in cominc.ttf. */
    public static void assertShowsPhotoAndAnn(View root) {
        assertNotNull(shownPhoto(root));
        TextView name = (TextView) root.findViewById(R.id.editText_addname);
        assertEquals("Ann", name.getText().toString());
        assertEquals("cominc.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
    }

    public static int backgroundOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The background colour that tells one template's layout from the others. */
    public static int backgroundOf(int layout) {
        return backgroundOf(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
