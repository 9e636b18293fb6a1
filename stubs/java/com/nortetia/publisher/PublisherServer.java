package com.nortetia.publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the publisher's server at publisher.example: serves the files of a folder (by
 * default stubs/publisher: the catalogues and their images) for GET and POST alike, 404 for a
 * missing file. The hosts file stubs/hosts points publisher.example at 127.0.0.1.
 */
public class PublisherServer {
	public static HttpServer start(Path root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
