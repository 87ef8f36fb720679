// Stand-in for ArcGIS Runtime for Android 10.x Symbol: the common type of the symbols.
package com.esri.core.symbol;

public interface Symbol {
}
