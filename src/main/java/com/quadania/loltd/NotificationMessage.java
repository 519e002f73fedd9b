/*
 * Serializable value holding a notification's text, time mark and id, which MainActivity fills and
 * sends to the notification service in an Intent.
 */
package com.quadania.loltd;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable across builds.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String message;
	private long mark;
	private int id;

	public NotificationMessage() {
	}

	public NotificationMessage(String message, long mark, int id) {
		this.message = message;
		this.mark = mark;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public long getMark() {
		return mark;
	}

	public String getMessage() {
		return message;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMark(long mark) {
		this.mark = mark;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
