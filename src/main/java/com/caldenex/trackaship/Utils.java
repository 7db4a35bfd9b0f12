package com.caldenex.trackaship;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Utils {
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	public static final String url = "http://tracking.example/track/services/DeviceDataLogService.asmx";

	public static final int timeOut = 1000 * 60;

	/***
	 * Gets the current state of the gps
	 ***/
	public static boolean getGpsStatus(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/***
	 * Gets the IEMI of the mobile device
	 ***/
	public static String getIEMI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/***
	 * Gets the mobile number of the mobile device
	 ***/
	public static String getMobileNumber(Context context) {
		// Stays "UnKnown" only if an exception is thrown. getLine1Number itself may return null or
		// an empty string.
		String strMobileNo = "UnKnown";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			strMobileNo = tm.getLine1Number();
		} catch (Exception ex) {

		}

		return strMobileNo;
	}

	/***
	 * Detect whether the specified service was started or not
	 ***/
	public static ComponentName isServiceExisted(Context context,
			String className) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the match is not limited by list
		// size.
		List<RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);

		// Returns the first running service whose class name matches exactly, or null when nothing
		// matches.
		if (runningService.size() > 0) {
			for (int i = 0; i < runningService.size(); i++) {
				RunningServiceInfo info = runningService.get(i);
				ComponentName serviceCMP = info.service;
				if (serviceCMP.getClassName().equals(className)) {
					return serviceCMP;
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/***
	 * Compute the difference in minutes between date1 and date2
	 */
	public static long calcDiffMinutes(long date1, long date2) {
		long _1min = 60 * 1000; // 60 seconds
		// Integer division truncates toward zero. Example: a 150000 ms difference gives 2, and
		// -90000 gives -1. The result is negative when date2 is before date1.
		return (date2 - date1) / _1min;
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param observedLocation
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	public static boolean isBetterLocation(Location observedLocation,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = observedLocation.getTime()
				- currentBestLocation.getTime();
		// Beyond two minutes in either direction, time alone decides and accuracy is not compared.
		boolean bSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean bSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean bIsNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved
		if (bSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (bSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (observedLocation.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean bIsLessAccurate = accuracyDelta > 0;
		boolean bIsMoreAccurate = accuracyDelta < 0;
		// A new fix up to 200 m less accurate is still accepted if it is newer and from the same
		// provider.
		boolean bIsSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean bIsFromSameProvider = isSameProvider(
				observedLocation.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (bIsMoreAccurate) {
			return true;
		} else if (bIsNewer && !bIsLessAccurate) {
			return true;
		} else if (bIsNewer && !bIsSignificantlyLessAccurate
				&& bIsFromSameProvider) {
			return true;
		}

		return false;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Treats two null providers as the same and null against non-null as different.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * function to send sms. Returns true if the SMS was handed to the
	 * SmsManager, false if an error occurred.
	 */
	public static boolean sendSMS(Context context, String strPhoneNo,
			String strMsg) {
		boolean bIsSent = false;
		try {
			SmsManager smsManager = SmsManager.getDefault();

			String SENT = "SMS_SENT";

			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
					new Intent(SENT), 0);

			// The result only means the message was handed to SmsManager, not that it was
			// delivered.
			smsManager.sendTextMessage(strPhoneNo, null, strMsg, null, null);
			bIsSent = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bIsSent;
	}

	/**
	 * Hide keyboard
	 * 
	 * @param activity
	 */
	public static void hide_keyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		// With no focused view, a new unattached View is used so there is still an object to pass
		// for its window token.
		if (v == null) {
			v = new View(activity);
		}
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * create httpclient with SSL Cache
	 * 
	 * @param argContext
	 * @param cTimeout
	 * @param sTimeout
	 * @return
	 */
	public synchronized static HttpClient createHttpSSLClientWithCache(
			Context argContext, int cTimeout, int sTimeout) {
		// create SSLSessionCache for caching
		SSLSessionCache cache;

		// A null context gives a socket factory with no session cache.
		if (argContext == null) {
			cache = null;
		} else {
			cache = new SSLSessionCache(argContext);
		}

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpConnectionParams.setConnectionTimeout(params, cTimeout);
		HttpConnectionParams.setSoTimeout(params, sTimeout);

		// Turns off Expect: 100-continue so request bodies are sent without waiting for an interim
		// response from the server.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		// Register standard protocols.
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		final SSLSocketFactory sslSocketFactory = SSLCertificateSocketFactory
				.getHttpSocketFactory(sTimeout, cache);

		sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		// A thread-safe connection manager lets the returned client be shared across threads.
		final ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		return new DefaultHttpClient(connectionManager, params);

	}

	/**
	 * httpClient without Authorization
	 * 
	 * @param argContext
	 * @param targetURL
	 * @return
	 * @throws IOException
	 */
	public static String getHttpSSL(Context argContext,
			String targetURL) throws IOException {
		InputStream is = null;
		HttpClient httpclient = Utils.createHttpSSLClientWithCache(argContext,
				timeOut, timeOut);
		HttpGet request = new HttpGet(targetURL);
		HttpResponse response = null;
		String result = "";

		Log.d("needman", "getHttp : " + targetURL);
		// Asks the server to close the connection after this one response.
		request.addHeader("Connection", "close");

		// A ClientProtocolException is logged and the method returns an empty string, but an
		// IOException is rethrown to the caller.
		try {
			// get the stream
			response = httpclient.execute(request);
		} catch (ClientProtocolException e) {
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e1) {
			Log.d("log", "Network IOException");
			throw e1;
		}
		if (response != null) {
			try {
				is = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
				throw e;
			}
			// The stream is read as UTF-8 and closed by convertStreamToString. Every line,
			// including the last, ends with a newline in the result.
			result = Utils.convertStreamToString(is, "utf-8");
			Log.d("log", "result = " + result);
		}
		return result;
	}

	public static String getHttpWithAuth(Context argContext,
			String targetURL) throws IOException {
		InputStream is = null;
		HttpClient httpclient = Utils.createHttpSSLClientWithCache(argContext,
				timeOut, timeOut);
		HttpGet request = new HttpGet(targetURL);
		HttpResponse response = null;
		String result = "";

		Log.d("needman", "getHttp : " + targetURL);
		request.addHeader("Connection", "close");

		// NO_WRAP keeps the Base64 value on one line, because a line break would split the header.
		String encodedValue = "Basic "
				+ Base64.encodeToString(GlobalConst.AUTH_INFO.getBytes(), Base64.NO_WRAP);

		request.setHeader("Authorization", encodedValue);

		try {
			// get the stream
			response = httpclient.execute(request);
		} catch (ClientProtocolException e) {
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e1) {
			Log.d("log", "Network IOException");
			throw e1;
		}
		if (response != null) {
			try {
				is = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
				throw e;
			}
			// Same read as in getHttpSSL: UTF-8, closed after reading, each line ending in a
			// newline.
			result = Utils.convertStreamToString(is, "utf-8");
			Log.d("log", "result = " + result);
		}
		return result;
	}

	/**
	 * Gets the content of the Stream as a string
	 * 
	 * @param argStream
	 *            InputStream to read
	 * @param strCharSet
	 *            the charset for this input stream
	 * @return the content if the stream as a string
	 */
	public static String convertStreamToString(InputStream argStream,
			String strCharSet) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					argStream, strCharSet));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips the line terminators, so each line is rejoined with a single
				// newline whatever the original terminators were.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				argStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}// convertStreamToString

	/***
	 * Allocate the specific bitmap from resource .
	 * 
	 * @param context
	 *            the context interface.
	 * @param resId
	 *            the resource id of the decoded bitmap.
	 * @return the decoded bitmap.
	 ***/
	public static synchronized Bitmap getSafeDecodeBitmapFromRes(
			Context context, int resId, int maxSize) {
		Bitmap bitmap = null;

		try {
			// Decode image size
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// First pass reads only the dimensions into outHeight and outWidth without allocating
			// pixels, so the sample size can be chosen before the real decode.
			bfo.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, bfo);

			// Only downsamples when the pixel area reaches maxSize squared; a maxSize of zero or
			// less always decodes at full size.
			if (maxSize > 0
					&& bfo.outHeight * bfo.outWidth >= maxSize * maxSize) {
				// Picks a power of two near maxSize / longest side, taking the log in base 0.5.
				// Example: a 2000px longest side with maxSize 500 gives ratio 0.25, log0.5 of that
				// is 2, so inSampleSize is 4 and the decode is about 500px. The product outHeight
				// * outWidth is int arithmetic.
				bfo.inSampleSize = (int) Math.pow(2, (int) Math.round(Math
						.log(maxSize
								/ (double) Math.max(bfo.outHeight, bfo.outWidth))
						/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			bfo.inJustDecodeBounds = false;
			bfo.inPurgeable = true;
			bfo.inDither = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId,
					bfo);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}

	/***
	 * Rotate the bitmap .
	 * 
	 * @param bitmap
	 *            the original bitmap.
	 * @param degrees
	 *            the rotation degrees.
	 ***/
	public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap,
			int degrees) {
		// A zero rotation or a null bitmap returns the input unchanged.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();

			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);

				// createBitmap can return the same instance; it is recycled only when a new one
				// was made, otherwise the returned bitmap would already be recycled.
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}// GetRotatedBitmap

	/***
	 * Crop the transparent borders off the bitmap .
	 * 
	 * @param bmpOriginal
	 *            Bitmap to crop .
	 * @return the crop bitmap .
	 ***/
	public static Bitmap getBitmapWithoutSpace(Bitmap bmpOriginal) {
		Bitmap bitmap = null;
		try {
			final int HEIGHT = bmpOriginal.getHeight();
			final int WIDTH = bmpOriginal.getWidth();
			// Reads every pixel into one array, row-major, so pixel (x, y) is at y * WIDTH + x.
			int[] pixels = new int[HEIGHT * WIDTH];

			bmpOriginal.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);

			boolean bCropLeft = false;
			boolean bCropTop = false;
			boolean bCropRight = false;
			boolean bCropBottom = false;

			int nCropLeft = 0;
			int nCropTop = 0;
			int nCropRight = 0;
			int nCropBottom = 0;

			int x = 0;
			int y = 0;

			// Find the left border.
			for (x = 0; x < WIDTH; x++) {
				for (y = 0; y < HEIGHT; y++) {
					if (pixels[(y * WIDTH) + x] != Color.TRANSPARENT) {
						bCropLeft = true;
						break;
					}
				}// for

				if (bCropLeft) {
					nCropLeft = x;
					break;
				}
			}// for

			// Find the right border.
			for (x = WIDTH - 1; x >= 0; x--) {
				for (y = 0; y < HEIGHT; y++) {
					if (pixels[(y * WIDTH) + x] != Color.TRANSPARENT) {
						bCropRight = true;
						break;
					}// if
				}// for

				if (bCropRight) {
					nCropRight = x;
					break;
				}// if
			}// for

			// Find the upper border.
			for (y = 0; y < HEIGHT; y++) {
				for (x = 0; x < WIDTH; x++) {
					if (pixels[(y * WIDTH) + x] != Color.TRANSPARENT) {
						bCropTop = true;
						break;
					}
				}// for

				if (bCropTop) {
					nCropTop = y;
					break;
				}
			}// for

			// Find the lower border.
			for (y = HEIGHT - 1; y >= 0; y--) {
				for (x = 0; x < WIDTH; x++) {
					if (pixels[(y * WIDTH) + x] != Color.TRANSPARENT) {
						bCropBottom = true;
						break;
					}
				}// for

				if (bCropBottom) {
					nCropBottom = y;
					break;
				}
			}// for

			// The bounds found are inclusive, so the size is one more than their difference. A fully
			// transparent bitmap leaves all four bounds at 0 and keeps only its first pixel.
			bitmap = Bitmap.createBitmap(bmpOriginal, nCropLeft, nCropTop,
					nCropRight - nCropLeft + 1, nCropBottom - nCropTop + 1);

			// The original is recycled once a new bitmap exists; callers must not use bmpOriginal
			// after this call when the returned bitmap differs from it.
			if (bitmap != bmpOriginal) {
				bmpOriginal.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}
}
