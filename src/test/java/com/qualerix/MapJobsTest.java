/*
 * Checks the map library's jobs L1 to L7 and its routing-error rule under Robolectric. setUp
 * starts RouteServer and PositionServer, grants permissions, adds accelerometer and magnetic
 * sensors, and binds a SensorService. It then registers a 480 by 800 MapView with floor F1 on a
 * new Activity, and tearDown releases it. Tests drive the MapController directly or through
 * helpers. navigate starts a route and records each INavigation callback in navi. scan delivers
 * one Wi-Fi broadcast, await polls a condition while idling the main looper, and layer and marker
 * read a floor's graphics layers.
 */
package com.qualerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.qualerix.location.INavigation;
import com.qualerix.location.SensorService;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.model.NavigationInfo;
import com.qualerix.map.LayerManager;
import com.qualerix.map.MapController;
import com.qualerix.map.MapElement;
import com.qualerix.map.NavigateController;
import com.zentetor.sdcx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mapserver.PositionServer;
import mapserver.RouteServer;

/** Jobs L1-L7 of the map library on its stand-ins, and the rules they rest on. The library needs no app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapJobsTest {

	private Activity activity;
	private MapView mapView;
	private MapController mc;
	/**
	 * A synchronized list, so callbacks added from another thread and reads by the test cannot
	 * race.
	 */
	private final List<String> navi = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		RouteServer.start();
		PositionServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		// the device: sensors and the bound SensorService
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		SensorService service = Robolectric.setupService(SensorService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
				service.onBind(new Intent()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity);
		activity.setContentView(mapView);
		mapView.layout(0, 0, 480, 800);
		mc = MapController.createInstance();
		mc.registerMapView(mapView, R.drawable.map_location, "F1", activity);
		// Runs the tasks queued on the main looper during registration before any test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		mc.releseMapview();
	}

	@Test
	public void l1_registerLoadsFirstFloor() {
		Layer[] layers = mapView.getLayers();
		assertEquals(2, layers.length);
		assertEquals("file:///sdcard/qualerix/111/F1", ((ArcGISLocalTiledLayer) layers[0]).getUrl());
		assertSame(layers[1], LayerManager.get("F1").groupLayer);
		// The resolution is compared to nine decimals, so a change to the initial extent or to the
		// 480 by 800 layout changes it.
		assertEquals(0.379167725002117, mapView.getResolution(), 1e-9);
		assertNotNull(mc.getQueryController());
	}

	@Test
	public void l2_switchFloorTellsListenerAndShowsOnlyThatFloor() {
		final List<String> changes = new ArrayList<String>();
		mc.setMapChangeListener(new MapController.IMapViewChangeListener() {
			@Override
			public void onMapChange(String floorName) {
				changes.add(floorName);
			}
		});
		mc.swicthFloor("B1", MapController.FloorSwitch.ONCLICK_CHANGE);
		// Switching to B1 twice notifies the listener only once, as the final list shows. The
		// layer count goes from 2 to 4, so B1's two layers are added beside F1's rather than
		// replacing them.
		mc.swicthFloor("B1", MapController.FloorSwitch.ONCLICK_CHANGE);
		assertEquals(4, mapView.getLayers().length);
		assertFalse(LayerManager.get("F1").groupLayer.isVisible());
		assertTrue(LayerManager.get("B1").tiledLayer.isVisible());
		// Going back to F1 adds no more layers; F1's existing group layer is shown again.
		mc.swicthFloor("F1", MapController.FloorSwitch.ONCLICK_CHANGE);
		assertEquals(4, mapView.getLayers().length);
		assertTrue(LayerManager.get("F1").groupLayer.isVisible());
		assertEquals("[B1, F1]", changes.toString());
	}

	@Test
	public void l3_elementAtClickedPoint() throws Exception {
		// a map view released during a navigation leaves none behind for the next one
		NavigateController.isNavigation = true;
		mc.releseMapview();
		// Calling setUp again after the release gives the rest of this test a new MapView and
		// MapController.
		setUp();
		// Clicks are given in map coordinates and turned into screen pixels, because
		// getOnClickForData takes screen floats.
		Point screen = mapView.toScreenPoint(new Point(30, 32));
		MapElement room = mc.getOnClickForData((float) screen.getX(), (float) screen.getY());
		assertEquals("Cinema JH102 F1", room.name + " " + room.id + " " + room.floor);
		// Confirms the returned JTS geometry really contains the clicked map point (30, 32).
		assertTrue(room.geometry.contains(room.geometry.getFactory().createPoint(new com.vividsolutions.jts.geom.Coordinate(30, 32))));
		Point corridor = mapView.toScreenPoint(new Point(30, 20));
		// A point inside no element, here (30, 20), gives null rather than the nearest element.
		assertNull(mc.getOnClickForData((float) corridor.getX(), (float) corridor.getY()));
		// B1 reads the park table, which has no SNO column in the query
		mc.swicthFloor("B1", MapController.FloorSwitch.ONCLICK_CHANGE);
		screen = mapView.toScreenPoint(new Point(5, 6));
		MapElement place = mc.getOnClickForData((float) screen.getX(), (float) screen.getY());
		assertEquals("P-004 null B1", place.name + " " + place.id + " " + place.floor);
	}

	@Test
	public void l4_closestElementAndElementByName() throws Exception {
		// The third argument filters by name, and the answer depends on the point: with "C" it is
		// Clothes near (35, 5) but Cafe near (2, 38).
		MapElement near = mc.getQueryController().getClosestPoint("F1", new Point(35, 5), "C");
		assertEquals("Clothes", near.name);
		assertEquals("Cafe", mc.getQueryController().getClosestPoint("F1", new Point(2, 38), "C").name);
		assertEquals("P-003", mc.getQueryController().getClosestPoint("B1", new Point(40, 30), "P").name);
		// A filter that matches nothing gives null.
		assertNull(mc.getQueryController().getClosestPoint("F1", new Point(0, 0), "Zoo"));
		// getElementByName also resolves ids: JH105 gives Lift and JHP001 gives P-001.
		assertEquals("Lift", mc.getQueryController().getElementByName("F1", "JH105").name);
		assertEquals("P-001", mc.getQueryController().getElementByName("B1", "JHP001").name);
		// a room name is looked up on its floor
		assertEquals("Cafe", mc.getQueryController().getElementByName("F1", "Cafe").name);
		// Cafe asked for on B1 gives null, so a lookup does not fall back to other floors.
		assertNull(mc.getQueryController().getElementByName("B1", "Cafe"));
	}

	@Test
	public void l5_positionHeadingCentreCallout() throws Exception {
		mc.location(10, 30);
		// Two positions leave a single marker graphic on F1's layer 2, at the latest point, so
		// each location call replaces the marker.
		mc.location(12, 30);
		GraphicsLayer f1 = layer("F1", 2);
		assertEquals(1, f1.getGraphicIDs().length);
		assertEquals(new Point(12, 30), marker("F1"));
		mc.setPostionAngle(45);
		assertEquals(45, ((PictureMarkerSymbol) f1.getGraphic(f1.getGraphicIDs()[0]).getSymbol()).getAngle(), 0);
		// centerTo moves the centre at once, but the callout stays hidden until the looper has
		// advanced 600 ms.
		mc.centerTo(new Point(12, 30), new TextView(activity));
		assertEquals(new Point(12, 30), mapView.getCenter());
		assertFalse(mapView.getCallout().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(mapView.getCallout().isShowing());
		// on another floor the marker is drawn again on that floor's layer, with no route asked for yet
		mc.getNavigateController(activity, R.drawable.map_arrow, R.drawable.map_start, R.drawable.map_end);
		mc.swicthFloor("B1", MapController.FloorSwitch.AUTO_CHANGE);
		assertFalse(mapView.getCallout().isShowing());
		mc.location(20, 20);
		assertEquals(new Point(20, 20), marker("B1"));
	}

	@Test
	public void l6_navigationAcrossFloorsToArrival() throws Exception {
		// Routes from (10, 32) on F1 to (5, 6) on B1, with the centre point (52, 32) that navigate
		// always sets.
		NavigateController nc = navigate(new Point(10, 32), "F1", new Point(5, 6), "B1");
		// a position before the route is drawn moves the marker only
		nc.onNavigation(new MyLocation("F1", new PointF(10, 32)));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return NavigateController.isNavigation;
			}
		});
		// navi holds only the start entry, so the position sent before drawing produced no step
		// callback.
		assertEquals("[start TURN_LEFT 42 Turn left, go 42 m]", navi.toString());
		// F1's layer 0 holds the route polyline, and its fifth and last point is the centre point
		// (52, 32), where the F1 leg ends.
		Polyline line = (Polyline) layer("F1", 0).getGraphic(layer("F1", 0).getGraphicIDs()[0]).getGeometry();
		assertEquals(5, line.getPointCount());
		assertEquals(new Point(52, 32), line.getPoint(4));
		// During navigation F1's layer 1 holds exactly one graphic, and after arrival B1's layer 1
		// is checked to be empty.
		assertEquals(1, layer("F1", 1).getGraphicIDs().length);
		// A click at the screen centre (240, 400) returns null while navigating.
		assertNull(mc.getOnClickForData(240, 400));
		// The position (51, 21) adds the second navi entry, a step with the start's maneuver and
		// length, and recentres the map on that point.
		nc.onNavigation(new MyLocation("F1", new PointF(51, 21)));
		assertEquals("step TURN_LEFT 42", navi.get(1));
		assertEquals(new Point(51, 21), mapView.getCenter());
		// the user takes the lift: the B1 leg is drawn from the results solved at the start
		mc.swicthFloor("B1", MapController.FloorSwitch.AUTO_CHANGE);
		// Idling runs the work queued by the switch, which reports the start of the B1 leg.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first 19 characters, up to the length 47, are compared, so the rest of the text
		// is not checked.
		assertEquals("start TURN_RIGHT 47", navi.get(2).substring(0, 19));
		assertTrue(layer("B1", 0).getGraphicIDs().length > 3);
		nc.onNavigation(new MyLocation("B1", new PointF(5, 14)));
		assertEquals("finish true", navi.get(3));
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("B1", 1).getGraphicIDs().length);
		// back on F1, whose route is gone: no steps to switch to
		mc.swicthFloor("F1", MapController.FloorSwitch.AUTO_CHANGE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(nc.isSwicthRouteInfo());
		assertNull(nc.swicthRouteInfo(0));
	}

	@Test
	public void l7_wifiScanAndSensorsMoveThePosition() throws Exception {
		// Wi-Fi turned off: the next scan turns it on again and still hears each result once
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The phone reports GPRS with LAC 17 and CID 4321; the server later records the cell as
		// "4321,17", CID first.
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(17, 4321);
		shadowOf(phone).setCellLocation(cell);
		// Wi-Fi: the strongest access point is on B1, so the map switches floor
		scan("0a:00:00:00:02:04", -40, "0a:00:00:00:02:05", -50, "0a:00:00:00:01:01", -70, "0b:00:00:00:00:00", -30);
		// Waits until LayerManager knows B1 and B1's marker layer holds a graphic.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return LayerManager.isExsit("B1") && marker("B1") != null;
			}
		});
		assertEquals("4321,17", PositionServer.start().lastCell);
		// With exactly one receiver registered for scan results, each scan is handled once even
		// after Wi-Fi was turned back on.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
		Point fix = marker("B1");
		assertEquals(5.9, fix.getX(), 0.05);
		assertEquals(8, fix.getY(), 0.05);
		assertTrue(LayerManager.get("B1").groupLayer.isVisible());
		// sensors: facing east, then walking
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] { -20, 0, -40 }).build());
		GraphicsLayer b1 = layer("B1", 2);
		assertEquals(90, ((PictureMarkerSymbol) b1.getGraphic(b1.getGraphicIDs()[0]).getSymbol()).getAngle(), 0);
		Thread.sleep(50);
		// Twenty-one readings swing 1.0 either side of 9.8 (8.8, 10.8, 8.8, and so on). Afterwards
		// x has grown and y is unchanged within 0.001, so the move follows the 90 heading.
		for (int i = 0; i < 21; i++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, i % 2 == 0 ? 8.8f : 10.8f }).build());
		assertTrue(marker("B1").getX() > fix.getX());
		assertEquals(fix.getY(), marker("B1").getY(), 1e-3);
		// on LTE the cell goes to the server too
		cell = new GsmCellLocation();
		cell.setLacAndCid(18, 8765);
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(phone).setCellLocation(cell);
		// A single result is enough here; await then polls until PositionServer's lastCell holds
		// the new CID and LAC.
		scan("0a:00:00:00:02:04", -40);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "8765,18".equals(PositionServer.start().lastCell);
			}
		});
		// a position passed on (in an intent, or saved) is written whole
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java serialization in which Floor and both coordinates must
		// survive, with 5.9f reading back as 5.9.
		new ObjectOutputStream(bytes).writeObject(new MyLocation("B1", new PointF(5.9f, 8)));
		MyLocation saved = (MyLocation) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("B1 5.9 8.0", saved.Floor + " " + saved.getX() + " " + saved.getY());
		// a sensor service with no location manager to tell
		Robolectric.setupService(SensorService.class).setLocationManager(null);
	}

	// rule: routing refused -> onNaviError, nothing drawn
	@Test
	public void errorsLeaveTheMapAsItWas() throws Exception {
		// Here the end floor is null and the start is a default Point().
		navigate(new Point(), "F1", new Point(30, 30), null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return navi.contains("error");
			}
		});
		// Idling after the error lets any queued drawing run before the route layer is checked for
		// emptiness.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NavigateController.isNavigation);
		assertEquals(0, layer("F1", 0).getGraphicIDs().length);
	}

	private NavigateController navigate(Point start, String startFloor, Point end, String endFloor) throws Exception {
		// Each call registers a new callback that writes one short string per event into navi:
		// start with maneuver, length and text; step with maneuver and length; finish with isAuto;
		// or "error".
		NavigateController nc = mc.getNavigateController(activity, R.drawable.map_arrow, R.drawable.map_start, R.drawable.map_end);
		nc.setNavigationCallBack(new INavigation() {
			public void onNaviError() {
				navi.add("error");
			}

			public void startNavigation(NavigationInfo step) {
				navi.add("start " + step.maneuver + " " + step.routeLength + " " + step.getText());
			}

			public void onNavigation(NavigationInfo step) {
				navi.add("step " + step.maneuver + " " + step.routeLength);
			}

			public void finishNavigation(boolean isAuto) {
				navi.add("finish " + isAuto);
			}
		});
		NavigationInfo info = new NavigationInfo();
		info.startPoint = start;
		info.startFloor = startFloor;
		info.centerPoint = new Point(52, 32);
		info.endPoint = end;
		info.endFloor = endFloor;
		// startNavigation returns without waiting, so callers use await until the route is drawn.
		nc.startNavigation(info);
		return nc;
	}

	/** one scan delivered; the scan loop then finds no more results */
	private void scan(Object... bssidLevels) {
		// Arguments alternate BSSID and level, as in ("a", -40, "b", -50); an odd count throws
		// ArrayIndexOutOfBoundsException.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < bssidLevels.length; i += 2) {
			ScanResult r = new ScanResult();
			r.BSSID = (String) bssidLevels[i];
			r.level = (Integer) bssidLevels[i + 1];
			results.add(r);
		}
		// Draining the looper first means runOneTask below runs the broadcast rather than earlier
		// queued work.
		shadowOf(Looper.getMainLooper()).idle();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(results);
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// runOneTask delivers only the broadcast, and clearing the results afterwards means the
		// scan the receiver starts next sees an empty list.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls at most 500 times with a 20 ms sleep and a main-looper idle each time, about 10 s
		// in all; the final assert fails the test if the condition is still false.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static GraphicsLayer layer(String floor, int index) {
		// Tests read index 0 for the route line and index 2 for the position marker.
		return (GraphicsLayer) LayerManager.get(floor).groupLayer.getLayer(index);
	}

	private static Point marker(String floor) {
		GraphicsLayer layer = layer(floor, 2);
		int[] ids = layer.getGraphicIDs();
		// Only the first graphic is read, and an empty layer gives null, which the await
		// conditions rely on.
		return ids.length == 0 ? null : (Point) layer.getGraphic(ids[0]).getGeometry();
	}
}
