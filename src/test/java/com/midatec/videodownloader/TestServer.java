/*
 * Tests put a body under a path with serve and get its URL back. Every request comes to handle on
 * a pool thread, which looks its path up in the shared map and streams the bytes from the offset
 * asked for. The server stops on close, so it suits try-with-resources.
 */
package com.midatec.videodownloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves the pages, JSON and video files of a test on 127.0.0.1, with Content-Length and Range
 * requests. A delay slows each 4 KB chunk, so a transfer can be caught while it runs.
 */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Tests write here through serve while handler threads read, hence the concurrent map; serving
     * a path again replaces its body.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Volatile so that a change the test makes during a transfer is read by the handler thread
     * before its next chunk.
     */
    public volatile int chunkDelayMillis;

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = bodies.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "text/html");
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read, and the rest of the body is always sent:
            // bytes=4096- on a 10000-byte body gives from 4096 and Content-Range bytes
            // 4096-9999/10000.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        // A range of bytes=0- still gets 200; the length is what is left, 10000 - 4096 = 5904 in
        // that example.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < body.length; i += 4096) {
                out.write(body, i, Math.min(4096, body.length - i));
                out.flush();
                if (chunkDelayMillis > 0) {
                    Thread.sleep(chunkDelayMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a pause or cancel)
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
