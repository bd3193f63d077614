/*
 * STAND-IN: the push and firmware update server (DgsServer), which these machines cannot reach.
 * A small server on this machine that answers the app's requests from its own state and from a
 * folder of firmware files:
 * - GET  /DgsServer/push/api/getNewestVersion?firmWareModel=M&sysLanguage=N: the newest firmware
 *   of model M in the folder (files named M_VERSION.bin or M_VERSION.zip);
 * - GET  /DgsServer/firmware/FILE: that firmware file;
 * - POST /DgsServer/push/api/appUserRegister and appUserUpdate: keeps the app users (push token,
 *   camera model and version, language); a registration needs the camera model.
 * Replies are JSON {"retCode":0,"data":{...}}; retCode 1 is "not found", 2 "refused".
 *
 * Start it by itself: java stubs/servers/server/PushServerStandIn.java FIRMWARE_FOLDER [PORT]
 * then run the app with -Dtrendvision.server=127.0.0.1:PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServerStandIn {
    private final File firmwareFolder;
    private final int port;
    private HttpServer http;
    /** Registered app users by id: each a map of the fields the app sent. */
    public final Map<Integer, Map<String, String>> users = new ConcurrentHashMap<>();
    private int nextId = 1;

    public PushServerStandIn(File firmwareFolder, int port) {
        this.firmwareFolder = firmwareFolder;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "firmware");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new PushServerStandIn(folder, port).start();
        System.out.println("push/update server stand-in on 127.0.0.1:" + port + ", firmware " + folder.getAbsolutePath());
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/DgsServer/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/DgsServer/firmware/")) {
            File f = new File(firmwareFolder, new File(path).getName());
            reply(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
        } else if (path.endsWith("/getNewestVersion")) {
            json(ex, newestVersion(params.get("firmWareModel"), ex.getRequestHeaders().getFirst("Host")));
        } else if (path.endsWith("/appUserRegister")) {
            json(ex, register(params));
        } else if (path.endsWith("/appUserUpdate")) {
            json(ex, update(params));
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    private String newestVersion(String model, String host) {
        File newest = null;
        String newestVersion = null;
        File[] files = firmwareFolder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (model == null || !name.startsWith(model + "_") || dot < 0) {
                continue;
            }
            String version = name.substring(model.length() + 1, dot);
            if (newestVersion == null || compareVersions(version, newestVersion) > 0) {
                newest = f;
                newestVersion = version;
            }
        }
        if (newest == null) {
            return "{\"retCode\":1,\"data\":null}";
        }
        return "{\"retCode\":0,\"data\":{\"versionNumber\":\"" + newestVersion + "\",\"downloadUrl\":\"http://" + host
                + "/DgsServer/firmware/" + newest.getName() + "\",\"fileSize\":" + newest.length() + "}}";
    }

    /** Compares dotted versions part by part, numbers as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private synchronized String register(Map<String, String> params) {
        if (params.get("pushToken") == null || params.get("firmWareModel") == null) {
            return "{\"retCode\":2,\"data\":null}";
        }
        int id = nextId++;
        users.put(id, new LinkedHashMap<>(params));
        return "{\"retCode\":0,\"data\":{\"id\":" + id + ",\"pushToken\":\"" + params.get("pushToken") + "\"}}";
    }

    private synchronized String update(Map<String, String> params) {
        Map<String, String> user;
        try {
            user = users.get(Integer.parseInt(params.get("id")));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            return "{\"retCode\":1,\"data\":null}";
        }
        user.putAll(params);
        return "{\"retCode\":0,\"data\":{\"id\":" + params.get("id") + ",\"pushToken\":\"" + user.get("pushToken") + "\"}}";
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        reply(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
