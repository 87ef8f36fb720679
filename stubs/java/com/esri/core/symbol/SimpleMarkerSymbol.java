// Stand-in for ArcGIS Runtime for Android 10.x SimpleMarkerSymbol (a renderer): a point's colour, size and shape.
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {

	public enum STYLE {
		CIRCLE
	}

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
	}
}
