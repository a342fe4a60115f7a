/*
 * Collects small Android helpers for edit text input types, bitmap and drawable densities chosen
 * from PlatformInfo.density, showing and hiding the soft keyboard, camera parameters, SDK-guarded
 * touch reads and starting a video call. The methods share no state except the static inputType
 * default and values read from PlatformInfo, LayoutManager and Config.
 */
package com.calvolia.adapter.versionlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.device.Config;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtils {
	public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Fallback type used by setInputType when inputStyle is none of 0 to 5.
	 */
	public static int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

	/**
	 * Maps a numeric style to a flag set: 0 is plain multi-line text, 1 email, 2 phone, 3
	 * password, 4 number and 5 the multi-line flag only; style 3 also masks the typed characters.
	 */
	public static void setInputType(EditText editText, int inputStyle) {
		int type = inputType;
		if (inputStyle == 0) {
			type = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

		} else if (inputStyle == 1) {
			type = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;

		} else if (inputStyle == 4) {
			type = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER;

		} else if (inputStyle == 3) {
			type = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;

		} else if (inputStyle == 2) {
			type = InputType.TYPE_CLASS_PHONE;
		} else if (inputStyle == 5) {
			type = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		editText.setInputType(type);
		if (inputStyle == 3)
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public static void setBitmapDensity(Bitmap bitmap) {
		if (bitmap == null)
			return;

		// Buckets the density scale into dpi values: 1.5 gives 240, exactly 2.0 gives 320, above
		// 2.0 up to 3.0 gives 480, above 3.0 gives 640 and below 1.0 gives 120, while exactly 1.0
		// leaves the bitmap untouched.
		if (PlatformInfo.density > 1.0f) {
			if (PlatformInfo.density == 2.0f) {
				// 320dpi
				bitmap.setDensity(320);
			} else if (PlatformInfo.density > 2.0f) {
				if (PlatformInfo.density > 3.0f) {
					bitmap.setDensity(640);
				} else {
					bitmap.setDensity(480);
				}
			} else {
				bitmap.setDensity(240);
			}
		} else if (PlatformInfo.density < 1.0f) {
			bitmap.setDensity(120);
		}
	}

	public static void setBitmapDensity(Bitmap bitmap, int density) {
		if (bitmap == null)
			return;
		bitmap.setDensity(density);
	}

	/**
	 * A null bitmap, or one with no density set (0), is reported as 160.
	 */
	public static int getBitmapDensity(Bitmap bitmap) {
		if (bitmap == null)
			return 160;
		else if (bitmap.getDensity() == 0)
			return 160;
		else
			return bitmap.getDensity();
	}

	public static void setDrawableDensity(BitmapDrawable drawable) {
		if (drawable == null)
			return;

		// Uses the same density buckets as setBitmapDensity, applied as the drawable's target
		// density.
		if (PlatformInfo.density > 1.0f) {
			if (PlatformInfo.density == 2.0f) {
				// 320dpi
				drawable.setTargetDensity(320);
			} else if (PlatformInfo.density > 2.0f) {
				if (PlatformInfo.density > 3.0f) {
					drawable.setTargetDensity(640);
				} else {
					drawable.setTargetDensity(480);
				}
			} else {
				drawable.setTargetDensity(240);
			}
		} else if (PlatformInfo.density < 1.0f) {
			drawable.setTargetDensity(120);
		}
	}

	public static void setDrawableDensity(BitmapDrawable drawable, int density) {
		if (drawable == null)
			return;
		drawable.setTargetDensity(density);
	}

	// hide keyboard
	public static void hideKeyboard(final View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the view is null or not attached to a window, because there is no
		// window token then.
		if (view != null) {
			IBinder token = view.getWindowToken();
			if (token != null) {
				imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * toggles the soft keyboard after a short delay
	 */
	public static void showKeyboard(final View view) {
		// After 250 ms the keyboard is toggled, only when LayoutManager.skipFocusRequest is set;
		// Config delay is raised to 1200 meanwhile.
		new Timer().schedule(new TimerTask() {
			// Runs on the Timer's own thread, not the UI thread; toggleSoftInput hides the
			// keyboard if it is already showing.
			public void run() {
				if (LayoutManager.skipFocusRequest) {
					Config.setPressDelayTime(1200);
					InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 250);

		// Resets the press delay to 700 at 1200 ms whether or not the first task toggled the
		// keyboard; each call starts two new Timer threads.
		new Timer().schedule(new TimerTask() {
			public void run() {
				Config.setPressDelayTime(700);
			}
		}, 1200);
	}

	/*
	 * for camera
	 */
	public static List<Camera.Size> getSupportedPictureSizes2(Object p) {
		// p must be a Camera.Parameters or the cast throws ClassCastException; a null p gives
		// null.
		if(p==null) return null;
		
		Camera.Parameters pm = (Camera.Parameters) p;
		return pm.getSupportedPictureSizes();
	}

	public static void setJpegQuality(Camera.Parameters pm, int quality) {
		pm.setJpegQuality(quality);
	}

	public static void configureBitmapOptions(Object o) {
		if (o == null)
			return;

		BitmapFactory.Options options = (BitmapFactory.Options) o;

		// Marks the decoded bitmap purgeable with a shareable input, then sets inDensity using the
		// same buckets as setBitmapDensity.
		options.inPurgeable = true;
		options.inInputShareable = true;

		if (PlatformInfo.density > 1.0f) {
			if (PlatformInfo.density == 2.0f) {// 320dpi
				options.inDensity = 320;
			} else if (PlatformInfo.density > 2.0f) {
				if (PlatformInfo.density > 3.0f) {
					options.inDensity = 640;
				} else {
					options.inDensity = 480;
				}
			} else {
				options.inDensity = 240;
			}
		} else if (PlatformInfo.density < 1.0f) {
			options.inDensity = 120;
		}
	}

	public static int getPointerCount(MotionEvent evt) {
		// At SDK level 4 or lower, multi-touch counts are not read and 0 is returned.
		return PlatformInfo.androidSdkVersion > 4 ? evt.getPointerCount() : 0;

	}

	public static float getX(MotionEvent evt, int pointerIndex) {
		try {
			// At SDK level 4 or lower, pointerIndex is ignored and the single-pointer coordinate
			// is used; any exception, such as a bad index, yields 0.
			return PlatformInfo.androidSdkVersion > 4 ? evt.getX(pointerIndex) : evt.getX();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static float getY(MotionEvent evt, int pointerIndex) {
		try {
			// Follows the same SDK fallback and the same return of 0 on error as getX.
			return PlatformInfo.androidSdkVersion > 4 ? evt.getY(pointerIndex) : evt.getY();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void noop() {
	}

	public static void startVideoCall(String number) {
		// Launches the video call screen with the number only on an OMS platform; on any other
		// platform the call does nothing.
		if (PlatformInfo.isOMS()) {
			Intent intent = new Intent("oms.videocall.action.LaunchVideoCallScreen");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("IsCallOrAnswer", true);
			intent.putExtra("LaunchMode", 1);
			intent.putExtra("call_number_key", number);
			PlatformInfo.applicationInstance.startActivity(intent);

		}
	}
}
