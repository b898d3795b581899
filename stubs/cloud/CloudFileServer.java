/*
 * Stand-in for the cloud file API that com.velvovik.library.HttpEngine and the transfer queue
 * (UploadTask, DownloadThread) call, which cannot be had. A small HTTP server (plain JDK
 * com.sun.net.httpserver) on 127.0.0.1 at the port of url_cloud_server in
 * src/main/assets/app_config.properties. It signs users in (OAuth password and refresh_token
 * grants; users are added with addUser), answers file info, creates files and folders, runs the
 * upload server (upload_init, upload_part with range and CRC32 checks, upload_finish checking size
 * and SHA-1, upload_abort) and serves the stored bytes back by file hash (index/thumb, with Range).
 * All state is in memory.
 * For a person: java -cp target/classes cloud.CloudFileServer [port] [user:password ...]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public class CloudFileServer {
    private static CloudFileServer current;

    private final HttpServer http;
    private final Map<String, String> passwords = new HashMap<>(), tokens = new HashMap<>(),
            refreshTokens = new HashMap<>(); // user -> password, token -> user, refresh token -> user
    private final Map<String, Entry> files = new HashMap<>(); // "mount_id:fullpath" -> entry
    private final Map<String, String> pathHashes = new HashMap<>(); // path hash -> "mount_id:fullpath"
    private final Map<String, byte[]> blobs = new HashMap<>(); // SHA-1 hex -> bytes
    private final Map<String, Session> sessions = new HashMap<>();
    public volatile boolean uploadServerBusy; // set by a test: every upload_init is answered 503

    static final class Entry {
        String key, filehash;
        long size, dateline;
        boolean dir;
        int version;
    }

    static final class Session {
        String key, filehash;
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private CloudFileServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized CloudFileServer start(int port) throws IOException {
        stop();
        current = new CloudFileServer(port);
        return current;
    }

    public static synchronized void stop() {
        if (current != null) current.http.stop(0);
        current = null;
    }

    public synchronized void addUser(String name, String password) {
        passwords.put(name, password);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        CloudFileServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7085);
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            server.addUser(user[0], user[1]);
        }
        System.out.println("CloudFileServer on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (!"PUT".equals(ex.getRequestMethod())) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Object[] answer; // {status, body bytes or JSON string}
            try {
                synchronized (this) {
                    answer = route(path, p, ex, body);
                }
            } catch (RuntimeException e) { // a missing or malformed field
                answer = error(400, 40000, String.valueOf(e));
            }
            byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1]
                    : answer[1].toString().getBytes(StandardCharsets.UTF_8);
            if (!(answer[1] instanceof byte[])) ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private Object[] route(String path, Map<String, String> p, HttpExchange ex, byte[] body) {
        String h = ex.getRequestHeaders().getFirst("x-gk-upload-session");
        switch (path) {
            case "/oauth2/token":
                return token(p);
            case "/1/file/info":
                return fileInfo(p);
            case "/1/file/create_file":
            case "/1/file/create_folder":
                return create(p, path.endsWith("folder"));
            case "/upload/upload_init":
                return init(ex);
            case "/upload/upload_part":
                return part(sessions.get(h), ex.getRequestHeaders().getFirst("x-gk-upload-range"),
                        ex.getRequestHeaders().getFirst("x-gk-upload-crc"), body);
            case "/upload/upload_finish":
                return finish(h);
            case "/upload/upload_abort":
                return sessions.remove(h) == null ? error(404, 40401, "no session") : ok("{}");
            case "/index/thumb":
                return thumb(p.get("filehash"), ex);
            default:
                return error(404, 40400, "no route " + path);
        }
    }

    private Object[] token(Map<String, String> p) {
        String user = null;
        if ("password".equals(p.get("grant_type")) && p.get("username") != null && p.get("password") != null
                && p.get("password").equals(passwords.get(p.get("username")))) {
            user = p.get("username");
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            user = refreshTokens.remove(p.get("refresh_token"));
        }
        if (user == null) {
            return new Object[]{400, "{\"error\":\"invalid_grant\",\"error_description\":\"wrong "
                    + ("password".equals(p.get("grant_type")) ? "user name or password" : "refresh token") + "\"}"};
        }
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(token, user);
        refreshTokens.put(refresh, user);
        return ok("{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + refresh + "\",\"expires_in\":3600}");
    }

    private Object[] fileInfo(Map<String, String> p) {
        if (!tokens.containsKey(p.get("token"))) return error(401, 40100, "invalid token");
        Entry e = files.get(p.get("mount_id") + ":" + p.get("fullpath"));
        if (e == null) return error(404, 40402, "file not found");
        String fullpath = e.key.substring(e.key.indexOf(':') + 1);
        String name = fullpath.substring(fullpath.lastIndexOf('/', fullpath.length() - 2) + 1);
        return ok("{\"mount_id\":" + p.get("mount_id") + ",\"fullpath\":" + quote(fullpath) + ",\"filename\":"
                + quote(name) + ",\"filehash\":\"" + e.filehash + "\",\"filesize\":" + e.size + ",\"dir\":"
                + (e.dir ? 1 : 0) + ",\"version\":\"" + e.version + "\",\"dateline\":" + e.dateline + "}");
    }

    /** state 1: nothing to upload (a folder, or content the server already holds). */
    private Object[] create(Map<String, String> p, boolean folder) {
        if (!tokens.containsKey(p.get("token"))) return error(401, 40100, "invalid token");
        String fullpath = p.get("fullpath");
        if (fullpath == null || !fullpath.startsWith("/") || folder != fullpath.endsWith("/")) {
            return error(400, 40001, "bad fullpath");
        }
        String key = p.get("mount_id") + ":" + fullpath, hash = sha1(key.getBytes(StandardCharsets.UTF_8));
        long dateline = p.get("create_dateline") == null ? System.currentTimeMillis() / 1000
                : Long.parseLong(p.get("create_dateline"));
        Entry e = files.get(key);
        if (folder || blobs.containsKey(p.get("filehash"))) {
            if (e == null || !folder && !p.get("filehash").equals(e.filehash)) {
                store(key, folder ? "" : p.get("filehash"), folder ? 0 : Long.parseLong(p.get("filesize")),
                        dateline, folder);
            }
            return ok("{\"state\":1,\"hash\":\"" + hash + "\"}");
        }
        pathHashes.put(hash, key);
        return ok("{\"state\":0,\"hash\":\"" + hash + "\",\"server\":\"http://127.0.0.1:" + port() + "/upload\"}");
    }

    private Object[] init(HttpExchange ex) {
        if (uploadServerBusy) return error(503, 50300, "upload server busy");
        if (!tokens.containsKey(ex.getRequestHeaders().getFirst("x-gk-token"))) return error(401, 40100, "invalid token");
        String key = pathHashes.get(ex.getRequestHeaders().getFirst("x-gk-upload-pathhash"));
        String size = ex.getRequestHeaders().getFirst("x-gk-upload-filesize");
        if (key == null || size == null) return error(404, 40402, "create the file first");
        Session s = new Session();
        s.key = key;
        s.filehash = ex.getRequestHeaders().getFirst("x-gk-upload-filehash");
        s.size = Long.parseLong(size);
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        return ok("{\"session\":\"" + id + "\"}");
    }

    /** A part must start where the stored bytes end (else 409 with "expect") and match its CRC32. */
    private Object[] part(Session s, String range, String crc, byte[] body) {
        if (s == null) return error(404, 40401, "no session");
        String[] r = range == null ? new String[0] : range.split("-");
        if (r.length != 2 || Long.parseLong(r[1]) - Long.parseLong(r[0]) + 1 != body.length) {
            return error(400, 40002, "bad range");
        }
        if (Long.parseLong(r[0]) != s.data.size()) return new Object[]{409, "{\"expect\":\"" + s.data.size() + "\"}"};
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        if (!String.valueOf(crc32.getValue()).equals(crc)) return error(400, 40003, "crc mismatch");
        s.data.write(body, 0, body.length);
        return ok("{\"received\":" + s.data.size() + "}");
    }

    private Object[] finish(String id) {
        Session s = sessions.get(id);
        if (s == null) return error(404, 40401, "no session");
        byte[] data = s.data.toByteArray();
        if (data.length != s.size || !sha1(data).equals(s.filehash)) return error(400, 40004, "incomplete or corrupt");
        sessions.remove(id);
        blobs.put(s.filehash, data);
        store(s.key, s.filehash, data.length, System.currentTimeMillis() / 1000, false);
        return ok("{\"filehash\":\"" + s.filehash + "\",\"filesize\":" + data.length + "}");
    }

    private Object[] thumb(String filehash, HttpExchange ex) {
        byte[] data = blobs.get(filehash);
        if (data == null) return error(404, 40402, "file not found");
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) return new Object[]{200, data};
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= data.length) return error(416, 41600, "range not satisfiable");
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        return new Object[]{206, Arrays.copyOfRange(data, from, data.length)};
    }

    private void store(String key, String filehash, long size, long dateline, boolean dir) {
        Entry e = files.get(key);
        if (e == null) e = new Entry();
        e.key = key;
        e.filehash = filehash;
        e.size = size;
        e.dateline = dateline;
        e.dir = dir;
        e.version++;
        files.put(key, e);
    }

    private static Object[] ok(String json) {
        return new Object[]{200, json};
    }

    private static Object[] error(int status, int code, String msg) {
        return new Object[]{status, "{\"error_code\":" + code + ",\"error_msg\":" + quote(msg) + "}"};
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
