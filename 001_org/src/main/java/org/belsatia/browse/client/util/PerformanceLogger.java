/*
 * Records named timestamps between start and stop; getStats reports each split's gap from the
 * previous one, the first measured from start.
 */
package org.belsatia.browse.client.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PerformanceLogger {
	
	List<Event> list = new ArrayList<Event>();
	int eventCounter = 0;
	
	Date startTime = null;
	Date stopTime = null;		
	
	public void start() {
		startTime = new Date();
	}
	
	public void stop() {
		stopTime = new Date();
	}
	
	public void split() {
		eventCounter++;
		split("EventNo"+eventCounter);
	}
	
	public void split(String msg) {
		Date now = new Date();
		// Splits before start are dropped, so getStats never measures from a null start.
		if (startTime != null) {
			list.add(new Event(msg, now));
		}
	}
	
	/**
	 * Example: start at 0 ms and splits at 120 and 300 give 120 and 180 millisecs.
	 */
	public String getStats() {
		StringBuffer msg = new StringBuffer();
		Date lastTime = startTime;
		long elapsed;
		msg.append("Started: ").append(startTime).append("\n");
		for(Event event:list) {
			elapsed = event.getTime().getTime() - lastTime.getTime();
			msg.append(event.getName()).append(": ").append(elapsed).append(" millisecs (")
			.append(event.getTime()).append(")").append("\n");
			lastTime = event.getTime();
		}
		msg.append("StopTime: ").append(stopTime);
		return msg.toString();
	}

}
