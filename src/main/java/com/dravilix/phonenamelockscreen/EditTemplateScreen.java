/*
 * Lets the user build a screen design from one of four layouts: it shows the layout chosen by the
 * "Position" extra, takes a name and a gallery photo, and forwards both to a preview screen. The
 * photo frame and the mode toggle are sized once the root layout is first measured, and the frame
 * size then bounds the picked photo. A picked photo goes from onActivityResult through decodeUri
 * for a down-sampled decode, then scaling, rotation of wide images and a template-specific shape.
 * It is held in mBitmap until it is forwarded or the activity is destroyed.
 */
package com.dravilix.phonenamelockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravilix.phonenamelockscreen.utils.BitmapUtil;
import com.dravilix.phonenamelockscreen.utils.MyFont;
import com.dravilix.phonenamelockscreen.utils.ScalingUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EditTemplateScreen extends Activity implements View.OnClickListener {

	private static final String TAG = "KM";
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private static final int FILE_REQUEST = 1;
	private ImageView mAddPhoto;
	private EditText mAddName;
	private Uri mUriSelectedImage;
	/**
	 * The processed photo shown in mAddPhoto; recycled when the screen forwards to a preview or is
	 * destroyed.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Frame size from setLayoutsParams; a picked photo is scaled to fit within it.
	 */
	private int photoWidth;
	private int photoHeight;
	/**
	 * Template index 0 to 3, which picks both the layout and the photo shaping.
	 */
	private int template;
	private LinearLayout.LayoutParams liLayoutParams;
	private float screenWidth;
	private float screenHeight;
	private LinearLayout mLinearLayoutPhoto;
	private ToggleButton toggleButton;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Index comes from the start screen's pager page: 0 to 3 select template_1 to template_4,
		// and a missing extra falls back to 0.
		template = getIntent().getIntExtra("Position", 0);
		switch (template) {
		case 0:
			setContentView(R.layout.template_1);
			break;
		case 1:
			setContentView(R.layout.template_2);
			break;
		case 2:
			setContentView(R.layout.template_3);
			break;
		case 3:
			setContentView(R.layout.template_4);
			break;

		default:
			break;
		}

		mAddPhoto = (ImageView) findViewById(R.id.imageView_addphoto);
		mAddName = (EditText) findViewById(R.id.editText_addname);

		mAddName.setTypeface(MyFont.getTypeFace(this));

		findViewById(R.id.btn_choose).setOnClickListener(this);

		mLinearLayoutPhoto = (LinearLayout) findViewById(R.id.layout_root);

		toggleButton = (ToggleButton) findViewById(R.id.toggleButton_passwordmode);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

		} else {
			mAddName.setText("Add Name");
		}

		mAddPhoto.setOnClickListener(this);

		// Frame and toggle sizes depend on the root's measured size, which is only known after the
		// first layout pass.
		addViewObserver();
	}

	/**
	 * Scales against a 480 by 800 reference. On a 1080 by 1920 root, the square frame is
	 * 1080/480*460 = 1035 px and the toggle is 787 by 192 px.
	 */
	private void setLayoutsParams() {

		liLayoutParams = (LinearLayout.LayoutParams) mAddPhoto.getLayoutParams();
		liLayoutParams.width = (int) ((screenWidth / 480) * 460);
		liLayoutParams.height = (int) ((screenWidth / 480) * 460);
		photoWidth = liLayoutParams.width;
		photoHeight = liLayoutParams.height;
		mAddPhoto.setLayoutParams(liLayoutParams);

		liLayoutParams = (LinearLayout.LayoutParams) toggleButton.getLayoutParams();
		liLayoutParams.height = (int) ((screenHeight / 800) * 80);
		liLayoutParams.width = (int) ((screenWidth / 480) * 350);
		toggleButton.setLayoutParams(liLayoutParams);
	}

	private void addViewObserver() {
		ViewTreeObserver vto = mLinearLayoutPhoto.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this run only once. Later layouts, such as the one
				// after the view is resized to the photo, would otherwise reset the frame and
				// overwrite photoWidth and photoHeight.
				mLinearLayoutPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				screenWidth = mLinearLayoutPhoto.getMeasuredWidth();
				screenHeight = mLinearLayoutPhoto.getMeasuredHeight();

				setLayoutsParams();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_choose:
			Intent i;
			boolean isPinMode = toggleButton.isChecked();

			// Name and photo are both required; each missing one shows a toast and stays on this
			// screen.
			String name = mAddName.getText().toString();

			// user didn't input nothing
			if (name.equals("")) {
				Toast.makeText(this, "Please enter name!", Toast.LENGTH_SHORT).show();
				break;
			}

			// user did not choose image
			if (mUriSelectedImage == null) {
				Toast.makeText(this, "Please add photo!", Toast.LENGTH_SHORT).show();
				break;
			}

			if (mUriSelectedImage != null && name != null) {

				// A checked toggle sends the user to the PIN preview; unchecked goes to the slide
				// preview.
				if (isPinMode)
					i = new Intent(EditTemplateScreen.this, PinModePreview.class);
				else
					i = new Intent(EditTemplateScreen.this, SlidePreviewScreen.class);
				// Only the URI string is forwarded, not the processed bitmap, so the preview loads
				// the photo from the URI itself.
				i.putExtra("uri", mUriSelectedImage.toString());
				i.putExtra("name", name);
				i.putExtra("template", template);
				if (mBitmap != null) {
					// The view lets go of the bitmap first: the editor may still be drawn while it
					// closes.
					mAddPhoto.setImageBitmap(null);
					mBitmap.recycle();
				}
				startActivity(i);
				finish();
			}
			break;
		case R.id.imageView_addphoto:
			imageSelector();
			break;

		default:
			break;
		}
	}

	public void imageSelector() {
		Intent intentImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentImage, FILE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous photo and URI unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == FILE_REQUEST) {
				mUriSelectedImage = data.getData();

				if (mUriSelectedImage != null) {
					// Only URIs whose authority is "media" are decoded. Any other source shows a
					// toast, leaves the preview unchanged and counts as no photo chosen, as does a
					// photo that does not load.
					if (!"media".equals(mUriSelectedImage.getAuthority())) {
						mUriSelectedImage = null;
						Toast.makeText(this, "Unable to load please choose photo from gallery", Toast.LENGTH_LONG).show();
					} else {
						try {
							mBitmap = decodeUri(mUriSelectedImage);

							if (mBitmap != null)
								mBitmap = ScalingUtilities.createScaledBitmap(mBitmap, photoWidth, photoHeight, ScalingUtilities.ScalingLogic.FIT);

							// A wider-than-tall image is turned 90 degrees so it ends up taller
							// than wide.
							if (mBitmap != null && mBitmap.getWidth() > mBitmap.getHeight()) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
							}

						} catch (FileNotFoundException e) {
							mUriSelectedImage = null;
							e.printStackTrace();
						} catch (IOException e) {
							mUriSelectedImage = null;
							e.printStackTrace();
						}

						// Template 0 keeps the plain scaled bitmap; templates 1 to 3 each reshape
						// it through BitmapUtil.
						if (mBitmap != null) {
							if (template == 3) {
								mBitmap = BitmapUtil.getRoundedShape(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), this);
								mAddPhoto.setImageBitmap(mBitmap);
							} else if (template == 2) {
								mBitmap = BitmapUtil.getRoundedCornerShape(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), this);
								mAddPhoto.setImageBitmap(mBitmap);
							} else if (template == 1) {
								mBitmap = BitmapUtil.getBitmapFor2(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), this);
								mAddPhoto.setImageBitmap(mBitmap);
							}

							// The view is resized to the bitmap's own size, replacing the frame
							// size set in setLayoutsParams.
							int w = mBitmap.getWidth();
							int h = mBitmap.getHeight();
							liLayoutParams = (LinearLayout.LayoutParams) mAddPhoto.getLayoutParams();
							liLayoutParams.width = w;
							liLayoutParams.height = h;
							mAddPhoto.setLayoutParams(liLayoutParams);
							mAddPhoto.setImageBitmap(mBitmap);

							mAddPhoto.setBackgroundColor(Color.TRANSPARENT);
						} else {
							mUriSelectedImage = null;
						}
					}

				}
			}
		}
	}

	/**
	 * Decodes twice: first only the bounds, to pick a power-of-two sample size, and then the
	 * down-sampled pixels. Each pass opens a fresh stream from the content resolver.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(input, null, o);
		input.close();

		// The new size we want to scale to
		final int REQUIRED_SIZE;
		// The target is the shorter side of the display.
		if (width < height) {
			REQUIRED_SIZE = width;
		} else {
			REQUIRED_SIZE = height;
		}

		Log.v(TAG, "Result Bitmap Width = " + o.outWidth + " ,Height=" + o.outHeight);
		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			// Halving stops before either side would fall below the target. For a 4000 by 3000
			// photo on a 720 by 1280 display, the target is 720. After the first halving the size
			// is 2000 by 1500, after the second 1000 by 750, and the third would give 500, so the
			// scale is 4.
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		input = getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
		input.close();
		return bitmap;
	}

	@Override
	protected void onDestroy() {

		// Releases the photo's pixels; the null keeps a later check from touching a recycled
		// bitmap.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		super.onDestroy();
	}
}
