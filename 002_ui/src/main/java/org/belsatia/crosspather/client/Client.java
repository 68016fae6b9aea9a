package org.belsatia.crosspather.client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.common.util.HTTPHelper;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.exception.ExceptionFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the file server of the target machine, through the relay at SERVER_URL, for listings,
 * files and zipped folders. A text answer where a listing or bytes were expected is the file
 * server's refusal or error, and becomes the message of a CrossPatherException.
 */
public class Client
{
	private static final String	STATUS			= "FILE_CLIENT_UPLOAD_STATUS?";
	private static final long	POLL_MILLIS		= 200;

	private String				targetCode;
	private HttpClient			httpClient;

	public Client(String targetCode)
	{
		this.targetCode = targetCode;
	}

	public void init()
	{
		httpClient = HTTPHelper.prepareHttpClient();
	}

	public List<BrowseItem> getList(String path) throws CrossPatherException
	{
		String text = text(answer("LIST?" + path));
		List<BrowseItem> list = new ArrayList<BrowseItem>();
		try
		{
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				list.add(new BrowseItem(item.getBoolean("file"), item.getString("name"),
						item.getString("absolutePath"), item.getLong("length")));
			}
		}
		catch (JSONException e)
		{
			throw ExceptionFactory.createException(text, null);
		}
		return list;
	}

	public void getFile(String remotePath, String localPath) throws CrossPatherException
	{
		byte[] bytes = bytes(answer("FILE?" + remotePath));
		File file = new File(localPath).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try
		{
			Files.write(file.toPath(), bytes);
		}
		catch (IOException e)
		{
			throw ExceptionFactory.createException(e.toString(), e);
		}
	}

	/**
	 * Unpacks the zipped folder into the destination folder, which is made first.
	 */
	public void getDirContents(String remoteDir, String destination) throws CrossPatherException
	{
		byte[] bytes = bytes(answer("ZIP?" + remoteDir));
		File dir = new File(destination);
		dir.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes)))
		{
			// Each folder's entry comes before the entries inside it.
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File file = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					Files.copy(zip, file.toPath());
				}
			}
		}
		catch (IOException e)
		{
			throw ExceptionFactory.createException(e.toString(), e);
		}
	}

	/**
	 * Sends the request to the target and returns the first message of its answer that is not an
	 * upload status. Each message is awaited at most ANSWER_TIMEOUT_SECS.
	 */
	private HttpResponse<byte[]> answer(String request) throws CrossPatherException
	{
		long timeout = Long.parseLong(ClientProperties.getInstance().getProperty("ANSWER_TIMEOUT_SECS")) * 1000L;
		try
		{
			String key = text(HTTPHelper.callRelay(httpClient, "send?to=", targetCode, HTTPHelper.TEXT,
					BodyPublishers.ofString(request)));
			long deadline = System.currentTimeMillis() + timeout;
			while (true)
			{
				HttpResponse<byte[]> message = HTTPHelper.callRelay(httpClient, "read?key=", key, null, null);
				if (message.statusCode() == HttpURLConnection.HTTP_NO_CONTENT)
				{
					if (System.currentTimeMillis() > deadline)
					{
						throw ExceptionFactory.createException("No file server answered for " + targetCode + ".", null);
					}
					Thread.sleep(POLL_MILLIS);
				}
				else if (isText(message) && text(message).startsWith(STATUS))
				{
					deadline = System.currentTimeMillis() + timeout;
				}
				else
				{
					return message;
				}
			}
		}
		catch (IOException | InterruptedException e)
		{
			throw ExceptionFactory.createException(e.toString(), e);
		}
	}

	/**
	 * The bytes of a file or zip answer. A text answer is a refusal or an error.
	 */
	private byte[] bytes(HttpResponse<byte[]> message) throws CrossPatherException
	{
		if (isText(message))
		{
			throw ExceptionFactory.createException(text(message), null);
		}
		return message.body();
	}

	private boolean isText(HttpResponse<byte[]> message)
	{
		return message.headers().firstValue("Content-Type").orElse("").startsWith("text/");
	}

	private String text(HttpResponse<byte[]> message)
	{
		return new String(message.body(), StandardCharsets.UTF_8);
	}
}
