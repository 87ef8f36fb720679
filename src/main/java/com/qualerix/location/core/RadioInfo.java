/*
 * Holds the access points from the latest Wi-Fi scan together with the cell numbers, and turns
 * them into the text body of a locate request. Each add() replaces the previous scan instead of
 * merging with it.
 */
package com.qualerix.location.core;

import android.net.wifi.ScanResult;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近一次Wi-Fi扫描到的接入点与所在基站
 */
public class RadioInfo {

	/**
	 * Not assigned anywhere in this class; getBytes() writes whatever was set, which is 0 by
	 * default.
	 */
	public int CellId;
	public int Lac;
	// BSSID -> 信号强度(dBm)
	private Map<String, Integer> scanQueue = new LinkedHashMap<String, Integer>();

	/** 换成这次扫描的结果，null为没有结果 */
	public void add(List<ScanResult> scanResults) {
		scanQueue.clear();
		if (scanResults == null)
			return;
		// LinkedHashMap keeps first-seen order; a repeated BSSID keeps its first position but
		// takes the later level.
		for (ScanResult result : scanResults)
			scanQueue.put(result.BSSID, result.level);
	}

	public int scanQueueSize() {
		return scanQueue.size();
	}

	/**
	 * 请求数据：首行 "CellId,Lac"，其后每个接入点一行 "BSSID,强度"
	 */
	public byte[] getBytes() {
		// For example, CellId 12 and Lac 34 with one access point at -60 dBm give
		// "12,34\n<bssid>,-60". With no access points, only the first line is sent.
		StringBuilder sb = new StringBuilder().append(CellId).append(',').append(Lac);
		for (Map.Entry<String, Integer> e : scanQueue.entrySet())
			sb.append('\n').append(e.getKey()).append(',').append(e.getValue());
		return sb.toString().getBytes(Charset.forName("UTF-8"));
	}
}
