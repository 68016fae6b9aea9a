/*
 * Progress listener that accumulates uploaded byte counts and, after each stretch of more than a
 * million, sends the running total as a FILE_CLIENT_UPLOAD_STATUS message tagged with its key.
 */
package org.belsatia.browse.client.util;

import java.io.IOException;

import org.belsatia.browse.client.job.ServerPing;
import org.belsatia.crosspather.common.util.HTTPHelper;
import org.belsatia.custom.httpclient.ProgressListener;

public class MyProgressListener implements ProgressListener {
	
	private static final long PUBLISH_SIZE = 1000000;
	int currentBuffer,currentSize;
	String key;
	
	public MyProgressListener(String key) {
		this.key = key;
		currentBuffer = 0;
		currentSize = 0;
	}

	@Override
	public void updateCompleted(int completed) {
		currentSize+=completed;
		currentBuffer+= completed;
		// Example: chunks of 400000 send once, at 1200000, and the buffer then resets to 0 rather
		// than keeping the excess. A failed send is only logged.
		if (currentBuffer>PUBLISH_SIZE) {
			currentBuffer = 0;
			String msg = "FILE_CLIENT_UPLOAD_STATUS?"+currentSize;
			try {
				ServerPing.doSimpleHttpWrite(key,msg, HTTPHelper.prepareHttpClient());
			} catch (IOException e) {
				System.out.println("StatusListener: Failed to update upload status");
			}
		}
	}

	@Override
	public int getCurrent() {
		return currentSize;
	}

}
