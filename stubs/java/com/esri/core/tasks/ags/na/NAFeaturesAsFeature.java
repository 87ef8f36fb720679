// Stand-in for ArcGIS Runtime for Android 10.x NAFeaturesAsFeature: the stops handed to a solve.
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NAFeaturesAsFeature {

	private final List<Graphic> features = new ArrayList<Graphic>();

	public void clearFeatures() {
		features.clear();
	}

	public void addFeatures(Graphic[] graphics) {
		features.addAll(Arrays.asList(graphics));
	}

	List<Graphic> getFeatures() {
		return features;
	}
}
