// Stand-in for Google Drive: a small HTTP server on this machine that keeps folders and files in
// memory and answers the Drive v3 requests the real client library sends: about.get, files.create
// (metadata only, or with content by the resumable upload protocol), files.list with a query on
// parents and mimeType, files.get and files.get?alt=media. Point the app's Drive client at it with
// the system property drive.rootUrl (the URL start() returns or main prints).
package localdrive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern MIME = Pattern.compile("mimeType\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");

    private static class Item {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
        byte[] content = new byte[0];
    }

    private final Gson gson = new Gson();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private int lastId;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        System.out.println("-Ddrive.rootUrl=" + new DriveServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts on the given port (0: any free one) and returns the root URL for the client. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a file or folder (content null) under the parent ("root" is the top) and returns its id. */
    public synchronized String create(String parent, String name, String mimeType, byte[] content) {
        Item item = new Item();
        item.id = "id" + (++lastId);
        item.name = name;
        item.mimeType = mimeType;
        item.parents.add(parent);
        if (content != null) item.content = content;
        items.put(item.id, item);
        return item.id;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // Content comes from /download/drive/v3/files/<id>?alt=media.
        String path = exchange.getRequestURI().getPath().replaceFirst("^/download/", "/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readBody(exchange);
        String user = exchange.getRequestHeaders().getFirst("Authorization");

        // Any Bearer value is accepted, and the text after it is taken as the user; Drive instead
        // checks the OAuth token and answers 401 when it is invalid.
        if (user == null || !user.startsWith("Bearer ")) {
            sendError(exchange, 401, "Login Required");
        } else if (path.equals("/drive/v3/about") && method.equals("GET")) {
            JsonObject about = new JsonObject();
            JsonObject account = new JsonObject();
            account.addProperty("kind", "drive#user");
            account.addProperty("displayName", user.substring(7));
            account.addProperty("emailAddress", user.substring(7));
            account.addProperty("me", true);
            about.add("user", account);
            sendJson(exchange, about);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            sendJson(exchange, json(items.get(createFrom(parse(body), null))));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            sendJson(exchange, list(query.getOrDefault("q", "")));
        } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
            Item item = items.get(path.substring("/drive/v3/files/".length()));
            if (item == null) {
                sendError(exchange, 404, "File not found");
            } else if ("media".equals(query.get("alt"))) {
                send(exchange, 200, "application/octet-stream", item.content);
            } else {
                sendJson(exchange, json(item));
            }
        } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            String session = query.get("upload_id");
            if (method.equals("POST")) {  // Start of a resumable upload: the metadata
                session = "u" + (++lastId);
                uploads.put(session, parse(body));
                exchange.getResponseHeaders().add("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
                send(exchange, 200, "application/json; charset=UTF-8", new byte[0]);
            } else if (method.equals("PUT") && uploads.containsKey(session)) {  // The whole content
                sendJson(exchange, json(items.get(createFrom(uploads.remove(session), body))));
            } else {
                sendError(exchange, 404, "No such upload");
            }
        } else {
            // Other Drive calls, such as update, delete and multipart or simple uploads, get 400
            // here.
            sendError(exchange, 400, "Not supported here: " + method + " " + path);
        }
    }

    private String createFrom(JsonObject meta, byte[] content) {
        String parent = meta.has("parents") ? meta.getAsJsonArray("parents").get(0).getAsString() : "root";
        String mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
        return create(parent, meta.get("name").getAsString(), mimeType, content);
    }

    // The query DriveRepository sends: "'<id>' in parents and trashed = false [and mimeType='<type>']".
    // Nothing is ever trashed here, so every kept file passes "trashed = false".
    private JsonObject list(String q) {
        // Reads only the first parents clause and the first mimeType clause, ignores everything
        // else in q and never pages; Drive applies the whole query and pages by pageSize and
        // pageToken.
        Matcher parent = PARENT.matcher(q);
        Matcher mime = MIME.matcher(q);
        String parentId = parent.find() ? unescape(parent.group(1)) : null;
        String mimeType = mime.find() ? unescape(mime.group(1)) : null;
        List<JsonObject> files = new ArrayList<>();
        for (Item item : items.values()) {
            if ((parentId == null || item.parents.contains(parentId))
                    && (mimeType == null || item.mimeType.equals(mimeType))) {
                files.add(json(item));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", gson.toJsonTree(files));
        return result;
    }

    /**
     * Always gives these five fields, parents included, and ignores the fields parameter; Drive
     * leaves parents out unless fields asks for it.
     */
    private JsonObject json(Item item) {
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", item.id);
        file.addProperty("name", item.name);
        file.addProperty("mimeType", item.mimeType);
        file.add("parents", gson.toJsonTree(item.parents));
        return file;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private JsonObject parse(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", error);
        send(exchange, code, "application/json; charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
