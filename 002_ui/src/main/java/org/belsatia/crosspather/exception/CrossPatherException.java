package org.belsatia.crosspather.exception;

/**
 * A failure of a CrossPather job, reported to its WorkerListener or caller.
 */
public class CrossPatherException extends Exception {

	public CrossPatherException(String message, Throwable cause) {
		super(message, cause);
	}
}
