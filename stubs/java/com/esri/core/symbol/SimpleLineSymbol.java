// Stand-in for ArcGIS Runtime for Android 10.x SimpleLineSymbol (a renderer): a line's colour, width and style.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	public enum STYLE {
		SOLID
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
	}

	public SimpleLineSymbol(int color, float width) {
	}
}
