// Stand-in for ArcGIS Runtime for Android 10.x PictureMarkerSymbol: a picture turned clockwise by an angle.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private float angle;

	public PictureMarkerSymbol(Drawable drawable) {
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}
}
