/*
 * Holds a name together with the moment it was recorded; both are set once by the constructor and
 * only read afterwards.
 */
package org.belsatia.browse.client.util;

import java.util.Date;

/**
 * A named moment recorded by PerformanceLogger.
 */
public class Event {

	private String name;
	private Date time;

	public Event(String name, Date time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public Date getTime() {
		return time;
	}
}
