/*
 * Supplies the base server addresses, each overridable by the "huoying.server" system property.
 * Both main addresses read that same property, so setting it points both at one host.
 */
package com.norbenor.net;

import okhttp3.HttpUrl;

public class ServerIpUtils {
	/**
	 * Read once at class load, so changing the property afterwards does not affect these values.
	 */
	private static String SERVER_MAIN_IP = System.getProperty("huoying.server", "http://api-old.example/");
	private static String SERVER_MAIN_IP2 = System.getProperty("huoying.server", "https://admin.example/");
	public static String SERVER_MAIN_IP3="http://192.168.1.6:9090/";
	public static String getMainIP() {
		return SERVER_MAIN_IP;
	}

	public static String getMainIP2() {
		return SERVER_MAIN_IP2;
	}

	// fixed file hosts (drum rhythms, training videos) give way to the same setting
	public static String getHost(String given) {
		return System.getProperty("huoying.server", given);
	}

	public static HttpUrl getMainHttpUrl() {
		return HttpUrl.parse(SERVER_MAIN_IP);
	}
}
