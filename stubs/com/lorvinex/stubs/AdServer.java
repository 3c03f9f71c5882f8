/*
 * A stand-in for the ad server, for tests and tries on this machine; it is not the real service.
 * It listens on 127.0.0.1 only. POST /init answers stubs/data/init.json (the push config and ads)
 * and POST /cover/list answers stubs/data/cover.json (the cover ads), with "{server}" in them
 * replaced by its own address; every other POST (reports, clicks) answers {"status":1}; GET
 * /files/NAME serves stubs/files/NAME. It prints one line per request: method, path and body.
 * Run: java stubs/com/lorvinex/stubs/AdServer.java [port]   (port 8765 by default)
 */
package com.lorvinex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    private final HttpServer server;
    private final Path root = Paths.get(System.getProperty("stubs.dir", "stubs"));
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> failing = new ConcurrentHashMap<>();

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on this port of 127.0.0.1; 0 takes a free one. */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request so far, as "METHOD /path body". */
    public List<String> requests() {
        return requests;
    }

    /** Answers POST path with this body instead of its data file. */
    public void answer(String path, String body) {
        answers.put(path, body);
    }

    /** Makes POST path answer 500 while fail is true. */
    public void fail(String path, boolean fail) {
        failing.put(path, fail);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + " " + body;
        requests.add(line);
        System.out.println(line);
        byte[] answer;
        int status = 200;
        if (path.startsWith("/files/")) {
            Path file = root.resolve("files").resolve(path.substring("/files/".length())).normalize();
            if (file.startsWith(root.resolve("files")) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            } else {
                status = 404;
                answer = new byte[0];
            }
        } else if (failing.getOrDefault(path, false)) {
            status = 500;
            answer = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        } else {
            String data = answers.get(path);
            if (data == null && path.equals("/init")) {
                data = Files.readString(root.resolve("data/init.json"));
            } else if (data == null && path.equals("/cover/list")) {
                data = Files.readString(root.resolve("data/cover.json"));
            } else if (data == null) {
                data = "{\"status\":1}";
            }
            answer = data.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Ad server stand-in on " + server.url());
    }
}
