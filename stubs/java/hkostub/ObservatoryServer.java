/*
 * Stand-in for the Hong Kong Observatory's web servers (www.hko.gov.hk, www.weather.gov.hk,
 * gb.weather.gov.hk), which no machine here reaches. A small HTTP server that answers a request
 * for http://<host>/<path> with the file <folder>/<host>/<path>, and 404 for a file it lacks.
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort settings, so the request
 * line holds the absolute URL. Images go out as application/octet-stream, which the JVM's
 * URL.getContent() turns into an InputStream as Android does.
 *
 * Alone: java stubs/java/hkostub/ObservatoryServer.java PORT FOLDER
 */
package hkostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class ObservatoryServer {
    private final HttpServer server;

    public ObservatoryServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's http URLs at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        File file = new File(new File(folder, host.replaceFirst(":.*", "")), uri.getPath());
        byte[] body;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".htm") || name.endsWith(".html") ? "text/html" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
        } else {
            body = ("Not found: " + uri).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ObservatoryServer s = new ObservatoryServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on 127.0.0.1:" + s.port());
    }
}
