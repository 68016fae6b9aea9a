package org.belsatia.browse.client.util;

import java.io.File;

/**
 * An answer of BrowseHelper.getContents: either a listing's text or the file asked for.
 */
public class DataHolder {

	private String data;
	private File file;

	public DataHolder(String data) {
		this.data = data;
	}

	public DataHolder(File file) {
		this.file = file;
	}

	public String getData() {
		return data;
	}

	/**
	 * Null when the holder carries text.
	 */
	public File getFile() {
		return file;
	}
}
