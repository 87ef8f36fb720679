/*
 * Plain holder for one named map shape: its name, id, floor and JTS geometry.
 */
package com.qualerix.map;

import com.vividsolutions.jts.geom.Geometry;

/**
 * 地图元素：房间或车位
 */
public class MapElement {

	public String name;
	/** 编号（SNO），车位没有 */
	public String id;
	public String floor;
	public Geometry geometry;
}
