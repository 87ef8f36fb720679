/*
 * Runs the map library end to end in one Robolectric test and prints what happens. It starts
 * RouteServer and PositionServer, grants permissions, binds a SensorService, and registers a
 * MapView on a new Activity with floor F1. It then clicks map points, switches floors, and queries
 * the closest element. Wi-Fi scans move the position marker, and a navigation from that marker to
 * a point on B1 is walked with further scans. The helpers use the activity and mc fields, which
 * run() sets before calling any of them.
 */
package com.qualerix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.qualerix.location.INavigation;
import com.qualerix.location.SensorService;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.map.LayerManager;
import com.qualerix.map.MapController;
import com.qualerix.map.MapElement;
import com.qualerix.map.NavigateController;
import com.zentetor.sdcx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mapserver.PositionServer;
import mapserver.RouteServer;

/**
 * The map library's example: the host's part on an Activity, against the stand-in routing and positioning
 * servers. Runs only when asked: mvn -B test -Dtest=MapExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapExample {

	private Activity activity;
	private MapController mc;

	@Test
	public void run() throws Exception {
		RouteServer.start();
		PositionServer.start();
		// the device: Wi-Fi and phone permissions, the SensorService that the library binds
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		SensorService sensors = Robolectric.setupService(SensorService.class);
		// Binding to SensorService then hands back this instance's binder, so the library talks to
		// the service set up just above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
				sensors.onBind(new Intent()));

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(activity);
		activity.setContentView(mapView);
		mapView.layout(0, 0, 480, 800);
		mc = MapController.createInstance();
		mc.registerMapView(mapView, R.drawable.map_location, "F1", activity);
		mc.setMapChangeListener(new MapController.IMapViewChangeListener() {
			public void onMapChange(String floorName) {
				System.out.println("floor shown: " + floorName);
			}
		});
		System.out.println("registerMapView: " + mapView.getLayers().length + " layers, resolution " + mapView.getResolution());

		print("click on F1", click(mapView, 30, 32));
		mc.swicthFloor("B1", MapController.FloorSwitch.ONCLICK_CHANGE);
		print("click on B1", click(mapView, 5, 6));
		print("closest 'P' to (40,30) on B1", mc.getQueryController().getClosestPoint("B1", new Point(40, 30), "P"));
		mc.swicthFloor("F1", MapController.FloorSwitch.ONCLICK_CHANGE);

		// This first scan places the marker, and that position becomes the navigation start below.
		scan("0a:00:00:00:01:01", -45, "0a:00:00:00:01:02", -60, "0a:00:00:00:01:04", -75);

		NavigateController nc = mc.getNavigateController(activity, R.drawable.map_arrow, R.drawable.map_start, R.drawable.map_end);
		nc.setNavigationCallBack(new INavigation() {
			public void onNaviError() {
				System.out.println("navigation error");
			}

			public void startNavigation(NavigationInfo step) {
				System.out.println("navigation drawn, first step: " + step.getText());
			}

			public void onNavigation(NavigationInfo step) {
				System.out.println("step: " + step.getText());
			}

			public void finishNavigation(boolean isAuto) {
				System.out.println("navigation finished, arrived: " + isAuto);
			}
		});
		NavigationInfo trip = new NavigationInfo();
		// marker() must not be null here: the start is whatever position the earlier scan left.
		trip.startPoint = (Point) marker().getGeometry();
		trip.startFloor = "F1";
		trip.centerPoint = new Point(52, 32);
		trip.endPoint = new Point(5, 6);
		trip.endFloor = "B1";
		System.out.println("navigate from " + text(trip.startPoint) + " on F1 by the lift to P-004 on B1");
		nc.startNavigation(trip);
		// Waits up to 500 rounds of a 20 ms sleep plus a looper idle, about 10 s, for
		// isNavigation; it goes on without failing if that never becomes true.
		for (int i = 0; i < 500 && !NavigateController.isNavigation; i++)
			idle();
		// walking: each Wi-Fi scan hears the access point nearest to the user
		scan("0a:00:00:00:01:02", -40);
		scan("0a:00:00:00:01:03", -40);
		scan("0a:00:00:00:02:03", -40);
		scan("0a:00:00:00:02:04", -40);
		mc.releseMapview();
	}

	private MapElement click(MapView mapView, double x, double y) {
		// Map coordinates are turned into screen pixels first because getOnClickForData takes
		// screen coordinates as floats.
		Point screen = mapView.toScreenPoint(new Point(x, y));
		return mc.getOnClickForData((float) screen.getX(), (float) screen.getY());
	}

	private static void print(String what, MapElement e) {
		// A null element prints "nothing" instead of its fields.
		System.out.println(what + ": " + (e == null ? "nothing" : e.name + " " + e.id + " " + e.floor + " " + e.geometry));
	}

	/** one scan; the positioning server's answer moves the marker */
	private void scan(Object... bssidLevels) throws InterruptedException {
		// Arguments alternate BSSID and signal level, so scan("a", -45, "b", -60) builds two
		// results; an odd count throws an index error and a wrong type throws ClassCastException.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < bssidLevels.length; i += 2) {
			ScanResult r = new ScanResult();
			r.BSSID = (String) bssidLevels[i];
			r.level = (Integer) bssidLevels[i + 1];
			results.add(r);
		}
		// Draining the looper first makes the marker captured next the one from before this scan.
		idle();
		Graphic before = marker();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(results);
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// deliver this scan alone: the scan loop starts the next one at once
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Clearing the results at once means the scan the loop starts next finds nothing, so only
		// this scan's results are used.
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		// Waits up to about 10 s until marker() returns a different Graphic object; the check
		// compares identity, not position.
		for (int i = 0; i < 500 && marker() == before; i++)
			idle();
		System.out.println("Wi-Fi scan " + results.size() + " APs -> position " + text((Point) marker().getGeometry()) + " on " + floor());
	}

	/** the floor whose layers are shown */
	private static String floor() {
		// Only F1 is checked, so any state with F1's group layer hidden is reported as B1.
		return LayerManager.get("F1").groupLayer.isVisible() ? "F1" : "B1";
	}

	/** the position marker: each position is a new Graphic */
	private Graphic marker() {
		// Index 2 of a floor's group layer is read as the layer that holds the position marker.
		GraphicsLayer layer = (GraphicsLayer) LayerManager.get(floor()).groupLayer.getLayer(2);
		int[] ids = layer.getGraphicIDs();
		return ids.length == 0 ? null : layer.getGraphic(ids[0]);
	}

	private static String text(Point p) {
		// Locale.US keeps the decimal separator a dot whatever the default locale is.
		return String.format(Locale.US, "(%.1f, %.1f)", p.getX(), p.getY());
	}

	private static void idle() throws InterruptedException {
		// The sleep gives other threads time to post work before the main looper runs every queued
		// task.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
