/*
 * Serves a file browser over the local filesystem, limited to a configured set of permitted
 * locations. getContents is the entry point. The sentinel path NO_PATH lists the permitted roots.
 * A directory path yields its children either as HTML anchor lines or as a JSON array of
 * BrowseItem objects, and a regular file path is handed back wrapped in a DataHolder. The
 * permitted list is read from the PERMITTED_LOCATIONS client property and cached in a static
 * field, which either the root listing or the permission check fills on first use, and every other
 * path is resolved and checked against it before it is listed or returned.
 */
package org.belsatia.browse.client.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseHelper {

	private static final String JAVA_LINE_BREAK = "\n";
	private static final String HTML_LINE_BREAK = "<BR />";
	
	/**
	 * Cached permitted locations, null until the first root listing or permission check fills it
	 * and not reset afterwards, so property changes after that first call are not seen.
	 */
	private static File[] permittedList = null;

	/**
	 * Returns a DataHolder built from a File only when the path names a regular file; every other
	 * case wraps the text built here. A path outside the permitted locations throws
	 * RuntimeException instead of returning, and a permitted path that is neither a directory nor
	 * a file, such as one that does not exist, gives the text Invalid selection.
	 */
	public static DataHolder getContents(String path, boolean decorated) {
		DataHolder holder = null;
		String returnString = null;
		// NO_PATH is a sentinel rather than a filesystem path and skips the permission check,
		// since only the permitted locations themselves are listed.
		if ("NO_PATH".equals(path)) {
			if (decorated) {
				returnString = decorateRootItems(listPermitted());
			} else {
				// true marks root entries, so each is reported as a directory named by its
				// absolute path.
				returnString = convertToJSON(listPermitted(),true);
			}
		} else {
			File file = new File(path);
			if (!isPermitted(file)) {
				throw new RuntimeException("SecurityViolation: Refused request for unpermitted file" +file);
			}
			if (file.isDirectory()) {
				if (decorated) {
					returnString = getDecorated(file).toString();
				} else {
					returnString = convertToJSON(getChildList(file),false);
				}
			} else if (file.isFile()) {
				holder = new DataHolder(file);
			} else {
				returnString = "Invalid selection.";
			}
		}
		
		if (holder == null) {
			holder = new DataHolder(returnString);
		}
		return holder;
	}
	
	/**
	 * Loads the permitted list only on first call. The empty-property fallback is taken here, so
	 * parsePermitted is reached only when the property has a value.
	 */
	private static File[] listPermitted() {
		if (permittedList == null) {
			ClientProperties props = ClientProperties.getInstance();
			String permittedLocations = 
				props.getProperty("PERMITTED_LOCATIONS");
			
			//Without a list of permitted locations, every root is accessible
			if (permittedLocations == null || "".equals(permittedLocations)) {
				System.out.println(
				"WARNING: MISSING PERMIITTED LIST SPECIFIED. DEFAULTING TO FULL ACCESS!");
				permittedList = File.listRoots();
			} else {
				permittedList = parsePermitted();
			}
		}
		return permittedList;
	}
	
	
	/**
	 * Builds the HTML listing: a Directories: heading, the subdirectory anchors, then Files: and
	 * the file anchors. Headings end with a plain newline while each anchor ends with <BR />.
	 */
	private static StringBuffer getDecorated(File file) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Directories:\n");
		File[] list = file.listFiles(new OnlyDirNameFilter());
		buffer.append(decorateItems(list));
		buffer.append("Files:\n");
		list = file.listFiles(new OnlyFileNameFilter());
		buffer.append(decorateItems(list));
		return buffer;
	}
	
	/**
	 * Same layout as getDecorated but with bare names, one per newline-terminated line.
	 */
	private static StringBuffer getPlain(File file) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Directories:\n");
		String[] list = file.list(new OnlyDirNameFilter());
		buffer.append(listSelected(list));
		buffer.append("Files:\n");
		list = file.list(new OnlyFileNameFilter());
		buffer.append(listSelected(list));
		return buffer;
	}
	
	/**
	 * Directories first, then files. For example, 3 directories and 2 files give length 5, with
	 * files starting at index 3. A directory that cannot be read gives null, which convertToJSON
	 * lists as empty.
	 */
	private static File[] getChildList(File file) {
		File[] list1, list2;
		list1 = file.listFiles(new OnlyDirNameFilter());
		list2 = file.listFiles(new OnlyFileNameFilter());
		if (list1 == null || list2 == null) {
			return null;
		}
		File[] list = new File[list1.length + list2.length];
		System.arraycopy(list1, 0, list, 0, list1.length);
		System.arraycopy(list2, 0, list, list1.length, list2.length);
		return list;
	}
	
	/**
	 * Each BrowseItem becomes a JSONObject through its bean getters; a null list, as from an
	 * unreadable directory, gives the text [].
	 */
	private static String convertToJSON(File[] list, boolean isRoot) {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			JSONObject obj;
			for (File childFile:list) {
				obj = new JSONObject(createBrowseItem(childFile, isRoot));
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}
	
	/**
	 * Root entries report isFile false and length 0 without querying the file. Other entries take
	 * a length only for regular files, so directories show 0. A null file gives a null item.
	 */
	private static BrowseItem createBrowseItem(File file, boolean isRoot) {
		BrowseItem item = null;
		if (file != null) {
			String name = file.getName();
			boolean isFile = false;
			long length = 0;
			if (name == null || name.equals("")) {
				// When it is root
				name = file.getAbsolutePath();
			}
			if (isRoot) {
				isFile = false;
				length = 0;
				name = file.getAbsolutePath();
			} else {
				isFile = file.isFile();
				length = isFile?file.length():0;
			}
			item = new BrowseItem(isFile, 
					name, 
					file.getAbsolutePath(), 
					length);
		}
		return item;
	}
	
	/**
	 * Each entry becomes an anchor whose href is PATH? followed by the absolute path and whose
	 * text is the name, falling back to the absolute path for roots whose name is empty. Regular
	 * files get a title with the size from toUnits, for example 2048 gives 2.000 kb, except an
	 * entry whose name is exactly A:\ which gets no title.
	 */
	private static String decorateItems(File[] list) {
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			for (File file:list) {
				String fileName = file.getName();
				if (fileName == null || "".equals(fileName)) {
					fileName = file.getAbsolutePath();
				}
				String tmp = "<a ";
				if (!fileName.equals("A:\\")) {
					if (file.isFile()) {
						tmp += "title=\"" + toUnits(file.length(),0) + "\"";
					}
				}
				
				tmp += " href=\"PATH?" + file.getAbsoluteFile() + "\">" + fileName + "</a>";
				buffer.append(tmp).append(HTML_LINE_BREAK);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Differs from decorateItems only in the link text, which is always the absolute path, since
	 * permitted locations are shown by full path.
	 */
	private static String decorateRootItems(File[] list) {
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			for (File file:list) {
				String fileName = file.getName();
				if (fileName == null || "".equals(fileName)) {
					fileName = file.getAbsolutePath();
				}
				String tmp = "<a ";
				if (!fileName.equals("A:\\")) {
					if (file.isFile()) {
						tmp += "title=\"" + toUnits(file.length(),0) + "\"";
					}
				}
				tmp += " href=\"PATH?" + file.getAbsoluteFile() + "\">" + file.getAbsoluteFile() + "</a>";
				buffer.append(tmp).append(HTML_LINE_BREAK);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Divides by 1024 until the value is below 1024 or level 3 is reached, and the level picks the
	 * suffix. Example: 1536 becomes 1.5 at level 1, giving 1.500 kb; 5 times 1024 to the fourth
	 * power stops at level 3 as 5120.000 Gb. Output has three decimals in the default locale.
	 */
	public static String toUnits(double size, int lvl) {
		double unit = 1024;
		if (size/unit < 1 || lvl >= 3) {
			String postfix = "";
			switch(lvl) {
			case(0):
				postfix = "bytes";break;
			case(1):
				postfix = "kb";break;
			case(2):
				postfix = "Mb";break;
			case(3):
				postfix = "Gb";break;
			}
			Formatter formatter = new Formatter();
			return formatter.format("%.3f", size) + " " + postfix;
		} else {
			return toUnits(size/unit, ++lvl);
		}
	}
	
	private static String listSelected(String[] list) {
		StringBuffer output = new StringBuffer();
		if (list != null) {
			for (String string:list) {
				output.append(string).append(JAVA_LINE_BREAK);
			}
		}
		return output.toString();
	}
	
	private static String convertNewLines(String msg) {
		return msg.replace(JAVA_LINE_BREAK, JAVA_LINE_BREAK + "<BR>") ;
	}
	
	/**
	 * Splits PERMITTED_LOCATIONS on semicolons and keeps only entries that exist at the time of
	 * this call. With a;missing;b only a and b remain; if none exist the result is empty and every
	 * checked path is refused.
	 */
	private static File[] parsePermitted() {
		String permittedLocations = 
			ClientProperties.getInstance().getProperty("PERMITTED_LOCATIONS");

		if (permittedLocations == null 
				|| "".equals(permittedLocations)) {
			System.out.println(
			"WARNING: MISSING PERMIITTED LIST SPECIFIED. DEFAULTING TO FULL ACCESS!");
			return File.listRoots();
		} else {
			String[] split = permittedLocations.split(";");
			List<File> fileList = new ArrayList<File>();
			for (String string:split) {
				File theFile = new File(string);
				if (theFile.exists()) {
					fileList.add(theFile);
				}
			}
			File[] permittedList = fileList.toArray(new File[0]);
			if (permittedList == null) {
				throw new RuntimeException(
				"Invalid property set for Permitted locations. Security violation.");
			}
			StringBuffer msg = new StringBuffer();
			msg.append("SECURITYINFO: Restricting access to following directories " +
			 "(and all child directories and files):\n");
			msg.append(fileList.toString());
			System.out.println(msg);
			return permittedList;
		}
	}
	
	/**
	 * Path.startsWith compares whole name elements, so a permitted /data/ab admits /data/ab/x but
	 * not /data/abc. Example: with /home/u permitted, /home/u/../v normalizes to /home/v and is
	 * refused.
	 */
	private static boolean isPermitted(File check) {
		boolean isPermitted = false;
		// Resolved so that ".." segments and links cannot leave a permitted location
		Path pathToCheck = resolvePath(check);
		if (permittedList == null) {
			permittedList = BrowseHelper.parsePermitted();
		}
		if (permittedList != null) {
			for (File permitted:permittedList) {
				if (pathToCheck.startsWith(resolvePath(permitted))) {
					isPermitted = true;
					break;
				}
			}
		}
		return isPermitted;
	}
	
	/**
	 * toRealPath follows links and needs the path to exist; when it throws, as for a missing file,
	 * the normalized absolute path is used so the check can still run.
	 */
	private static Path resolvePath(File file) {
		Path path = file.getAbsoluteFile().toPath().normalize();
		try {
			return path.toRealPath();
		} catch (IOException e) {
			return path;
		}
	}
}
