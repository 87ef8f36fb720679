// Stand-in for ArcGIS Runtime for Android 10.x GroupLayer (a renderer): an ordered list of layers.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {

	private final List<Layer> layers = new ArrayList<Layer>();

	public void addLayer(Layer layer) {
		layers.add(layer);
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}
}
