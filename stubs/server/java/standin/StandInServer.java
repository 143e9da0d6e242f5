package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own web service (the central service and each project's services),
 * which can't be had here. It listens on 127.0.0.1 at the port of the app's central service
 * setting (service.properties), keeps its tables in memory, seeded from standin-data.json,
 * and serves only the paths the app calls, from the route table that each module's routes add to.
 */
public class StandInServer {

    /** A request's path and query values (decoded) and its JSON body, if any. */
    public static final class Request {
        public final Map<String, String> params = new HashMap<>();
        public JsonObject body = new JsonObject();
        /** The request's body as sent, and its content type (for a multipart upload). */
        public byte[] raw = new byte[0];
        public String contentType = "";

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer: an HTTP status and a body (JSON, a page, a PDF or a file). */
    public static final class Response {
        final int status;
        final byte[] bytes;
        final String type;

        Response(int status, String body) {
            this.status = status;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
            this.type = body.startsWith("%PDF") ? "application/pdf"
                    : body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        }

        /** A file's bytes as they are. */
        Response(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
            this.type = "application/octet-stream";
        }
    }

    public interface Handler {
        Response handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last))).append("/?");
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** Each project's root path on the stand-in, and its two service bases under it (ServiceUtility). */
    public static final String PROJECT = "/AmoghProject";
    public static final String API = PROJECT + "/AmoghMobileApi/api/";
    public static final String ASMX = PROJECT + "/AmoghMobileService/";

    private static final List<Route> ROUTES = new ArrayList<>();
    static final Map<String, JsonArray> TABLES = new LinkedHashMap<>();
    private static HttpServer server;

    static {
        CentralService.addRoutes();
        ProjectService.addRoutes();
        DocScanRoutes.addRoutes();
        SpoolMovementRoutes.addRoutes();
        MaterialRequestRoutes.addRoutes();
        FlangeRoutes.addRoutes();
        WeldingRoutes.addRoutes();
        EsdJobcardRoutes.addRoutes();
        SpoolPaintRoutes.addRoutes();
        StructurePaintMoveRoutes.addRoutes();
        FitupRoutes.addRoutes();
        MaterialManageRoutes.addRoutes();
        ViewerRoutes.addRoutes();
        PipingMaterialRoutes.addRoutes();
        RfiRoutes.addRoutes();
        NdeRoutes.addRoutes();
        StructureRoutes.addRoutes();
    }

    static void route(String method, String path, Handler handler) {
        ROUTES.add(new Route(method, path, handler));
    }

    /** The central service's base URL, as the app's setting names it. */
    public static URI centralUrl() {
        Properties properties = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/com/dranelor/amoghapiandroid/service.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The app's service setting can't be read", e);
        }
        return URI.create(properties.getProperty("central_service_url"));
    }

    /** Starts the service (once) and seeds its tables afresh. */
    public static synchronized void start() throws IOException {
        reset();
        if (server != null) {
            return;
        }
        URI central = centralUrl();
        server = HttpServer.create(new InetSocketAddress(central.getHost(), central.getPort()), 0);
        server.createContext("/", StandInServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reloads every table from the seed file. */
    public static synchronized void reset() {
        TABLES.clear();
        try (InputStreamReader reader = new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin-data.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                TABLES.put(table.getKey(), table.getValue().getAsJsonArray());
            }
        } catch (IOException e) {
            throw new IllegalStateException("The seed data can't be read", e);
        }
    }

    /** The rows of a table (live: changes stay until the next reset). */
    public static synchronized JsonArray table(String name) {
        return TABLES.computeIfAbsent(name, k -> new JsonArray());
    }

    /** The rows of a table whose given keys hold the given values. */
    public static synchronized List<JsonObject> rows(String table, String... keysAndValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : table(table)) {
            JsonObject row = element.getAsJsonObject();
            boolean matches = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                JsonElement value = row.get(keysAndValues[i]);
                matches &= value != null && value.getAsString().equals(keysAndValues[i + 1]);
            }
            if (matches) {
                found.add(row);
            }
        }
        return found;
    }

    /** GET: the rows of the table whose keys hold the request's values, given as pairs of row key and request name. */
    static Handler list(String table, String... keysAndNames) {
        return request -> {
            String[] keysAndValues = keysAndNames.clone();
            for (int i = 1; i < keysAndValues.length; i += 2) {
                keysAndValues[i] = request.get(keysAndNames[i]);
            }
            return json(rows(table, keysAndValues));
        };
    }

    /** POST: stores the posted fields as a new row, with the next free id under idKey; answers 201. */
    static Handler add(String table, String idKey) {
        return request -> {
            JsonObject row = request.body.deepCopy();
            row.addProperty(idKey, nextId(table, idKey));
            table(table).add(row);
            return new Response(201, row.toString());
        };
    }

    /** DELETE: removes the rows whose key holds the request's value; 404 when there is none. */
    static Handler delete(String table, String key, String name) {
        return request -> {
            List<JsonObject> found = rows(table, key, request.get(name));
            found.forEach(table(table)::remove);
            return found.isEmpty() ? new Response(404, "") : new Response(200, "");
        };
    }

    /** One more than the highest id under idKey in the table. */
    static synchronized int nextId(String table, String idKey) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonElement id = row.getAsJsonObject().get(idKey);
            max = id == null ? max : Math.max(max, id.getAsInt());
        }
        return max + 1;
    }

    /** The answer of a Save/Update method: how many rows it changed. */
    static Response rowsChanged(int count) {
        return json(Map.of("numberOfRows", count));
    }

    static Response json(Object body) {
        return new Response(200, new Gson().toJson(body));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response = new Response(404, "{\"Message\":\"No such path\"}");
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : ROUTES) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                Request request = new Request();
                for (int i = 0; i < route.names.size(); i++) {
                    request.params.put(route.names.get(i), decode(m.group(i + 1)));
                }
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int eq = pair.indexOf('=');
                        request.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
                request.raw = exchange.getRequestBody().readAllBytes();
                request.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                String body = new String(request.raw, StandardCharsets.UTF_8);
                if (body.trim().startsWith("{")) {
                    request.body = JsonParser.parseString(body).getAsJsonObject();
                }
                synchronized (StandInServer.class) {
                    response = route.handler.handle(request);
                }
                break;
            }
        }
        byte[] bytes = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Runs the service on its own until the process ends. */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in service listening at " + centralUrl());
    }
}
