/*
 * Keeps a listed name only when that name, resolved against the folder being listed, is itself a
 * directory.
 */
package org.belsatia.browse.client.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of directories.
 */
public class OnlyDirNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}

}
