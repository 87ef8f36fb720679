// Stand-in for ArcGIS Runtime for Android 10.x RoutingParameters: the stops of a route to solve.
package com.esri.core.tasks.ags.na;

public class RoutingParameters {

	private NAFeaturesAsFeature stops;

	public void setStops(NAFeaturesAsFeature stops) {
		this.stops = stops;
	}

	NAFeaturesAsFeature getStops() {
		return stops;
	}
}
