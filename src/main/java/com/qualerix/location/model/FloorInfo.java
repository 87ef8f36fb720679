/*
 * Immutable record of one floor: its label, a local path and a route service address, all set once
 * in the constructor and read through getters.
 */
package com.qualerix.location.model;

/**
 * 楼层：标签（即楼层名）、本地切片缓存路径、路径服务地址
 */
public class FloorInfo {

	private String label;
	private String realPath;
	private String rwurl;

	public FloorInfo(String label, String realPath, String rwurl) {
		this.label = label;
		this.realPath = realPath;
		this.rwurl = rwurl;
	}

	public String getLabel() {
		return label;
	}

	public String getRealPath() {
		return realPath;
	}

	public String getRwurl() {
		return rwurl;
	}
}
