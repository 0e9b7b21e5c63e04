/*
 * Static helpers for the rest of the app. They measure the display width of mixed text and load
 * drawables from assets and picked images from content URIs. They screen server JSON replies for
 * error signals, read JSON fields as strings, round decimals and convert yyyyMM strings. They also
 * build a time-based XOR parameter, copy the bundled database into the app's database folder and
 * size grid cells to the screen. The only shared state is one date formatter, used by both
 * year-month conversions.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static final String DATABASES_DIR = "/data/data/com.highsoft.gzmobile/databases";
	private static final String DATABASE_NAME = "gdma.db";
	/**
	 * Light grey line colour: the hex pairs parse with radix 16 to 213, 214 and 215 for red, green
	 * and blue.
	 */
	public static int LINECOLOR=Color.rgb(Integer.parseInt("D5",16), Integer.parseInt("D6",16), Integer.parseInt("D7",16));
	
	/**
	 * Shared by toDate and toYearMonthString and built with the default locale and time zone, so
	 * "200801" parses to midnight on 1 January 2008 local time.
	 */
	private final static SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat(
	"yyyyMM");
	
	/**
	 * Counts each char below 128 as half a unit and any other char as one, so "ab中" gives 0.5 +
	 * 0.5 + 1 = 2.0; null or empty input gives 0.
	 */
	public static float getWideLength(String stringParam) {
		float len = 0;
		for (int i = 0; stringParam != null && i < stringParam.length() ; i++) {
			if (stringParam.charAt(i) < 128) {
				len += 0.5;
			} else {
				len += 1;
			}
		}
		return len;
	}
	
	/**
	 * Returns null when openFd or createInputStream throws, with the IOException only printed;
	 * otherwise the stream is closed after decoding and the drawable is returned.
	 */
	public static Drawable getAssetsDrawable(String filename, AssetManager assetManager) {
		InputStream stream = null;
		try {
			AssetFileDescriptor fileDescriptor = assetManager.openFd(filename);
			stream = fileDescriptor.createInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (stream != null) {
			Drawable drawable = Drawable.createFromStream(stream, filename);
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}
		return null;
	}

	/**
	 * The file path that the media store's DATA column gives for a picked image, or null when the
	 * provider has no such column or value.
	 */
	public static String pickedImagePath(Activity activity, Uri uri) {
		Cursor cursor = activity.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// A null cursor gives column -1, so the short-circuit returns null before moveToFirst is
		// reached; a cursor with no rows also gives null.
		return column < 0 || !cursor.moveToFirst() ? null : cursor.getString(column);
	}

	/** Decodes a picked image and closes its stream. */
	public static Bitmap decodePickedImage(ContentResolver resolver, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// BitmapFactory returns null rather than throwing when the bytes are not a decodable
			// image.
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Checks the reply in a fixed order: a non-empty error, then status "100", then an alertMsg
	 * that is neither empty nor "100". The first match is shown in a dialog and returns true, and
	 * the later checks are skipped. A missing key makes getString throw JSONException, which is
	 * logged at debug level and lets the next check run. For example,
	 * {"status":"100","alertMsg":"x"} shows only the login-expired text.
	 */
	public static boolean checkStatus(Activity parentActivity, String parentTag, JSONObject json) {
		try {
			String error = json.getString("error");
			if (error != null && !error.equals("")) {
				MessageBox.showMessageDialog(parentActivity, parentTag, error);
				return true;
			}
		} catch (JSONException e) {
			Log.d(parentTag, "没有error参数。");
		}
	
		try {
			
			String loginStatus = json.getString("status");
			if (loginStatus != null && loginStatus.equals("100")) {
				MessageBox.showMessageDialog(parentActivity, parentTag, "登录已失效，请重新登录。");
				return true;
			}
		} catch (JSONException e) {
			Log.d(parentTag, "没有status参数。");
		}
		
		try {
			String alertMsg = json.getString("alertMsg");
			if (alertMsg != null && !alertMsg.equals("") && !alertMsg.equals("100")) {
				MessageBox.showMessageDialog(parentActivity, parentTag, alertMsg);
				return true;
			}
		} catch (JSONException e) {
			Log.d(parentTag, "没有alertMsg参数。");
		}

		// 正常响应，返回false，表示没有错误。
		return false;
	}
	
	/**
	 * Never returns null: a missing key leaves the initial empty string, and a value that reads as
	 * the text null is also mapped to empty.
	 */
	public static String getJsonValue(JSONObject jObj, String key){
		String value = "";
		try {
			value = jObj.getString(key);
		} catch (JSONException e) {
		}
		if (value.equals("null")) {
			value = "";
		}
		return value;
	}
	
	/**
	 * Returns text, not a number: a missing or empty value becomes "0", and anything else passes
	 * through unparsed, so "abc" stays "abc".
	 */
	public static String getJsonInt(JSONObject jObj, String key){
		String value = getJsonValue(jObj,key);
		if(value.equals("")){
			value = "0";
		}
		return value;
	}
	
	/**
	 * Rounds half up to len decimals, so "2.345" with len 2 gives "2.35" and "-2.345" gives
	 * "-2.35". toPlainString keeps exponent notation out of the result. A null or non-numeric str
	 * makes the BigDecimal constructor throw.
	 */
	public static String getDecimal(String str,int len) {
		BigDecimal bigDecimal=new BigDecimal(str);
		// The scale fixes the number of decimals, so a value with fewer is padded with zeros.
		return bigDecimal.setScale(len,BigDecimal.ROUND_HALF_UP).toPlainString();
	}
	
	/**
	 * @param yyyyMM
	 *            - 格式：yyyyMM，例如：200801
	 */
	public static Date toDate(String yyyyMM) throws ParseException {
		// Throws ParseException when the text cannot be parsed; the formatter is lenient by
		// default, so a month of 13 rolls into January of the next year.
		return YEAR_MONTH_FORMAT.parse(yyyyMM);
	}

	public static String toYearMonthString(Date date) {
		// Day and time are dropped, so any date in January 2008 gives "200801".
		return YEAR_MONTH_FORMAT.format(date);
	}
	
	/**
	 * 生成XOR加密参数值，明文=reChange+";"+getTomorrowTimeForXOR，
	 * 明文逐字符与密钥异或后，各字符的数值以";"连接。
	 * 
	 * @return XOR加密操作的字符串
	 *
	 */
	public static String mobileEncryptParamXor() {
		String rt = "";
		String laneKey = "XOR_KEY_PLACEHOLDER";
		// Because the time is cut to whole seconds, calls made within the same second produce the
		// same output.
		long temp = System.currentTimeMillis();
		// 将当前时间截取到整秒
		temp = temp - temp % 1000;
		String reChange = String.valueOf(temp - 95598L);
		String getTomorrowTimeForXOR = String.valueOf(((temp - 1339948800000L) / 4 + 95598L) * 2);
		String sendData = reChange + ";" + getTomorrowTimeForXOR;
		// 取XOR
		int m = 0;
		for (int i = 0; i < sendData.length(); i++) {
			// m表示laneKey变长的索引值
			if (m == laneKey.length())
				m = 0;
			// Each char of the digits-and-semicolon text is XORed with the key char at the same
			// position modulo the key length, so with a key of length k the char at index k reuses
			// key index 0.
			int xorValue = sendData.charAt(i) ^ laneKey.charAt(m);

			// Only the first code gets no leading separator, so the result reads like "c0;c1;c2".
			if (i == 0)
				rt = rt + xorValue;
			else
				rt = rt + ";" + xorValue;
			
			m++;
		}
		return rt;
	}
	
	/**
	 * Copies the raw resource gdma to gdma.db in the folder that getDatabasePath reports, but only
	 * when that file is missing or iscover is true. With iscover true, an existing file is deleted
	 * first and then replaced.
	 */
	public static void copyDatabaseFile(Context context, boolean iscover) {
		Log.v("", "--------------------------------copyDatabaseFile-");
		File dir = context.getDatabasePath(DATABASE_NAME).getParentFile();
		if (!dir.exists() || iscover) {
			try {
				// mkdir creates only the last folder level and just returns false when it already
				// exists.
				dir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File dbfile = new File(dir, DATABASE_NAME);
		if (!dbfile.exists() || iscover) {
			if (dbfile.exists()) {
				dbfile.delete();
			}

			InputStream instream = null;
			FileOutputStream fos = null;
			try {
				dbfile.createNewFile();
				fos = new FileOutputStream(dbfile);
				instream = context.getResources().openRawResource(R.raw.gdma);
				byte[] buffer = new byte[4096];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
				// bytes is written as soon as it is read.
				while ((count = instream.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
			} catch (Exception e) {
				// Any failure during the copy is only printed, and the method still returns
				// normally.
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing one still lets the
				// other be closed.
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void convertHeightToFitSize(Activity activity, View view, int divide, int padding,int ii,int width) {
		// 按屏幕宽度均分，生成正方形的按钮
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int paddingPx = DensityUtil.dip2px(activity, padding);
		// The square's side is (screen width in px minus DensityUtil.dip2px(padding)) / divide,
		// with integer division. For a 1080 px screen, a converted padding of 60 px and divide 3,
		// that is 340 px.
		int itemWidth =(windowManager.getDefaultDisplay().getWidth()-paddingPx)/divide;
		Log.e("width222", itemWidth+"");
		android.view.ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,itemWidth);
		view.setLayoutParams(lp);
	}
}
