package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the keyboard's server, not the real one: a JDK HTTP server on the port of the
 * app's server_url, serving a fresh copy of stubs/server-data.
 * <ul>
 * <li>GET /files/PATH: the file with its Content-Length (packages, dictionaries, documents).</li>
 * <li>GET /languages: the list computed from the files in langs/ (file name = language id).</li>
 * <li>GET /dicts: the catalog computed from dicts/ID-NAME/ folders and their DICT_ID.dict files.</li>
 * <li>POST /event, /report: written to the log.</li>
 * <li>/ad with type (ttsin, tcpi), sid and pkgs: one item per requested package, logged.</li>
 * </ul>
 */
public final class StubServer {
    private final HttpServer server;
    private final String base;
    private final File dataDir;
    private final File log;

    private StubServer(String serverUrl, File root) throws IOException {
        base = serverUrl;
        dataDir = new File(root, "data");
        log = new File(root, "received.log");
        copy(new File("stubs/server-data").toPath(), dataDir.toPath());
        log.createNewFile();
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(serverUrl).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    answer(exchange, 500, String.valueOf(e));
                }
            }
        });
        server.start();
    }

    /**
     * Starts on the port of serverUrl (the app's server_url) with a fresh copy of the data.
     */
    public static StubServer start(String serverUrl) throws IOException {
        return new StubServer(serverUrl, Files.createTempDirectory("stub-server").toFile());
    }

    /**
     * The served data folder; a test may change it.
     */
    public File dataDir() {
        return dataDir;
    }

    /**
     * Everything logged so far, one request a line.
     */
    public String received() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (path.startsWith("/files/")) {
            File file = new File(dataDir, path.substring("/files/".length()));
            if (!file.isFile()) {
                answer(exchange, 404, "no file " + path);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            Files.copy(file.toPath(), out);
            out.close();
        } else if (path.equals("/languages")) {
            answer(exchange, 200, languages().toString());
        } else if (path.equals("/dicts")) {
            answer(exchange, 200, dictionaries().toString());
        } else if (path.equals("/event") || path.equals("/report")) {
            record(path + " " + body);
            answer(exchange, 200, "{\"status\":0}");
        } else if (path.equals("/ad")) {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(body));
            record(path + " " + params);
            answer(exchange, 200, adItems(params).toString());
        } else {
            answer(exchange, 404, "no path " + path);
        }
    }

    private JSONObject languages() throws Exception {
        JSONArray list = new JSONArray();
        for (File file : sorted(new File(dataDir, "langs"))) {
            list.put(new JSONObject().put("id", file.getName()).put("pkg", new JSONObject()
                    .put("version", "1")
                    .put("url", base + "files/langs/" + file.getName())
                    .put("md5", md5(file))
                    .put("size", file.length())
                    .put("timestamp", file.lastModified())));
        }
        return new JSONObject().put("status", 0).put("languages", list);
    }

    private JSONObject dictionaries() throws Exception {
        JSONArray categories = new JSONArray();
        JSONArray dictionaries = new JSONArray();
        for (File folder : sorted(new File(dataDir, "dicts"))) {
            String[] idName = folder.getName().split("-", 2);
            categories.put(new JSONObject().put("id", idName[0]).put("name", idName[1]));
            for (File file : sorted(folder)) {
                String id = file.getName().replaceAll("\\.dict$", "");
                dictionaries.put(new JSONObject().put("id", id)
                        .put("name", Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' '))
                        .put("category", idName[0])
                        .put("url", base + "files/dicts/" + folder.getName() + "/" + file.getName())
                        .put("md5", md5(file))
                        .put("size", file.length()));
            }
        }
        return new JSONObject().put("status", 0).put("categories", categories).put("dictionaries", dictionaries);
    }

    /**
     * One item for each package in pkgs, for the request's type and sid.
     */
    private static JSONObject adItems(Map<String, String> params) throws JSONException {
        JSONArray items = new JSONArray();
        String type = params.get("type");
        String sid = params.get("sid");
        String pkgs = params.get("pkgs");
        for (String pkg : pkgs == null ? new String[0] : pkgs.split(",")) {
            if (!pkg.isEmpty()) {
                items.put(new JSONObject().put("pkg", pkg).put("type", type).put("sid", sid)
                        .put("url", "market://details?id=" + pkg + "&referrer=sid%3D" + sid)
                        .put("ts", System.currentTimeMillis()));
            }
        }
        return new JSONObject().put("status", 0).put("type", type).put("items", items);
    }

    private synchronized void record(String line) throws IOException {
        FileWriter writer = new FileWriter(log, true);
        writer.write(line.replace('\n', ' ') + "\n");
        writer.close();
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static Map<String, String> params(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null && !text.isEmpty() && !text.startsWith("{")) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Files.copy(source, to.resolve(from.relativize(source).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
