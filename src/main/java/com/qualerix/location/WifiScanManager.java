/*
 * Runs a continuous Wi-Fi scan loop and gathers cell tower identifiers, reporting progress to an
 * IWifiScanListener through a shared RadioInfo. The constructor registers a broadcast receiver for
 * scan results, and startScan triggers a scan. Each results broadcast adds the results to
 * RadioInfo, reads the cell location, reports completion and starts the next scan, so the loop
 * continues until unregisterReceiver is called. A listener must be set before startScan and before
 * any results broadcast arrives.
 */
package com.qualerix.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.qualerix.location.core.RadioInfo;
import com.qualerix.utils.Log;

import java.util.List;

class WifiScanManager
{

	public WifiScanManager(Context mContext) {
		this.mContext = mContext;
		this.initWifiManager();
	}

	private void initWifiManager() {
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		scanResultReceiver = new WifiScanResultReceiver();
		// Scan-only Wi-Fi lock, acquired only when startScan has to switch Wi-Fi on.
		wifiLock = ((WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE)).createWifiLock(
				WifiManager.WIFI_MODE_SCAN_ONLY, "WifiScanManager_WifiLock");
		radioInfo = new RadioInfo();
		
		registerReceiver();
	}

	public void lock() {
		// Acquisition failures are logged and not rethrown, so scanning goes on without the lock.
		try {
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("Error getting lock: " + e.getMessage());
		}
	}

	public void unlock() {
		if (wifiLock.isHeld())
			wifiLock.release();
	}

	/**
	 * Also releases the lock if it is held. Calling this while the receiver is not registered
	 * makes Context.unregisterReceiver throw IllegalArgumentException.
	 */
	public void unregisterReceiver() {
		unlock();
		registered = false;
		mContext.unregisterReceiver(this.scanResultReceiver);
	}

	public void registerReceiver() {
		// Registered once only; a second registration would deliver each scan result twice.
		if (registered)
			return;
		registered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mContext.registerReceiver(this.scanResultReceiver, intentFilter);
	}

	public void setWifiScanListener(IWifiScanListener wifiScanListener) {
		this.wifiScanListener = wifiScanListener;
	}

	public void startScan() {
		// Enabling Wi-Fi also takes the lock and re-registers the receiver, which does nothing if
		// the receiver is already registered.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			lock();
			registerReceiver();
		}
		wifiManager.startScan();
		wifiScanListener.onStartScan(radioInfo);
	}

	private void onWifiScanResults() {
		this.getCellLocation();
		wifiScanListener.onScanFinish(radioInfo);
	}

	private int collectionWifiResults() {
		List<ScanResult> scanResults = wifiManager.getScanResults();
		radioInfo.add(scanResults);
		wifiScanListener.onScanning(radioInfo);
		// Returns the RadioInfo queue size after adding this batch; onReceive does not use the
		// count.
		return radioInfo.scanQueueSize();
	}
	
	private void getCellLocation() {
		int type = telephonyManager.getNetworkType();
		// Network types 4 and 6 are read as CDMA cell locations, and the GSM, UMTS, HSPA and LTE
		// types (1-3, 8-10, 13, 15) as GSM. For any other type, CellId and Lac keep their previous
		// values.
		if(type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			// The CDMA branch sets only CellId, from the base station id, and Lac keeps its
			// previous value.
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)telephonyManager.getCellLocation();
			if(cdmaCellLocation != null) {
				radioInfo.CellId = cdmaCellLocation.getBaseStationId();
			}
		}
		if(type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
				|| type == TelephonyManager.NETWORK_TYPE_UMTS
				|| (type >= TelephonyManager.NETWORK_TYPE_HSDPA && type <= TelephonyManager.NETWORK_TYPE_HSPA)
				|| type == TelephonyManager.NETWORK_TYPE_LTE || type == TelephonyManager.NETWORK_TYPE_HSPAP) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
			if(gsmCellLocation != null && radioInfo != null) {
				radioInfo.CellId = gsmCellLocation.getCid();
				radioInfo.Lac = gsmCellLocation.getLac();
			}
		}
	}

	public class WifiScanResultReceiver extends BroadcastReceiver {
		public WifiScanResultReceiver() {
			super();
		}

		// 接收WIFI扫描结果广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results are stored before the cell location is read and completion is reported, and
			// the next scan starts only afterwards, which keeps scanning continuous.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				collectionWifiResults();
				onWifiScanResults();
				startScan();
			}
		}
	}

	private WifiManager wifiManager;

	private WifiScanResultReceiver scanResultReceiver;
	private android.net.wifi.WifiManager.WifiLock wifiLock;
	private RadioInfo radioInfo;
	private IWifiScanListener wifiScanListener;
	private boolean registered;
	private Context mContext;
	private TelephonyManager telephonyManager;

}
