/*
 * Checks whether a network is available and finds a local IP address as text. The public
 * getLocalIpAddress(Context) asks the Wi-Fi service first and formats its int with int2ip;
 * otherwise it uses the private interface scan, which returns the first non-loopback address or
 * null.
 */
package com.yh.infogo.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkUtils {
	
	/**
	 * 检查网络连接
	 */
	public static boolean checkEnable(Context paramContext) {

		NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one that is not available, gives false.
		if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
			return true;
		}
		return false;
	}
	/**
	 * int转换为ip地址
	 */
	private static String int2ip(int ipInt)
	{
		StringBuilder sb = new StringBuilder();
		// The Wi-Fi int keeps the first octet in its lowest byte, so bytes are read from low to
		// high: 0x0101A8C0 gives 192.168.1.1.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	/**
	 * 获取Ip地址
	 */
	public static String getLocalIpAddress(Context context) {
		
		try {
			
			// Falls back to the interface scan if this lookup throws or returns 0.
			WifiManager wifiManager  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipInt = wifiInfo.getIpAddress();
			if (ipInt == 0) {
				return getLocalIpAddress();
			}
			return int2ip( ipInt );
        }
        catch(Exception e)
        {
        	return getLocalIpAddress();
        }
	}
	/**
	 * 获取Ip地址
	 */
	private static String getLocalIpAddress()
	{
	    try
	    {
	        for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	        {
	            NetworkInterface intf = en.nextElement();
	            for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                // Only loopback is skipped, so the first address found may be IPv6, depending
	                // on enumeration order.
	                if (!inetAddress.isLoopbackAddress())
	                {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    }
	    catch (SocketException ex){}
	    return null;
	}
}
