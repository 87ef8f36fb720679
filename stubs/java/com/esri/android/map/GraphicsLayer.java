// Stand-in for ArcGIS Runtime for Android 10.x GraphicsLayer (a renderer): keeps graphics in memory by id.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike ArcGIS, which renders a GraphicsLayer's graphics on the map, this stub only stores them
 * and draws nothing.
 */
public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	/** null for an unknown id */
	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet())
			ids[i++] = id;
		return ids;
	}

	public void updateGraphic(int id, Geometry geometry) {
		Graphic old = graphics.get(id);
		if (old != null)
			graphics.put(id, new Graphic(geometry, old.getSymbol()));
	}

	public void updateGraphic(int id, Symbol symbol) {
		Graphic old = graphics.get(id);
		if (old != null)
			graphics.put(id, new Graphic(old.getGeometry(), symbol));
	}

	public void removeAll() {
		graphics.clear();
	}
}
