/*
 * Runs a Work on a thread and reports to a WorkerListener. It calls success with the result,
 * failed on CrossPatherException, and completed in every case, since finally also runs after the
 * ThreadDeath return.
 */
package org.belsatia.crosspather.ui;

import org.belsatia.crosspather.exception.CrossPatherException;

public class Worker extends Thread implements Runnable {
	
	private WorkerListener listener;
	private Work work;

	public static enum WORK_TYPE {
		GET_LIST, GET_FILE
	}

	private WORK_TYPE work_type;

	/**
	 * The work object must also implement WorkerListener, otherwise this cast throws
	 * ClassCastException.
	 */
	public Worker(Work work) {
		this.work = work;
		this.listener = (WorkerListener) work;
	}

	public Worker(Work work, WorkerListener listener) {
		this.work = work;
		this.listener = listener;
	}

	public void run() {
		Object result = null;
		
		try {
			result = work.actualWork();
			
			listener.success(result);
			
		} catch (ThreadDeath td) {
			
			return;
			
		} catch (CrossPatherException e) {
			listener.failed(e);
		} finally {
			listener.completed();
		}
	}
}
