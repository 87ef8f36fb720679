/*
 * Static geometry helpers for map points: a locating coordinate passes straight into a Point, and
 * the screen bearing and straight-line distance between two points are computed.
 */
package com.qualerix.location;

import com.esri.core.geometry.Point;

public class LocationHelper {

	/**
	 * 定位坐标转地图坐标：定位服务器的接入点位置即按地图坐标登记，两者一致
	 */
	public static Point calculateXY(float x, float y) {
		return new Point(x, y);
	}

	/**
	 * 屏幕上起点到终点的方向，自正上方顺时针的角度[0,360)；两点重合时无方向，返回-1
	 */
	public static double calDirection(Point start, Point end) {
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// Worked cases: end straight above start (dx 0, dy -5) gives 0, end to the right (dx 3, dy
		// 0) gives 90, end to the left gives 270.
		if (dx == 0 && dy == 0)
			return -1;
		// 屏幕y轴向下
		return (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
	}

	public static double getDistance(Point a, Point b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
