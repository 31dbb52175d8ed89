package com.e1c.core.net;

import com.e1c.core.collection.LineList;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NetTools {
	
	public static LineList<String> getLocalIps() throws SocketException, UnknownHostException {
		LineList<String> ips = new LineList<>();
		InetAddress localhost = InetAddress.getLocalHost();
		InetAddress[] allMyIps = InetAddress.getAllByName(localhost.getCanonicalHostName());
		boolean loopback = false;
		for (int cnt = 0; cnt < allMyIps.length; cnt++) {
			if (allMyIps[cnt].isLoopbackAddress()) {
				ips.add("127.0.0.1");
				loopback = true;
			} else if (allMyIps[cnt] instanceof Inet4Address) {
				ips.add(allMyIps[cnt].getHostAddress());
			}
		}
		if (!loopback) {
			ips.add("127.0.0.1");
		}
		return ips;
	}
}
