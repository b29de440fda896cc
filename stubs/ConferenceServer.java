// A small stand-in for the conference server, which can't be had.
// Run: java stubs/ConferenceServer.java DIR PORT
// GET /NAME answers the file DIR/NAME (404 when absent). POST /keyword with the form
// field "keyword" answers the agenda item id that DIR/keywords.properties gives for
// it (keyword=agendaItemId), else 404 with an empty body.

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Properties;

public class ConferenceServer {
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args[0]).toAbsolutePath().normalize();
        var address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                Path file = dir.resolve(path.substring(1)).normalize();
                byte[] body = null;
                if (exchange.getRequestMethod().equals("POST") && path.equals("/keyword")) {
                    String id = keywordId(exchange, dir);
                    body = id == null ? null : id.getBytes(StandardCharsets.UTF_8);
                } else if (exchange.getRequestMethod().equals("GET") && file.startsWith(dir)
                        && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
                int length = body == null || body.length == 0 ? -1 : body.length;
                exchange.sendResponseHeaders(body == null ? 404 : 200, length);
                if (length > 0) exchange.getResponseBody().write(body);
            }
        });
        server.start();
        System.out.println("Listening on http://" + address.getHostString() + ":" + address.getPort() + "/");
    }

    static String keywordId(HttpExchange exchange, Path dir) throws IOException {
        Properties keywords = new Properties();
        try (var reader = Files.newBufferedReader(dir.resolve("keywords.properties"))) {
            keywords.load(reader);
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && field[0].equals("keyword")) {
                return keywords.getProperty(URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return null;
    }
}
