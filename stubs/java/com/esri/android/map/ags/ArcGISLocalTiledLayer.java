// Stand-in for ArcGIS Runtime for Android 10.x ArcGISLocalTiledLayer (a renderer): keeps the tile cache's url, draws nothing.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISLocalTiledLayer extends Layer {

	private final String url;

	public ArcGISLocalTiledLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
