// Stand-in for ArcGIS Runtime for Android 10.x Layer (a renderer): a layer that is shown or hidden.
package com.esri.android.map;

public class Layer {

	private boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
