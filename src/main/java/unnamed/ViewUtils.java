/*
 * Static helpers used across the app's screens: animation, drawable, dialog and LayoutParams
 * builders; runtime permission and network checks; file name, path, MIME type and extension
 * handling for content and file URIs; vCard parsing; starting calls; and the one-line previews of
 * chat messages. Several methods fill static caches on first use and reuse them later:
 * msgTextSize, typeface, isTablet, the reflection fields and the message view pool. A call start
 * flows from startPeerCall or startCallWithName into startCallInternal, which runs its checks in
 * order before handing off to CallManager. For URIs, getRealPathFromUri dispatches by document
 * provider to getDataColumn, and copyUriToCache names its copy with getFileName. The one-line
 * methods near the end forward to the helpers above under other names.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.biometric.BiometricManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.ListDidsActivity;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.activities.settings.OldNgnRegisterActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.ColorPickerView;
import tj.takom.salom.widgets.chat.ChatMessageView;

@SuppressWarnings("StaticFieldLeak,ObsoleteSdkInt,deprecation")
public class ViewUtils {

	/**
	 * Shared theme singleton that the drawable, dialog and color helpers here read colors from by
	 * key, so they follow whatever theme it holds when they are called.
	 */
	public static ThemeManager theme = ThemeManager.getInstance();
	private final static String TAG = " ViewUtils";
	/**
	 * Message text size in sp, taken from the pref_msg_text_size preference; 0 means not loaded
	 * yet, and getMsgTextSize and generateMsgSizes fill it in.
	 */
	public static int msgTextSize = 0;
	/**
	 * Runs of the &nbsp; entity that generateMsgSizes builds from the text size; they stay empty
	 * until that method runs.
	 */
	public static String msgSizeIndent = "";
	public static String msgSizeSpacing = "";

	/**
	 * Loads the bundled font once and keeps it in the static typeface field. If loading throws,
	 * Typeface.DEFAULT is stored instead, so later calls return the default without trying the
	 * font again.
	 */
	public static Typeface getRobotoTypeface() {
		try {
			if (typeface == null) {
				typeface = ResourcesCompat.getFont(AppController.getInstance(), R.font.roboto);
			}
		} catch (Exception ignored) {
			typeface = Typeface.DEFAULT;

			Log.e(TAG, "getFont: " + ignored.getMessage());
		}
		return typeface;
	}

	/**
	 * Probes writability by creating a file under external_path and writing 1024 zero bytes in rws
	 * mode, which syncs content and metadata on each write. It then deletes that file and the
	 * matching name under internal_path. Returns true only if every step succeeds; any exception
	 * returns false.
	 */
	public static boolean testWriteAccess(File external_path, File internal_path, int type) {
		File test1 = null;
		File test2 = null;

		String test = "000000000_999999";
		// type picks the extension: 0 and 5 give .jpg, 1 gives .ogg, 2 gives .mp4 and 3 gives
		// .doc. Any other value leaves test1 null, so createNewFile throws and the method returns
		// false.
		if (type == 0) {
			test1 = new File(external_path, test + "_temp.jpg");
			test2 = new File(internal_path, test + ".jpg");
		} else if (type == 3) {
			test1 = new File(external_path, test + "_temp.doc");
			test2 = new File(internal_path, test + ".doc");
		} else if (type == 1) {
			test1 = new File(external_path, test + "_temp.ogg");
			test2 = new File(internal_path, test + ".ogg");
		} else if (type == 2) {
			test1 = new File(external_path, test + "_temp.mp4");
			test2 = new File(internal_path, test + ".mp4");
		} else if (type == 5) {
			test1 = new File(external_path, test + "_temp.jpg");
			test2 = new File(internal_path, test + ".jpg");
		}
		RandomAccessFile raf = null;
		try {
			byte[] buffer = new byte[1024];
			test1.createNewFile();
			raf = new RandomAccessFile(test1, "rws");
			raf.write(buffer);
			// The explicit close lets the delete below run on a closed file; the finally block
			// covers the cases where createNewFile or write throws first.
			raf.close();
			test1.delete();
			test2.delete();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception ignored) {

				}
			}
		}
	}

	/**
	 * Slides the view from 10 px left of its place to 10 px right of it. Four REVERSE repeats make
	 * five passes in all, so the whole shake lasts about five times duration.
	 */
	public static void shakeView(View v, int duration) {
		Animation shake = new TranslateAnimation(-10, 10, 0, 0);
		shake.setDuration(duration);
		shake.setRepeatMode(Animation.REVERSE);
		shake.setRepeatCount(4);
		v.startAnimation(shake);
	}

	/**
	 * Blends two ARGB colors at fraction 0..1. Each channel is unpacked to 0..1, and red, green
	 * and blue are moved to linear light with srgbToLinear. They are blended linearly together
	 * with alpha and turned back with linearToSrgb before being repacked. Example: halfway between
	 * opaque black and white, the linear 0.5 maps back to about 0.735, so each channel becomes 188
	 * instead of the 128 of a plain sRGB average. Both values must be Integer objects, or the
	 * casts throw.
	 */
	public static int interpolateColor(float fraction, Object startValue, Object endValue) {
		int intStartValue = (int) startValue;
		float startA = ((intStartValue >> 24) & 0xff) / 255.0f;
		float startR = ((intStartValue >> 16) & 0xff) / 255.0f;
		float startG = ((intStartValue >> 8) & 0xff) / 255.0f;
		float startB = (intStartValue & 0xff) / 255.0f;

		int intEndValue = (int) endValue;
		float endA = ((intEndValue >> 24) & 0xff) / 255.0f;
		float endR = ((intEndValue >> 16) & 0xff) / 255.0f;
		float endG = ((intEndValue >> 8) & 0xff) / 255.0f;
		float endB = (intEndValue & 0xff) / 255.0f;

		startR = srgbToLinear(startR);
		startG = srgbToLinear(startG);
		startB = srgbToLinear(startB);

		endR = srgbToLinear(endR);
		endG = srgbToLinear(endG);
		endB = srgbToLinear(endB);

		float a = startA + fraction * (endA - startA);
		float r = startR + fraction * (endR - startR);
		float g = startG + fraction * (endG - startG);
		float b = startB + fraction * (endB - startB);

		r = linearToSrgb(r);
		g = linearToSrgb(g);
		b = linearToSrgb(b);

		// Alpha goes into the top byte; an alpha of 255 makes the int negative, which is the
		// normal packed ARGB form.
		return ((Math.round(a * 255) << 24)) | ((Math.round(r * 255) << 16)) | ((Math.round(g * 255) << 8)) | (Math.round(b * 255));
	}

	/**
	 * sRGB decoding: values at or below 0.04045 use the straight segment c/12.92, and the rest use
	 * the 2.4 power curve. Example: 0.5 gives about 0.214.
	 */
	public static float srgbToLinear(float c) {
		if (c <= 0.04045f) {
			return c / 12.92f;
		}
		return (float) Math.pow((c + 0.055f) / 1.055f, 2.4f);
	}

	/**
	 * Inverse of srgbToLinear: below 0.0031308 it scales by 12.92, otherwise it applies the 1/2.4
	 * power with the 1.055 scale and 0.055 offset, so linearToSrgb(srgbToLinear(x)) returns about
	 * x.
	 */
	public static float linearToSrgb(float c) {
		if (c <= 0.0031308f) {
			return c * 12.92f;
		}
		return (float) (1.055f * Math.pow(c, 1.0f / 2.4f) - 0.055f);
	}

	/**
	 * Positions are fractions of the parent's size (RELATIVE_TO_PARENT), so a toX of 1 moves the
	 * view one full parent width. fillAfter keeps the view drawn at its end position once the
	 * animation ends; without it the view would jump back.
	 */
	public static Animation createTranslateAnimation(int duration, float fromX, float toX, float fromY, float toY, Animation.AnimationListener animationListener) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(animationListener);

		return anim;
	}

	/**
	 * Scales around the view's own center (pivot 0.5, 0.5 relative to self) at a constant rate,
	 * and keeps the final scale after it ends.
	 */
	public static Animation createScaleAnimation(int duration, float fromX, float toX, float fromY, float toY, Animation.AnimationListener animationListener) {
		Animation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(duration);
		anim.setAnimationListener(animationListener);

		return anim;
	}

	/**
	 * With REVERSE each repeat runs backward: fromAlpha 1, toAlpha 0 and repeatCount 1 fade the
	 * view out and back in. No fillAfter is set, so the view returns to its own alpha afterwards.
	 */
	public static Animation createAlphaAnimation(int duration, int repeatCount, float fromAlpha, float toAlpha, Animation.AnimationListener animationListener) {
		Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		anim.setRepeatCount(repeatCount);
		anim.setAnimationListener(animationListener);
		anim.setRepeatMode(Animation.REVERSE);

		return anim;
	}

	/**
	 * The true argument makes the set share its own interpolator, so interpolators set on the
	 * given animations, such as the linear ones built above, are replaced. The children play at
	 * the same time unless their start offsets differ.
	 */
	public static Animation createAnimationSet(Animation[] animations, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		for (int i = 0; i < animations.length; ++i) {
			set.addAnimation(animations[i]);
		}
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * The color is read from the picker view only when OK is pressed and passed to the listener if
	 * there is one; Cancel closes the dialog without calling it.
	 */
	public static void showColorPickerDialog(Context context, int initialColor, final ColorPickerView.OnColorChangedListener listener) {
		final ColorPickerView colorPickerView = new ColorPickerView(context);
		colorPickerView.setColor(initialColor);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(colorPickerView);
		b.setPositiveButton(R.string.ok, (di, i) -> {
			if (listener != null) {
				listener.onColorChanged(colorPickerView.getColor());
			}
		});
		b.setNegativeButton(R.string.cancel, (di, i) -> di.dismiss());
		b.create().show();
	}

	/**
	 * Reads the text size preference and derives two &nbsp; runs that get shorter as the text
	 * grows, stored in msgSizeIndent and msgSizeSpacing. A stored size of 0 makes the division
	 * throw ArithmeticException, which is caught and logged, and both strings then keep their
	 * previous values.
	 */
	public static void generateMsgSizes() {
		try {
			msgTextSize = AppController.getInstance().getIntPref("pref_msg_text_size", 16);
			// Example with the default text size 16: 1500/16 = 93, then 15*93/100 = 13, plus 1
			// gives 14 "&nbsp;" for the indent. The spacing is 1200/16 = 75, then 12*75/100 = 9.
			int size = 1500 / msgTextSize;
			int c = 15 * (size) / 100;

			// Reached for text sizes below 15. Example with size 10: 1500/10 = 150 and c = 22,
			// then 22 - 15 = 7 and 15 + 7 = 22; the +1 below makes 23 &nbsp;.
			if (size > 100) {
				c -= 15;
				c = 15 + Math.abs(c);
			}
			c += 1;

			msgSizeIndent = makeIndent(c);
			// The spacing uses the same scheme with 1200 and 12 and has no +1: text size 10 gives
			// 120 and c = 14.
			size = 1200 / msgTextSize;
			c = 12 * (size) / 100;

			if (size > 100) {
				c -= 12;
				c = 12 + Math.abs(c);
			}

			msgSizeSpacing = makeIndent(c);
		} catch (Exception e) {
			Log.e(TAG, "generateMsgSizes: " + e.getMessage());
		}
	}

	/**
	 * Zero or negative counts give an empty string; makeIndent(3) gives three &nbsp; entities, 18
	 * characters.
	 */
	public static String makeIndent(int count) {
		StringBuilder indent = new StringBuilder();
		if (count > 0) {
			for (int i = 1; i <= count; ++i) {
				indent.append("&nbsp;");
			}
		}

		return indent.toString();
	}

	/**
	 * Cancel is always added, but OK only with a non-null listener, so a null listener gives a
	 * message box with just Cancel. The dialog is stored in activity.alertDialog, the field that
	 * showRateDialogIfNeeded checks before it shows its own prompt.
	 */
	public static void showConfirmDialog(BaseActivity activity, String header, String text, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (header != null)
			builder.setTitle(header);
		builder.setMessage(text);
		builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.cancel());
		if (listener != null)
			builder.setPositiveButton(activity.getString(R.string.ok), listener);
		final AlertDialog alert = builder.create();
		activity.alertDialog = alert;
		alert.show();
	}

	/**
	 * Matches one or more characters that are each a hyphen or a digit, such as 12-34; with
	 * matches(), a space or plus sign makes it fail.
	 */
	public static Pattern dashDigitsPattern = Pattern.compile("[\\-0-9]+");
	/**
	 * Cache for getRobotoTypeface, null until that method first runs.
	 */
	public static Typeface typeface = null;

	/**
	 * Reads a system property through reflection on the hidden android.os.SystemProperties class.
	 * Any failure, such as the class or method being unavailable, gives null.
	 */
	@SuppressLint("PrivateApi")
	public static String getSystemProperty(String name) {
		String property;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			property = (String) get.invoke(null, name);
		} catch (Exception e) {
			property = null;
		}

		return property;
	}

	/**
	 * Decodes quoted-printable bytes: byte 61, the ASCII '=', plus the two hex digits after it
	 * become one byte, and every other byte is copied as is. Example: the bytes of =4A decode to
	 * the single byte 0x4A. A null input returns null. An '=' with fewer than two bytes after it
	 * pushes the index past the end; that exception is caught and the whole result is null.
	 */
	public static byte[] decodeQuotedPrintable(byte[] bytes) {
		if (bytes == null) {
			return null;
		} else {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			for (int i = 0; i < bytes.length; ++i) {
				int b = bytes[i];
				if (b == 61) {
					try {
						int u = Character.digit((char) bytes[++i], 16);
						int l = Character.digit((char) bytes[++i], 16);
						buffer.write((char) ((u << 4) + l));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				} else {
					buffer.write(b);
				}
			}
			byte[] result = buffer.toByteArray();
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Always shown with LENGTH_LONG.
	 */
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastRes(Context context, int stringId) {
		String text = context.getString(stringId);
		showToast(context, text);
	}
	
	/**
	 * From API 26 (O) a one-shot VibrationEffect at default amplitude is used; older devices use
	 * the plain millisecond overload.
	 */
	public static void vibrate(final Context context, final int milliseconds) {
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(milliseconds);
		}
    }

	/**
	 * Strips only spaces and newlines from both ends, not tabs or carriage returns: a newline and
	 * space before hi and a space and newline after it leave just hi. Null and empty input come
	 * back unchanged. Because subSequence is used, a Spanned input keeps the spans that lie inside
	 * the kept range.
	 */
	public static CharSequence trimWhitespace(CharSequence source) {
		if (source == null || source.length() == 0) return source;

		while (source.length() > 0 && (source.charAt(0) == '\n' || source.charAt(0) == ' '))
			source = source.subSequence(1, source.length());

		while (source.length() > 0 && (source.charAt(source.length() - 1) == '\n' || source.charAt(source.length() - 1) == ' '))
			source = source.subSequence(0, source.length() - 1);

		return source;
	}

	/**
	 * Gives brand, model and Android release, with only the brand's first letter upper-cased by
	 * capitalize: brand xyz and model Q1 give Xyz Q1, Android followed by the release.
	 */
	public static String getDeviceInfo() {
		String brand = capitalize(Build.BRAND);
		String model = Build.MODEL;

		return String.format("%s %s, Android %s", brand, model, Build.VERSION.RELEASE);
	}

	/**
	 * A state list uses the first entry whose states are all present, so the selected entry has to
	 * come before the empty set, which matches anything. A selected view gets pressedColor and any
	 * other view gets normalColor; the pressed state itself is not checked.
	 */
	public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_selected},
				new int[]{}
		};

		int[] colors = new int[]{
				pressedColor,
				normalColor
		};

		return new ColorStateList(states, colors);
	}
	
	/**
	 * One entry, for the enabled state, colored from the theme key key_greyColor as it is when
	 * this runs.
	 */
	public static ColorStateList createGreyColorStateList() {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_enabled}
		};

		int[] colors = new int[]{
				theme.getColor("key_greyColor")
		};

		return new ColorStateList(states, colors);
	}

	/**
	 * Checks contacts and phone state against the application context and returns true at once if
	 * both are granted. Otherwise it starts the system request for those two plus external storage
	 * write and returns false. The answer arrives later in the activity's
	 * onRequestPermissionsResult under requestCode.
	 */
	public static boolean requestContactsPermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(AppController.getInstance(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(AppController.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;


		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		return false;
	}

	public static boolean hasContactsPermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		return result;
	}


	/**
	 * Same check-then-request pattern for read external storage only; false means the request was
	 * started and the caller has to wait for the result callback.
	 */
	public static boolean requestStoragePermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
		return false;
	}

	public static boolean hasReadStoragePermission(Activity activity) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		return result;
	}


	/**
	 * Same pattern for write external storage.
	 */
	public static boolean requestWriteStoragePermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		return false;

	}

	public static boolean hasWriteStoragePermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		return result;
	}

	/**
	 * Same pattern for the camera.
	 */
	public static boolean requestCameraPermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
		return false;
	}

	public static boolean hasCameraPermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

		return result;
	}

	/**
	 * Same pattern for recording audio; there is no matching has-check here.
	 */
	public static boolean requestAudioPermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
		return false;
	}

	/**
	 * Returns true only when fine and coarse location are both granted, and otherwise asks for
	 * both in one request.
	 */
	public static boolean requestLocationPermission(Activity activity, int requestCode) {
		boolean result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);

		return false;
	}

	/**
	 * Checks coarse location only; hasFineLocationPermission checks the fine one, so this can be
	 * true while fine location is denied.
	 */
	public static boolean hasLocationPermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		return result;
	}

	public static boolean hasFineLocationPermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		return result;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		return result;
	}

	/**
	 * Uses the window token of control, so control must be attached to the window whose keyboard
	 * should close.
	 */
	public static void hideKeyboard(Context context, View control) {
		InputMethodManager mgr = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(control.getWindowToken(), 0);
	}

	/**
	 * Formats the current thread as @[name=..., id=...] for log lines.
	 */
	public static String getThreadInfo() {
		Thread thisThread = Thread.currentThread();
		return "@[name=" + thisThread.getName() + ", id=" + thisThread.getId() + "]";
	}

	/**
	 * Writes one debug line under the caller's tag with the SDK level, the release and the Build
	 * identity fields.
	 */
	public static void logDeviceInfo(String tag) {
		Log.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", "
				+ "Release: " + Build.VERSION.RELEASE + ", "
				+ "Brand: " + Build.BRAND + ", "
				+ "Device: " + Build.DEVICE + ", "
				+ "Id: " + Build.ID + ", "
				+ "Hardware: " + Build.HARDWARE + ", "
				+ "Manufacturer: " + Build.MANUFACTURER + ", "
				+ "Model: " + Build.MODEL + ", "
				+ "Product: " + Build.PRODUCT);
	}

	/**
	 * Only with write permission, creates Images and Videos folders inside an app folder at the
	 * root of shared external storage. mkdir does not create missing parents, so if the app folder
	 * itself is absent neither folder appears and the isDirectory checks below are false. A
	 * .nomedia file makes the media scanner skip a folder: it is removed when pref_save_to_gallery
	 * is on, so saved media shows in galleries, and created when it is off. Exceptions are printed
	 * and swallowed.
	 */
	public static void createMediaFolders() {
		try {
			if (ViewUtils.hasWriteStoragePermission(AppController.getInstance())) {
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Salom");
				File pictures = new File(mediaStorageDir, String.format("%s Images", "Salom"));
				pictures.mkdir();

				File videos = new File(mediaStorageDir, String.format("%s Videos", "Salom"));
				videos.mkdir();

				if (AppController.getInstance().getBooleanPref("pref_save_to_gallery", false)) {
					if (pictures.isDirectory()) {
						new File(pictures, ".nomedia").delete();
					}

					if (videos.isDirectory()) {
						new File(videos, ".nomedia").delete();
					}
				} else {
					if (pictures.isDirectory()) {
						new File(pictures, ".nomedia").createNewFile();
					}

					if (videos.isDirectory()) {
						new File(videos, ".nomedia").createNewFile();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network when it is connected,
	 * and -1 when there is none, it is not connected, or a call throws.
	 */
	public static int getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			if (cm != null) {
				networkInfo = cm.getActiveNetworkInfo();
			}
			if (networkInfo != null && networkInfo.isConnected()) {
				return networkInfo.getType();
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Throws if the system service call fails; isNetworkAvailable below runs the same test but
	 * turns a failure into false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;
		if (connectivityManager != null) {
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		}
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = null;
			if (connectivityManager != null) {
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			}
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * False when there is no active network or a call fails; the failure is logged.
	 */
	public static boolean isRoaming() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isRoaming();
			}
		} catch (Exception e) {
			Log.e(TAG, "isRoaming: ", e);
		}
		return false;
	}

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Looks up the contact name for number to use as the call title, then hands off to
	 * startCallWithName.
	 */
	public static void startPeerCall(Activity context, String number, boolean formatNumber) {
		String name = PhoneFormatter.getContactName(number);
		startCallWithName(context, number, formatNumber, name);
	}

	/**
	 * formatNumber decides whether the number goes through PhoneFormatter.formatNumber first; the
	 * call is always of type peer2PSDN, audio only, with no group.
	 */
	public static void startCallWithName(final Activity context, String number, boolean formatNumber, String name) {
		String normalized = null;
		if (formatNumber) {
			normalized = PhoneFormatter.formatNumber(number, true);
		} else {
			normalized = number;
		}
		startCallInternal(context, "peer2PSDN", normalized, null, null, false, name);
	}

	/**
	 * Runs its checks in a fixed order and stops at the first one that fails: a connected network,
	 * whose check shows its own offline dialog; a loaded account; account level 2 or more for
	 * peer2PSDN calls; not calling one's own account id through number_tel; and no call already
	 * active. Every failing check except the account one shows an alert. Only then is number
	 * normalized, if it is non-null, and the invite sent through CallManager.
	 */
	public static void startCallInternal(Activity context, String call_type, String number, String number_tel, String group_id, boolean isVideo, String title) {
		if (!ViewUtils.checkNetworkOrShowDialog(context)) {
			return;
		}
		ProfileRecord2 profile = AccountStore.getInstance().getAccount();
		if (profile == null) {
			return;
		}

		// Example: a peer2PSDN call from an account at level 1 stops here with the need_zet
		// message; other call types skip this check.
		if ("peer2PSDN".equals(call_type) && profile.getLevel().intValue() < 2) {
			ViewUtils.showAlertDialog(context, null, context.getString(R.string.need_zet), false);
			return;
		}

		// Only number_tel is compared with the signed-in account id; number is not checked here.
		if (number_tel != null && number_tel.equals(ChatManager.getAccountId())) {
			ViewUtils.showAlertDialog(context, null, context.getString(R.string.you_cant_call_yourself), false);
			return;
		}

		// One call at a time: while CallManager has an active call, a new one is refused with an
		// alert.
		if (CallManager.getInstance().getActiveCall() == null) {
			String normalized = null;

			if (number != null) {
				normalized = PhoneFormatter.normalizeNumber(number);
			}

			CallManager.getInstance().sendCallInvite(call_type, number_tel, normalized, group_id, isVideo, title);
		} else {
			ViewUtils.showAlertDialog(context, null, context.getString(R.string.have_active_call), false);
		}
	}

	/**
	 * Builds the version name with the build number in parentheses. The build string is cut to
	 * what follows its first two characters only when it is longer than two, so 14 stays whole and
	 * gives 1.2.3 (14), while 12345 would give (345).
	 */
	public static String getAppVersionString() {
		final String buildString = String.valueOf(14);
		return String.format(Locale.US, "%s (%s)", "1.2.3", buildString.length() > 2 ? buildString.substring(2) : buildString);
	}

	/**
	 * Maps codes 1 to 7 to specific strings and any other code to the generic payment_error text.
	 * Code 1 also requests a fresh GetAccountData load when the network is up, so building this
	 * message has that side effect.
	 */
	public static String getPaymentErrorMessage(Context context, int error_code) {
		int errorMessageId = R.string.payment_error;
		switch (error_code) {
			case 1:
				errorMessageId = R.string.data_processing;
				if (ViewUtils.isNetworkAvailable(context)) {
					ApiRequests.sendAuthorizedRequest(NotificationCenter.accountDataLoaded, ApiConstants.getBaseUrl() + "GetAccountData", true, null);
				}
				break;

			case 2:
				errorMessageId = R.string.payment_declined;
				break;

			case 3:
				errorMessageId = R.string.invalid_card_number;
				break;

			case 4:
				errorMessageId = R.string.invalid_exp_date;
				break;

			case 5:
				errorMessageId = R.string.card_expired;
				break;

			case 6:
				errorMessageId = R.string.card_not_accepted;
				break;

			case 7:
				errorMessageId = R.string.payment_not_allowed;
				break;
		}

		return context.getString(errorMessageId);
	}

	/**
	 * An optional minus sign, digits, and an optional fraction that needs digits on both sides of
	 * the dot: -3.5 and 42 match, .5 and 3. do not.
	 */
	public static final Pattern decimalPattern = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * Ready-built chat message views, topped up on AppController.globalQueue by
	 * preloadMessageViews.
	 */
	public static ArrayList<ChatMessageView> messageViewPool = new ArrayList<>();

	/**
	 * Reads the preference only while the cached value is 0, with 16 as the default.
	 */
	public static int getMsgTextSize() {
		if (msgTextSize == 0) {
			msgTextSize = AppController.getInstance().getIntPref("pref_msg_text_size", 16);
		}
		return msgTextSize;
	}

	/**
	 * Tops the pool up to 15 views on AppController.globalQueue. clear empties the pool at once on
	 * the calling thread, before the refill is queued. poolFilling keeps a second call from
	 * queuing another fill while one is pending, and the task clears it when done. Inside the task
	 * the text size and typeface caches are filled before any view is built.
	 */
	public static void preloadMessageViews(boolean clear) {
		if (clear) {
			messageViewPool.clear();
		}

		int limit = 15;

		if (messageViewPool.size() < limit && !poolFilling) {
			poolFilling = true;
			AppController.globalQueue.postRunnable(() -> {
				getMsgTextSize();
				getRobotoTypeface();

				// limit - (limit - size) equals the current size, so the loop adds limit minus
				// size views: with 6 views pooled it builds 9 more to reach 15.
				int min = limit - (limit - messageViewPool.size());

				for (int i = min; i < limit; ++i) {
					ChatMessageView messageView = new ChatMessageView(AppController.getInstance());
					messageViewPool.add(messageView);
				}

				poolFilling = false;
			});
		}
	}

	/**
	 * True from the moment a fill is queued until the queued task finishes.
	 */
	public static boolean poolFilling = false;

	/**
	 * Shows the rating prompt only when all of these hold: not rated yet, opened more than 5
	 * times, account available, balance above 0.1, total call duration above 300000, and more than
	 * 86400000 ms (24 hours) since the last remind-later tap. The time preference defaults to 0,
	 * so before any reminder that last test passes. Rate now and No thanks both mark the app as
	 * rated for good; Remind me later restarts the 24-hour wait. Any exception is logged.
	 */
	public static void showRateDialogIfNeeded(final BaseActivity activity) {
        try {
            final boolean rated = AppController.getInstance().getBooleanPref("pref_app_rated", false);
            final int open_count = AppController.getInstance().getIntPref("pref_app_open_count", 0);
            long all_duration = ChatManager.getInstance().getTotalCallDuration();
			double balance = AccountStore.getInstance().getBalanceAmount();
			long since_rate_time = System.currentTimeMillis() - AppController.getInstance().getLongPref("pref_app_rate_time", 0L);
            if (!rated && open_count > 5 && AccountStore.getInstance().isAvailable() && balance > 0.1 && all_duration > 300000 && since_rate_time > 86400000) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.rate_this_app);
                builder.setMessage(R.string.rate_app_text);
                builder.setPositiveButton(R.string.rate_now, (dialogInterface, titleId) -> {
					dialogInterface.dismiss();
					ViewUtils.openPlayStore(activity);
					AppController.getInstance().putBooleanPref("pref_app_rated", true);
				});
                builder.setNegativeButton(R.string.no_thanks, (dialogInterface, titleId) -> {
					dialogInterface.dismiss();
					AppController.getInstance().putBooleanPref("pref_app_rated", true);
				});
                builder.setNeutralButton(R.string.remind_me_later, (dialogInterface, titleId) -> {
					dialogInterface.dismiss();
					AppController.getInstance().putLongPref("pref_app_rate_time", System.currentTimeMillis());
				});
                // Skips the prompt while the dialog stored in the activity's alertDialog field is
                // showing, so it does not stack on top of it.
                Dialog current = activity.alertDialog;
                if (current == null || !current.isShowing()) {
					activity.alertDialog = builder.create();
					activity.alertDialog.show();
				}

            }
        } catch (Exception e) {
			Log.e(TAG, "showRateDialog: " + e.getMessage());
        }
    }

	/**
	 * Reads the isTablet boolean resource on the first call and keeps it in the isTablet field;
	 * later calls return the cached answer even if the configuration changes.
	 */
	public static boolean isTabletDevice() {
		if (isTablet == null) {
			isTablet = AppController.getInstance().getResources().getBoolean(R.bool.isTablet);
		}
		return isTablet;
	}
	
	/**
	 * Throws AssertionError when the condition is false, whether or not JVM assertions are
	 * enabled, unlike an assert statement.
	 */
	public static void checkCondition(boolean condition) {
		if (!condition) {
			throw new AssertionError("Expected condition to be true");
		}
	}
	
	public static boolean loaded = false;
	/**
	 * Null until isTabletDevice first reads the resource.
	 */
	public static Boolean isTablet = null;
	
	public static final Object lock = new Object();

	/**
	 * Each CountryCodes entry is split on commas: the first part becomes the number code and the
	 * second the country code, so an entry 1,US gives number code 1 and code US. Parts after the
	 * second are ignored. An entry without a comma makes temp[1] throw
	 * ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public static List<Country> loadCountries(Context context) {
		List<Country> countries = new ArrayList<>();
		String[] arr = Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)).toArray(new String[]{});
		for (String s : arr) {
			String[] temp = s.split(",");
			Country country = new Country();
			country.setNumberCode(temp[0]);
			country.setCode(temp[1]);
			countries.add(country);
		}
		return countries;
	}
	
	/**
	 * Steps by 1024: below 1024 bytes it prints a whole number, then one decimal in KB, MB or GB.
	 * Example: 1536 gives 1.5 KB and 1023 gives 1023 B. With no Locale argument the default locale
	 * picks the decimal separator, so some devices show 1,5 KB.
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return String.format("%d B", size);
		} else if (size < 1024 * 1024) {
			return String.format("%.1f KB", size / 1024.0f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.1f MB", size / 1024.0f / 1024.0f);
		}
		
		return String.format("%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
	}

	/**
	 * A rectangle with an intrinsic height of 1 px, colored from key_deviderGrey; its width comes
	 * from the bounds it is given.
	 */
	public static Drawable createDividerDrawable() {
		ShapeDrawable colorDrawable = new ShapeDrawable(new RectShape());
		colorDrawable.setIntrinsicHeight(1);
		Paint paint = colorDrawable.getPaint();
		paint.setColor(theme.getColor("key_deviderGrey"));
		return colorDrawable;
	}
	
	/**
	 * strokeWidth and roundRadius are used as pixels, with no dp conversion.
	 */
	public static GradientDrawable createStrokedDrawable(int bgColor, int roundRadius, int strokeColor, int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		drawable.setCornerRadius(roundRadius);
		
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}
	
	/**
	 * Same rounded rectangle with a fixed 4 px stroke.
	 */
	public static GradientDrawable createStrokedRoundedDrawable(int bgColor, int roundRadius, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		drawable.setCornerRadius(roundRadius);
		
		drawable.setStroke(4, strokeColor);
		return drawable;
	}
	
	public static GradientDrawable createRoundedRectDrawable(int bgColor, int roundRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		drawable.setCornerRadius(roundRadius);
		return drawable;
	}
	
	/**
	 * setCornerRadii takes x and y radius pairs going clockwise from top-left: top-left,
	 * top-right, bottom-right, bottom-left. Each argument is written twice so each corner is a
	 * circular arc.
	 */
	public static GradientDrawable createCornerDrawable(int bgColor, int topLeft, int topRight, int rightBottom, int leftBottom) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(bgColor);
		drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, rightBottom, rightBottom, leftBottom, leftBottom});
		return drawable;
	}
	
	/**
	 * Filled oval with no stroke, sized by the bounds it is given.
	 */
	public static Drawable createOvalDrawable(int color) {
		ShapeDrawable colorDrawable = new ShapeDrawable(new OvalShape());
		Paint paint = colorDrawable.getPaint();
		paint.setColor(color);
		return colorDrawable;
	}
	
	/**
	 * Oval with a 1 dp border, unlike createOvalDrawable, which has none.
	 */
	public static Drawable createCircleDrawable(int color, int strokeColor) {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setShape(GradientDrawable.OVAL);
		shapeDrawable.setColor(color);
		shapeDrawable.setStroke(AppController.dp(1), strokeColor);
		return shapeDrawable;
	}
	
	/**
	 * Linear gradient from startColor to endColor in GradientDrawable's default top-to-bottom
	 * direction, with corner radii in the same order as createCornerDrawable.
	 */
	public static GradientDrawable createRoundedGradient(int startColor, int endColor, int topLeft, int topRight, int rightBottom, int leftBottom) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColors(new int[]{startColor, endColor});
		gradientDrawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, rightBottom, rightBottom, leftBottom, leftBottom});
		return gradientDrawable;
	}
	
	/**
	 * The pressed entry comes first because a StateListDrawable uses the first matching state set
	 * and the empty set matches every state. Both shapes share a 1 dp stroke and 5 dp corners;
	 * only the fill differs.
	 */
	public static StateListDrawable createButtonStateDrawable(int bgColor, int pressedColor, int strokeColor) {
		GradientDrawable data = new GradientDrawable();
		data.setShape(GradientDrawable.RECTANGLE);
		data.setColor(bgColor);
		data.setStroke(AppController.dp(1), strokeColor);
		data.setCornerRadius(AppController.dp(5));
		
		GradientDrawable pressedData = new GradientDrawable();
		pressedData.setShape(GradientDrawable.RECTANGLE);
		pressedData.setColor(pressedColor);
		pressedData.setStroke(AppController.dp(1), strokeColor);
		pressedData.setCornerRadius(AppController.dp(5));
		
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, pressedData);
		states.addState(new int[]{}, data);
		
		return states;
	}

	/**
	 * Missing and zero-length files get application/octet-stream without the name being looked at.
	 * Otherwise the text after the last dot of the path is lowercased: webp and ogg are answered
	 * directly, other extensions go to MimeTypeMap, and an unknown one keeps the octet-stream
	 * default.
	 */
	public static String getMimeType(File file) {
		String type = "application/octet-stream";
		if (file.exists() && file.length() != 0) {
			String extension = "";

			MimeTypeMap mime = MimeTypeMap.getSingleton();
			int dot = file.getAbsolutePath().lastIndexOf('.');
			if (dot != -1) {
				extension = file.getAbsolutePath().substring(dot + 1);
			}

			if (extension.length() != 0) {
				if (extension.toLowerCase().equals("webp")) {
					return "image/webp";
				}
				if (extension.toLowerCase().equals("ogg")) {
					return "audio/ogg";
				}
				String newMimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
				if (newMimeType != null) {
					type = newMimeType;
				}
			}
		}
		return type;
	}

	/**
	 * Null or empty gives jpg, and a value without a slash comes back unchanged. With a slash,
	 * image/webp and audio/ogg are handled first, then MimeTypeMap is asked; if it knows no
	 * extension, the part after the slash is returned, so application/x-abc would give x-abc.
	 */
	public static String getExtensionForMimeType(String mime) {
		MimeTypeMap maper = MimeTypeMap.getSingleton();
		if (mime == null || mime.length() == 0) {
			return "jpg";
		}
		if (mime.indexOf('/') != -1) {
			if (mime.toLowerCase().equals("image/webp")) {
				return "webp";
			}
			if (mime.toLowerCase().equals("audio/ogg")) {
				return "ogg";
			}
			String extension = maper.getExtensionFromMimeType(mime.toLowerCase());
			if (extension != null) {
				return extension;
			}
			mime = stripPathPrefix(mime);
		}
		return mime;
	}

	/**
	 * Upper-cases only the first character, using the default locale, and leaves the rest as it
	 * is; null or empty gives an empty string.
	 */
	public static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		char first = s.charAt(0);
		return String.valueOf(first).toUpperCase() + (s.length() > 1 ? s.substring(1) : "");
	}

	/**
	 * Size in pixels of the default display from Display.getSize, which can leave out the areas
	 * taken by system bars.
	 */
	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Takes the text after the last dot of the whole path. Without a dot, lastIndexOf gives -1 and
	 * the whole path comes back, so README gives README. A null path throws inside the try and
	 * gives an empty string. A dot in a folder name also counts: a.b/c gives b/c.
	 */
	public static String getFileExtensionFromName(final String path) {
		try {
			return path.substring(path.lastIndexOf('.') + 1);
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * Uses only the file's own name, so dots in parent folders are ignored; a name without a dot
	 * comes back whole.
	 */
	public static String getFileExtension(final File file) {
		final String path = file.getName();
		try {
			return path.substring(path.lastIndexOf('.') + 1);
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * The prefix comes from the type code, 5 voice, 3 video, 9 document, 2 image and 11 gif,
	 * followed by the current time in milliseconds. Other types get unknown_, with the extension
	 * .unknown when none is given. Two calls in the same millisecond with the same type give the
	 * same name.
	 */
	public static String generateFileName(int type, String extension) {
		if (type == 5) {
			return "voice_" + System.currentTimeMillis() + "." + extension;
		} else if (type == 3) {
			return "video_" + System.currentTimeMillis() + "." + extension;
		} else if (type == 9) {
			return "document_" + System.currentTimeMillis() + "." + extension;
		} else if (type == 2) {
			return "image_" + System.currentTimeMillis() + "." + extension;
		} else if (type == 11) {
			return "gif_" + System.currentTimeMillis() + "." + extension;
		} else if (extension == null || extension.length() < 1) {
			return "unknown_" + System.currentTimeMillis() + ".unknown";
		} else {
			return "unknown_" + System.currentTimeMillis() + "." + extension;
		}
	}

	/**
	 * Each of these three compares the URI authority with a fixed provider authority; a URI
	 * without an authority gives false.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Resolves the path to its canonical form first, so .. segments and symbolic links are worked
	 * out before the test. It then checks whether the lowercased path contains /data/data/ plus
	 * the package name plus /files. A URI without a path gives false.
	 */
	public static boolean isAppPrivateFile(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return false;
		}
		try {
			File file = new File(path);
			String newPath = file.getCanonicalPath();
			if (newPath != null) {
				path = newPath;
			}
		} catch (Exception e) {
			path.replace("/./", "/");
		}
		if (path.toLowerCase().contains("/data/data/" + AppController.getInstance().getPackageName() + "/files")) {
			return true;
		}
		return false;
	}

	/**
	 * For content URIs it asks the resolver for the display name column. If that gives nothing, or
	 * the scheme is not content, it falls back to the last segment of the URI path, so
	 * /storage/x/a.pdf gives a.pdf. Query failures are logged and also fall back.
	 */
	public static String getFileName(final Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                cursor = AppController.getInstance().getContentResolver().query(uri, new String[] {"_display_name"}, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } catch (Exception e) {
                Log.e(TAG, "getFileName: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

	/**
	 * Tries to turn a URI into a file system path and returns null when it cannot. Plain content
	 * URIs read the _data column through getDataColumn, and file URIs return their path. Document
	 * URIs are split by provider into the external storage, downloads and media branches below;
	 * any other provider returns null.
	 */
	@SuppressLint("NewApi")
	public static String getRealPathFromUri(Uri uri) {
		String ret = null;
		try {
			// Document URIs exist from API 19; below that every URI takes the plain branch.
			boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
			if (!needToCheckUri || !DocumentsContract.isDocumentUri(AppController.getInstance(), uri)) {
				if ("content".equalsIgnoreCase(uri.getScheme())) {
					return getDataColumn(AppController.getInstance(), uri, null, null);
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					return uri.getPath();
				}
			} else {
				if (isExternalStorageDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					String type = split[0];
					// A document id such as primary:DCIM/a.jpg maps to the shared storage root
					// plus /DCIM/a.jpg; ids on other volumes fall through to null.
					if ("primary".equalsIgnoreCase(type)) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
				} else if (isDownloadsDocument(uri)) {
					String id = DocumentsContract.getDocumentId(uri);
					// The downloads id must be numeric; a non-numeric id makes Long.valueOf throw,
					// which is logged, and null is returned.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					return getDataColumn(AppController.getInstance(), contentUri, null, null);
				} else if (isMediaDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					String type = split[0];
					Uri contentUri = null;
					// An id such as image:42 queries the images table with _id = 42. A type other
					// than image, video or audio leaves contentUri null; the query then fails
					// inside getDataColumn, which returns null.
					switch (type) {
						case "image":
							contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							break;
						case "video":
							contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							break;
						case "audio":
							contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							break;
					}
					String selection = "_id=?";
					String[] selectionArgs = new String[]{split[1]};
					return getDataColumn(AppController.getInstance(), contentUri, selection, selectionArgs);
				}
			}
		} catch (final Exception e) {
			Log.e(TAG, "getPath = ", e);
		}
		return ret;
	}

	/**
	 * Copies the stream behind uri into FileTransferManager's media folder numbered 4 and returns
	 * the new file's absolute path, or null on failure. The name comes from getFileName; when that
	 * is missing, empty, . or .., it is replaced by the current millisecond time plus extension.
	 * An existing file with the same name is overwritten.
	 */
	public static String copyUriToCache(Uri uri, String extension) {
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			String name = getFileName(uri);
			if (name != null) {
				// new File(name).getName() keeps only the last element of a name that contains
				// slashes.
				name = new File(name).getName();
				if (name.length() == 0 || name.equals(".") || name.equals("..")) {
					name = null;
				}
			}
			if (name == null) {
				name = String.format(Locale.US, "%d.%s", System.currentTimeMillis(), extension);
			}
			inputStream = AppController.getInstance().getContentResolver().openInputStream(uri);
			File tempFile = new File(FileTransferManager.getInstance().getMediaDir(4), name);
			fos = new FileOutputStream(tempFile);
			int read;
			// Copies in 20480-byte chunks, writing only as many bytes as each read returned.
			byte[] buffer = new byte[20480];
			while ((read = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
			return tempFile.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "copyFileToCache: ", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					Log.e(TAG, "copyFileToCache: ", e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.e(TAG, "copyFileToCache: ", e);
				}
			}
		}
		return null;
	}

	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String ret;
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {column};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				String result = cursor.getString(column_index);
				if (result.startsWith("content://")) {
					ret = null;
				} else if (result.startsWith("/") || result.startsWith("file://")) {
					ret = result;
				} else {
					ret = null;
				}
			} else {
				ret = null;
			}
		} catch (final Exception e) {
			Log.e(TAG, "getDataColumn = ", e);
			ret = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Opens the file in another app with ACTION_VIEW and grants read access to the URI. Null
	 * arguments and missing files return silently. From API 24 (N) the file is shared through a
	 * FileProvider content URI, since passing file URIs to other apps is refused there; earlier
	 * versions pass a file URI. The MIME type comes from the extension, and text/plain is used
	 * when none is known.
	 */
	public static void openFileWithIntent(File file, Activity context) throws Exception {
		if (file == null || context == null) {
			return;
		}

		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		String extension = "";

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		int dot = file.getAbsolutePath().lastIndexOf('.');
		if (dot != -1) {
			extension = file.getAbsolutePath().substring(dot + 1);
		}

		String type = null;
		if (extension.length() != 0) {
			String newType = mime.getMimeTypeFromExtension(extension.toLowerCase());
			if (newType != null && newType.length() != 0) {
				type = newType;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(context, "tj.takom.salom.provider", file);
			intent.setDataAndType(contentUri, type != null ? type : "text/plain");
		} else {
			intent.setDataAndType(Uri.fromFile(file), type != null ? type : "text/plain");
		}
		// With a known type, a failed start, such as no app handling that type, is retried once as
		// text/plain; if that also fails, the exception leaves the method. Request code 500
		// identifies the result in the activity.
		if (type != null) {
			try {
				context.startActivityForResult(intent, 500);
			} catch (Exception e) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri contentUri = FileProvider.getUriForFile(context, "tj.takom.salom.provider", file);
					intent.setDataAndType(contentUri, "text/plain");
				} else {
					intent.setDataAndType(Uri.fromFile(file), "text/plain");
				}
				context.startActivityForResult(intent, 500);
			}
		} else {
			context.startActivityForResult(intent, 500);
		}
	}

	/**
	 * Sets 16 dp corner radii by the bubble's place in a run: NOT_ANGLE rounds all four corners.
	 * For outgoing bubbles START squares the bottom-right corner, MIDDLE the top-right and
	 * bottom-right, and END the top-right; incoming bubbles mirror this on the left side.
	 * Arguments go in the order top-left, top-right, bottom-right, bottom-left, as
	 * createRoundedGradient expects. Any other enum value leaves the result null.
	 */
	public static Drawable createBubbleDrawable(int startColor, int endColor, boolean isOut, ChatMessageView.Bubble bubbleType) {
		Drawable drawable = null;
		GradientDrawable gradientDrawable = null;
		final int cornerRadius = AppController.dp(16);
		if (isOut) {
			switch (bubbleType) {
				case NOT_ANGLE:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
					break;

				case START:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, cornerRadius, 0, cornerRadius);
					break;

				case MIDDLE:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, 0, 0, cornerRadius);
					break;

				case END:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, 0, cornerRadius, cornerRadius);
					break;

				default:
					break;
			}
		} else {
			switch (bubbleType) {
				case NOT_ANGLE:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
					break;

				case START:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, cornerRadius, cornerRadius, cornerRadius, 0);
					break;

				case MIDDLE:
					gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, 0, cornerRadius, cornerRadius, 0);
					break;

				case END:
                    gradientDrawable = ViewUtils.createRoundedGradient(startColor, endColor, 0, cornerRadius, cornerRadius, cornerRadius);
					break;

				default:
					break;
			}
		}

		drawable = gradientDrawable;

		return drawable;
	}

	/**
	 * Outgoing voice bubbles use one fixed color for both ends, which gives a flat fill; other
	 * bubbles take their start and end colors from the theme.
	 */
	public static Drawable getBubbleDrawable(boolean isOut, ChatMessageView.Bubble bubbleType, boolean isVoice) {
		int startColor, endColor;
		if (isOut) {
			if (isVoice) {
				startColor = 0xFF00B863;
				endColor = 0xFF00B863;
			} else {
				startColor = theme.getColor("key_outMsgStart");
				endColor = theme.getColor("key_outMsgEnd");
			}
		} else {
			startColor = theme.getColor("key_incBubbleStart");
			endColor = theme.getColor("key_incBubbleEnd");
		}

		return createBubbleDrawable(startColor, endColor, isOut, bubbleType);
	}

	/**
	 * Resolves the actionBarSize theme attribute to pixels, 0 when the theme does not define it;
	 * the TypedArray must be recycled once read.
	 */
	public static int getActionBarHeight(Context context) {
		TypedArray actionBarAttribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
		int actionBarHeight = (int) actionBarAttribute.getDimension(0, 0f);
		actionBarAttribute.recycle();
		return actionBarHeight;
	}

	/**
	 * Plain pair of doubles holding a proportion such as width to height.
	 */
	public static class Ratio {
		public double numerator, denominator;

		public Ratio(double numerator, double denominator) {
			this.numerator = numerator;
			this.denominator = denominator;
		}

		public double getDenominator() {
			return denominator;
		}

		public double getNumerator() {
			return numerator;
		}
	}

	/**
	 * Keeps the proportion while setting the numerator to value: the new denominator is
	 * denominator / numerator * value. Example: 16:9 scaled to 320 gives 320:180. A numerator of 0
	 * makes the result infinite or NaN.
	 */
	public static Ratio scaleRatio(double value, Ratio ratio) {
		return new Ratio(value, ratio.getDenominator() / ratio.getNumerator() * value);
	}

	/**
	 * Reflection handles cached after the first lookup, so later calls skip getDeclaredField.
	 */
	public static Field attachInfoField;
	public static Field stableInsetsField;

	/**
	 * Returns the bottom stable inset, read by reflection from View's hidden mAttachInfo field and
	 * its mStableInsets Rect. It returns 0 for a null view, below API 21, when the view is exactly
	 * as tall as ImageUtils.screenSize.y or that value minus ImageUtils.counter, when the view is
	 * not attached, and when any reflective step fails.
	 */
	public static int getNavigationBarHeight(View v) {
		if (v == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT < 21) {
			return 0;
		}

		if (v.getHeight() == ImageUtils.screenSize.y || v.getHeight() == ImageUtils.screenSize.y - ImageUtils.counter) {
			return 0;
		}
		try {
			if (attachInfoField == null) {
				attachInfoField = View.class.getDeclaredField("mAttachInfo");
				attachInfoField.setAccessible(true);
			}
			Object attachInfo = attachInfoField.get(v);
			if (attachInfo != null) {
				if (stableInsetsField == null) {
					stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
					stableInsetsField.setAccessible(true);
				}
				Rect insets = (Rect) stableInsetsField.get(attachInfo);
				return insets.bottom;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the text after the first slash, so image/png gives png; a value without a slash
	 * gives an empty string.
	 */
	public static String stripPathPrefix(String mimeType) {
		int slashPos = mimeType.indexOf('/');
		if (slashPos != -1) {
			return mimeType.substring(slashPos + 1);
		}
		return "";
	}
	
	/**
	 * A creationTime of 0 gives an empty string. Up to 30 seconds old, the just-now text is shown;
	 * older times use DateTimeUtils.getRelativeTime, lowercased. A time in the future gives a
	 * negative delta and also shows just now.
	 */
	public static String getPostedTimeText(Context context, long creationTime) {
		String text = "";
		if (creationTime != 0) {
			text = context.getString(R.string.posted_just_now);
			long delta = System.currentTimeMillis() - creationTime;
			if (delta > 30000) {
				text = DateTimeUtils.getRelativeTime(creationTime).toString().toLowerCase();
			}
		}
		return text;
	}
	
	/**
	 * True only when strong biometrics are set up and usable; weak-class sensors and device
	 * credentials do not count.
	 */
	public static boolean canUseBiometrics(Context context) {
		BiometricManager bm = BiometricManager.from(context);
		return bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
	}

	/**
	 * Reads a vCard stream passed as EXTRA_STREAM and returns a map from each normalized phone
	 * number to its contact name. Lines are split on colons and only lines with exactly two parts
	 * are used, so values that contain a colon are skipped. BEGIN:VCARD starts a contact and
	 * END:VCARD closes it; lines outside a card are ignored. A missing extras bundle or any error
	 * while reading is printed and gives an empty map.
	 */
	public static HashMap<String, String> parseVCardFromIntent(Intent intent) {
		HashMap<String, String> map = new HashMap<>();
		InputStream inputStream = null;
		BufferedReader read = null;
		try {
			Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			if (uri != null) {
				inputStream = AppController.getInstance().getContentResolver().openInputStream(uri);
				ArrayList<VCardContact> contacts = new ArrayList<>();
				read = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String str;
				VCardContact contact = null;
				while ((str = read.readLine()) != null) {
					Log.e("getContact", "getContact: " + str);
					String[] args = str.split(":");
					if (args.length != 2) {
						continue;
					}
					if (args[0].equals("BEGIN") && args[1].equals("VCARD")) {
						contact = new VCardContact();
						contacts.add(contact);
					} else if (args[0].equals("END") && args[1].equals("VCARD")) {
						contact = null;
					}
					if (contact == null) {
						continue;
					}
					// && binds tighter than ||: FN lines are always taken, but ORG lines only
					// while the contact has no name yet, so a later FN still replaces a name taken
					// from ORG.
					if (args[0].startsWith("FN") || args[0].startsWith("ORG") && TextUtils.isEmpty(contact.name)) {
						String nameEncoding = null;
						String nameCharset = null;
						// Parameters after the property name, such as CHARSET= and
						// ENCODING=QUOTED-PRINTABLE, decide how the value is decoded.
						String[] params = args[0].split(";");
						for (String param : params) {
							String[] args2 = param.split("=");
							if (args2.length != 2) {
								continue;
							}
							if (args2[0].equals("CHARSET")) {
								nameCharset = args2[1];
							} else if (args2[0].equals("ENCODING")) {
								nameEncoding = args2[1];
							}
						}
						contact.name = args[1];
						if (nameEncoding != null && nameEncoding.equalsIgnoreCase("QUOTED-PRINTABLE")) {
							// A trailing = is a quoted-printable soft line break: it is dropped
							// and the next raw line is appended, until a line no longer ends with
							// = or the input runs out.
							while (contact.name.endsWith("=")) {
								contact.name = contact.name.substring(0, contact.name.length() - 1);
								String line = read.readLine();
								if (line == null) {
									break;
								}
								contact.name += line;
							}
							// The decoded bytes are read in the declared charset, or UTF-8 if none
							// is given; an unknown charset name throws and ends the whole parse
							// with an empty map.
							byte[] bytes = decodeQuotedPrintable(contact.name.getBytes());
							if (bytes != null && bytes.length != 0) {
								contact.name = new String(bytes, nameCharset != null ? nameCharset : "UTF-8");
							}
						}
					} else if (args[0].startsWith("TEL")) {
						// Numbers that normalize to an empty string are not stored.
						String phone = PhoneFormatter.normalizeNumber(args[1]);
						if (phone.length() > 0) {
							contact.phones.add(phone);
						}
					}
				}
				try {
					read.close();
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Map entries are made only after the whole stream is read. Cards without a name
				// or without phones are left out, and when two cards share a phone the later
				// card's name wins.
				for (int i = 0; i < contacts.size(); i++) {
					VCardContact vcard = contacts.get(i);
					if (vcard.name == null || vcard.phones.isEmpty()) {
						continue;
					}

					for (int j = 0; j < vcard.phones.size(); j++) {
						map.put(vcard.phones.get(j), vcard.name);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (read != null) {
					read.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

    /**
     * Maps a typing or upload activity key to its display string; unknown keys give an empty
     * string.
     */
    public static String getUploadStatusText(String type) {
        String s;
        switch (type) {
            case "uploadingDocument":
                s = AppController.getStringRes(R.string.uploadDoc);
                break;
            case "cancel":
                s = AppController.getStringRes(R.string.cancel);
                break;
            case "typing":
                s = AppController.getStringRes(R.string.typing);
                break;
            case "uploadingAudio":
                s = AppController.getStringRes(R.string.uploadAudio);
                break;
            case "uploadingImage":
                s = AppController.getStringRes(R.string.uploadImage);
                break;
            case "uploadingVideo":
                s = AppController.getStringRes(R.string.uploadVideo);
                break;
            case "recordingAudio":
                s = AppController.getStringRes(R.string.recordAudio);
                break;
            case "recordingVideo":
                s = AppController.getStringRes(R.string.recordVidio);
                break;
            case "geoLocation":
                s = AppController.getStringRes(R.string.geo_location);
                break;
            case "choosingContact":
                s = AppController.getStringRes(R.string.choosing_contact);
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

	/**
	 * Returns whether the active network is connected and shows the offline alert when it is not,
	 * so callers only need to stop on false.
	 */
	public static boolean checkNetworkOrShowDialog(Activity activity) {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if (!isConnected) {
			ViewUtils.showAlertDialog(activity, AppController.getStringRes(R.string.network_offline),
                    AppController.getStringRes(R.string.newtwork_offile_text), false);
		}
		return isConnected;
	}

	/**
	 * Tests the static WebSocketClient.connected flag rather than the device network, so it
	 * reports false whenever the socket is down, even with a working network.
	 */
	public static boolean checkServerConnectionOrShowDialog(Activity activity) {
        if (!WebSocketClient.connected) {
            showAlertDialog(activity, activity.getResources().getString(R.string.not_connect_server),
                    activity.getResources().getString(R.string.check_internet), false);
            return false;
        } else {
            return true;
        }
	}

    /**
     * Builder with a Cancel button already set; the caller adds any other buttons and shows it.
     */
    public static AlertDialog.Builder createCancelAlertBuilder(Context context, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        return builder;
    }

	/**
	 * With close set, the dialog cannot be dismissed by back or by tapping outside, and OK cancels
	 * it and finishes the activity; without close, OK just dismisses it. It is shown only while
	 * the activity is neither finishing nor destroyed, but it is returned either way.
	 */
	public static AlertDialog showAlertDialog(final Activity activity, String title, String message, final boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		final AlertDialog dialog;
		builder.setPositiveButton(R.string.ok, (di, id) -> {
			if (close) {
				di.cancel();
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog = builder.create();
		dialog.setCancelable(!close);
		if (!activity.isDestroyed() && !activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * From API 23, when read and write storage are both denied, it uses FileTransferManager's
	 * media folder numbered 4, or the app-specific Pictures folder if that is null. Otherwise,
	 * with storage mounted, it uses an app subfolder of the shared Pictures folder. With storage
	 * not mounted it returns null.
	 */
	public static File getAlbumDir() {
		File storageDir = null;
		if (Build.VERSION.SDK_INT >= 23 && AppController.getInstance().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && AppController.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			storageDir = FileTransferManager.getInstance().getMediaDir(4);
			if (storageDir == null) {
				storageDir = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			}
			return storageDir;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Salom");
			// mkdirs also returns false when the folder already exists, so failure is judged by
			// exists as well before falling back to the app-specific Pictures folder.
			if (!storageDir.mkdirs() && !storageDir.exists()) {
				Log.d(TAG, "getAlbumDir: failed to create directory");
				return AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			}
		} else {
			Log.d(TAG, "getAlbumDir: External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

	/**
	 * Builds a File object in getAlbumDir named IMG_ plus a yyyyMMdd_HHmmss timestamp in US
	 * digits; nothing is created on disk. Two calls within one second get the same name. A null
	 * album folder gives a path relative to the working directory rather than null.
	 */
	public static File createImageFile() {
		try {
			File albumF = ViewUtils.getAlbumDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
					.format(new Date());
			String imageFileName = "IMG_" + timeStamp + ".jpg";
			File imageF = new File(albumF, imageFileName);
			return imageF;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as createImageFile, with the VID_ prefix and .mp4.
	 */
	public static File createVideoFile() {
		try {
			File albumF = ViewUtils.getAlbumDir();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
					.format(new Date());
			String videoFileName = "VID_" + timeStamp + ".mp4";
			File videoF = new File(albumF, videoFileName);
			return videoF;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Maps a verification status to a string resource id; unknown values give 0, which names no
     * resource, and a null status makes the String switch throw NullPointerException.
     */
    public static int getVerificationStatusText(String status) {
        switch (status){
			case "APPROVED":
				return R.string.approved;
			case "NEW":
				return R.string.not_passed;
			case "REQUEST_MORE_DOCUMENTS":
				return R.string.request_more_docs;
			case "PENDING":
				return R.string.pending;
			case "ELIGIBLE":
				return R.string.eligable;
			case "REJECTED":
				return  R.string.rejected;
		}
        return 0;
    }

	/**
	 * With animation it starts a new instance of the same activity class with the old extras and a
	 * cross-fade, then finishes the current one; only the extras are copied, not the action or
	 * data of the original intent. Without animation, recreate() rebuilds the activity in place.
	 */
	public static void restartActivity(Activity activity, boolean animation) {
		if (animation) {
			Intent intent = new Intent(activity, activity.getClass());
			Bundle b = activity.getIntent().getExtras();
			if (b != null) {
				intent.putExtras(b);
			}
			ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
			ContextCompat.startActivity(activity, intent, activityOptions.toBundle());
			activity.finish();
		} else {
			activity.recreate();
		}
	}

	/**
	 * Builds the one-line text that stands for a message. Deleted messages (state 2) are checked
	 * first, then flagged ones, where type 1 uses getDisplayText and type 104 lists the removed
	 * users; other flagged types keep the update-app text. Unflagged messages are chosen by type
	 * in the switch below, and a type not listed there also keeps the update-app default.
	 */
	public static String getMessagePreviewText(Context context, @NonNull ChatMessage message, @NonNull String chatType) {
		String text = context.getResources().getString(R.string.update_app);
		boolean isGroup = chatType.equals("Group");
		if (message.getState() == 2) {
			text = context.getResources().getString(R.string.action_msg_deleted);
		} else if (message.isFlagged()) {
			if (message.getType() == 1) {
				text = message.getDisplayText(context);
			} else if (message.getType() == 104) {
				CallSession extra = message.getExtra();
				StringBuilder names = new StringBuilder();
				if (extra != null) {
					int count = 0;
					// Comparing count with size keeps the separator off the last name: users A, B
					// and C give A, B, C.
					for (AccountProfile user : extra.getUsers()) {
						count++;
						names.append(user.getName(false));
						if (count < extra.getUsers().size()) {
							names.append(", ");
						}
					}
				}
				text = String.format("%s %s", context.getResources().getString(R.string.action_user_removed), names.toString());
			}
		} else {
			CallSession extra = message.getExtra();
			int type = message.getType();
			switch (type) {
				case 1:
				case 10:
					// Text and type 10 messages show their own text; a null text keeps the
					// default.
					if (message.getText() != null) {
						text = message.getText();
					}
					break;
				case 2:
					text = context.getResources().getString(R.string.photo);
					break;
				case 3:
					text = context.getResources().getString(R.string.video);
					break;
				case 4:
					text = context.getResources().getString(R.string.audio);
					break;
				case 5:
					text = context.getResources().getString(R.string.voice);
					break;
				case 6:
					text = context.getResources().getString(R.string.location);
					break;
				case 7:
					text = context.getResources().getString(R.string.shared_contact_message);
					break;
				case 8:
					text = context.getResources().getString(R.string.sticker);
					break;
				case 9:
					text = context.getResources().getString(R.string.file);
					break;
				case 11:
					text = context.getResources().getString(R.string.gif);
					break;
				case 100:
					text = String.format("%s %s", context.getResources().getString(R.string.action_create_role),
							extra != null ? extra.getTitle() : "");
					break;
				case 101:
					text = String.format("%s %s", context.getResources().getString(R.string.action_remove_role),
							extra != null ? extra.getTitle() : "");
					break;
				case 102:
					text = String.format("%s %s", context.getResources().getString(R.string.action_change_role),
							extra != null ? extra.getTitle() : "");
					break;
				case 103: {
					StringBuilder names = new StringBuilder();
					int actionRes = R.string.action_user_added;
					if (extra != null) {
						// a single added user who is the sender joined by himself
						if (extra.getUsers().size() == 1
								&& extra.getUsers().first().getId().equals(message.getSender().getId())) {
							actionRes = isGroup ? R.string.action_join_group : R.string.action_join_channel;
						} else {
							int count = 0;
							for (AccountProfile user : extra.getUsers()) {
								count++;
								names.append(user.getName(false));
								if (count < extra.getUsers().size()) {
									names.append(", ");
								}
							}
						}
					}
					text = String.format("%s %s", context.getResources().getString(actionRes), names.toString());
					break;
				}
				case 104: {
					StringBuilder names = new StringBuilder();
					int actionRes = R.string.action_user_removed;
					if (extra != null) {
						// Same self check as type 103: a single removed user who is the sender
						// reads as leaving the group or channel, with no names.
						if (extra.getUsers().size() == 1
								&& extra.getUsers().first().getId().equals(message.getSender().getId())) {
							actionRes = isGroup ? R.string.action_left_group : R.string.action_left_channel;
						} else {
							int count = 0;
							for (AccountProfile user : extra.getUsers()) {
								count++;
								names.append(user.getName(false));
								if (count < extra.getUsers().size()) {
									names.append(", ");
								}
							}
						}
					}
					text = String.format("%s %s", context.getResources().getString(actionRes), names.toString());
					break;
				}
				case 105:
					text = String.format("%s \"%s\"",
							context.getResources().getString(isGroup ? R.string.action_group_title : R.string.action_channel_title),
							extra != null ? extra.getTitle() : "");
					break;
				case 106:
					text = extra != null && !TextUtils.isEmpty(extra.getImage())
							? context.getResources().getString(isGroup ? R.string.action_group_image : R.string.action_channel_image)
							: context.getResources().getString(isGroup ? R.string.action_remove_group_image : R.string.action_remove_channel_image);
					break;
				case 107: {
					String pinnedText = context.getResources().getString(R.string.message);
					int actionRes = R.string.action_pinned;
					// Type 107 looks up the pinned message and previews it recursively. A pinned
					// id that is not found keeps the generic message word, and an empty id reads
					// as an unpin.
					if (extra != null && !TextUtils.isEmpty(extra.getPinnedId())) {
						ChatMessage pinned = ChatManager.getInstance().getMessage(message.getExtra().getPinnedId());
						if (pinned != null) {
							pinnedText = getMessagePreviewText(context, pinned, chatType);
						}
					} else {
						actionRes = R.string.action_unpinned;
					}
					text = String.format("%s \"%s\"", context.getResources().getString(actionRes), pinnedText);
					break;
				}
				case 108: {
					StringBuilder names = new StringBuilder();
					int count = 0;
					if (extra != null) {
						for (AccountProfile user : extra.getUsers()) {
							count++;
							names.append(user.getName(false));
							if (count < extra.getUsers().size()) {
								names.append(", ");
							}
						}
					}
					text = String.format("%s %s", context.getString(R.string.action_blacklist), names.toString());
					break;
				}
				case 109: {
					StringBuilder names = new StringBuilder();
					int count = 0;
					if (extra != null) {
						for (AccountProfile user : extra.getUsers()) {
							count++;
							names.append(user.getName(false));
							if (count < extra.getUsers().size()) {
								names.append(", ");
							}
						}
					}
					text = String.format("%s %s", context.getString(R.string.action_whitelist), names.toString());
					break;
				}
				case 110: {
					StringBuilder names = new StringBuilder();
					int count = 0;
					if (extra != null) {
						for (AccountProfile user : extra.getUsers()) {
							count++;
							names.append(user.getName(false));
							if (count < extra.getUsers().size()) {
								names.append(", ");
							}
						}
					}
					// The role title is first put into the action_user_role format string, and the
					// names are then appended after it.
					text = String.format("%s %s",
							String.format(context.getString(R.string.action_user_role), extra != null ? extra.getTitle() : ""), names.toString());
					break;
				}
				case 111:
					text = String.format("%s \"%s\"", context.getResources().getString(R.string.action_description),
							extra != null ? extra.getTitle() : "");
					break;
				case 200: {
					// Call records: conference calls read as conferences whatever the direction.
					// Otherwise a call counts as outgoing when the sender is the current account,
					// and an incoming call with duration 0 counts as missed. A null extra keeps
					// the default text.
					boolean isOutgoing = message.getSender().getId().equals(ChatManager.getAccountId());
					if (extra != null) {
						if ("conference".equals(extra.getCallType())) {
							text = extra.isVideo() ? context.getString(R.string.video_conference)
									: context.getString(R.string.conference_call);
						} else if (isOutgoing) {
							text = extra.isVideo() ? context.getString(R.string.out_video_call)
									: context.getString(R.string.out_call);
						} else {
							boolean missed = extra.getDuration().longValue() == 0L;
							text = extra.isVideo()
									? context.getString(missed ? R.string.missed_video_call : R.string.in_video_call)
									: context.getString(missed ? R.string.missed_call : R.string.in_call);
						}
					}
					break;
				}
				case 300:
					// Payments show their description, or the generic payment word when it is
					// empty.
					if (extra != null && extra.getPayment() != null) {
						text = TextUtils.isEmpty(extra.getPayment().getDescription()) ? context.getString(R.string.payment)
								: extra.getPayment().getDescription();
					}
					break;
				default:
					break;
			}
		}
		return text;
	}

	/**
	 * Builds a non-cancelable dialog without showing it: the image decoded from path at full size
	 * in a 330 dp tall view, a divider, and a row with retry and send buttons that split the width
	 * equally. The buttons only run the given listeners, so those have to close the dialog. A path
	 * that cannot be decoded leaves the image empty.
	 */
	public static Dialog createPhotoPreviewDialog(Context context, String path, View.OnClickListener sendListener, View.OnClickListener retryListener) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// Gravity 1 is CENTER_HORIZONTAL, 17 below is CENTER, and 16 in createLoadingDialog is
		// CENTER_VERTICAL; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		container.setGravity(1);
		container.setBackgroundColor(theme.getColor("key_mainBackground"));
		ImageView imageView = new ImageView(context);
		container.addView(imageView, new LinearLayout.LayoutParams(-1, AppController.dp(330.0f)));
		imageView.setImageBitmap(android.graphics.BitmapFactory.decodeFile(path));
		View divider = new View(context);
		divider.setBackgroundColor(theme.getColor("key_deviderGrey"));
		container.addView(divider, -1, AppController.dp(1.0f));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setBackgroundColor(theme.getColor("key_mainBackground"));
		container.addView(buttons, new LinearLayout.LayoutParams(-1, AppController.dp(48.0f)));
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(17);
		AppCompatButton retryButton = new AppCompatButton(new ContextThemeWrapper(context,
				R.style.Widget_AppCompat_Button_Borderless_Colored), null, 0);
		buttons.addView(retryButton, new LinearLayout.LayoutParams(0, -1, 1.0f));
		retryButton.setText(R.string.once_again);
		retryButton.setTextColor(theme.getColor("key_tamosColor"));
		retryButton.setAllCaps(false);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text scales with the user's font size
		// setting.
		retryButton.setTextSize(2, 16.0f);
		View buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(theme.getColor("key_deviderGrey"));
		buttons.addView(buttonDivider, AppController.dp(1.0f), -1);
		AppCompatButton sendButton = new AppCompatButton(new ContextThemeWrapper(context,
				R.style.Widget_AppCompat_Button_Borderless_Colored), null, 0);
		buttons.addView(sendButton, new LinearLayout.LayoutParams(0, -1, 1.0f));
		sendButton.setText(R.string.send);
		sendButton.setTextColor(theme.getColor("key_tamosColor"));
		sendButton.setAllCaps(false);
		sendButton.setTextSize(2, 16.0f);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setView(container);
		AlertDialog dialog = builder.create();
		retryButton.setOnClickListener(retryListener);
		sendButton.setOnClickListener(sendListener);
		return dialog;
	}

	/**
	 * Non-cancelable spinner with the loading text; the caller shows it and has to dismiss it in
	 * code, since back does not close it.
	 */
	public static AlertDialog createLoadingDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		int padding = AppController.dp(10.0f);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(padding, padding, padding, padding);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(16);
		layout.addView(new ProgressBar(context), createLinearWrapParams());
		TextView textView = new TextView(context);
		textView.setText(R.string.loading);
		textView.setTextSize(2, 16.0f);
		textView.setPadding(padding, 0, 0, 0);
		textView.setTextColor(theme.getColor("key_rowTextBlack"));
		layout.addView(textView, createLinearWrapParams());
		builder.setView(layout);
		return builder.create();
	}

	/**
	 * When pref_new_reg_ngn_error_count is 3 or more, class 0 opens ListDidsActivity. Other
	 * classes open OldNgnRegisterActivity for re-upload with the given number, or the account's
	 * secondary phone when that is null; with neither, nothing opens. Below 3 it starts
	 * NgnRegisterActivity for the class.
	 */
	public static void openNgnRegistration(Activity activity, int classNumber, String ngnNumber) {
		if (AppController.getInstance().getIntPref("pref_new_reg_ngn_error_count", 0) >= 3) {
			if (classNumber == 0) {
				activity.startActivity(new Intent(activity, ListDidsActivity.class));
			} else {
				if (ngnNumber == null) {
					ngnNumber = AccountStore.getInstance().getSecondaryPhone();
				}
				if (ngnNumber != null) {
					Intent intent = new Intent(activity, OldNgnRegisterActivity.class);
					intent.putExtra("KEY_NGN_NUMBER", ngnNumber);
					intent.putExtra("KEY_CLASS_NUMBER", 0);
					intent.putExtra("KEY_REUPLOAD_DOC", true);
					activity.startActivity(intent);
				}
			}
		} else {
			NgnRegisterActivity.launch(activity, classNumber);
		}
	}

	/**
	 * Tries the market: scheme, which an installed store app handles, and falls back to the
	 * store's web page when no activity can take it.
	 */
	public static void openPlayStore(Activity activity) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Scales by densityDpi / 160, the baseline density: at 480 dpi, 10 dp gives 30 px. The result
	 * is not rounded.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
	}

	/**
	 * Resolves the borderless ripple background from API 21 and the bounded one before that; the
	 * result is a drawable resource id.
	 */
	@TargetApi(21)
	public static int getSelectableBorderlessBackground(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(Build.VERSION.SDK_INT >= 21 ? android.R.attr.selectableItemBackgroundBorderless
				: android.R.attr.selectableItemBackground, value, true);
		return value.resourceId;
	}

	public static int getSelectableBackground(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
		return value.resourceId;
	}

	/**
	 * In all these factories -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the Dp variants pass their
	 * sizes through AppController.dp, and the others take pixels or these constants.
	 */
	public static FrameLayout.LayoutParams createFrameMatchParentParams() {
		return new FrameLayout.LayoutParams(-1, -1);
	}

	public static FrameLayout.LayoutParams createFrameMatchWidthParams() {
		return new FrameLayout.LayoutParams(-1, -2);
	}

	public static FrameLayout.LayoutParams createFrameMatchWidthGravityParams(int gravity) {
		return new FrameLayout.LayoutParams(-1, -2, gravity);
	}

	public static FrameLayout.LayoutParams createFrameParams(int width, int height, int gravity) {
		return new FrameLayout.LayoutParams(width, height, gravity);
	}

	public static FrameLayout.LayoutParams createFrameDpParams(int width, int height) {
		return new FrameLayout.LayoutParams(AppController.dp(width), AppController.dp(height));
	}

	public static FrameLayout.LayoutParams createFrameDpGravityParams(int width, int height, int gravity) {
		return new FrameLayout.LayoutParams(AppController.dp(width), AppController.dp(height), gravity);
	}

	public static FrameLayout.LayoutParams createFrameWrapParams() {
		return new FrameLayout.LayoutParams(-2, -2);
	}

	public static FrameLayout.LayoutParams createFrameWrapGravityParams(int gravity) {
		return createFrameDpGravityParams(-2, -2, gravity);
	}

	public static FrameLayout.LayoutParams createFrameFillWidthParams() {
		return new FrameLayout.LayoutParams(-1, -2);
	}

	public static FrameLayout.LayoutParams createFrameFillParams() {
		return new FrameLayout.LayoutParams(-1, -1);
	}

	public static FrameLayout.LayoutParams createFrameFullWidthParams() {
		return new FrameLayout.LayoutParams(-1, -2);
	}

	public static LinearLayout.LayoutParams createLinearMatchParentParams() {
		return new LinearLayout.LayoutParams(-1, -1);
	}

	public static LinearLayout.LayoutParams createLinearMatchWidthParams() {
		return new LinearLayout.LayoutParams(-1, -2);
	}

	public static LinearLayout.LayoutParams createLinearDpParams(int width, int height) {
		return new LinearLayout.LayoutParams(AppController.dp(width), AppController.dp(height));
	}

	/**
	 * Width and height are raw pixels or the -1 and -2 constants; weight shares out the space left
	 * over among siblings.
	 */
	public static LinearLayout.LayoutParams createLinearWeightParams(int width, int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	public static LinearLayout.LayoutParams createLinearWrapParams() {
		return new LinearLayout.LayoutParams(-2, -2);
	}

	public static CoordinatorLayout.LayoutParams createCoordinatorMatchParentParams() {
		return new CoordinatorLayout.LayoutParams(-1, -1);
	}

	public static CoordinatorLayout.LayoutParams createCoordinatorMatchWidthParams() {
		return new CoordinatorLayout.LayoutParams(-1, -2);
	}

	public static CoordinatorLayout.LayoutParams createCoordinatorParams(int width, int height) {
		return new CoordinatorLayout.LayoutParams(width, height);
	}

	public static CoordinatorLayout.LayoutParams createCoordinatorDpParams(int width, int height) {
		return new CoordinatorLayout.LayoutParams(AppController.dp(width), AppController.dp(height));
	}

	public static CoordinatorLayout.LayoutParams createCoordinatorWrapParams() {
		return new CoordinatorLayout.LayoutParams(-2, -2);
	}

	// Names the screens call for the helpers above: sizes in dp where the name says so
	// (Linear/Size/Scaled), raw pixels or LayoutParams constants otherwise.

	public static LinearLayout.LayoutParams createWrapHeightLinear() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams defaultLinearParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams createDefaultLinearParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams createMatchParamsLinear() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams createCardParamsLinear() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams linearParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams createLinearParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams matchWrapParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams matchWidthLinear() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams cardParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams buttonParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams createContainerParams() { return createLinearMatchWidthParams(); }
	public static LinearLayout.LayoutParams matchLinear() { return createLinearMatchParentParams(); }
	public static LinearLayout.LayoutParams createWrapContentLinearParams() { return createLinearWrapParams(); }
	public static LinearLayout.LayoutParams wrapParams() { return createLinearWrapParams(); }
	public static LinearLayout.LayoutParams wrapLinear() { return createLinearWrapParams(); }
	public static LinearLayout.LayoutParams wrapLinearParams() { return createLinearWrapParams(); }
	public static LinearLayout.LayoutParams createInlineLinearParams() { return createLinearWrapParams(); }
	/**
	 * Zero width with weight 1 gives each tab an equal share of the row.
	 */
	public static LinearLayout.LayoutParams createTabParams() { return createLinearWeightParams(0, -2, 1f); }
	public static LinearLayout.LayoutParams createLinearParams(int width, int height) { return createLinearDpParams(width, height); }
	public static LinearLayout.LayoutParams linearSize(int width, int height) { return createLinearDpParams(width, height); }
	public static LinearLayout.LayoutParams sizeParams(int width, int height) { return createLinearDpParams(width, height); }
	public static LinearLayout.LayoutParams sizedParams(int width, int height) { return createLinearDpParams(width, height); }
	/**
	 * Unlike the weight overloads below, which take raw values, this one passes width and height
	 * through AppController.dp first.
	 */
	public static LinearLayout.LayoutParams createLinearParams(int width, int height, float weight) { return createLinearWeightParams(AppController.dp(width), AppController.dp(height), weight); }
	public static LinearLayout.LayoutParams createLinearParamsWeight(int width, int height, float weight) { return createLinearWeightParams(width, height, weight); }
	public static LinearLayout.LayoutParams createWeightedLinearParams(int width, int height, float weight) { return createLinearWeightParams(width, height, weight); }
	public static LinearLayout.LayoutParams weightedParams(int width, int height, float weight) { return createLinearWeightParams(width, height, weight); }
	public static LinearLayout.LayoutParams linearParams(int width, int height, float weight) { return createLinearWeightParams(width, height, weight); }

	public static FrameLayout.LayoutParams createMatchParentParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams createFrameMatchParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams matchParentParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams matchParent() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams matchParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams createMatchParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams frameMatchParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams matchParentFrame() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams createFullParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams createRootParams() { return createFrameMatchParentParams(); }
	public static FrameLayout.LayoutParams createMatchWidthParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createWrapHeightParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createFullWidthParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createMatchWrapParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams frameMatchWrapParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams frameParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams frameContentParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createScrollChildParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createScrollContentParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createBlockParams() { return createFrameMatchWidthParams(); }
	public static FrameLayout.LayoutParams createWrapContentParams() { return createFrameWrapParams(); }
	/**
	 * Returns LinearLayout params, though it sits among the FrameLayout forwards.
	 */
	public static LinearLayout.LayoutParams createWrapWidthParams() { return createLinearWrapParams(); }
	public static FrameLayout.LayoutParams createWrapContentParamsGravity(int gravity) { return createFrameWrapGravityParams(gravity); }
	public static FrameLayout.LayoutParams createFrameParamsGravity(int gravity) { return createFrameWrapGravityParams(gravity); }
	public static FrameLayout.LayoutParams frameGravityParams(int gravity) { return createFrameWrapGravityParams(gravity); }
	public static FrameLayout.LayoutParams wrapFrame(int gravity) { return createFrameWrapGravityParams(gravity); }
	public static FrameLayout.LayoutParams frameGravityParams(int width, int height, int gravity) { return createFrameParams(width, height, gravity); }
	public static FrameLayout.LayoutParams frameWithGravity(int width, int height, int gravity) { return createFrameParams(width, height, gravity); }
	public static FrameLayout.LayoutParams createFrameParamsScaledGravity(int width, int height, int gravity) { return createFrameDpGravityParams(width, height, gravity); }
	public static FrameLayout.LayoutParams frameSizeParams(int width, int height, int gravity) { return createFrameDpGravityParams(width, height, gravity); }
	public static FrameLayout.LayoutParams createFrameParamsScaled(int width, int height) { return createFrameDpParams(width, height); }
	public static FrameLayout.LayoutParams frameSize(int width, int height) { return createFrameDpParams(width, height); }

	public static CoordinatorLayout.LayoutParams createCoordinatorMatchParams() { return createCoordinatorMatchParentParams(); }
	public static CoordinatorLayout.LayoutParams createCoordinatorWidthParams() { return createCoordinatorMatchWidthParams(); }
	public static CoordinatorLayout.LayoutParams createCoordinatorParamsScaled(int width, int height) { return createCoordinatorDpParams(width, height); }

	public static int getSelectableItemBackground(Context context) { return getSelectableBackground(context); }
	public static int selectableBackground(Context context) { return getSelectableBackground(context); }
	public static int selectableBorderlessBackground(Context context) { return getSelectableBorderlessBackground(context); }
	public static Drawable circleBackground(int color) { return createOvalDrawable(color); }
	public static Drawable circleStrokeBackground(int color, int strokeColor) { return createCircleDrawable(color, strokeColor); }
	public static GradientDrawable roundedDrawable(int color, int topLeft, int topRight, int rightBottom, int leftBottom) { return createCornerDrawable(color, topLeft, topRight, rightBottom, leftBottom); }
	public static GradientDrawable roundedBackground(int color, int radius) { return createRoundedRectDrawable(color, radius); }
	public static GradientDrawable createRoundedBackground(int color, int radius) { return createRoundedRectDrawable(color, radius); }
	public static GradientDrawable createStrokeDrawable(int color, int radius, int strokeColor) { return createStrokedRoundedDrawable(color, radius, strokeColor); }
	/**
	 * Passes color as the stroke too, so the 1 dp border matches the fill.
	 */
	public static StateListDrawable statefulBackground(int color, int pressedColor) { return createButtonStateDrawable(color, pressedColor, color); }
	public static Drawable dividerColor() { return createDividerDrawable(); }
	public static Drawable getDivider() { return createDividerDrawable(); }
	public static Typeface getTypeface() { return getRobotoTypeface(); }
	public static Typeface regularTypeface() { return getRobotoTypeface(); }
	public static Typeface getDefaultTypeface() { return getRobotoTypeface(); }
	public static float dpToPx(float dp, Context context) { return convertDpToPixel(dp, context); }
	public static int getActionBarSize(Context context) { return getActionBarHeight(context); }

	/**
	 * Checks the server socket flag, not the device network; isConnected and hasConnection below
	 * check the network.
	 */
	public static boolean checkConnection(Activity activity) { return checkServerConnectionOrShowDialog(activity); }
	public static boolean isConnected(Context context) { return isNetworkConnected(context); }
	public static boolean hasConnection(Context context) { return isNetworkConnected(context); }

	/** A dialog builder with the given title (may be null) and message, without buttons. */
	public static AlertDialog.Builder createDialogBuilder(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}
	public static AlertDialog.Builder createAlertBuilder(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder alertBuilder(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder dialogBuilder(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder createDialog(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder createAlertDialogBuilder(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog.Builder createErrorDialog(Context context, String title, String message) { return createDialogBuilder(context, title, message); }
	public static AlertDialog showAlert(Activity activity, String title, String message, boolean close) { return showAlertDialog(activity, title, message, close); }
	public static AlertDialog showMessage(Activity activity, String title, String message, boolean close) { return showAlertDialog(activity, title, message, close); }
	public static AlertDialog showMessageDialog(Activity activity, String title, String message, boolean close) { return showAlertDialog(activity, title, message, close); }
	public static Dialog createImagePreviewDialog(Context context, String path, View.OnClickListener sendListener, View.OnClickListener retryListener) { return createPhotoPreviewDialog(context, path, sendListener, retryListener); }

	public static void showColorPicker(Context context, int initialColor, ColorPickerView.OnColorChangedListener listener) { showColorPickerDialog(context, initialColor, listener); }
	public static String getMessageActionText(Context context, ChatMessage message, String chatType) { return getMessagePreviewText(context, message, chatType); }
	public static String getMessagePreview(Context context, ChatMessage message, String chatType) { return getMessagePreviewText(context, message, chatType); }
	public static String getReplyPreviewText(Context context, ChatMessage message, String chatType) { return getMessagePreviewText(context, message, chatType); }
	public static void startCall(Activity context, String callType, String number, String numberTel, String groupId, boolean isVideo, String title) { startCallInternal(context, callType, number, numberTel, groupId, isVideo, title); }
	public static void callPhoneNumber(Activity context, String number, boolean isVideo) { startPeerCall(context, number, isVideo); }
	public static void openRegistration(Activity activity, int classNumber, String ngnNumber) { openNgnRegistration(activity, classNumber, ngnNumber); }
	public static boolean hasReadStorage(Activity activity) { return hasReadStoragePermission(activity); }
	public static boolean hasWriteStorage(Context context) { return hasWriteStoragePermission(context); }
	public static boolean checkReadStorage(Activity activity, int requestCode) { return requestStoragePermission(activity, requestCode); }
	public static boolean checkWriteStorage(Activity activity, int requestCode) { return requestWriteStoragePermission(activity, requestCode); }
	public static boolean checkWritePermission(Activity activity, int requestCode) { return requestWriteStoragePermission(activity, requestCode); }
	public static boolean requestRecordAudioPermission(Activity activity, int requestCode) { return requestAudioPermission(activity, requestCode); }
	public static void openFile(File file, Activity context) throws Exception { openFileWithIntent(file, context); }
	public static String getExtension(String path) { return getFileExtensionFromName(path); }
	public static String formatTypingStatus(String type) { return getUploadStatusText(type); }

	/** Opens the phone's own dialer (a GSM call) with number filled in; newTask starts it in a task of its own. */
	public static void dialPhone(Activity activity, String number, boolean newTask) {
		// ACTION_DIAL only puts the number in the dialer and the user places the call, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	/**
	 * One card while parseVCardFromIntent reads it: name stays null without an FN or ORG line, and
	 * phones holds the normalized numbers in file order.
	 */
	public static class VCardContact {
		public String name;
		public ArrayList<String> phones = new ArrayList<>();
	}

}
