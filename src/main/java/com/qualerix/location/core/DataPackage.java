/*
 * Builds and reads the byte frames exchanged with the locating server. The two-argument
 * constructor lays out a full request frame in Data, and the no-argument one leaves every field at
 * its default. The static helpers convert an int to and from four big-endian bytes.
 */
package com.qualerix.location.core;

/**
 * 与定位服务器交换的数据帧：8字节头（类型、数据长度，各4字节大端）+数据。
 * 请求的Data为整帧，应答的Data只有数据部分
 */
public class DataPackage {

	/** 请求定位；应答同类型时数据为 "楼层,x,y" */
	public static final int TYPE_LOCATE = 1;
	/** 应答：无法定位，数据为原因 */
	public static final int TYPE_NO_LOCATION = 2;

	public int Type;
	public int Length;
	public byte[] Data;

	public DataPackage() {
	}

	/**
	 * For example, type 1 with a 3-byte body sets Length to 3 and makes an 11-byte Data: 00 00 00
	 * 01, then 00 00 00 03, then the body. The body must not be null.
	 */
	public DataPackage(int type, byte[] body) {
		Type = type;
		Length = body.length;
		Data = new byte[8 + Length];
		int2bytes(Type, Data, 0);
		int2bytes(Length, Data, 4);
		System.arraycopy(body, 0, Data, 8, Length);
	}

	/**
	 * Masking each byte with 0xff stops sign extension, so bytes 00 00 00 FF give 255 and not -1.
	 */
	public static int bytes2int(byte[] b, int offset) {
		return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8
				| (b[offset + 3] & 0xff);
	}

	/**
	 * >>> shifts in zeros and the byte cast keeps the low eight bits, so -1 writes FF FF FF FF.
	 */
	public static void int2bytes(int value, byte[] b, int offset) {
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}
}
