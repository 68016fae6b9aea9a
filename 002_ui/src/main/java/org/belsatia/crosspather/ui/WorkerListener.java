/*
 * Callbacks a Worker calls on its own thread once its work ends.
 */
package org.belsatia.crosspather.ui;

public interface WorkerListener {
	public void success(Object result);
	public void failed(Exception exp);
	public void completed();
}
