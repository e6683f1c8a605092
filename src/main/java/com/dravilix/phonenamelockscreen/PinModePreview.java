/*
 * Shows a PIN keypad beneath a preview of a chosen photo and name, laid out by one of four
 * templates, and either sets a new PIN or checks an entered one. In validation mode (the
 * "forvalidation" extra) the template, photo and name come from SharedPrefUtil; otherwise they
 * come from the intent's "template", "uri" and "name" extras. The photo is loaded only after the
 * first layout pass, once the image view's measured size is known. It is then downsampled, scaled
 * to fit, rotated to portrait if wider than tall, and shaped per template. Keypad clicks append to
 * or trim mPassword, and OK either checks the entry against the stored PIN and returns a result,
 * or runs a two-step enter-and-confirm flow that saves the settings and starts LockerService.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PinModePreview extends Activity implements View.OnClickListener {

	private static final String TAG = "KM";
	/**
	 * Placeholder size until onGlobalLayout replaces it with the measured size of the image view;
	 * loadImageAndName then overwrites it again with the squared layout size.
	 */
	private int width = 200, height = 200;
	/**
	 * mPassword holds the digits typed so far; confirmPass holds the first setup entry while it
	 * waits for confirmation.
	 */
	private String mPassword, confirmPass;
	private TextView textViewPassword, textViewWrongPass;
	/**
	 * True once the first PIN in setup mode has been accepted, so the next OK must match
	 * confirmPass.
	 */
	private boolean isToConfirmed = false;
	/**
	 * When true, the entered PIN is checked against the stored one instead of being set, and the
	 * back key is disabled.
	 */
	private boolean isForValidation = false;
	private ImageView mImageView;
	private Bitmap mBitmap = null;
	private TextView mEditTextName;
	private String imageUri;
	private String name;
	/**
	 * Template index 0 to 3; it picks both the content layout and the bitmap shaping in
	 * loadImageAndName, and any other value sets no content view.
	 */
	int template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		isForValidation = getIntent().getBooleanExtra("forvalidation", false);
		if (isForValidation) {
			template = SharedPrefUtil.getTemplate(this);
			imageUri = SharedPrefUtil.getPhotoUri(this);
			name = SharedPrefUtil.getPhotoName(this);
		} else {
			template = getIntent().getIntExtra("template", 0);
			imageUri = getIntent().getStringExtra("uri");
			name = getIntent().getStringExtra("name");
		}
		// Must run before initViews and the findViewById calls below, because those views come
		// from the chosen layout.
		switch (template) {
		case 0:
			setContentView(R.layout.activity_pin_mode_preview1);
			break;
		case 1:
			setContentView(R.layout.activity_pin_mode_preview2);
			break;
		case 2:
			setContentView(R.layout.activity_pin_mode_preview3);
			break;
		case 3:
			setContentView(R.layout.activity_pin_mode_preview4);
			break;

		default:
			break;
		}
		initViews();
		mImageView = (ImageView) findViewById(R.id.imageView_addphoto);
		mEditTextName = (TextView) findViewById(R.id.editText_addname);
		// The view has no measured size yet during onCreate, so sizing and image loading wait for
		// the first global layout.
		ViewTreeObserver observer = mImageView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so that the resizing below, which triggers another layout, runs
				// only once.
				mImageView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				PinModePreview.this.width = mImageView.getMeasuredWidth();
				PinModePreview.this.height = mImageView.getMeasuredHeight();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView
						.getLayoutParams();
				// Squares the view to its smaller side; for example, a 300x500 measured view
				// becomes 300x300.
				params.width = width < height ? width : height;
				params.height = width < height ? width : height;
				mImageView.setLayoutParams(params);
				loadImageAndName();
			}
		});
	}

	/**
	 * Reads the squared size back from the layout params, decodes and fits the photo into that
	 * square, shapes it per template, shows it, and then shows the name in the custom font.
	 */
	private void loadImageAndName() {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mImageView
				.getLayoutParams();
		width = p.width;
		height = p.height;

		if (imageUri != null) {
			try {
				mBitmap = decodeUri(Uri.parse(imageUri));

				if (mBitmap != null)
					mBitmap = ScalingUtilities.createScaledBitmap(mBitmap, width,
							height, ScalingUtilities.ScalingLogic.FIT);

				// A landscape bitmap is rotated 90 degrees so it displays as portrait; for
				// example, a fitted 300x200 image becomes 200x300.
				if (mBitmap != null && mBitmap.getWidth() > mBitmap.getHeight()) {
					Matrix matrix = new Matrix();

					matrix.postRotate(90);

					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), matrix,
							true);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Template 0 shows the fitted bitmap as it is; templates 1 to 3 first pass it through
			// a BitmapUtil shaping helper, each guarded against a null bitmap.
			switch (template) {
			case 0:
				mImageView.setImageBitmap(mBitmap);
				break;
			case 1:
				if (mBitmap != null)
					mBitmap = BitmapUtil.getBitmapFor2(mBitmap, mBitmap.getWidth(),
							mBitmap.getHeight(), this);
				mImageView.setImageBitmap(mBitmap);
				break;
			case 2:
				if (mBitmap != null)
					mBitmap = BitmapUtil.getRoundedCornerShape(mBitmap,
							mBitmap.getWidth(), mBitmap.getHeight(), this);
				mImageView.setImageBitmap(mBitmap);
				break;
			case 3:
				if (mBitmap != null)
					mBitmap = BitmapUtil.getRoundedShape(mBitmap,
							mBitmap.getWidth(), mBitmap.getHeight(), this);
				mImageView.setImageBitmap(mBitmap);
				break;

			default:
				break;
			}

			// Shrinks the view to the final bitmap size so no empty margin remains around the
			// shaped image.
			if (mBitmap != null)
				setLayoutForPhotoImage(mBitmap.getWidth(), mBitmap.getHeight());
		} else {
			Toast.makeText(PinModePreview.this,
					"Unable to load image!!!!!!", Toast.LENGTH_LONG).show();
		}
		// The name is shown whether or not the image loaded.
		mEditTextName.setText(name);
		mEditTextName.setTypeface(MyFont.getTypeFace(this));

	}

	/**
	 * Decodes in two passes: first only the bounds, then the pixels with a power-of-two
	 * inSampleSize, so large photos are not loaded at full size. The stream is opened twice
	 * because the first pass consumes it.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int width_tmp, height_tmp;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = getContentResolver().openInputStream(
				selectedImage);
		BitmapFactory.decodeStream(input, null, o);
		input.close();

		// The target is the shorter side of the screen.
		int REQUIRED_SIZE = width < height ? width : height;

		Log.v(TAG, "Result Bitmap Width = " + o.outWidth + " ,Height="
				+ o.outHeight);

		width_tmp = o.outWidth;
		height_tmp = o.outHeight;
		int scale = 1;
		// Halves the size while both halves stay at least REQUIRED_SIZE. For example, a 4000x3000
		// photo with a 720 target passes at 2000x1500 and 1000x750 but stops before 500x375, so
		// scale is 4 and the bitmap decodes at about 1000x750.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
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
	 * Sets the image view to the given size and sets its weight to zero so the size isn't
	 * stretched; in template 0 the name field is also matched to the image width.
	 */
	private void setLayoutForPhotoImage(int w, int h) {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mImageView
				.getLayoutParams();
		p.width = w;
		p.height = h;
		p.weight = 0;
		mImageView.setLayoutParams(p);
		if (template == 0) {
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) mEditTextName
					.getLayoutParams();
			p1.width = w;
			mEditTextName.setLayoutParams(p1);
		}
	};

	/**
	 * Stores the previewed choices and switches the locker mode to PIN; the PIN itself is saved by
	 * checkPassword just before this call.
	 */
	private void onConfirmed() {
		SharedPrefUtil.setPhotoUri(this, imageUri);
		SharedPrefUtil.setPhotoName(this, name);
		SharedPrefUtil.setTemplate(this, template);
		SharedPrefUtil.setLockerMode(this, getString(R.string.locer_mode_pin));
	}

	/**
	 * Wires the ten digit buttons, OK and backspace to onClick and clears the entry; every id must
	 * exist in the layout chosen in onCreate.
	 */
	private void initViews() {
		Button buttonN0 = (Button) findViewById(R.id.button_n0);
		Button buttonN1 = (Button) findViewById(R.id.button_n1);
		Button buttonN2 = (Button) findViewById(R.id.button_n2);
		Button buttonN3 = (Button) findViewById(R.id.button_n3);
		Button buttonN4 = (Button) findViewById(R.id.button_n4);
		Button buttonN5 = (Button) findViewById(R.id.button_n5);
		Button buttonN6 = (Button) findViewById(R.id.button_n6);
		Button buttonN7 = (Button) findViewById(R.id.button_n7);
		Button buttonN8 = (Button) findViewById(R.id.button_n8);
		Button buttonN9 = (Button) findViewById(R.id.button_n9);
		ImageView buttonOk = (ImageView) findViewById(R.id.button_ok);
		Button buttonBackSpace = (Button) findViewById(R.id.button_backspace);

		textViewPassword = (TextView) findViewById(R.id.textview_pin);
		textViewWrongPass = (TextView) findViewById(R.id.textview_wrong_password);
		textViewPassword.setText("");
		mPassword = "";

		buttonN0.setOnClickListener(this);
		buttonN1.setOnClickListener(this);
		buttonN2.setOnClickListener(this);
		buttonN3.setOnClickListener(this);
		buttonN4.setOnClickListener(this);
		buttonN5.setOnClickListener(this);
		buttonN6.setOnClickListener(this);
		buttonN7.setOnClickListener(this);
		buttonN8.setOnClickListener(this);
		buttonN9.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		buttonBackSpace.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		handlePinEnter(view.getId());
	}

	/**
	 * Each digit button appends one character and refreshes the display, with no length limit
	 * here.
	 */
	private void handlePinEnter(int id) {
		switch (id) {
		case R.id.button_n0:
			mPassword = mPassword + "0";
			setPassword(mPassword);
			break;
		case R.id.button_n1:
			mPassword = mPassword + "1";
			setPassword(mPassword);
			break;
		case R.id.button_n2:
			mPassword = mPassword + "2";
			setPassword(mPassword);
			break;
		case R.id.button_n3:
			mPassword = mPassword + "3";
			setPassword(mPassword);
			break;
		case R.id.button_n4:
			mPassword = mPassword + "4";
			setPassword(mPassword);
			break;
		case R.id.button_n5:
			mPassword = mPassword + "5";
			setPassword(mPassword);
			break;
		case R.id.button_n6:
			mPassword = mPassword + "6";
			setPassword(mPassword);
			break;
		case R.id.button_n7:
			mPassword = mPassword + "7";
			setPassword(mPassword);
			break;
		case R.id.button_n8:
			mPassword = mPassword + "8";
			setPassword(mPassword);
			break;
		case R.id.button_n9:
			mPassword = mPassword + "9";
			setPassword(mPassword);
			break;

		case R.id.button_ok:
			checkPassword(mPassword);
			break;
		case R.id.button_backspace:
			onBackSpace();
			break;
		default:
			break;
		}

	}

	/**
	 * Has three outcomes. In validation mode the entry is compared with the stored PIN and the
	 * result goes back to the caller. The first setup entry is kept and a re-entry prompt is
	 * shown. The second setup entry either saves everything and returns to MainActivity, or resets
	 * to the first step.
	 */
	private void checkPassword(String password) {
		if (!isToConfirmed && password != "") {
			if (isForValidation) {
				// Reuses the launching intent to carry the "isvalid" outcome back with result code
				// 1002; the activity finishes whether or not the PIN matched.
				Intent intent = this.getIntent();
				if (password.equals(SharedPrefUtil.getPin(this))) {
					intent.putExtra("isvalid", true);
				} else {
					intent.putExtra("isvalid", false);
					Toast.makeText(PinModePreview.this,
							"Wrong Password Try again!", Toast.LENGTH_SHORT)
							.show();
				}
				setResult(1002, intent);
				finish();
			} else {
				confirmPass = password;
				showReenterPassword();
				mPassword = "";
				// From now on OK compares the entry against confirmPass.
				isToConfirmed = true;
			}
		} else if (isToConfirmed) {
			if (password != null && password.equals(confirmPass)) {
				SharedPrefUtil.setPin(this, confirmPass);
				onConfirmed();
				startService();
				Intent i = new Intent(this, MainActivity.class);
				// CLEAR_TOP drops any activities above an existing MainActivity, and the
				// finish_intent string is passed under the app_name key.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(getString(R.string.app_name),
						getString(R.string.finish_intent));
				startActivity(i);
				Toast.makeText(PinModePreview.this,
						"Service Started Sucessfully!!!!", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// A mismatch discards both entries and restarts at the first step, showing the
				// wrong-PIN message.
				showWrongPassword();
				mPassword = "";
				isToConfirmed = false;
			}
		}

	}

	/**
	 * Removes the last digit, so "427" becomes "42" and "4" becomes empty; with nothing typed it
	 * does nothing and the display is left as it is.
	 */
	private void onBackSpace() {
		if (mPassword != null && mPassword.length() > 0) {
			if (mPassword.length() == 1) {
				mPassword = "";
			} else {
				mPassword = mPassword.substring(0, mPassword.length() - 1);
			}
			setPassword(mPassword);
		}

	}

	/**
	 * Shows the typed digits in plain text and hides any prompt or error message.
	 */
	private void setPassword(String password) {
		if (password != null && textViewPassword != null) {
			textViewPassword.setText(password);
			textViewPassword.setVisibility(View.VISIBLE);
			textViewWrongPass.setVisibility(View.GONE);
		}
	}

	private void showWrongPassword() {
		mPassword = "";
		textViewPassword.setVisibility(View.GONE);
		textViewWrongPass.setVisibility(View.VISIBLE);
		textViewWrongPass.setText(getString(R.string.wrong_pwd_reenter));
	}

	/**
	 * Same view swap as showWrongPassword, with a re-entry prompt in place of the error.
	 */
	private void showReenterPassword() {
		mPassword = "";
		textViewPassword.setVisibility(View.GONE);
		textViewWrongPass.setVisibility(View.VISIBLE);
		textViewWrongPass.setText("Re-enter password!");
	}

	/**
	 * In validation mode the back key is ignored, so the screen can only be left through OK.
	 */
	@Override
	public void onBackPressed() {
		if (!isForValidation) {
			super.onBackPressed();
		}
	}

	/**
	 * Starts LockerService; it is called only after the new PIN and settings are saved.
	 */
	private void startService() {
		Intent intent = new Intent(this, LockerService.class);
		startService(intent);
	}

	/**
	 * Recycles the displayed bitmap, so the image view must not draw it after this.
	 */
	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

}
