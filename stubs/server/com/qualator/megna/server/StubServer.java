/*
 * Stand-in for the company's PHP server, which can't be had here: a small working replacement on a free loopback
 * port, started in-process by the tests and the launcher. Its data live in memory, loaded at start from seed.json;
 * each script the app calls is a handler (see the *Scripts classes) doing the real work on those data. It also
 * serves the placeholder files under files/ (media, lead_files/, imageTest/).
 */
package com.qualator.megna.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class StubServer {

    /** One PHP script: its reply (a JSONObject, a JSONArray or plain text) to a request. */
    public interface Script {
        Object handle(Request request) throws JSONException;
    }

    /** A request's form fields and the agent its bearer token was issued to (null without one). */
    public static class Request {
        public final Map<String, String> params;
        public final JSONObject agent;

        Request(Map<String, String> params, JSONObject agent) {
            this.params = params;
            this.agent = agent;
        }

        /** A form field, or "" when the app did not send it. */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private final HttpServer http;
    private final Map<String, Script> scripts = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    final JSONObject data;
    private volatile CountDownLatch held = new CountDownLatch(0);

    public StubServer() throws IOException, JSONException {
        data = new JSONObject(read(StubServer.class.getResourceAsStream("/seed.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        AccountScripts.register(this);
        SalesScripts.register(this);
        ListingScripts.register(this);
        FollowUpScripts.register(this);
        TaskScripts.register(this);
        LeadScripts.register(this);
    }

    /** Starts the server and points the app's setting (megna.server) at it. */
    public StubServer start() {
        http.start();
        System.setProperty("megna.server", root());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Holds the replies back, as a slow network would, until release(). */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    private final Map<String, Integer> failing = new ConcurrentHashMap<>();

    /** Makes a script answer with an HTTP error status from now on, as a failing server would. */
    public void fail(String script, int status) {
        failing.put(script, status);
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    void register(String name, Script script) {
        scripts.put(name, script);
    }

    /** Issues a token for a signed-in agent; requests that carry it act for that agent. */
    String issueToken(JSONObject agent) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, agent);
        return token;
    }

    /** The agent a token was issued to, or null. */
    public JSONObject agentOf(String token) {
        return tokens.get(token);
    }

    // ---- the data: tables of rows, each a JSON array in the seed ----

    /** The rows of a table, live: changes to them are changes to the data. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    /** The rows of a table whose field equals the value, compared as text. */
    public synchronized List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.optString(field).equals(value)) found.add(row);
        }
        return found;
    }

    /** The first row whose field equals the value, or null. */
    public synchronized JSONObject find(String table, String field, String value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row, giving it the next number under idField; returns the new id. */
    synchronized String insert(String table, String idField, JSONObject row) throws JSONException {
        int next = 1;
        for (JSONObject existing : rows(table)) {
            next = Math.max(next, existing.optInt(idField) + 1);
        }
        row.put(idField, String.valueOf(next));
        if (!data.has(table)) data.put(table, new JSONArray());
        data.getJSONArray(table).put(row);
        return String.valueOf(next);
    }

    synchronized void delete(String table, JSONObject row) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            held.await();
            if (path.startsWith("/api/")) {
                script(exchange, path.substring("/api/".length()));
            } else {
                file(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void script(HttpExchange exchange, String name) throws IOException, JSONException {
        if (failing.containsKey(name)) {
            send(exchange, failing.get(name), "text/plain; charset=utf-8", "failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Script script = scripts.get(name);
        if (script == null && name.contains("/")) {
            file(exchange, "/" + name); // files kept beside the scripts, such as imageTest/
            return;
        }
        if (script == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no script " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(read(exchange.getRequestBody())));
        JSONObject agent = null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            agent = tokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (agent == null) {
                send(exchange, 401, "text/plain; charset=utf-8", "unknown token".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Object reply;
        synchronized (this) {
            reply = script.handle(new Request(params, agent));
        }
        send(exchange, 200, "application/json; charset=utf-8", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        InputStream in = path.contains("..") ? null : StubServer.class.getResourceAsStream("/files" + path);
        if (in == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        send(exchange, 200, path.endsWith(".pdf") ? "application/pdf" : "image/png", bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
