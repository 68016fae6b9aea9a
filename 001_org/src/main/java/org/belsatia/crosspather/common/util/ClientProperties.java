package org.belsatia.crosspather.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * The program's settings, read from client.properties in the working directory. Changes stay in
 * this session until save() writes them back to the file.
 */
public class ClientProperties {

	private static final String FILE_NAME = "client.properties";
	private static final ClientProperties instance = new ClientProperties();

	private Properties properties = new Properties();

	private ClientProperties() {
		reload();
	}

	public static ClientProperties getInstance() {
		return instance;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public Set<Entry<Object, Object>> getEntrySet() {
		return properties.entrySet();
	}

	/**
	 * Replaces the session's values with those in the file.
	 */
	public void reload() {
		try (InputStream in = new FileInputStream(FILE_NAME)) {
			properties.clear();
			properties.load(in);
		} catch (IOException e) {
			System.out.println("Could not read " + FILE_NAME + ": " + e.getMessage());
		}
	}

	public void save() {
		try (OutputStream out = new FileOutputStream(FILE_NAME)) {
			properties.store(out, "CrossPather settings");
		} catch (IOException e) {
			System.out.println("Could not write " + FILE_NAME + ": " + e.getMessage());
		}
	}
}
