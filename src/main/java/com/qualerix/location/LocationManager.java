/*
 * Turns Wi-Fi scans and step events into a displayed position. Each finished scan becomes a locate
 * request sent on one background thread. A reply of type TYPE_LOCATE is parsed into a floor and a
 * point and posted to the main thread, where it replaces the held location, switches the map floor
 * and is shown. Between fixes, onMove advances that same held location at walking speed when
 * inertial mode is on, and updateOrientation keeps its heading. show() hands the position to the
 * navigation controller while navigation runs, and otherwise moves the map marker.
 */
package com.qualerix.location;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qualerix.location.core.DataPackage;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.core.NetWorkHelper;
import com.qualerix.location.core.RadioInfo;
import com.qualerix.map.MapController;
import com.qualerix.map.NavigateController;
import com.qualerix.utils.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定位控制器：Wi-Fi扫描结果交定位服务器定位，传感器的步行与方向做惯导推算，
 * 结果显示在地图上（楼层变化时切换楼层），导航中交给导航控制器
 */
public class LocationManager implements IWifiScanListener {

	/** 步行速度，米/秒 */
	private static final float WALK_SPEED = 1.2f;

	/**
	 * Bound to the main looper so that onLocation, which touches the map, runs on the UI thread
	 * and not on the network thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 与定位服务器通信的线程 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	private WifiScanManager wifiScanManager;
	private NavigateController navigateController;
	private MyLocation myLocation;
	/**
	 * Off by default, so onMove changes nothing until setInsNaviEnable(true) is called.
	 */
	private boolean insNaviEnable = false;
	private Activity activity;

	/**
	 * On connect, the sensor service is handed this manager; nothing is undone on disconnect.
	 */
	private ServiceConnection sensorConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((SensorService.InertialNavi_Binder) service).getService().setLocationManager(LocationManager.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public LocationManager(Activity activity) {
		this.activity = activity;
		// BIND_AUTO_CREATE starts the service if it is not running; release() unbinds this same
		// connection object, so the instance must stay the one kept in the field.
		activity.bindService(new Intent(activity, SensorService.class), sensorConnection, Context.BIND_AUTO_CREATE);
		wifiScanManager = new WifiScanManager(activity);
		wifiScanManager.setWifiScanListener(this);
		wifiScanManager.startScan();
	}

	/** 释放：停止扫描，解绑传感器服务 */
	public void release() {
		wifiScanManager.unregisterReceiver();
		activity.unbindService(sensorConnection);
	}

	public void setNavigateController(NavigateController navigateController) {
		this.navigateController = navigateController;
	}

	public void setInsNaviEnable(boolean insNaviEnable) {
		this.insNaviEnable = insNaviEnable;
	}

	@Override
	public void onStartScan(RadioInfo radioInfo) {
		Log.i("wifi scan start");
	}

	@Override
	public void onScanning(RadioInfo radioInfo) {
		Log.i("wifi scans " + radioInfo.scanQueueSize());
	}

	@Override
	public void onScanFinish(RadioInfo radioInfo) {
		final DataPackage request = new DataPackage(DataPackage.TYPE_LOCATE, radioInfo.getBytes());
		// The pool has a single thread, so requests go out one at a time and their results are
		// posted in the order the scans finished.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DataPackage result = NetWorkHelper.resendControl(request);
					String data = new String(result.Data, "UTF-8");
					// Any other reply type, such as TYPE_NO_LOCATION, carries a reason text and
					// leaves the held location unchanged.
					if (result.Type != DataPackage.TYPE_LOCATE) {
						Log.i("no location: " + data);
						return;
					}
					// The reply is "floor,x,y"; for example "F2,10.5,4" gives floor F2 at point
					// (10.5, 4).
					String[] v = data.split(",");
					final MyLocation location = new MyLocation(v[0],
							new PointF(Float.parseFloat(v[1]), Float.parseFloat(v[2])));
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLocation(location);
						}
					});
				} catch (IOException e) {
					Log.e("location server: " + e.getMessage());
				}
			}
		});
	}

	private void onLocation(MyLocation location) {
		// A server fix carries no heading, so the last known orientation is copied over before the
		// old location is dropped.
		if (myLocation != null)
			location.orientation = myLocation.orientation;
		myLocation = location;
		// With no map view yet the fix is still kept, but no floor switch or display happens.
		if (MapController.mapView == null)
			return;
		MapController.createInstance().swicthFloor(location.Floor, MapController.FloorSwitch.AUTO_CHANGE);
		show();
	}

	private void show() {
		// Display goes to the navigation controller only when navigation is running and a
		// controller has been set; otherwise the marker moves.
		if (NavigateController.isNavigation && navigateController != null)
			navigateController.onNavigation(myLocation);
		else
			MapController.createInstance().location(myLocation.getX(), myLocation.getY());
	}

	/**
	 * 步行：惯导开启时，上次位置沿方向前进 速度×时长
	 * @param orientation 方位角，北为0，东为90
	 * @param duration 毫秒
	 */
	public void onMove(int orientation, long duration) {
		if (!insNaviEnable || myLocation == null || MapController.mapView == null)
			return;
		// Dead-reckoning step of 1.2 m/s times the duration. For example, orientation 90 for 500
		// ms gives d = 0.6, which adds 0.6 to x and about 0 to y. The point is changed in place,
		// so the held location moves without a new object being made.
		double d = WALK_SPEED * duration / 1000.0;
		myLocation.LocPointF.x += d * Math.sin(Math.toRadians(orientation));
		myLocation.LocPointF.y += d * Math.cos(Math.toRadians(orientation));
		show();
	}

	/**
	 * 静止：位置停在最后一点，直到下一次定位或步行
	 */
	public void stopMove() {
		// Only logs; the held location is left as it is.
		Log.i("stop move");
	}

	/**
	 * Stored on the held location so that the next server fix inherits it, and sent to the map
	 * marker only once a map view exists.
	 */
	public void updateOrientation(int orientation) {
		if (myLocation != null)
			myLocation.orientation = orientation;
		if (MapController.mapView != null)
			MapController.createInstance().setPostionAngle(orientation);
	}
}
