package com.dravilix.phonenamelockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The photo shapes of templates 1 to 3. Each returns a new bitmap of the given size with the photo
 * drawn into it.
 */
public class BitmapUtil {

    /** Template 3: the photo cut to a circle; outside it stays transparent. */
    public static Bitmap getRoundedShape(Bitmap bitmap, int width, int height, Context context) {
        Path shape = new Path();
        shape.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        return cutTo(bitmap, width, height, shape);
    }

    /** Template 2: the photo cut to a rectangle whose corners are rounded. */
    public static Bitmap getRoundedCornerShape(Bitmap bitmap, int width, int height, Context context) {
        float radius = Math.min(width, height) / 8f;
        Path shape = new Path();
        shape.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        return cutTo(bitmap, width, height, shape);
    }

    /** Template 1: the whole photo inside a white frame. */
    public static Bitmap getBitmapFor2(Bitmap bitmap, int width, int height, Context context) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
        Paint frame = new Paint();
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        float border = Math.min(width, height) / 20f;
        frame.setStrokeWidth(border);
        canvas.drawRect(border / 2, border / 2, width - border / 2, height - border / 2, frame);
        return output;
    }

    private static Bitmap cutTo(Bitmap bitmap, int width, int height, Path shape) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(shape, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return output;
    }
}
