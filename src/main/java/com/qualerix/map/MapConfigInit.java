/*
 * Loads the floor list once, when the class is first used, from floors.properties beside this
 * class, and reads a route base address from a system property. Each comma-separated name under
 * the floors key becomes a FloorInfo. Its path is the name.path value and its route address is the
 * base followed by the name.route value.
 */
package com.qualerix.map;

import com.qualerix.location.model.FloorInfo;
import com.qualerix.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 楼层配置：读取库自带的floors.properties，楼层名即标签；路径服务地址在系统属性qualerix.route.url之下
 */
class MapConfigInit {

	private static Map<String, FloorInfo> floors = new HashMap<String, FloorInfo>();

	static {
		Properties p = new Properties();
		try {
			// The resource is looked up relative to this class's package. A failed read only logs
			// and leaves the properties empty.
			InputStream in = MapConfigInit.class.getResourceAsStream("floors.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			Log.e("floors.properties: " + e.getMessage());
		}
		String routeUrl = System.getProperty("qualerix.route.url", "http://127.0.0.1:8091/route/");
		// For example, floors=F1,F2 with F1.route=r1 gives two entries, and F1's route address is
		// the base plus "r1".
		for (String name : p.getProperty("floors", "").split(","))
			floors.put(name, new FloorInfo(name, p.getProperty(name + ".path"), routeUrl + p.getProperty(name + ".route")));
	}

	/**
	 * Returns null for a name that is not listed.
	 */
	static FloorInfo getFloorInfo(String floorName) {
		return floors.get(floorName);
	}
}
