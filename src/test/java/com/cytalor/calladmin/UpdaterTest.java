/*
 * Serves a JSON list of released files from an HTTP server on loopback and sets the plug-in's
 * updateurl to it, so that enabling with updatenotice on runs the update check against known data.
 * The handler records each X-API-Key header value, or null when none is sent, and answers with
 * whatever the files field holds at that moment. A test must therefore set files before calling
 * start.
 */
package com.cytalor.calladmin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The update check at enable, against a list of released files served on loopback */
class UpdaterTest extends ServerTest {
	private HttpServer http;
	private final List<String> keys = new ArrayList<>();
	private String files;

	@BeforeEach
	void serve() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/files", exchange -> {
			keys.add(exchange.getRequestHeaders().getFirst("X-API-Key"));
			byte[] body = files.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	@AfterEach
	void stopServing() {
		http.stop(0);
	}

	private String url() {
		return "updateurl: http://localhost:" + http.getAddress().getPort() + "/files";
	}

	@Test
	void newerReleaseIsLoggedWithTheKeySent() throws Exception {
		files = "[{\"name\":\"CallAdmin v1.8\"},{\"name\":\"CallAdmin v1.9\"}]";
		start("updatenotice: true", "updateAPIKey: secret", url());
		await("An update is available: CallAdmin v1.9");
		// Exactly one request was made, and it carried the configured key.
		assertEquals(List.of("secret"), keys);
	}

	@Test
	void sameReleaseIsUpToDate() throws Exception {
		// The only release name ends with the plug-in's version, so no update is reported.
		files = "[{\"name\":\"CallAdmin v1.8\"}]";
		start("updatenotice: true", url());
		await("CallAdmin is up to date");
	}

	@Test
	void failedOrEmptyListIsAWarning() throws Exception {
		// Nothing is expected to listen on port 1, so the connection fails and the IOException
		// warning is logged.
		start("updatenotice: true", "updateurl: http://localhost:1/files");
		await("WARNING [CallAdmin] Could not check for updates");
		// An empty array takes the separate empty-list warning.
		files = "[]";
		start("updatenotice: true", url());
		await("the list of released files is empty");
	}
}
