package com.qualerix.location.core;

import android.graphics.PointF;

import java.io.Serializable;

public class MyLocation implements Serializable {
	
	private static final long serialVersionUID = 7999902919317346140L;
	
	public String Floor = null;
	public PointF LocPointF = null;
	
	//角度
	public int orientation = -1;
	//设备得原始点
	private PointF orginPoint = new PointF();
	
	public MyLocation() {
		
	}
	
	public MyLocation(String Floor,PointF LocPointF) {
		this.Floor = Floor;
		if(LocPointF.x > 0 && LocPointF.y > 0){
			orginPoint = LocPointF;
		}
		this.LocPointF = LocPointF;
	}
	
	/**
	 * 获取到最原始xy
	 * @return
	 */
	public PointF getOrginPoint(){
		return orginPoint;
	}
	
	public float getX(){
		
		if(LocPointF != null && LocPointF.x < 0){
			LocPointF.x = orginPoint.x;
		}
		return LocPointF == null ? 0 : LocPointF.x;
	}
	public float getY(){
		
		if(LocPointF != null && LocPointF.y < 0){
			LocPointF.y = orginPoint.y;
		}
		return LocPointF == null ? 0 : LocPointF.y;
	}
 
	
}
