package com.calsario.channel;

/**
 * One row of EventTable as the send loop reads it.
 */
public class Event {
	/**
	 * eventNet holds the Util.getNetwork index at the time of storing, not a NET_STATE bit.
	 */
	private long id;
	private int type;
	private long date;
	private String key;
	private String value;
	private int eventNet;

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

	public int getEventNet() {
		return eventNet;
	}

	public void setEventNet(int eventNet) {
		this.eventNet = eventNet;
	}

	/**
	 * The bytes of key and value, what the event adds to a send body.
	 */
	public int countBytes() {
		// A null key or value counts as the four bytes of "null". getBytes uses the platform
		// charset, UTF-8 on Android.
		return (String.valueOf(key) + String.valueOf(value)).getBytes().length;
	}
}
