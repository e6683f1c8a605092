/*
 * Runs a background service that draws its own lock screen as a full-screen system overlay through
 * the window manager, in either a slide mode or a PIN mode chosen from saved preferences. A
 * broadcast receiver registered in onCreate drives it: screen-off removes the overlay, screen-on
 * adds it again after a short gap, phone-state events hold it back or remove it during calls, and
 * a custom action shows it on demand. Both modes inflate one of four template layouts, load the
 * saved photo and name into it, and add the view. Dragging the lock icon onto the unlock icon, or
 * entering the stored PIN, removes it. The static attached flag and the view and window manager
 * fields are shared by the receiver, the builders and the unlock path, so adding the view goes
 * with setting the flag and removing it goes with clearing the flag.
 */
package com.dravilix.phonenamelockscreen.services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.phonenamelockscreen.R;
import com.dravilix.phonenamelockscreen.utils.BitmapUtil;
import com.dravilix.phonenamelockscreen.utils.MyFont;
import com.dravilix.phonenamelockscreen.utils.ScalingUtilities;
import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LockerService extends Service  implements OnClickListener{
	/**
	 * Tracks whether the overlay is currently added to the window manager; the receiver checks it
	 * so the view is not added twice or removed when absent. Being static, it belongs to the class
	 * rather than to one service instance.
	 */
	public static boolean isViewAttachedOnWindow = false;
	private static final String TAG = "KM";
	/**
	 * Time of the last screen-off seen while no overlay was attached, in milliseconds; seeded in
	 * onCreate so the first screen-on can be measured against it.
	 */
	private long mSystemTimeLast = 0 ;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// True while a call is ringing or off-hook, false once the phone returns to idle; it
		// blocks showing the lock screen on screen-on and on the custom action.
		private boolean isCallComing ;
		@Override
		public void onReceive(Context context, Intent intent) { 
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {  
	             String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);  
	             // A ringing call removes an attached overlay at once so the incoming-call screen
	             // is reachable.
	             if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {  
	                 isCallComing = true ;
	                 if(windowManager != null && view != null && isViewAttachedOnWindow){
            			 isViewAttachedOnWindow = false ;
             			 windowManager.removeView(view); 
             		} 
	             } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {  
	                 isCallComing = false  ;
	             } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {  
	                 isCallComing = true  ;
	             }  
	         } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	        	
	        	 // The time is recorded only when nothing was shown, so a screen-off that hides an
	        	 // attached overlay keeps the earlier time for the next screen-on check.
	        	 if(!isViewAttachedOnWindow){
	        	 		             			
	                mSystemTimeLast = System.currentTimeMillis();
	        	 }
	        
	             // The overlay is taken down when the screen turns off and rebuilt fresh on the
	             // next qualifying screen-on; removal errors are printed and ignored, since the
	             // flag is already cleared.
	             if(windowManager != null && view != null && isViewAttachedOnWindow){ 
	            	 isViewAttachedOnWindow = false ;
	            	 try {
		            	 windowManager.removeView(view);
	   				} catch (Exception e) { 
	   					e.printStackTrace();
	   				} 
	             }
	             
	     	}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
	        
	             
	     		long currentSystemTime = System.currentTimeMillis();
	            
	             // Milliseconds since the recorded screen-off; for example off at 10,000 and on at
	             // 11,500 gives 1,500, which is not above DELAY_LOCK, so no lock screen appears.
	             long distance = currentSystemTime - mSystemTimeLast;
	                        
	             SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	             // The enable preference defaults to true, so the lock screen shows until the user
	             // turns it off.
	             boolean enableState = sp.getBoolean(context.getString(R.string.enable), true) ;
	             
	             if(enableState && !isCallComing && !isViewAttachedOnWindow && distance > DELAY_LOCK ){  
	     			
	     			// The system keyguard is disabled before the overlay is added so the two locks
	     			// do not stack.
	     			KeyguardLock kLock = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("IN");
	     			kLock.disableKeyguard();
	     			
	     			startLockScreen(context);
	     			isViewAttachedOnWindow = true; 
	             }
	     		
	     	}else if(intent.getAction().equals("com.dravilix.photolock.services.USER_ACTION")){
	     		
	     		// The custom action shows the lock screen immediately, without checking the enable
	     		// preference or the screen-off gap, but still not during a call or over an
	     		// attached overlay.
	     		if(!isCallComing && !isViewAttachedOnWindow ){
                    startLockScreen(context);
	                
					isViewAttachedOnWindow = true ;
		     		
	     		}
	     	}
					
	    }
	};
	/**
	 * Minimum screen-off duration in milliseconds before screen-on shows the lock screen again;
	 * compared with a strict greater-than.
	 */
	protected static final long DELAY_LOCK = 2000;
	private View view;
	private WindowManager windowManager;
	private ImageView mImageViewLock;
	private ImageView mImageViewUnlock;
	/**
	 * Window parameters for the overlay, rebuilt by each start method and reused by the
	 * updateViewLayout calls in the drag handler and the layout listener.
	 */
	LayoutParams params;
	private RelativeLayout.LayoutParams layoutParams; 

	private ImageView imageviewPhoto;
	private TextView  editTextName;
	private float screenWidth;
	private float screenHeight;
	private TextView textViewPassword;
	private TextView textViewWrongPass; 
	private Bitmap mBitmapPhoto;
	/**
	 * Digits typed so far in PIN mode; reset whenever the PIN screen is built and after a wrong
	 * entry.
	 */
	private String mPassword = "";
	public static String PACKAGE_NAME;
	/**
	 * Seeds the screen-off time with the creation time, so a screen-on within DELAY_LOCK of the
	 * service starting is ignored, then begins listening for broadcasts.
	 */
	public void onCreate() {
		mSystemTimeLast = System.currentTimeMillis();
		
		registerReceiver() ;
		super.onCreate();
	}

	/**
	 * One receiver takes screen on and off, phone state, the custom action and outgoing calls;
	 * outgoing-call broadcasts match the filter but fall through every branch of onReceive.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON); 
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF); 
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); 
		intentFilter.addAction("com.dravilix.photolock.services.USER_ACTION") ; 
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL) ; 
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public int onStartCommand(Intent intent, int flags, int startId) { 
		// onCreate has registered the receiver: it is registered anew, not a second time.
		unregisterReceiver(mBroadcastReceiver);
		registerReceiver() ;
		return  super.onStartCommand(intent, flags, startId);
	} 
	/**
	 * Returns null, so the service is only started, never bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Chooses PIN mode when the saved locker mode equals the PIN mode string, and slide mode for
	 * any other value.
	 */
	private void startLockScreen(Context context ){
     
		if(SharedPrefUtil.getLockerMode(context).equals(context.getString(R.string.locer_mode_pin))){
			startPinLockScreen(context);
		}else{
			startSlideLockScreen(context);
		}
	}
	
	 /**
	  * Builds the slide overlay: sizes the lock strip and its two icons from the display size,
	  * sizes the photo and name, loads them, adds the view and then attaches the drag listener.
	  * The attached flag is set by the callers, not here.
	  */
	 @SuppressLint("NewApi")
	private void startSlideLockScreen(Context context){ 
		 
		 String imageUri = SharedPrefUtil.getPhotoUri(context);
			try {
				if(imageUri != null)
					mBitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 	windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);   
		 	// TYPE_SYSTEM_ERROR places the view above ordinary windows, and portrait orientation
		 	// is forced for it.
		 	params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
	                LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		 	params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		    
		    // Template 0 to 3 picks one of four layouts; the same number later picks the photo
		    // shape in loadPhoto.
		    switch(SharedPrefUtil.getTemplate(this)){
		    case 0:
		    	view = inflater.inflate(R.layout.slide_mode_preview_1, null);
		    	break;
		    case 1:
		    	view = inflater.inflate(R.layout.slide_mode_preview_2, null);
		    	break;
		    case 2:
		    	view = inflater.inflate(R.layout.slide_mode_preview_3, null);
		    	break;
		    case 3:
		    	view = inflater.inflate(R.layout.slide_mode_preview_4, null);
		    	break;
		    }
		    
			// Hides the navigation and status bars; the sticky immersive flag keeps them hidden
			// again after a swipe reveals them.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				
			}  
			
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			
			mImageViewLock = (ImageView) view.findViewById(R.id.imageView_lock);
			mImageViewUnlock = (ImageView) view.findViewById(R.id.imageView_unlock);
			layoutParams =  (RelativeLayout.LayoutParams) mImageViewLock.getLayoutParams();
			 
			RelativeLayout relativeLayoutLocker = (RelativeLayout) view.findViewById(R.id.relativelayout_locker);
			LinearLayout.LayoutParams lockerParams = (LinearLayout.LayoutParams) relativeLayoutLocker.getLayoutParams();
			
			// The locker strip is 20% of screen height and full width; with an 800 by 480 display
			// it becomes 160 by 480.
			lockerParams.height = (int) (screenHeight * 0.2f) ;
			lockerParams.width = (int) (screenWidth ) ;
			relativeLayoutLocker.setLayoutParams(lockerParams);
			 
			layoutParams = (RelativeLayout.LayoutParams) mImageViewLock.getLayoutParams();
			// The lock icon is a square half the strip height, centered in the strip; for a 160
			// strip on a 480 screen it is 80 by 80 at left 200, top 40.
			layoutParams.width = (int) (lockerParams.height * 0.5f);
			layoutParams.height = (int) (lockerParams.height * 0.5f);
			layoutParams.leftMargin = (int) (screenWidth /2 - layoutParams.width/2);
			layoutParams.topMargin =((lockerParams.height / 2) - (layoutParams.height / 2 ));  
			 
			mImageViewLock.setLayoutParams(layoutParams);
			
			layoutParams = (RelativeLayout.LayoutParams) mImageViewUnlock.getLayoutParams();
			layoutParams.width  = (int) (lockerParams.height * 0.5f);
			layoutParams.height = (int) (lockerParams.height * 0.5f);
			// The unlock icon is the same size, centered at 90% of the screen width; on a 480
			// screen with an 80 icon its left margin is 432 minus 40, which is 392.
			layoutParams.leftMargin = (int) ((screenWidth * 0.9f) - (layoutParams.width / 2));
			layoutParams.topMargin =((lockerParams.height / 2) - (layoutParams.height / 2 )); 
			
			mImageViewUnlock.setLayoutParams(layoutParams);
			 
			imageviewPhoto = (ImageView) view.findViewById(R.id.imageView_addphoto); 
			LinearLayout.LayoutParams imageParams  = (LinearLayout.LayoutParams) imageviewPhoto.getLayoutParams();
			// The photo box scales 460 out of a 480-unit width; a 720 screen gives 690 by 690.
			imageParams.width  = (int) (screenWidth / 480f * 460);
			imageParams.height = (int) (screenWidth / 480f * 460);
			imageviewPhoto.setLayoutParams(imageParams);
			
			editTextName = (TextView) view.findViewById(R.id.editText_addname);
			LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editTextName.getLayoutParams();
			// The name field height is 95 per 800 units of screen height; a 1280 screen gives 152.
			editParams.height = (int) (screenHeight / 800f * 95);  
			editTextName.setLayoutParams(editParams);
			editTextName.setFocusable(false);
			
			loadPhoto(imageviewPhoto, imageUri);
			setPhotoName(editTextName ,SharedPrefUtil.getPhotoName(this)); 
			// The view is added before the touch listener is set; the move handling calls
			// updateViewLayout, which needs the view attached.
			windowManager.addView(view, params);
			setTouchOnLock(mImageViewLock);
			
	}

	/**
	 * Applies the app's typeface before the text.
	 */
	private void setPhotoName(TextView textViewPhotoName,String photoName) { 
		textViewPhotoName.setTypeface(MyFont.getTypeFace(getApplicationContext())); 
		textViewPhotoName.setText(photoName);
	}

	/**
	 * Decodes the saved photo, fits it to the view's current layout size, turns landscape images
	 * upright, shapes it per template, and finally resizes the view to the bitmap. A null URI
	 * skips all of this, leaving the layout's own image.
	 */
	private void loadPhoto(ImageView imageViewAddphoto , String imageUri) { 
		
		LinearLayout.LayoutParams imageviewPhotoParams = (LinearLayout.LayoutParams) imageViewAddphoto.getLayoutParams(); 
		if(imageUri != null){
			try {
				
				mBitmapPhoto = decodeUri(Uri.parse(imageUri));
				
				// The target size is the width and height already set on the view's layout params,
				// which both callers fix before calling.
				if(mBitmapPhoto != null)
					mBitmapPhoto = ScalingUtilities.createScaledBitmap(mBitmapPhoto,
							imageviewPhotoParams.width
							, imageviewPhotoParams.height, ScalingUtilities.ScalingLogic.FIT);

				// Landscape bitmaps are rotated 90 degrees using only the left 90% of their width;
				// a 460 by 300 bitmap keeps 414 by 300 and comes out 300 by 414.
				if(mBitmapPhoto != null && mBitmapPhoto.getWidth() > mBitmapPhoto.getHeight()){

					Matrix m = new Matrix(); 

					m.postRotate(90);
					mBitmapPhoto = Bitmap.createBitmap(mBitmapPhoto, 0, 0, (int) 
							(mBitmapPhoto.getWidth()*0.9f), mBitmapPhoto.getHeight(), m, true);
				}	
			} catch (FileNotFoundException e) {
				// On a read failure the bitmap is cleared, so the view is given no image rather
				// than an earlier photo.
				mBitmapPhoto = null;
				e.printStackTrace();
			} catch (IOException e) {
				mBitmapPhoto = null;
				e.printStackTrace();
			}

			// Templates 1 to 3 pass the bitmap through a shaping helper, template 0 shows it as
			// is; a null bitmap skips shaping and still clears the image.
			switch(SharedPrefUtil.getTemplate(getApplicationContext())){
			case 0:
				imageViewAddphoto.setImageBitmap(mBitmapPhoto);
				break;
			case 1:
				if(mBitmapPhoto != null)
					mBitmapPhoto = BitmapUtil.getBitmapFor2(mBitmapPhoto,mBitmapPhoto.getWidth() , mBitmapPhoto.getHeight(),this);
				imageViewAddphoto.setImageBitmap(mBitmapPhoto);
				break;
			case 2:
				if(mBitmapPhoto != null)
					mBitmapPhoto = BitmapUtil.getRoundedCornerShape(mBitmapPhoto,mBitmapPhoto.getWidth() 
							, mBitmapPhoto.getHeight(),this) ;
				imageViewAddphoto.setImageBitmap(mBitmapPhoto);
				break;
			case 3:
				if(mBitmapPhoto != null)
					mBitmapPhoto = BitmapUtil.getRoundedShape(mBitmapPhoto,mBitmapPhoto.getWidth() 
							, mBitmapPhoto.getHeight(),this) ;
				imageViewAddphoto.setImageBitmap(mBitmapPhoto); 
				break;
			}   
			// The view then takes the bitmap's exact size.
			if(mBitmapPhoto != null)
				setPhotoImageLayoutForSlideView(imageViewAddphoto,mBitmapPhoto.getWidth()
											, mBitmapPhoto.getHeight());
		} 
	} 
	
	/**
	 * Reads the image twice through the content resolver: first only its bounds, then pixels
	 * sampled down by a power of two. The target side is the smaller of the two 1500 constants.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {

		//Decode image size
		final int THUMBNAIL_WIDTH = 1500;
		final int THUMBNAIL_HEIGHT = 1500;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(input, null, o);
		input.close();

		//Find the correct scale value. It should be the power of 2.
		int width_tmp = THUMBNAIL_WIDTH , height_tmp = THUMBNAIL_HEIGHT  , REQUIRED_SIZE;
		if(width_tmp < height_tmp){
			REQUIRED_SIZE = width_tmp;
		}else{
			REQUIRED_SIZE = height_tmp;
		}
		Log.v(TAG, "Result Bitmap Width = "+o.outWidth+" ,Height="+o.outHeight);
		width_tmp = o.outWidth;
		height_tmp = o.outHeight;
		int scale = 1  ;
		// Halves while both halved sides stay at least 1500; a 4000 by 3000 image halves once to
		// 2000 by 1500, stops because 1000 is below 1500, and decodes with sample size 2. An image
		// under 3000 on either side decodes at scale 1.
		while(true){
			if(width_tmp /2 < REQUIRED_SIZE  
					|| height_tmp /2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /=2;
			height_tmp /=2;
			scale *= 2;
		}

		//Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// A new stream is opened because the bounds pass consumed the first one.
		input = getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
		input.close();
		return bitmap;
	}

	/**
	 * Weight 0 stops the LinearLayout from handing the photo extra space, so the bitmap's width
	 * and height govern. In template 0 the name field also takes the photo's width so the two line
	 * up.
	 */
	private void setPhotoImageLayoutForSlideView(ImageView imageViewPhoto,
			int width , int height) {

		LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageViewPhoto.getLayoutParams();
		imageLayoutParams.width = width;
		imageLayoutParams.height = height;
		imageLayoutParams.weight = 0;
		imageViewPhoto.setLayoutParams(imageLayoutParams);  
		
		if(SharedPrefUtil.getTemplate(this) == 0){ 
			LinearLayout.LayoutParams editTextlayoutParams = (LinearLayout.LayoutParams) editTextName.getLayoutParams();
			editTextlayoutParams.width = width;  
			editTextName.setLayoutParams(editTextlayoutParams);
		} 
	}
	/**
	 * Removes the overlay when a window manager exists; the flag is cleared in finally, so it
	 * reads false even when removal throws. With no window manager the flag is left as it was.
	 */
	private void unLockScreen() {
		if( windowManager != null){
			try {
	 			windowManager.removeView(view);
				
			} catch (Exception e) { 
				e.printStackTrace();
			}finally{
				isViewAttachedOnWindow = false ; 
			}
		 
		}
	}

	 
	private void setTouchOnLock(final ImageView v) {

		 v. setOnTouchListener(new OnTouchListener() {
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
				 // Records the icon's starting margins and the raw screen touch point so moves can
				 // be applied as offsets.
				 case MotionEvent.ACTION_DOWN:
					 p = (RelativeLayout.LayoutParams) v.getLayoutParams();
					 initParam = (RelativeLayout.LayoutParams) v.getLayoutParams();
					 initialX =          p.leftMargin;
					 initialY =          p.topMargin;
					 initialTouchX = event.getRawX();
					 initialTouchY = event.getRawY();
					 break;
				 // Release unlocks only when the icon's center lies over the unlock icon; either
				 // way the icon's margins go back to where the drag began.
				 case MotionEvent.ACTION_UP:
					 if (isViewPlacedCorrect(v)){
						if(windowManager != null){
								unLockScreen(); 
						}

					 }
					 initParam.leftMargin = initialX;
					 initParam.topMargin = initialY;
					 v.setLayoutParams(initParam);

					 break;
				 case MotionEvent.ACTION_MOVE:
					 // New margins are the start margins plus the finger's raw movement; for a
					 // start of 200 and a finger moved from 240 to 350, the left margin becomes
					 // 310.
					 leftMargin =     initialX       + (int) (event.getRawX() - initialTouchX); 
					 topMargin =     initialY     + (int) (event.getRawY() - initialTouchY);    

					 // A move is applied only while the icon stays fully on screen, with its
					 // top-left not negative and its far edges before the screen width and height;
					 // otherwise the icon stays at its last position.
					 if (leftMargin < screenWidth - p.width 
							 && topMargin < screenHeight - p.height && leftMargin >= 0 && topMargin >= 0 ) {

								p.leftMargin = leftMargin;
								p.topMargin = topMargin;
								v.setLayoutParams(p);
							}
					 windowManager.updateViewLayout(view, params); 
					 break;
				 }
				 return true;
			 }

			 // True when the dragged icon's center falls inside the unlock icon's box, edges
			 // included; with the sizes above, a lock at left 380 has center 420, inside 392 to
			 // 472.
			 private boolean isViewPlacedCorrect(View v) {

				 RelativeLayout.LayoutParams lockParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

				 int intCenterXlock = lockParams.leftMargin + (lockParams.width /2);
				 int intCenterYlock = lockParams.topMargin + (lockParams.height /2);

				 RelativeLayout.LayoutParams unlockParams = (RelativeLayout.LayoutParams) mImageViewUnlock.getLayoutParams();
				 int intLeftUnlock = unlockParams.leftMargin;
				 int intTopUnlock = unlockParams.topMargin;
				 int intRightUnlock = unlockParams.leftMargin + unlockParams.width;
				 int intBottomUnlock = unlockParams.topMargin + unlockParams.height;

				 boolean isCorrect = false;
				 if (intLeftUnlock <= intCenterXlock && intRightUnlock >= intCenterXlock) {

					 if (intTopUnlock <= intCenterYlock && intBottomUnlock >= intCenterYlock) {
						 isCorrect = true;
					 }
				 }

				 return isCorrect;
			 }
		 }); 
	 } 
	 /**
	  * Pairs with the registration made in onCreate.
	  */
	 public void onDestroy() {
		 unregisterReceiver(mBroadcastReceiver);
		 super.onDestroy();
	 }
	 
	 /**
	  * Builds the PIN overlay: wires all twelve keys to onClick, clears any previous entry, and
	  * defers photo loading until the layout pass has measured the photo view. Unlike slide mode,
	  * it sets the attached flag itself.
	  */
	 @SuppressLint("NewApi")
	private void startPinLockScreen(Context context){
		    
		 	windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);   
		  	params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
	                LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		  	params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		    switch(SharedPrefUtil.getTemplate(this)){
		    case 0:
		    	view = inflater.inflate(R.layout.activity_pin_mode_preview1, null);
		    	break;
		    case 1:
		    	view = inflater.inflate(R.layout.activity_pin_mode_preview2, null);
		    	break;
		    case 2:
		    	view = inflater.inflate(R.layout.activity_pin_mode_preview3, null);
		    	break;
		    case 3:
		    	view = inflater.inflate(R.layout.activity_pin_mode_preview4, null);
		    	break;
		    } 
			
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); 
			}    
		    
		    
		    Button buttonN0 = (Button) view.findViewById(R.id. button_n0);
			Button buttonN1 = (Button) view.findViewById(R.id. button_n1);
			Button buttonN2 = (Button) view.findViewById(R.id. button_n2);
			Button buttonN3 = (Button) view.findViewById(R.id. button_n3);
			Button buttonN4 = (Button) view.findViewById(R.id. button_n4);
			Button buttonN5 = (Button) view.findViewById(R.id. button_n5);
			Button buttonN6 = (Button) view.findViewById(R.id. button_n6);
			Button buttonN7 = (Button) view.findViewById(R.id. button_n7);
			Button buttonN8 = (Button) view.findViewById(R.id. button_n8);
			Button buttonN9 = (Button) view.findViewById(R.id. button_n9);
			ImageView  buttonOk = (ImageView) view.findViewById(R.id. button_ok);
			Button   buttonBackSpace  = (Button) view.findViewById(R.id. button_backspace);
			textViewPassword = (TextView) view.findViewById(R.id. textview_pin);
			imageviewPhoto = (ImageView) view.findViewById(R.id. imageView_addphoto); 
			editTextName = (TextView) view.findViewById(R.id. editText_addname);
			
			textViewWrongPass = (TextView) view.findViewById(R.id. textview_wrong_password);
			// Entered digits are displayed masked.
			textViewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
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
			
			
			// The photo view has no measured size until the overlay is laid out, so loading waits
			// for the first global layout.
			ViewTreeObserver vto = imageviewPhoto.getViewTreeObserver(); 
	
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so later layouts do not reload the photo.
					imageviewPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int width = imageviewPhoto.getMeasuredWidth();
					int height = imageviewPhoto.getMeasuredHeight();    
					
					LinearLayout.LayoutParams  imageViewparams  = (LinearLayout.LayoutParams) imageviewPhoto.getLayoutParams();
					
					// square the photo to the smaller measured side
					imageViewparams.width = width < height ? width : height ;
					imageViewparams.height = width < height ? width : height ;
					// Height then drops to 90% of the square; a measured 400 by 500 gives 400 wide
					// and 360 tall, and loadPhoto fits the photo to that box.
					imageViewparams.height = (int) (imageViewparams.height * 0.9f);
					imageviewPhoto.setLayoutParams(imageViewparams);
					
					loadPhoto(imageviewPhoto, SharedPrefUtil.getPhotoUri(LockerService.this));
					setPhotoName(editTextName ,SharedPrefUtil.getPhotoName(LockerService.this)); 
					// Re-applies the window params so the overlay picks up the resized photo and
					// name.
					windowManager.updateViewLayout(view, params);  
				}
			}); 

			windowManager.addView(view, params); 

			isViewAttachedOnWindow = true;  

	 }
	 
	/**
	 * Every PIN key routes here by its id.
	 */
	@Override
	public void onClick(View v) {
	
		handlePinEnter(v.getId());
	} 
	
	/**
	 * Digit keys append their digit and refresh the display; backspace and OK have their own
	 * handlers, and unknown ids are ignored.
	 */
	private void handlePinEnter(int buttonId) {
		switch(buttonId){
		
		case R.id. button_n1: 
			mPassword = mPassword + "1"; 
			setPassword(mPassword);
			break;
		case R.id. button_n2: 
			mPassword = mPassword + "2";
			setPassword(mPassword);
			break;
		case R.id. button_n3: 
			mPassword = mPassword + "3";
			setPassword(mPassword);
			break;
		case R.id. button_n4: 
			mPassword = mPassword + "4";
			setPassword(mPassword);
			break;
		case R.id. button_n5: 
			mPassword = mPassword + "5";
			setPassword(mPassword);
			break;
		case R.id. button_n6: 
			mPassword = mPassword + "6";
			setPassword(mPassword);
			break;
		case R.id. button_n7: 
			mPassword = mPassword + "7";
			setPassword(mPassword);
			break;
		case R.id. button_n8: 
			mPassword = mPassword + "8";
			setPassword(mPassword);
			break;
		case R.id. button_n9: 
			mPassword = mPassword + "9";
			setPassword(mPassword);
			break;
		case R.id. button_n0: 
			mPassword = mPassword + "0";
			setPassword(mPassword);
			break;
		case R.id.  button_backspace:
			onBackSpace();
			break;
		case R.id. button_ok:
			checkPassword(mPassword);
			break;
		}
	}

	/**
	 * Unlocks only on an exact string match with the saved PIN; otherwise the entry is cleared and
	 * the error message shown.
	 */
	private void checkPassword(String password) {
		if(password != null && password.equals(SharedPrefUtil.getPin(getApplicationContext())) ){
			unLockScreen();
		}else{
			mPassword = "";
			showWrongPassword();
		}
	}

	private void onBackSpace() {
		// Does nothing on an empty entry, so the display is not refreshed.
		if(mPassword != null && mPassword.length() > 0 ){
			if(mPassword.length() == 1){
				mPassword = "";
			}else{
				mPassword = mPassword.substring(0,mPassword.length()-1);
			}
			setPassword(mPassword);
		}
	}

	/**
	 * Showing the digits also hides any wrong-PIN message, so typing after an error clears it. The
	 * null guard makes calls before the PIN screen is built do nothing.
	 */
	private void setPassword(String mPassword) {
		if( mPassword != null && textViewPassword != null){
			 
			textViewPassword.setText(mPassword);
			textViewPassword.setVisibility(View.VISIBLE);
			textViewWrongPass.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * The digit display is hidden rather than emptied; the next key press overwrites it with the
	 * new entry and makes it visible again.
	 */
	private void showWrongPassword() { 
		mPassword = "";
		textViewPassword.setVisibility(View.GONE); 
		textViewWrongPass.setVisibility(View.VISIBLE);
		textViewWrongPass.setText(getString(R.string.wrong_pwd_reenter));  
	}
	
	/**
	 * An attached overlay is torn down and rebuilt so sizes derived from the display are
	 * recomputed for the new configuration; the flag is set again because unLockScreen cleared it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		if(isViewAttachedOnWindow){
			unLockScreen();
			startLockScreen(this);
			isViewAttachedOnWindow = true;
		}
		super.onConfigurationChanged(newConfig);
	}
	
}
