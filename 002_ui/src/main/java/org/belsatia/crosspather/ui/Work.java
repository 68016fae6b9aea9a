/*
 * A single unit of background work whose result, or CrossPatherException, a Worker reports.
 */
package org.belsatia.crosspather.ui;

import org.belsatia.crosspather.exception.CrossPatherException;

public interface Work {
	public Object actualWork() throws CrossPatherException;
}
