package com.calsario.channel;

public class Constants {
	/**
	 * Read by every LogUtil method. While false, nothing is logged.
	 */
	public static boolean sOpenLog = false;

	// The network bit of each Util.getNetwork state: none, wifi, 2G, 3G, 4G. A key's config "net"
	// is a sum of these bits.
	public static final int[] NET_STATE = { 0, 1, 2, 4, 8 };
}
