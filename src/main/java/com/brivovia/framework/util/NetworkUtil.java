/*
 * Lists the host's IPv4 addresses and hardware addresses by walking
 * NetworkInterface.getNetworkInterfaces. The two methods share no state, and each turns an empty
 * result into null rather than an empty array.
 */
package com.brivovia.framework.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 本机网络信息：IP地址和MAC地址。AppData的构造函数调用本类，所以这里不能使用AppData
 */
public class NetworkUtil {

	/**
	 * 获取本机的IPv4地址(不含回环地址)
	 * @return IP地址列表，没有时为null
	 */
	public static String[] getHostIP() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			if (nis != null) {
				for (NetworkInterface ni : Collections.list(nis)) {
					for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
						// IPv6 and loopback addresses are skipped; interfaces are taken whether
						// they are up or down.
						if (addr instanceof Inet4Address && !addr.isLoopbackAddress())
							list.add(addr.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list.size() == 0)
			return null;
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取本机网卡的MAC地址，格式为小写的xx:xx:xx:xx:xx:xx
	 * @return MAC地址列表，没有时为null
	 */
	public static String[] getMacAddr() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			if (nis != null) {
				for (NetworkInterface ni : Collections.list(nis)) {
					byte[] mac = ni.getHardwareAddress();
					if (ni.isLoopback() || mac == null || mac.length == 0)
						continue;
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < mac.length; i++) {
						if (i > 0)
							sb.append(":");
						// Masking with 0xff turns each signed byte into 0..255, so a byte of -1
						// prints as ff and every part has two lowercase digits.
						sb.append(String.format("%02x", mac[i] & 0xff));
					}
					list.add(sb.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list.size() == 0)
			return null;
		return list.toArray(new String[list.size()]);
	}
}
