/*
 * Wraps a message and an optional cause in a new CrossPatherException.
 */
package org.belsatia.crosspather.exception;

public class ExceptionFactory {

	public static CrossPatherException createException(String message, Throwable cause) {
		return new CrossPatherException(message, cause);
	}
}
