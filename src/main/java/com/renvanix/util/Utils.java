/*
 * Static helpers used across the app: shared DecimalFormat instances whose symbols follow the app
 * locale, string parsers that return null instead of throwing, and a one-thread scheduler behind
 * background and delayed UI work. Resource ids are looked up by name through reflection on R,
 * returning -1 on failure. It also converts US odds to decimal and reduced fractional form, guards
 * against rapid repeat clicks, and renders an unattached view into a bitmap.
 */
package com.renvanix.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvanix.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * A single-thread pool, so every background or delayed runnable runs one at a time on the same
	 * thread.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * "0.#" drops a zero fraction: 7.0 prints "7" and 7.34 prints "7.3".
	 */
	public static DecimalFormat formatDecOptional = new DecimalFormat("0.#");
	public static DecimalFormat formatDecOptional2 = new DecimalFormat("0.##");
	public static DecimalFormat formatInt = new DecimalFormat("0");
	public static DecimalFormat formatDec = new DecimalFormat("0.0");
	public static DecimalFormat formatDec2 = new DecimalFormat("0.00");
	/**
	 * The explicit negative pattern forces a sign on both sides: 1.5 prints "+1.50" and -1.5
	 * prints "-1.50".
	 */
	public static DecimalFormat formatDec2PM = new DecimalFormat("+0.00;-0.00");
	public static DecimalFormat formatDecPM = new DecimalFormat("+0.0;-0.0");
	public static DecimalFormat formatIntPM = new DecimalFormat("+0;-0");
	/**
	 * With "#" before the point, values below one print without a leading zero: 0.25 prints
	 * ".250".
	 */
	public static DecimalFormat formatDec3 = new DecimalFormat("#.000");
	public static DecimalFormat formatPercent = new DecimalFormat("0.0%");
	public static DecimalFormat formatPercentInt = new DecimalFormat("0%");
	private static DateTime lastClick;
	/**
	 * Created lazily on first use in usOddsToDecimalOdds, using the device's default locale rather
	 * than Util.getLocale().
	 */
	static NumberFormat formatter;

	static {
		updateDecimalFormatsForLocale();
	}

	/**
	 * Runs once in the static initializer and can be called again after a locale change so
	 * separators follow Util.getLocale(). HALF_UP is set only on formatDecOptional2, so 0.125
	 * prints "0.13" there.
	 */
	public static void updateDecimalFormatsForLocale() {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Util.getLocale());
		formatDecOptional.setDecimalFormatSymbols(dfs);
		formatDecOptional2.setDecimalFormatSymbols(dfs);
		formatInt.setDecimalFormatSymbols(dfs);
		formatDec.setDecimalFormatSymbols(dfs);
		formatDec2.setDecimalFormatSymbols(dfs);
		formatDec3.setDecimalFormatSymbols(dfs);
		formatPercent.setDecimalFormatSymbols(dfs);
		formatPercentInt.setDecimalFormatSymbols(dfs);
		formatDecOptional2.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Null or unparseable input returns null; Integer.parseInt reports null input as
	 * NumberFormatException.
	 */
	public static Integer toInteger(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Catches Exception because Float.parseFloat throws NullPointerException on null input.
	 */
	public static Float toFloat(String s) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Nulls sort before any non-null value, and two nulls compare equal.
	 */
	public static <T extends Comparable<T>> int compareNullable(T t1, T t2) {
		if (t1 == null) {
			return t2 == null ? 0 : -1;
		} else if (t2 == null) {
			return 1;
		}
		return t1.compareTo(t2);
	}

	public static Long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static void runOnBackgroundThread(Runnable runnable) {
		Utils.runOnBackgroundThread(runnable, 0);
	}

	public static void runOnBackgroundThread(Runnable runnable, int delayInMilliseconds) {
		scheduler.schedule(runnable, delayInMilliseconds, TimeUnit.MILLISECONDS);
	}

	/**
	 * Does nothing when the activity is null or finishing.
	 */
	public static void runOnUiThread(final Activity ac, final Runnable r) {
		if (ac != null && !ac.isFinishing()) {
			ac.runOnUiThread(r);
		}
	}

	//TODO: Use Handler instead
	public static void runOnUiThread(final Activity ac, final Runnable r, int delayInMilliseconds) {
		// The null and finishing check runs on the scheduler thread once the delay expires, not at
		// the time of the call.
		scheduler.schedule(() -> {
				if (ac != null && !ac.isFinishing()) {
					ac.runOnUiThread(r);
				}
			}, delayInMilliseconds, TimeUnit.MILLISECONDS);
	}

	/**
	 * 70 inches gives feet 5 and a remainder of 10, so the result is "5-10".
	 */
	public static String inchesToFeet(float inches) {
		int feet = (int) Math.floor(inches / 12);
		float remain = (inches % 12);
		return feet + "-" + Utils.formatInt.format(remain);
	}

	public static String truncate(String s, int maxLength) {
		if (s != null && s.length() > maxLength) {
			// The result is exactly maxLength characters including the ellipsis: "abcdef" with
			// maxLength 4 becomes "abc…".
			return s.substring(0, maxLength - 1) + "…";
		}
		return s;
	}

	/**
	 * The width and height are passed straight to measure as MeasureSpec values, then the view is
	 * laid out at its measured size and drawn into a new ARGB bitmap.
	 */
	public static Bitmap getBitmapOfViewUnrendered(View v, int width, int height) {
		v.measure(width, height);
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.setDrawingCacheQuality(1048576);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(c);
		return b;
	}

	public static int getDrawableResourceId(String drawablePath) {
		if (drawablePath == null) return -1;
		try {
			// Reads the static int field with that name from the generated R class; a missing name
			// is logged and returns -1.
			return R.drawable.class.getField(drawablePath).getInt(null);
		} catch (Exception ex) {
			Timber.e("getDrawableResourceId, " + drawablePath, ex);
			return -1;
		}
	}

	public static int getStringResourceId(String resId) {
		if (resId == null) return -1;
		try {
			return R.string.class.getField(resId).getInt(null);
		} catch (Exception ex) {
			Timber.e("getStringResourceId, " + resId, ex);
			return -1;
		}
	}

	//TODO: Question why we need this?
	public static int getRedCardDrawable(int count) {
		String redcard = "redcard";
		// Counts 2 to 9 map to "redcard_2" through "redcard_9"; any other count uses plain
		// "redcard".
		if (count > 1 && count < 10) redcard += ("_" + count);
		return getDrawableResourceId(redcard);
	}

	//TODO: Does this need to be rewritten for kt?
	public static String stripAccents(String s) {
		if (s == null) return null;
		// Only the lowercase accented letters listed here are replaced; uppercase letters pass
		// through unchanged.
		s = s.replaceAll("[áâãä]", "a");
		s = s.replaceAll("[éêèë]", "e");
		s = s.replaceAll("[îíìï]", "i");
		s = s.replaceAll("[óôòö]", "o");
		s = s.replaceAll("[ü]", "u");
		s = s.replaceAll("ñ", "n");
		return s;
	}

	public static boolean isDoubleClick() {
		// Returns true within 1500 ms of the last recorded click. lastClick is updated only when
		// false is returned, so repeated taps do not extend the window.
		if(lastClick != null && lastClick.plusMillis( 1500 ).isAfterNow()) {
			return true;
		}

		lastClick = new DateTime();
		return false;
	}

	public static float usOddsToDecimalFactor(String position) {
		Float odds = toFloat(position);
		if (odds == null) {
			// Null or unparseable odds are treated as -110, which yields 100 / 110 + 1 ≈ 1.909.
			odds = -110f; //Default to -110
		}

		float risk = 0;
		// Negative odds give 100/|odds| + 1 (-150 → 1.667) and positive odds give odds/100 + 1
		// (+200 → 3.0); "0" gives 1.
		if (odds < 0) {
			risk = 100 / Math.abs(odds);
		} else if (odds > 0) {
			risk = odds / 100;
		}

		return risk + 1;
	}

	public static String usOddsToDecimalOdds(String position) {
		if (position == null) return null;

		float risk = usOddsToDecimalFactor(position);

		// At most two fraction digits with HALF_UP, so -110 prints "1.91".
		if (formatter == null) {
			formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			formatter.setRoundingMode(RoundingMode.HALF_UP);
		}

		return formatter.format(risk);
	}


	/**
	 * Converts US odds to reduced fractional odds ("win/lose").
	 */
	public static String usOddsToFractionalOdds(String position) {
		if (position != null && position.startsWith("+")) {
			position = position.substring(1);
		}

		Integer odds = toInteger(position);
		if (odds == null) return null;

		// Negative odds become win 100 to lose |odds| (-150 → 100/150); positive odds become odds
		// to 100 (+250 → 250/100).
		int win = 100;
		int lose;
		if (odds < 0) {
			lose = odds * -1;
		} else {
			win = odds;
			lose = 100;
		}

		// The bound uses the already reduced values on each pass: 100/150 is divided by 2 to
		// 50/75, then twice by 5 to 2/3, after which min is 2 and the loop stops, giving "2/3".
		// Odds of 0 skip the loop and return "0/100".
		for (int denominator = 2; denominator < Math.min(lose, win); denominator++) {
			while (lose % denominator == 0 && win % denominator == 0) {
				lose = lose / denominator;
				win = win / denominator;
			}
		}

		return String.format("%d/%d", win, lose);
	}

	public static boolean isValidEmail(CharSequence target) {
		// Null or empty input returns false before the platform email pattern is applied.
		return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	public static void removeOnGlobalLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
		v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
}
