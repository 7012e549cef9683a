/*
 * Stand-in for the game server, not the real one: a single-file Java program
 * that keeps the registered names in memory. Start: java stubs/GameServer.java PORT
 * and point the game at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Answers in the body format that TagTree.parse reads.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GameServer {
    private static final List<String> names = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gameserver/game_users/create_user", GameServer::createUser);
        server.createContext("/gameserver/leaderboard/get_stats", GameServer::getStats);
        server.start();
        System.out.println("Game server stand-in on port " + args[0]);
    }

    private static void createUser(HttpExchange exchange) throws IOException {
        String name = parameter(exchange, "username");
        ByteArrayOutputStream body = header();
        boolean taken = false;
        for (String registered : names)
            taken |= registered.equalsIgnoreCase(name);
        if (name.length() == 0) {
            leaf(body, 1, "110");
            leaf(body, 2, "The name is empty");
        } else if (taken) {
            leaf(body, 1, "111");
            leaf(body, 2, "The name is taken");
        } else {
            names.add(name);
            leaf(body, 1, "0");
            leaf(body, 0x0d, name);
        }
        send(exchange, body);
    }

    private static void getStats(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = header();
        leaf(body, 1, "0");
        leaf(body, 3, "2");
        String[] rows = { String.valueOf(names.size()), names.isEmpty() ? "-" : names.get(names.size() - 1) };
        for (String row : rows) {
            body.write(128);
            leaf(body, 2, row);
            body.write(0);
        }
        send(exchange, body);
    }

    private static String parameter(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(key + "="))
                return (URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8));
        }
        return ("");
    }

    private static ByteArrayOutputStream header() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes("GS1".getBytes(StandardCharsets.UTF_8));
        body.write(0);
        return (body);
    }

    private static void leaf(ByteArrayOutputStream body, int tag, String value) {
        body.write(tag);
        body.writeBytes(value.getBytes(StandardCharsets.UTF_8));
        body.write(0);
    }

    private static void send(HttpExchange exchange, ByteArrayOutputStream body) throws IOException {
        byte[] bytes = body.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
