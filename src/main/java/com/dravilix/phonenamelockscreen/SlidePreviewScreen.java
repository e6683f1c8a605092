/*
 * Previews a slide-to-unlock lock screen built from an image URI, a name and a template index
 * taken from the launching intent, and turns the locker on when the user drags the lock icon onto
 * the unlock icon. onCreate picks one of four layouts, then waits for the first global layout so
 * the root's measured size is known. Only then are the locker strip and icons sized, the photo
 * area sized, and the image decoded, scaled, possibly rotated and shaped. Confirming saves the
 * choices to preferences, starts LockerService and returns to MainActivity.
 */
package com.dravilix.phonenamelockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.phonenamelockscreen.services.LockerService;
import com.dravilix.phonenamelockscreen.utils.BitmapUtil;
import com.dravilix.phonenamelockscreen.utils.MyFont;
import com.dravilix.phonenamelockscreen.utils.ScalingUtilities;
import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SlidePreviewScreen extends Activity {
	private static final String TAG = "KM";
	private LinearLayout linearLayoutRoot;

	private ImageView mImageView;
	/**
	 * Holds whichever bitmap is currently shown; each processing step replaces it, and onDestroy
	 * recycles it.
	 */
	private Bitmap mBitmap = null;
	private TextView mEditTextName;
	/**
	 * Square target size for the photo, set in setLayoutsParams and used as scaling bounds in
	 * loadImageAndName, so sizing must run before loading.
	 */
	private int width, height;
	/**
	 * Measured size of the root layout; zero until the global layout callback has run, and also
	 * used as the drag bounds for the lock icon.
	 */
	private int screenHeight, screenWidth;

	int template;
	private String imageUri;
	private String name;
	private ImageView mImageViewLock;
	private ImageView mImageViewUnlock;
	private RelativeLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		template = getIntent().getIntExtra("template", 0);
		imageUri = getIntent().getStringExtra("uri");
		name = getIntent().getStringExtra("name");
		// Each layout chosen here must contain every id looked up below and in initViews.
		switch (template) {
		case 0:
			setContentView(R.layout.slide_mode_preview_1);
			break;
		case 1:
			setContentView(R.layout.slide_mode_preview_2);
			break;
		case 2:
			setContentView(R.layout.slide_mode_preview_3);
			break;
		case 3:
			setContentView(R.layout.slide_mode_preview_4);
			break;

		}
		linearLayoutRoot = (LinearLayout) findViewById(R.id.layout_root);
		mImageView = (ImageView) findViewById(R.id.imageView_addphoto);
		mEditTextName = (TextView) findViewById(R.id.editText_addname);
		mEditTextName.setTypeface(MyFont.getTypeFace(this));

		addViewObserver();
	}

	private void addViewObserver() {
		ViewTreeObserver observer = linearLayoutRoot.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Unregistering first makes this run once, so the layout passes caused by the size
				// changes below do not re-size views or decode the image again.
				linearLayoutRoot.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				screenWidth = linearLayoutRoot.getMeasuredWidth();
				screenHeight = linearLayoutRoot.getMeasuredHeight();

				initViews();
				setLayoutsParams();
				loadImageAndName();

			}
		});
	}

	private void setLayoutsParams() {
		LinearLayout.LayoutParams liLayoutParams = (LinearLayout.LayoutParams) mImageView
				.getLayoutParams();

		// For example, a 1080-pixel-wide root gives a 972 by 972 photo area.
		liLayoutParams.width = (int) (screenWidth * 0.9f);
		liLayoutParams.height = liLayoutParams.width;
		width = liLayoutParams.width;
		height = liLayoutParams.height;
		mImageView.setLayoutParams(liLayoutParams);

	}

	private void loadImageAndName() {
		if (imageUri != null) {
			try {

				mBitmap = decodeUri(Uri.parse(imageUri));

				if (mBitmap != null)
					mBitmap = ScalingUtilities.createScaledBitmap(mBitmap, width,
							height, ScalingUtilities.ScalingLogic.FIT);

				// A landscape bitmap is turned 90 degrees so it shows upright as portrait, which
				// swaps its width and height; if the new width exceeds the root width it is scaled
				// down again.
				if (mBitmap != null && mBitmap.getWidth() > mBitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), matrix,
							true);
					if (mBitmap.getWidth() > screenWidth) {
						mBitmap = ScalingUtilities.createScaledBitmap(mBitmap,
								screenWidth, mBitmap.getHeight(),
								ScalingUtilities.ScalingLogic.FIT);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The template picks the shape: 0 shows the bitmap as is, and 1 to 3 pass it through a
			// BitmapUtil shaping call at its current size.
			if (mBitmap != null) {
				switch (template) {
				case 0:
					mImageView.setImageBitmap(mBitmap);

					break;
				case 1:
					mBitmap = BitmapUtil.getBitmapFor2(mBitmap, mBitmap.getWidth(),
							mBitmap.getHeight(), this);
					mImageView.setImageBitmap(mBitmap);

					break;
				case 2:
					mBitmap = BitmapUtil.getRoundedCornerShape(mBitmap,
							mBitmap.getWidth(), mBitmap.getHeight(), this);
					mImageView.setImageBitmap(mBitmap);
					break;
				case 3:
					mBitmap = BitmapUtil.getRoundedShape(mBitmap,
							mBitmap.getWidth(), mBitmap.getHeight(), this);
					mImageView.setImageBitmap(mBitmap);
					break;

				}
			}

		} else {
			// The toast appears only when no URI was given; decode failures are just printed and
			// leave mBitmap null.
			Toast.makeText(this, "Unable to load image!!!!!!",
					Toast.LENGTH_LONG).show();
		}
		// The image view is resized to the final bitmap's dimensions, so it fits the processed
		// image rather than the initial square.
		if (mBitmap != null) {
			setLayoutForPhotoImage(mBitmap.getWidth(), mBitmap.getHeight());
		}
		mEditTextName.setText(name);
	}

	/**
	 * Decodes in two passes, opening the stream twice because the first decode consumes it. The
	 * first pass reads only the bounds. The second decodes with a power-of-two sample size chosen
	 * from the smaller display side. Example: on a 1080 by 1920 display a 4000 by 3000 image
	 * halves once to 2000 by 1500, since halving again would give 1000, below 1080, so scale is 2.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {
		Display display = getWindowManager().getDefaultDisplay();
    	int width = display.getWidth();
    	int height= display.getHeight();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = getContentResolver()
				.openInputStream(selectedImage);
		BitmapFactory.decodeStream(input, null, o);
		input.close();

		int REQUIRED_SIZE = width < height?width:height;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		Log.v(TAG, "Result Bitmap Width = "+o.outWidth+" ,Height="+o.outHeight);
		int scale = 1;
		while (true) {
			// The loop stops as soon as either side would drop below the limit. An image already
			// smaller than the limit keeps scale 1.
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		input = getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
		input.close();
		return bitmap;

	}

	/**
	 * Weight 0 lets the fixed width and height decide the size instead of weight-based sharing; in
	 * template 0 the name's width is matched to the image.
	 */
	private void setLayoutForPhotoImage(int w, int h) {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mImageView
				.getLayoutParams();
		p.width = w;
		p.height = h;
		p.weight=0;
		if (template == 0) {
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) mEditTextName
					.getLayoutParams();

			p1.width = w;

			mEditTextName.setLayoutParams(p1);
		}

	}

	/**
	 * Preferences are written before the service is started. The activity then clears back to
	 * MainActivity with an extra keyed by the app name and finishes itself.
	 */
	private void onConfirmed() {

		SharedPrefUtil.setPhotoUri(this, imageUri);
		SharedPrefUtil.setPhotoName(this, name);
		SharedPrefUtil.setTemplate(this, template);
		SharedPrefUtil.setLockerMode(this, getString(R.string.locker_mode_slider));
		Intent intent = new Intent(this, LockerService.class);
		startService(intent);
		Intent i = new Intent(this,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(getString(R.string.app_name), getString(R.string.finish_intent));
		startActivity(i);
		finish();

	}

	/**
	 * The locker strip is 20 percent of the root height at full width. Both icons are squares half
	 * the strip's height, centred vertically; the lock is centred horizontally and the unlock is
	 * centred at 90 percent of the width. Example: for a 1080 by 1920 root the strip is 384, the
	 * icons are 192, the lock sits at left 444 and top 96, and the unlock sits at left 876.
	 */
	private void initViews() {
		mImageViewLock = (ImageView) findViewById(R.id.imageView_lock);
		mImageViewUnlock = (ImageView) findViewById(R.id.imageView_unlock);
		layoutParams = (RelativeLayout.LayoutParams) mImageViewLock
				.getLayoutParams();
		RelativeLayout relativeLayoutLocker = (RelativeLayout) findViewById(R.id.relativelayout_locker);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) relativeLayoutLocker
				.getLayoutParams();
		p.height = (int) (screenHeight * 0.2f);
		p.width = screenWidth;
		relativeLayoutLocker.setLayoutParams(p);

		layoutParams = (RelativeLayout.LayoutParams) mImageViewLock
				.getLayoutParams();
		layoutParams.width = (int) (p.height * 0.5f);
		layoutParams.height = (int) (p.height * 0.5f);

		layoutParams.leftMargin = screenWidth / 2 - layoutParams.width / 2;
		layoutParams.topMargin = p.height / 2 - layoutParams.height / 2;
		mImageViewLock.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) mImageViewUnlock
				.getLayoutParams();
		layoutParams.width = (int) (p.height * 0.5f);
		layoutParams.height = (int) (p.height * 0.5f);
		layoutParams.leftMargin = (int) (screenWidth * 0.9f - layoutParams.width / 2);
		layoutParams.topMargin = p.height / 2 - layoutParams.height / 2;
		mImageViewUnlock.setLayoutParams(layoutParams);

		setTouchOnLock(mImageViewLock);

	}

	/**
	 * On down the listener records the starting margins and raw touch point. On move it offsets
	 * the margins by the finger's travel. On up it checks the drop position and always snaps the
	 * icon back.
	 */
	private void setTouchOnLock(final ImageView lockView) {
		lockView.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;
			private int leftMargin;
			private int topMargin;
			RelativeLayout.LayoutParams p;
			RelativeLayout.LayoutParams initParam;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					p = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Both fields refer to the view's same LayoutParams object, so writing the
					// start margins through initParam undoes the drag.
					initParam = (RelativeLayout.LayoutParams) v.getLayoutParams();
					initialX = p.leftMargin;
					initialY = p.topMargin;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();

					break;
				case MotionEvent.ACTION_UP:
					// A successful drop calls onConfirmed, which finishes the activity; the
					// margins are still reset afterwards.
					if (isViewPlacedCorrect(v)) {
						onConfirmed();
						Toast.makeText(SlidePreviewScreen.this,
								"Service Started Sucessfully!!!!",
								Toast.LENGTH_SHORT).show();
					}
					initParam.leftMargin = initialX;
					initParam.topMargin = initialY;
					v.setLayoutParams(initParam);
					break;
				case MotionEvent.ACTION_MOVE:
					leftMargin = initialX
							+ (int) (event.getRawX() - initialTouchX);
					topMargin = initialY
							+ (int) (event.getRawY() - initialTouchY);
					// A move that breaks any bound is ignored rather than clamped, so the icon
					// stays at its last valid position.
					if (leftMargin < screenWidth - p.width
							&& topMargin < screenHeight - p.height) {
						if (leftMargin >= 0 && topMargin >= 0) {
							p.leftMargin = leftMargin;
							p.topMargin = topMargin;
							v.setLayoutParams(p);
						}
					}
					break;
				}

				return true;
			}
		});

	}

	/**
	 * Hit test: true when the lock icon's centre lies inside the unlock icon's rectangle, edges
	 * included, with both measured as margins in the strip. Example: unlock spans 876 to 1068
	 * horizontally, and a lock at left margin 800 with width 192 has centre 896, inside that span.
	 */
	private boolean isViewPlacedCorrect(View v) {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();

		int lockCenterX = layoutParams.leftMargin + layoutParams.width / 2;
		int lockCenterY = layoutParams.topMargin + layoutParams.height / 2;

		layoutParams = (RelativeLayout.LayoutParams) mImageViewUnlock
				.getLayoutParams();

		int unlockX = layoutParams.leftMargin;
		int unlockY = layoutParams.topMargin;
		int unlockRight = layoutParams.leftMargin + layoutParams.width;
		int unlockBottom = layoutParams.topMargin + layoutParams.height;

		if (unlockX <= lockCenterX && unlockRight >= lockCenterX) {
			if (unlockY <= lockCenterY && unlockBottom >= lockCenterY)
				return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {

		// Recycling frees the pixel memory, and nulling the field stops later use of the freed
		// bitmap.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
	
		// The hint is shown on every resume, including the first display.
		Toast.makeText(this, "Unlock the screen to start the service!",
				Toast.LENGTH_SHORT).show();
		super.onResume();
	}

}
