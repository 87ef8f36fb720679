// Stand-in for ArcGIS Runtime for Android 10.x Callout (a renderer): remembers where it shows.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {

	private Point point;

	public void show(Point point, View content) {
		this.point = point;
	}

	public void hide() {
		point = null;
	}

	public boolean isShowing() {
		return point != null;
	}
}
