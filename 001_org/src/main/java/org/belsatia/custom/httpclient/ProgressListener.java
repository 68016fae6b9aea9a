/*
 * Callback contract: completed amounts are pushed in, the running total read back.
 */
package org.belsatia.custom.httpclient;

public interface ProgressListener {
	void updateCompleted(int completed);
	int getCurrent();
}
