// Stand-in for ArcGIS Runtime for Android 10.x StopGraphic: a stop of a route.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {

	public StopGraphic(Geometry geometry) {
		super(geometry, null);
	}
}
