/*
 * Callbacks that one Wi-Fi scan reports when it starts, while it runs and when it ends, each given
 * a RadioInfo.
 */
package com.qualerix.location;

import com.qualerix.location.core.RadioInfo;

/**
 * Wi-Fi扫描过程的监听
 */
interface IWifiScanListener {

	void onStartScan(RadioInfo radioInfo);

	void onScanning(RadioInfo radioInfo);

	/** 一次扫描完成，基站信息已填入 */
	void onScanFinish(RadioInfo radioInfo);
}
