package com.beldedor.channel;

/**
 * The analytics' switches and the bit table that matches events to networks.
 */
public class Constants {
	/** The analytics' log, set by BeldedorAnalysis.enableDebugMode. */
	public static boolean DEBUG = false;
	/** Test-send builds keep a copy of every event sent in TestTable. */
	public static final boolean TEST_SEND = false;
	/**
	 * The bit of each network, indexed by Util.getNetwork (none, wifi, 2G, 3G, 4G): a stored event
	 * is sent on a network whose bit its "net" holds (the key config's "net"; the table's default 9
	 * is wifi and 4G).
	 */
	public static final int[] NET_STATE = {0, 1, 2, 4, 8};
}
