// Replacement of the app's own backend for runs and tests (the real one can't be had here): a plain
// JDK HTTP server on 127.0.0.1. It decodes the module envelope of config/remote/ModuleReporter with
// the app's own codec (StringEncoder), answers each module from stubs/backend-data/backend.json
// (BackendModules), keeps what the app uploads (module envelopes, feedback, crashes, clicks,
// statistics of ReportSender, key logs of LogUploader) for tests to read, and serves the APKs and
// icons that its answers point to, with Range support for download/DownloadTask.
package com.weldevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldevia.framework.utils.StringEncoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start: {@code BackendServer server = new BackendServer(new File(BackendServer.DATA_FILE));
 * String url = server.start(0);} gives "http://127.0.0.1:PORT"; the app is pointed at it with
 * {@code ModuleReporter.Backend.baseUrl = url}. {@code stop()} ends it.
 * Paths: POST /api?token= (module envelope), GET /report?data= (statistics), POST /api/update
 * (key-log multipart), GET /files/NAME (APKs and icons).
 */
public class BackendServer {

    /**
     * The data file, relative to the project folder (the working folder of mvn and the runner).
     */
    public static final String DATA_FILE = "stubs/backend-data/backend.json";

    static final Charset UTF_8 = Charset.forName("UTF-8");

    // Salts of the envelope token, as in ModuleReporter.buildToken.
    private static final String TOKEN_PREFIX = "sample";
    private static final String TOKEN_SUFFIX = "crew";

    /**
     * One key-log upload of LogUploader. sourceId is the feedback or crash id whose double hash
     * (StringEncoder.encode twice, as LogUploader sends it) equals id, or null.
     */
    public static class LogUpload {
        public final String type;
        public final String id;
        public final String sourceId;
        public final String fileName;
        public final byte[] content;

        LogUpload(String type, String id, String sourceId, String fileName, byte[] content) {
            this.type = type;
            this.id = id;
            this.sourceId = sourceId;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final JSONObject data;
    private final BackendModules modules;
    private final BackendFiles files;

    final List<JSONObject> envelopes = new CopyOnWriteArrayList<>();
    final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    final List<JSONObject> crashes = new CopyOnWriteArrayList<>();
    final List<JSONObject> clicks = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();
    private final List<LogUpload> logUploads = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /**
     * Reads the data file; files kept in a "files" folder beside it are served as they are.
     */
    public BackendServer(File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad backend data " + dataFile, e);
        }
        modules = new BackendModules(this, data);
        files = new BackendFiles(data, new File(dataFile.getAbsoluteFile().getParentFile(), "files"));
    }

    /**
     * Starts on 127.0.0.1 (port 0 picks a free one) and returns the base address.
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The live data the answers are computed from; a test may change it.
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * Every decoded envelope (base fields and "modules"), in arrival order.
     */
    public List<JSONObject> getEnvelopes() {
        return new ArrayList<>(envelopes);
    }

    /**
     * uploadUserFeedback module data, each with the "id" given back and the sender's "mid".
     */
    public List<JSONObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /**
     * crashLog module data, each with the "id" given back.
     */
    public List<JSONObject> getCrashes() {
        return new ArrayList<>(crashes);
    }

    /**
     * uploadClickInfo module data.
     */
    public List<JSONObject> getClicks() {
        return new ArrayList<>(clicks);
    }

    /**
     * Decoded statistics queries of ReportSender (a, av, b, c, m, mo, os, sdk_int, t, area, lang,
     * ct, e1.., e5).
     */
    public List<Map<String, String>> getStatistics() {
        return new ArrayList<>(statistics);
    }

    public List<LogUpload> getLogUploads() {
        return new ArrayList<>(logUploads);
    }

    /**
     * Turns a "/files/..." value of the data into an address on this server.
     */
    String resolve(String value) {
        return value != null && value.startsWith("/files/") ? baseUrl + value : value;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("/api".equals(path) && "POST".equals(method)) {
                handleEnvelope(exchange);
            } else if ("/api/update".equals(path) && "POST".equals(method)) {
                handleLogUpload(exchange);
            } else if ("/report".equals(path) && "GET".equals(method)) {
                handleStatistics(exchange);
            } else if (path.startsWith("/files/") && "GET".equals(method)) {
                files.serve(exchange, path.substring("/files/".length()));
            } else {
                send(exchange, 404, "not found");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Form field "data" = Base64(encrypt(json)), query token = hash(prefix + hash(data) + suffix).
     * The answer is encoded the same way: {errno, msg, modules:{name:{...}}}.
     */
    private void handleEnvelope(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), UTF_8));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String payload = form.get("data");
        JSONObject reply = new JSONObject();
        try {
            JSONObject envelope = null;
            if (payload == null || !StringEncoder.hash(TOKEN_PREFIX + StringEncoder.hash(payload) + TOKEN_SUFFIX).equals(query.get("token"))) {
                reply.put("errno", 403).put("msg", "bad token");
            } else {
                byte[] bytes = StringEncoder.fromBase64(payload);
                bytes = bytes == null ? null : StringEncoder.decrypt(bytes);
                envelope = bytes == null ? null : new JSONObject(new String(bytes, UTF_8));
            }
            if (envelope != null) {
                envelopes.add(envelope);
                JSONObject requested = envelope.optJSONObject("modules");
                if (requested == null) {
                    reply.put("errno", 400).put("msg", "no modules");
                } else {
                    JSONObject answers = new JSONObject();
                    for (String name : BackendModules.keys(requested)) {
                        JSONObject params = requested.optJSONObject(name);
                        answers.put(name, modules.answer(name, params != null ? params : new JSONObject(), envelope));
                    }
                    reply.put("errno", 0).put("msg", "ok").put("modules", answers);
                }
            } else if (!reply.has("errno")) {
                reply.put("errno", 400).put("msg", "undecodable data");
            }
        } catch (org.json.JSONException e) {
            send(exchange, 400, "bad json");
            return;
        }
        send(exchange, 200, StringEncoder.toBase64(StringEncoder.encrypt(reply.toString())));
    }

    /**
     * data = URL-encoded Base64(encrypt(query, sign key)); the query's values are URL-encoded.
     */
    private void handleStatistics(HttpExchange exchange) throws IOException {
        String payload = parseQuery(exchange.getRequestURI().getRawQuery()).get("data");
        byte[] bytes = payload == null ? null : StringEncoder.fromBase64(payload);
        bytes = bytes == null ? null : StringEncoder.decrypt(bytes, data.optString("stat_sign_key"));
        Map<String, String> report = bytes == null ? null : parseQuery(new String(bytes, UTF_8));
        if (report == null || !report.containsKey("a") || !report.containsKey("t")) {
            send(exchange, 400, "bad report");
            return;
        }
        statistics.add(report);
        send(exchange, 200, "{\"errno\":0,\"msg\":\"ok\"}");
    }

    /**
     * Multipart form: filedata (the file), type ("feedback" or "crashLog") and id.
     */
    private void handleLogUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            send(exchange, 400, "not multipart");
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        parseMultipart(readAll(exchange.getRequestBody()), boundary, parts, fileNames);
        String type = parts.containsKey("type") ? new String(parts.get("type"), UTF_8) : "";
        String id = parts.containsKey("id") ? new String(parts.get("id"), UTF_8) : "";
        if (!parts.containsKey("filedata") || type.isEmpty()) {
            send(exchange, 400, "missing filedata or type");
            return;
        }
        String sourceId = null;
        for (JSONObject record : "crashLog".equals(type) ? crashes : feedbacks) {
            String recordId = record.optString("id");
            if (StringEncoder.encode(StringEncoder.encode(recordId)).equals(id)) {
                sourceId = recordId;
            }
        }
        logUploads.add(new LogUpload(type, id, sourceId, fileNames.get("filedata"), parts.get("filedata")));
        send(exchange, 200, "{\"errno\":0,\"msg\":\"ok\"}");
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * "a=1&b=x%2By" -> {a=1, b=x+y}; null or empty text gives an empty map.
     */
    static Map<String, String> parseQuery(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body at "--boundary" lines; each part's headers give its name
     * (and file name), the bytes after the blank line up to the next delimiter are its content.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF_8), headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, UTF_8);
            String name = headerParam(headers, "name");
            if (name != null) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = headerParam(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            start = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + param + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        int end = headers.indexOf('"', from);
        return end < 0 ? null : headers.substring(from, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
