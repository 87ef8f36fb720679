/*
 * One mutable set of fields that serves as a route request, a solved route segment or a step
 * prompt. Callers fill only the fields their use needs, and isAcrossFloor decides whether a route
 * must pass through a transfer point.
 */
package com.qualerix.location.model;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.na.StopGraphic;

/**
 * 导航请求（起点、终点、跨楼层时的中转点与楼层），或路线中的一段（站点、服务地址），或一步导航提示
 */
public class NavigationInfo {

	public Point startPoint;
	/** 跨楼层时的中转点（如电梯） */
	public Point centerPoint;
	public Point endPoint;
	public String startFloor;
	public String endFloor;

	public StopGraphic[] stopGraphics;
	public String url;

	/** 米 */
	public int routeLength;
	public String maneuver;
	private String text;

	private boolean enableAcrossFloor = true;

	/** 终点在另一楼层 */
	public boolean isAcrossFloor() {
		// For example, start "F1" and end "F2" give true. An end floor equal to the start, a null
		// end floor, or setEnableAcrossFloor(false) all give false.
		return enableAcrossFloor && endFloor != null && !endFloor.equals(startFloor);
	}

	public void setEnableAcrossFloor(boolean enableAcrossFloor) {
		this.enableAcrossFloor = enableAcrossFloor;
	}

	/** 清除按楼层求解的数据（站点与服务地址） */
	public void clearFloor() {
		// The endpoints, floors, length and step text are kept.
		stopGraphics = null;
		url = null;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
