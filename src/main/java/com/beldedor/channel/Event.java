package com.beldedor.channel;

import java.nio.charset.Charset;

/**
 * One stored event (or the check-in event) as it goes into a send body.
 */
public class Event {
	private long id;
	private int type;
	private long date;
	private String key;
	private String value;
	private int net;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The network the event was recorded on (an index of Util.getNetwork). */
	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	/** The bytes of key and value, which a send batch counts toward its size. */
	public int getSize() {
		return bytes(key) + bytes(value);
	}

	private static int bytes(String s) {
		return s == null ? 0 : s.getBytes(Charset.forName("UTF-8")).length;
	}
}
