package org.belsatia.crosspather.common.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;

/**
 * HTTP access to the relay server at SERVER_URL, through the proxy at PROXY_HOST when one is set.
 */
public class HTTPHelper {

	/** The content type of every text message; bytes go as any other type. */
	public static final String TEXT = "text/plain; charset=UTF-8";

	public static HttpClient prepareHttpClient() {
		ClientProperties props = ClientProperties.getInstance();
		HttpClient.Builder builder = HttpClient.newBuilder();
		String proxyHost = props.getProperty("PROXY_HOST");
		if (proxyHost != null) {
			builder.proxy(ProxySelector.of(new InetSocketAddress(proxyHost,
					Integer.valueOf(props.getProperty("PROXY_PORT")))));
			builder.authenticator(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY) {
						return null;
					}
					// MenuHandler stores USER and PASSWORD only when they are not blank.
					String user = props.getProperty("USER");
					String password = props.getProperty("PASSWORD");
					return new PasswordAuthentication(user == null ? "" : user,
							password == null ? new char[0] : password.toCharArray());
				}
			});
		}
		return builder.build();
	}

	/**
	 * Calls the relay at SERVER_URL + "/" + action + value, for example action "read?key=": a POST
	 * of the body when one is given, else a GET. An answer of 300 or more is an IOException.
	 */
	public static HttpResponse<byte[]> callRelay(HttpClient client, String action, String value,
			String contentType, BodyPublisher body) throws IOException {
		URI uri = URI.create(ClientProperties.getInstance().getProperty("SERVER_URL") + "/" + action
				+ URLEncoder.encode(value, StandardCharsets.UTF_8));
		HttpRequest.Builder request = HttpRequest.newBuilder(uri);
		if (body != null) {
			request.header("Content-Type", contentType).POST(body);
		}
		try {
			HttpResponse<byte[]> response = client.send(request.build(), BodyHandlers.ofByteArray());
			if (response.statusCode() >= 300) {
				throw new IOException("Relay server answered " + response.statusCode() + " to " + uri);
			}
			return response;
		} catch (InterruptedException e) {
			throw new InterruptedIOException("Interrupted while calling " + uri);
		}
	}
}
