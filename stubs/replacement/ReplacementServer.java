/*
 * Replacement for the two web services the app calls, which can't be reached here: the profile
 * search API (setting search.url) and the full-size picture page (setting fullsize.url). It answers
 * over the users in users.tsv and serves plain generated images for them. Plain JDK; start it with
 * `java stubs/replacement/ReplacementServer.java <port> [users file]`.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The users list is filled once in the constructor and only read afterwards by the three handlers.
 * Each handler builds its whole answer, then send writes it with its exact length.
 */
public class ReplacementServer {

    /**
     * Side lengths in pixels of the square avatar and full-size images. The tests tell the two
     * pictures apart by these widths.
     */
    public static final int AVATAR_SIZE = 150;
    public static final int FULL_SIZE = 640;

    private final HttpServer server;
    /** Each user is {username, full name, verified}. */
    private final List<String[]> users = new ArrayList<>();

    public ReplacementServer(int port, Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                // Blank lines are skipped. Every other line must have at least three tab-separated
                // fields, because search reads user[1] and user[2].
                users.add(line.split("\t"));
            }
        }
        // Bound to the loopback address only. Port 0 picks a free port, which getPort reports, and
        // a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/s2/", this::search);
        server.createContext("/instadp_fullsize/", this::page);
        server.createContext("/images/", this::image);
        // start() returns at once while the server keeps answering. Nothing in this class stops
        // it.
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * An exact, case-sensitive username match; the first match wins, and null means none.
     */
    private String[] find(String username) {
        for (String[] user : users) {
            if (user[0].equals(username)) {
                return user;
            }
        }
        return null;
    }

    private static String base(HttpExchange exchange) {
        // URLs are built from the request's Host header, so links point back at whatever host and
        // port the client used, such as localhost:<port>.
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    /** GET /api/s2/<key>: a JSON string literal holding {"data":[...]} with every matching user. */
    private void search(HttpExchange exchange) throws IOException {
        // Everything after /api/s2/ is the key, lowercased. getPath has already percent-decoded
        // it.
        String key = exchange.getRequestURI().getPath().substring("/api/s2/".length()).toLowerCase(Locale.ROOT);
        StringBuilder data = new StringBuilder();
        for (String[] user : users) {
            // Matches on username or full name, ignoring case. For example, the key sunn hits a
            // full name Sunny Day.
            if (user[0].toLowerCase(Locale.ROOT).contains(key) || user[1].toLowerCase(Locale.ROOT).contains(key)) {
                // A comma goes before every entry but the first. Username and full name go through
                // quote, but user[2] is inserted raw, so it must already be a JSON value such as
                // true or false.
                data.append(data.length() == 0 ? "" : ",").append(String.format(
                        "{\"username\":%s,\"fullname\":%s,\"picture\":\"%s/images/avatar/%s.png\",\"verified\":%s}",
                        quote(user[0]), quote(user[1]), base(exchange), user[0], user[2]));
            }
        }
        String json = "{\"data\":[" + data + "]}";
        // The whole object is quoted once more, so the body is a JSON string holding the object:
        // {"data":[]} is sent as "{\"data\":[]}", and a client must parse the string first and
        // then the object inside it.
        send(exchange, 200, "application/json", quote(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The text as a JSON string literal, with characters outside printable ASCII as unicode escapes. */
    private static String quote(String text) {
        StringBuilder literal = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                literal.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                literal.append(String.format("\\u%04x", (int) c));
            } else {
                literal.append(c);
            }
        }
        return literal.append('"').toString();
    }

    /** GET /instadp_fullsize/?id=<username>: a page whose .img-responsive image is the full-size picture. */
    private void page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // Only a query of the form id=<username> is looked up; any other query, or none, gives
        // 404.
        String[] user = query != null && query.startsWith("id=") ? find(query.substring(3)) : null;
        if (user == null) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><body><img class=\"img-responsive\" src=\"" + base(exchange) + "/images/full/"
                + user[0] + ".png\"></body></html>";
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /images/{avatar|full}/<username>.png: a plain image in the user's own colour. */
    private void image(HttpExchange exchange) throws IOException {
        // /images/avatar/x.png splits into "", "images", "avatar", "x.png", hence the length check
        // of 4 and the kind in parts[2].
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String[] user = parts.length == 4 && parts[3].endsWith(".png") ? find(parts[3].substring(0, parts[3].length() - 4)) : null;
        if (user == null || !(parts[2].equals("avatar") || parts[2].equals("full"))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int size = parts[2].equals("avatar") ? AVATAR_SIZE : FULL_SIZE;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // The colour depends only on the username. The low 8 bits of its hashCode pick one of 256
        // hues at fixed saturation and brightness, so a user's avatar and full image match.
        int rgb = Color.HSBtoRGB((user[0].hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        // Fills pixel by pixel; a full image takes 640 × 640 = 409,600 setRGB calls.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded into memory first so its exact length can be sent.
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer reads a length of 0 as chunked and -1 as no body, so an empty body is sent as
        // -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        // args[0] is required, and a missing one throws ArrayIndexOutOfBoundsException. Port 0
        // picks a free port, which is printed below.
        ReplacementServer server = new ReplacementServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/replacement/users.tsv"));
        System.out.println("Replacement server on http://localhost:" + server.getPort());
    }
}
