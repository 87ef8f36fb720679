/*
 * Connection settings for the locating server. Each value is read once from a system property when
 * the class loads, falling back to a default when the property is unset.
 */
package com.qualerix.location.core;

/**
 * 定位服务器地址：系统属性设置，默认本机
 */
public class ConfigInfo {

	/** 使用无线网络的地址 */
	public static boolean useWlan = Boolean.parseBoolean(System.getProperty("qualerix.loc.useWlan", "true"));
	public static String WlanIp = System.getProperty("qualerix.loc.wlanIp", "127.0.0.1");
	public static String LanIp = System.getProperty("qualerix.loc.lanIp", "127.0.0.1");
	/**
	 * Integer.getInteger also falls back to the default when the property is not a valid integer.
	 */
	public static int Port = Integer.getInteger("qualerix.loc.port", 8092);
}
