/*
 * Robolectric tests for EditTemplateScreen. openEditor starts it with a "Position" extra and lets
 * posted work run. pick then taps the photo box, checks that the request is an ACTION_PICK on the
 * external media images URI, and feeds back a RESULT_OK whose data is the given URI. The tests
 * cover how a picked photo is decoded, fitted and shaped, the refusal of a URI from outside the
 * gallery, the checks Next makes, and which preview Next opens.
 */
package com.dravilix.phonenamelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditTemplateScreenTest {

    private EditTemplateScreen openEditor(int template) {
        EditTemplateScreen editor = Robolectric.buildActivity(EditTemplateScreen.class,
                new Intent().putExtra("Position", template)).setup().get();
        // Runs the main looper's pending tasks so that work posted during setup is done before the
        // caller looks at the views.
        Fixtures.idle();
        return editor;
    }

    /** Taps the photo box and answers the gallery's pick with uri. */
    private void pick(EditTemplateScreen editor, Uri uri) {
        editor.findViewById(R.id.imageView_addphoto).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedGalleryPhotoIsFittedTurnedUprightAndShapedByTheTemplate() throws Exception {
        EditTemplateScreen editor = openEditor(3);
        View root = editor.getWindow().getDecorView();
        // The photo box's width in pixels, read before the pick; the photo is fitted against it.
        int box = editor.findViewById(R.id.imageView_addphoto).getLayoutParams().width;
        // A 600 x 300 landscape image of one red colour, served as a gallery entry.
        pick(editor, Fixtures.galleryImage(600, 300, 0xFF0000));

        Bitmap photo = Fixtures.shownPhoto(root);
        // Turned upright, 600 x 300 becomes 300 x 600; fitted into a box x box square, the scale
        // is box / 600, which gives box / 2 wide and box high.
        assertEquals(box / 2, photo.getWidth());
        assertEquals(box, photo.getHeight());
        // The corner pixel is transparent and the centre is red, which shows the photo was cut to
        // a shape rather than drawn over the whole bitmap.
        assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));
        assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        // After the photo is set, the box's height equals the width read before the pick.
        assertEquals(box, editor.findViewById(R.id.imageView_addphoto).getLayoutParams().height);
    }

    @Test
    public void aLargePhotoIsDecodedAtThePowerOfTwoThatKeepsItAboveTheScreensShorterSide() throws Exception {
        EditTemplateScreen editor = openEditor(0);
        pick(editor, Fixtures.galleryImage(2600, 1300, 0x00FF00));

        // 1300 x 650 and 650 x 325 stay at or above the 320 px screen side; 325 x 162 would not.
        Bitmap decoded = Fixtures.shownPhoto(editor.getWindow().getDecorView());
        // Each scaled or shaped copy records the bitmap it was made from; following that chain
        // back until it ends reaches the bitmap as it was first decoded.
        while (shadowOf(decoded).getCreatedFromBitmap() != null) {
            decoded = shadowOf(decoded).getCreatedFromBitmap();
        }
        // A sample size of 4: 2600 / 4 = 650 and 1300 / 4 = 325.
        assertEquals(650, decoded.getWidth());
        assertEquals(325, decoded.getHeight());
    }

    @Test
    public void aPhotoFromOutsideTheGalleryIsRefused() {
        EditTemplateScreen editor = openEditor(1);
        pick(editor, Uri.parse("content://com.example.files/photo.png"));

        assertEquals("Unable to load please choose photo from gallery", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the box without a drawable.
        assertNull(Fixtures.shownPhoto(editor.getWindow().getDecorView()));
        ((EditText) editor.findViewById(R.id.editText_addname)).setText("Ann");
        // With a name entered, Next still reports the missing photo, so the refused pick stored
        // nothing.
        editor.findViewById(R.id.btn_choose).performClick();
        assertEquals("Please add photo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextAsksForTheNameAndPhotoThenOpensThePreviewOfTheChosenMode() throws Exception {
        EditTemplateScreen slide = openEditor(2);
        View next = slide.findViewById(R.id.btn_choose);
        // Next checks the name first: with both missing, only the name toast shows.
        next.performClick();
        assertEquals("Please enter name!", ShadowToast.getTextOfLatestToast());
        ((EditText) slide.findViewById(R.id.editText_addname)).setText("Ann");
        next.performClick();
        assertEquals("Please add photo!", ShadowToast.getTextOfLatestToast());
        // Neither failed check starts an activity.
        assertNull(shadowOf(slide).getNextStartedActivity());

        Uri uri = Fixtures.galleryImage(100, 150, 0x0000FF);
        pick(slide, uri);
        next.performClick();
        Intent preview = shadowOf(slide).getNextStartedActivity();
        assertEquals(SlidePreviewScreen.class.getName(), preview.getComponent().getClassName());
        // The preview receives the picked URI as a string, the typed name and the template
        // position as extras.
        assertEquals(uri.toString(), preview.getStringExtra("uri"));
        assertEquals("Ann", preview.getStringExtra("name"));
        assertEquals(2, preview.getIntExtra("template", -1));
        assertTrue(slide.isFinishing());
        // The editor may still be drawn while it closes.
        View root = slide.getWindow().getDecorView();
        // Drawing the decor view after the editor starts finishing must not throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        EditTemplateScreen pin = openEditor(0);
        ((EditText) pin.findViewById(R.id.editText_addname)).setText("Bo");
        // The same URI can be picked again, because its registered supplier opens a new stream
        // each time it is read.
        pick(pin, uri);
        ((ToggleButton) pin.findViewById(R.id.toggleButton_passwordmode)).setChecked(true);
        pin.findViewById(R.id.btn_choose).performClick();
        // With the password toggle checked, Next opens PinModePreview instead of
        // SlidePreviewScreen.
        assertEquals(PinModePreview.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }
}
