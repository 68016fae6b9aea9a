package org.belsatia.browse.client.job;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.belsatia.browse.client.util.BrowseHelper;
import org.belsatia.browse.client.util.DataHolder;
import org.belsatia.browse.client.util.MyProgressListener;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.common.util.HTTPHelper;
import org.belsatia.custom.httpclient.ProgressListener;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The file server's Quartz job. Each run takes the requests waiting at the relay for MY_CODE and
 * answers each through BrowseHelper. A request is "COMMAND?path": "PATH?" asks for the HTML
 * listing, "ZIP?" for a folder zipped, any other command for the JSON listing. A file or a zip
 * goes back as one message of its bytes; any other answer, a refusal or error too, as text.
 */
public class ServerPing implements Job {

	private static final String BINARY = "application/octet-stream";

	@Override
	public void execute(JobExecutionContext context) {
		HttpClient client = HTTPHelper.prepareHttpClient();
		String myCode = ClientProperties.getInstance().getProperty("MY_CODE");
		try {
			// The relay answers "key\nrequest", or nothing when no request waits.
			String waiting;
			while (!(waiting = new String(HTTPHelper.callRelay(client, "ping?code=", myCode, null, null).body(),
					StandardCharsets.UTF_8)).isEmpty()) {
				int mark = waiting.indexOf('\n');
				String key = waiting.substring(0, mark);
				try {
					answer(key, waiting.substring(mark + 1), client);
				} catch (Exception e) {
					e.printStackTrace();
					doSimpleHttpWrite(key, String.valueOf(e.getMessage()), client);
				}
			}
		} catch (IOException e) {
			System.out.println("ServerPing: relay not reached: " + e);
		}
	}

	private void answer(String key, String request, HttpClient client) throws IOException {
		int mark = request.indexOf('?');
		String command = request.substring(0, mark + 1);
		String path = request.substring(mark + 1);
		// Makes the permitted-locations check for ZIP too.
		DataHolder holder = BrowseHelper.getContents(path, "PATH?".equals(command));
		if ("ZIP?".equals(command) && new File(path).isDirectory()) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				zip(new File(path), "", zip);
			}
			send(key, new ByteArrayInputStream(zipped.toByteArray()), client);
		} else if (holder.getFile() != null) {
			try (InputStream in = new FileInputStream(holder.getFile())) {
				send(key, in, client);
			}
		} else {
			doSimpleHttpWrite(key, holder.getData(), client);
		}
	}

	/**
	 * Entries are named relative to the zipped folder, subfolders with a trailing "/". A folder
	 * that cannot be read is zipped empty, as BrowseHelper lists it.
	 */
	private void zip(File dir, String prefix, ZipOutputStream zip) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				zip(child, name + "/", zip);
			} else {
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(child.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Streams the bytes as one message. Each chunk read is told to a MyProgressListener, which
	 * writes the running total to the same key while the message is still on its way.
	 */
	private void send(String key, InputStream in, HttpClient client) throws IOException {
		ProgressListener listener = new MyProgressListener(key);
		InputStream counted = new FilterInputStream(in) {
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int read = super.read(buffer, offset, length);
				if (read > 0) {
					listener.updateCompleted(read);
				}
				return read;
			}
		};
		HTTPHelper.callRelay(client, "write?key=", key, BINARY, BodyPublishers.ofInputStream(() -> counted));
	}

	public static void doSimpleHttpWrite(String key, String msg, HttpClient client) throws IOException {
		HTTPHelper.callRelay(client, "write?key=", key, HTTPHelper.TEXT, BodyPublishers.ofString(msg));
	}
}
