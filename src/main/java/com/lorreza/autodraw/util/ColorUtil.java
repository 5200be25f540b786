/*
 * Holds two colour palettes and keeps a short history of used colours in the private file
 * usedcolor.txt. The history is a single GBK-encoded line of decimal ints separated by "|".
 * WriteColortoFile adds a colour to that line, readColortoFile returns the line without its
 * trailing separator, and getUserColor parses it into useColor, newest first. The remaining
 * methods convert between int colours, hex strings and byte orders.
 */
package com.lorreza.autodraw.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class ColorUtil {
	private static String TAG = "ColorUtil";
	private static String mName = "usedcolor.txt";
	public final static int NORMAL_COLOR = 0;
	public final static int USE_COLOR = 1;

	/**
	 * The fixed palette, read when colorType is NORMAL_COLOR.
	 */
	public static int[] normalColor = { 0xFF000000, 0xFFFFFFFF, 0xffef7474,
			0xffeadf1c, 0xff8bbd5a, 0xff3e7cbf, 0xffd781f2, 0xfff7c09b, 0xfffedcba };
	/**
	 * Twenty-five slots that all start as the same grey and are overwritten by getUserColor with
	 * recorded colours.
	 */
	public static int[] useColor = { 0xff868686, 0xff868686, 0xff868686,
			0xff868686, 0xff868686, 0xff868686, 0xff868686, 0xff868686,
			0xff868686, 0xff868686, 0xff868686, 0xff868686, 0xff868686,
			0xff868686, 0xff868686, 0xff868686, 0xff868686, 0xff868686,
			0xff868686, 0xff868686, 0xff868686, 0xff868686, 0xff868686,
			0xff868686, 0xff868686 };

	public static int getSelectColor(int index, int colorType) {
		// Any colorType other than NORMAL_COLOR reads useColor, and index must lie within the
		// chosen array.
		return colorType == NORMAL_COLOR ? normalColor[index] : useColor[index];
	}

	public synchronized static void WriteColortoFile(final Context mContext,
			String color) {
		Log.d(TAG, "WriteColortoSD-->" + color);
		FileInputStream fis = null;
		String s = "";
		boolean isContains = false;
		try {
			fis = mContext.openFileInput(mName);
			InputStreamReader isr = new InputStreamReader(fis, "GBK");
			BufferedReader bufferedReader = new BufferedReader(isr);
			// Only the first line is read, because the whole history is kept on one line.
			s = bufferedReader.readLine().trim();
			if (s != null && s.contains("|")) {
				if (s.endsWith("|")) {
					s = s.substring(0, s.length() - 1);
				}
				Log.d(TAG, "WriteColortoFile s==" + s);
				String[] sArray = s.split("\\|");
				// When eight or more entries are stored and the file at the fixed path exists, the
				// file is deleted and rebuilt from entries 1 to 7, which drops entry 0. The
				// rewritten line then holds seven old colours plus the new one.
				if (sArray.length >= 8) {
					String name = "/data/data/com.lorreza.symmetry.symmetryapplication/files/"
							+ mName;
					File file = new File(name);
					if (file.exists()) {
						file.delete();
						// keep the newest seven colors, dropping the oldest
						s = "";
						for (int i = 1; i < 8; i++) {
							s += sArray[i] + "|";
						}
						isContains = true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "WriteColortoFile FileNotFoundException");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The file is opened in append mode. After a deletion this starts a fresh file holding
			// the kept colours and the new one; otherwise only "color|" is added to the end of the
			// existing line.
			FileOutputStream fos = mContext.openFileOutput(mName,
					Context.MODE_APPEND);
			if (isContains) {
				s = s + color + "|";
			} else {
				s = color + "|";
			}
			fos.write(s.getBytes("GBK"));
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static String readColortoFile(Context mContext) {
		FileInputStream fis = null;
		String s = "";
		try {
			fis = mContext.openFileInput(mName);
			InputStreamReader isr = new InputStreamReader(fis, "GBK");
			BufferedReader bufferedReader = new BufferedReader(isr);
			s = bufferedReader.readLine().trim();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "readColortoFile FileNotFoundException");
			// A missing file, any read error or an empty line all return null, so callers test for
			// null rather than for an empty string.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (s == null || "".equals(s)) {
			return null;
		}
		if (s.endsWith("|")) {
			s = s.substring(0, s.length() - 1);
		}
		Log.i(TAG, "readColortoFile s==" + s);
		return s;
	}

	public static void getUserColor(Context context) {
		String readColortoFile = ColorUtil.readColortoFile(context);
		if (!UiUtil.isStringNull(readColortoFile)) {
			int[] array = ColorUtil.getIntArrayByString(readColortoFile);
			int start = 0;
			// At most the last 25 entries are used, which matches the 25 slots of useColor.
			if (array.length > 25) {
				start = array.length - 25;
			}
			for (int i = array.length - 1; i >= start; i--) {
				// This reverses the order so the last recorded colour lands in slot 0. For
				// example, "1|2|3" fills useColor[0..2] with 3, 2, 1 and leaves the remaining
				// slots unchanged.
				useColor[array.length - 1 - i] = array[i];
			}
		}
	}

	public static int[] getIntArrayByString(String f) {
		String[] s;
		int[] array = null;
		try {
			s = f.split("\\|");
			int length = s.length;
			array = new int[length];
			for (int i = 0; i < length; i++) {
				try {
					// An entry that isn't a decimal int is logged and left as 0 in the result.
					array[i] = Integer.valueOf(s[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError e) {
			Log.i("PGUtil", "--------OutOfMemoryError--------");
			e.printStackTrace();
			// On out of memory the method returns null instead of a partial array.
			array = null;
		} finally {
			System.gc();
		}
		return array;
	}

	public static int rgba2argb(int rgba) {
		int r = rgba & 0xff;
		int g = (rgba >> 24) & 0xff;
		int b = (rgba >> 16) & 0xff;
		int a = (rgba >> 8) & 0xff;
		return argb(r, g, b, a);
	}

	public static int argb2rgba(int argb) {
		int a = (argb >> 24) & 0xff;
		int r = (argb >> 16) & 0xff;
		int g = (argb >> 8) & 0xff;
		int b = argb & 0xff;
		return argb(r, g, b, a);
	}

	public static int convertToColorInt(String argb)
			throws IllegalArgumentException {

		if (!argb.startsWith("#")) {
			// A missing "#" is added so that both "ff0000" and "#ff0000" parse; Color.parseColor
			// throws IllegalArgumentException on anything it can't read.
			argb = "#" + argb;
		}

		return Color.parseColor(argb);
	}

	public static String convertToARGB(int color) {
		String alpha = Integer.toHexString(Color.alpha(color));
		String red = Integer.toHexString(Color.red(color));
		String green = Integer.toHexString(Color.green(color));
		String blue = Integer.toHexString(Color.blue(color));

		// Each channel is padded to two lowercase hex digits, so 0xFF0A0B0C becomes "#ff0a0b0c".
		if (alpha.length() == 1) {
			alpha = "0" + alpha;
		}

		if (red.length() == 1) {
			red = "0" + red;
		}

		if (green.length() == 1) {
			green = "0" + green;
		}

		if (blue.length() == 1) {
			blue = "0" + blue;
		}

		return "#" + alpha + red + green + blue;
	}

	/**
	 * Works like convertToARGB but drops alpha, so 0xFF0A0B0C gives "#0a0b0c".
	 */
	public static String convertToRGB(int color) {
		String red = Integer.toHexString(Color.red(color));
		String green = Integer.toHexString(Color.green(color));
		String blue = Integer.toHexString(Color.blue(color));

		if (red.length() == 1) {
			red = "0" + red;
		}

		if (green.length() == 1) {
			green = "0" + green;
		}

		if (blue.length() == 1) {
			blue = "0" + blue;
		}

		return "#" + red + green + blue;
	}

	public static int argb(int a, int r, int g, int b) {
		// Packs four bytes with a in the top byte. Each argument must be in 0..255, because larger
		// values spill into the neighbouring bytes.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
