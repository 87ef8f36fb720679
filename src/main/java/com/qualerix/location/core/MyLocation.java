/*
 * Holds one position fix: a floor label, a mutable point, and an orientation that stays -1 until
 * set. A copy of the point, taken only when both coordinates are positive, lets getX/getY repair
 * negative coordinates.
 */
package com.qualerix.location.core;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyLocation implements Serializable {
	
	private static final long serialVersionUID = 7999902919317346140L;
	
	public String Floor = null;
	// PointF不可序列化，由writeObject/readObject写其xy
	public transient PointF LocPointF = null;
	
	//角度
	public int orientation = -1;
	//设备得原始点
	private transient PointF orginPoint = new PointF();
	
	public MyLocation() {
		
	}
	
	public MyLocation(String Floor,PointF LocPointF) {
		this.Floor = Floor;
		// Otherwise the origin stays at the (0,0) from its initializer. A null point throws here.
		if(LocPointF.x > 0 && LocPointF.y > 0){
			orginPoint = new PointF(LocPointF.x, LocPointF.y);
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
		
		// The repair writes into LocPointF itself, so it persists. With origin (3,5), the point
		// (-1,5) becomes (3,5) and getX returns 3.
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

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(LocPointF == null ? null : new float[]{LocPointF.x, LocPointF.y});
		// readObject reads these two floats back in this order, after the array.
		out.writeFloat(orginPoint.x);
		out.writeFloat(orginPoint.y);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		float[] p = (float[]) in.readObject();
		LocPointF = p == null ? null : new PointF(p[0], p[1]);
		orginPoint = new PointF(in.readFloat(), in.readFloat());
	}
 
	
}
