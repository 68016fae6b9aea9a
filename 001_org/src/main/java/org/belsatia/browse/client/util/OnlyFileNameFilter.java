/*
 * Accepts exactly the names its parent directory filter rejects.
 */
package org.belsatia.browse.client.util;

import java.io.File;

public class OnlyFileNameFilter extends OnlyDirNameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return !super.accept(dir, name);
	}

}
