/*
 * Sends a request package over a new TCP connection and reads back an 8-byte header, type then
 * length, followed by a body of that length. The socket and its streams are static fields shared
 * by every call. resendControl turns any I/O failure into a closed socket and a fresh IOException.
 */
package com.qualerix.location.core;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetWorkHelper {

	/**
	 * Built once at class load, so later ConfigInfo changes do not move the target.
	 */
	private static InetSocketAddress  inetSocketAddress = new InetSocketAddress(ConfigInfo.useWlan?ConfigInfo.WlanIp:ConfigInfo.LanIp,ConfigInfo.Port);
	
	private static Socket socket;
	private static InputStream inputStream;
	private static OutputStream outputStream;
	

	
	public static DataPackage resendControl(DataPackage request)throws IOException{
		DataPackage result = null;
		int resendTurn = 0;
		// With a bound of 1, the first IOException ends the loop, so only one attempt is made.
		while(resendTurn < 1){
			try {
				result = goServer(request);
				if(result == null){
					continue;
				}
			} catch (IOException e) {
				Log.i("", "network exception");
				if(socket!=null)
				socket.close();
				resendTurn ++;
				continue;
			}
			break;
		}
		if(resendTurn >= 1){
			throw new IOException();
		}
		return result;
	}
	
	private static DataPackage goServer(DataPackage request)throws IOException{
		Log.i("", inetSocketAddress.toString());
		DataPackage result = new DataPackage();
		socket = new Socket();
		// A connect that takes longer than 1500 ms, or a read that stalls past 3000 ms, throws an
		// IOException.
		socket.setSoTimeout(3000);
		socket.setTcpNoDelay(true);
		socket.connect(inetSocketAddress, 1500);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		outputStream.write(request.Data);
		outputStream.flush();
		byte[] responseDataBytes = new byte[8];
		// 包头可能分几段到达，读满8字节
		new DataInputStream(inputStream).readFully(responseDataBytes, 0, 8);
		result.Type = DataPackage.bytes2int(responseDataBytes, 0);
		result.Length = DataPackage.bytes2int(responseDataBytes, 4);
		if(result.Length < 0){
			socket.close();
			throw new IOException("invalid response length: " + result.Length);
		}
		result.Data = new byte[result.Length];
		int readBytes = 0;
		// nRead starts at 0, and each pass adds the previous count before reading the rest. A
		// Length of 10 read as 6 then 4 gives readBytes 0, 6, 10. An end of stream after 6 leaves
		// it at 6.
		for(int nRead = 0;readBytes!=result.Length&&nRead!=-1;){	
			readBytes += nRead;
			nRead = inputStream.read(result.Data, readBytes, result.Length - readBytes);
		}
		if(readBytes != result.Length){
			throw new IOException("response cut short: " + readBytes + " of " + result.Length);
		}
		if(inputStream!=null)
		inputStream.close();
		if(outputStream!=null)
		outputStream.close();
		if(socket!=null)
		socket.close();
		return result;
	}
	
}
