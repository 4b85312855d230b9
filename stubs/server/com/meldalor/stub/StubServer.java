/*
 * A replacement for the app's backend, for this machine: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's requests from the State it keeps. A path is "/"
 * plus the name of the app's url string without "_url"; the parameters come as "&name=value" after
 * the "?", the bodies as JSON. A test starts it with start(port) and stops it with stop().
 */
package com.meldalor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class StubServer {

    /** Answers one request with the JSON the app reads. */
    public interface Handler {
        JsonElement handle(Request request);
    }

    /** One request: its query parameters, its body and the server's state. */
    public static class Request {
        private final State state;
        private final Map<String, List<String>> query = new HashMap<>();
        private final String body;
        private JsonObject json;

        Request(State state, String rawQuery, String body) {
            this.state = state;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
        }

        public State state() {
            return state;
        }

        /** The first value of the parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /** Every value of a repeated parameter, such as sportId. */
        public List<String> queryAll(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        public int queryInt(String name, int missing) {
            String value = query(name);
            return value == null ? missing : Integer.parseInt(value);
        }

        public String body() {
            return body;
        }

        /** The body as a JSON object; an empty object when there is no body. */
        public JsonObject json() {
            if (json == null) {
                json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            }
            return json;
        }

        /**
         * The account whose credentials the body carries, either as the whole body
         * ({clientCode, password}) or under "auth"; null when they do not match an account.
         */
        public State.Account account() {
            JsonObject auth = json().has("auth") ? json().getAsJsonObject("auth") : json();
            if (!auth.has("clientCode") || !auth.has("password")) {
                return null;
            }
            return state.login(auth.get("clientCode").getAsLong(), auth.get("password").getAsString());
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        CoreHandlers.register(this);
        LineHandlers.register(this);
        BetHandlers.register(this);
        TotoHandlers.register(this);
        AccountHandlers.register(this);
        SubscriptionHandlers.register(this);
        StatsHandlers.register(this);
        ResultsHandlers.register(this);
        TicketHandlers.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        AccountHandlers.registerPages(server, state);
        VideoHandlers.register(server, state);
        server.start();
    }

    /** Starts the server on this port with the state read from the data file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, State.load());
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public State state() {
        return state;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a handler for a path such as "/auth". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The app's error answer: {"error":{"id":..,"message":..}}. */
    public static JsonObject error(int id, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", error);
        return response;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                status = 404;
                answer = error(3, "No such request: " + exchange.getRequestURI().getPath());
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Request request = new Request(state, exchange.getRequestURI().getRawQuery(), body);
                synchronized (state) {
                    answer = handler.handle(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            JsonObject serverError = new JsonObject();
            serverError.addProperty("id", 500);
            serverError.addProperty("message", e.toString());
            answer = new JsonObject();
            answer.getAsJsonObject().add("serverError", serverError);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
