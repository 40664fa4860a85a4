package com.beldedor.channel;

/**
 * One stored event (or the check-in event) as it goes into a send body: the standalone
 * analytics' event, under the names AdsChannelProvider uses.
 */
public class Event extends com.calsario.channel.Event {

	/** The network the event was recorded on (an index of Util.getNetwork). */
	public int getNet() {
		// Stored in the base class's eventNet.
		return getEventNet();
	}

	public void setNet(int net) {
		setEventNet(net);
	}

	/** The bytes of key and value, which a send batch counts toward its size. */
	public int getSize() {
		// The base class's byte count, under the name the send code uses.
		return countBytes();
	}
}
