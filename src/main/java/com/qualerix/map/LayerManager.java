/*
 * Keeps a static registry from floor name to that floor's tiled layer and its group of graphics
 * layers, so a floor is loaded once and afterwards only shown or hidden. changeLayer toggles
 * visibility across all entries, removeAll empties the route and guide graphics, and releseAll
 * forgets the registry.
 */
package com.qualerix.map;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 各楼层已加载的图层
 */
public class LayerManager {

	private static Map<String, LayerEntiy> layers = new HashMap<String, LayerEntiy>();

	public static class LayerEntiy {
		/** 0 路线层，1 导向线层，2 定位层 */
		public GroupLayer groupLayer;
		public ArcGISLocalTiledLayer tiledLayer;
		public String name;

		public LayerEntiy(GroupLayer groupLayer, ArcGISLocalTiledLayer tiledLayer, String name) {
			this.groupLayer = groupLayer;
			this.tiledLayer = tiledLayer;
			this.name = name;
		}
	}

	/**
	 * 只显示该楼层的图层
	 */
	public static void changeLayer(String floor) {
		// Matches on each entry's own name, not its map key; a floor with no entry hides every
		// layer.
		for (LayerEntiy entiy : layers.values()) {
			boolean visible = entiy.name.equals(floor);
			entiy.tiledLayer.setVisible(visible);
			entiy.groupLayer.setVisible(visible);
		}
	}

	public static boolean isExsit(String floor) {
		return layers.containsKey(floor);
	}

	public static void put(String floor, LayerEntiy entiy) {
		// A second put for the same floor replaces the earlier entry.
		layers.put(floor, entiy);
	}

	public static LayerEntiy get(String floor) {
		return layers.get(floor);
	}

	/**
	 * 清除各楼层的路线与导向线
	 */
	public static void removeAll() {
		// Only sub-layers 0 and 1 are cleared, so the location layer and the tiles stay. Each
		// group layer must hold GraphicsLayers at those indexes or the cast fails.
		for (LayerEntiy entiy : layers.values()) {
			((GraphicsLayer) entiy.groupLayer.getLayer(0)).removeAll();
			((GraphicsLayer) entiy.groupLayer.getLayer(1)).removeAll();
		}
	}

	/**
	 * 释放全部楼层，重新注册地图时再加载
	 */
	public static void releseAll() {
		// Only the registry is emptied; layers already added to a map are not removed here, and
		// isExsit returns false for every floor afterwards.
		layers.clear();
	}
}
