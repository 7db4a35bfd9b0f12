package com.caldenex.trackaship;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import shipservice.ShipService;

/** Starts the app as a user does, and the ship-service replacement from stubs/ on this machine. */
final class TestSupport {
	/**
	 * Null while none runs, and set only by startShipService, which starts one only then.
	 */
	static ShipService shipService;
	/** The ship-service replacement's key and certificate, which the build makes. */
	static final Path KEYS = Paths.get("target/shipmap.p12");

	private TestSupport() {
	}

	/** The replacement answers www.shipmap.example, which stubs/hosts points at 127.0.0.1. */
	static void startShipService() throws Exception {
		if (shipService == null) {
			// Listens on loopback ports 80 and 443, using the ships listed in stubs/ships.tsv.
			shipService = ShipService.start("127.0.0.1", 80, 443, KEYS, GlobalConst.AUTH_INFO, Paths.get("stubs/ships.tsv"));
		}
	}

	static void stopShipService() {
		if (shipService != null) {
			shipService.stop();
			// Cleared so the next startShipService starts a fresh one.
			shipService = null;
		}
	}

	/** The manifest's launcher activity, created, started and resumed. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the app asked to start, as Android would. */
	static <T extends Activity> T follow(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main thread until the condition holds, while background tasks finish. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds. The main looper is idled before each check, so results posted
		// by background threads are applied first.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep gives background threads time between idles.
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the request while the port holds it unanswered, turns the screen, and checks that the
	 * wait dialog went with the old window; then the request fails as it would without a server.
	 */
	static void turnWhileRequestWaits(int port, Callable<Activity> request) throws Exception {
		// Frees the port for the silent socket.
		stopShipService();
		Activity activity;
		// The socket queues connections in its backlog of 50 but never reads or answers, so the
		// request hangs with its wait dialog up. Closing it at the end makes the request fail.
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			activity = request.call();
			// The latest dialog is the wait dialog that the request just showed.
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			// Recreating is what turning the screen does to the activity.
			activity.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(wait.isShowing());
		}
		// The failure arrives after the socket closes, as the request error toast.
		waitUntil(() -> activity.getString(R.string.msg_request_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** One touch event at the view's middle, moved by (dx, dy). */
	static void touch(View view, int action, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the view, so (0, 0) is its middle. The down time and event
		// time are both now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0));
		// Idling runs the click, which the view posts rather than calling at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		touch(view, MotionEvent.ACTION_UP, 0, 0);
	}

	/** A GPS fix, as the device's location provider gives it. */
	static void locate(Activity activity, double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Gives the fix an accuracy of 5 m and the current time, as a device fix carries.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Location listeners run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ViewGroup mapView(MapViewActivity activity) {
		return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	/** The markers the map shows, each an image view of its icon. */
	static List<ImageView> markers(MapViewActivity activity) {
		List<ImageView> markers = new ArrayList<ImageView>();
		ViewGroup map = mapView(activity);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only image views count as markers, so the info window's text view is skipped.
			if (map.getChildAt(i) instanceof ImageView) {
				markers.add((ImageView) map.getChildAt(i));
			}
		}
		return markers;
	}

	static TextView infoWindow(MapViewActivity activity) {
		ViewGroup map = mapView(activity);
		// The info window is taken to be the map view's last child.
		return (TextView) map.getChildAt(map.getChildCount() - 1);
	}
}
