/*
 * Carries one listing entry's kind, name, absolute path and byte length, all fixed by the
 * constructor; Client builds one from each JSON object of a LIST answer.
 */
package org.belsatia.crosspather.common.util;

import org.belsatia.browse.client.util.BrowseHelper;

/**
 * One entry of a listing. Its getters name the keys of the listing's JSON.
 */
public class BrowseItem {

	private boolean isFile;
	private String name;
	private String absolutePath;
	private long length;

	public BrowseItem(boolean isFile, String name, String absolutePath, long length) {
		this.isFile = isFile;
		this.name = name;
		this.absolutePath = absolutePath;
		this.length = length;
	}

	public boolean isFile() {
		return isFile;
	}

	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public long getLength() {
		return length;
	}

	/**
	 * Turns the raw length into display text by calling BrowseHelper.toUnits with 0 as its second
	 * argument.
	 */
	public String getFormattedLength() {
		return BrowseHelper.toUnits(length, 0);
	}
}
