// Stand-in for ArcGIS Runtime for Android 10.x MapView (a renderer): a ViewGroup keeping layers, centre and resolution, converting screen and map points.
package com.esri.android.map;

import android.content.Context;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout();
	private Point center = new Point(0, 0);
	private double resolution = 1;
	private double maxResolution = Double.MAX_VALUE;
	private double minResolution = 0;

	public MapView(Context context) {
		super(context);
	}

	public Callout getCallout() {
		return callout;
	}

	/** map units per screen pixel */
	public void setResolution(double resolution) {
		this.resolution = Math.max(minResolution, Math.min(maxResolution, resolution));
	}

	public double getResolution() {
		return resolution;
	}

	public void setMaxResolution(double maxResolution) {
		this.maxResolution = maxResolution;
	}

	public void setMinResolution(double minResolution) {
		this.minResolution = minResolution;
	}

	public void setMapBackground(int bkColor, int gridColor, float gridSize, float gridLineSize) {
		setBackgroundColor(bkColor);
	}

	public int addLayer(Layer layer) {
		layers.add(layer);
		return layers.size() - 1;
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public void removeAll() {
		layers.clear();
	}

	public void recycle() {
	}

	public void centerAt(Point point, boolean animated) {
		center = new Point(point.getX(), point.getY());
	}

	public Point getCenter() {
		return center;
	}

	// the view's centre shows the map's centre; screen y grows downwards, map y upwards
	public Point toMapPoint(float x, float y) {
		return new Point(center.getX() + (x - getWidth() / 2f) * resolution,
				center.getY() - (y - getHeight() / 2f) * resolution);
	}

	public Point toScreenPoint(Point point) {
		return new Point(getWidth() / 2f + (point.getX() - center.getX()) / resolution,
				getHeight() / 2f - (point.getY() - center.getY()) / resolution);
	}
}
