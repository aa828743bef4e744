/*
 * A test HTTP server on the loopback interface. One handler takes every path: it records the
 * request, then answers with the current status and the responder's text. Tests change status and
 * responder between calls, which is why both are volatile: the handler runs on the HttpServer's
 * thread, not the test's. The server starts in the constructor and stops in close, so
 * try-with-resources fits.
 */
package com.ibm.iv.adapter;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A test server on a free loopback port: records every request and answers as the test says. */
final class LoopbackServer implements AutoCloseable {
	static final class Received {
		String method, path, query, body;
		Headers headers;
	}

	/**
	 * Copy-on-write, so the test can read the list while the handler thread appends to it.
	 */
	final List<Received> received = new CopyOnWriteArrayList<>();
	volatile int status = 200;
	volatile Function<Received, String> responder = request -> "";
	private final HttpServer server;

	LoopbackServer() throws IOException {
		// Port 0 picks a free port; backlog 0 means the system default.
		this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
	}

	/**
	 * Takes a server already made, such as an HttpsServer, which url then reports as https.
	 */
	LoopbackServer(HttpServer server) {
		this.server = server;
		server.createContext("/", exchange -> {
			Received request = new Received();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.query = exchange.getRequestURI().getRawQuery();
			request.headers = exchange.getRequestHeaders();
			// The whole body is read before answering, so the client's send completes and the body
			// is recorded.
			request.body = read(exchange.getRequestBody());
			received.add(request);
			// The responder runs after the request is recorded and gets it as its argument.
			byte[] answer = responder.apply(request).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("X-Answered-By", "loopback");
			// An empty answer is sent with length -1, meaning no body; 0 would mean a chunked body
			// instead.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	String url(String path) {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Requests whose path ends with the given text. */
	long count(String pathEnd) {
		return received.stream().filter(request -> request.path.endsWith(pathEnd)).count();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private static String read(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		// Reads in 2048-byte pieces until end of stream, then decodes all bytes as UTF-8.
		for (int length; (length = stream.read(buffer)) != -1;) {
			bytes.write(buffer, 0, length);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
