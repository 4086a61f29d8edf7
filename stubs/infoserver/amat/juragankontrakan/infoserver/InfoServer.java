// A small stand-in for the app's info cards server (a json-server style host of a JSON file),
// which can't be had here: it serves the "info" array of a db file at /info on 127.0.0.1.
package amat.juragankontrakan.infoserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class InfoServer implements Closeable {
    private final HttpServer server;

    private InfoServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the file's "info" array on a free port until {@link #close()}. */
    public static InfoServer start(File json) throws IOException {
        return start(json, 0);
    }

    public static InfoServer start(File json, int port) throws IOException {
        byte[] info;
        try (Reader reader = Files.newBufferedReader(json.toPath(), StandardCharsets.UTF_8)) {
            info = new Gson().fromJson(reader, JsonObject.class).get("info").toString()
                    .getBytes(StandardCharsets.UTF_8);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/info", exchange -> {
            // Only the exact path answers, and the method is never checked; a path such as /info/1
            // gets 404 with {}, whereas json-server returns the item with that id.
            boolean found = exchange.getRequestURI().getPath().equals("/info");
            byte[] body = found ? info : "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new InfoServer(server);
    }

    /** The address to store under the app's "info_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/info";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Usage: InfoServer FILE [PORT]; runs until stopped. */
    public static void main(String[] args) throws IOException {
        InfoServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 3000);
        System.out.println("Serving " + server.url());
    }
}
