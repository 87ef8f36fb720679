// Stand-in for ArcGIS Runtime for Android 10.x NAMessage: a message of the routing service.
package com.esri.core.tasks.ags.na;

public class NAMessage {

	private final String description;

	NAMessage(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
