/*
 * Stand-in for the app's servers (scan-service, update, backend, caller, server .example hosts and
 * the common SDK's parameter/analysis/ad/event hosts). A plain JDK HTTP server on loopback that
 * answers every action the app sends, computed from the request and from the data files in
 * stubs/server/data. Point the app at it with the system property "security.server".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    /** Default data folder, relative to the project root. */
    public static final String DATA_DIR = "stubs/server/data";

    /** A password mail the server would have sent. */
    public static class Mail {
        public final String to;
        public final String password;
        public final byte[] image;

        Mail(String to, String password, byte[] image) {
            this.to = to;
            this.password = password;
            this.image = image;
        }
    }

    private final Path data;
    private final HttpServer http;
    private final List<Mail> mails = new CopyOnWriteArrayList<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final List<JSONObject> basePosts = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> actionCounts = new ConcurrentHashMap<>();

    private StandInServer(Path data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StandInServer start(Path data) throws IOException {
        return new StandInServer(data, 0);
    }

    public static StandInServer start() throws IOException {
        return start(Paths.get(DATA_DIR));
    }

    /** The base address, e.g. http://127.0.0.1:41234, to put in "security.server". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<Mail> mails() {
        return Collections.unmodifiableList(mails);
    }

    public List<JSONObject> logs() {
        return Collections.unmodifiableList(logs);
    }

    public List<JSONObject> basePosts() {
        return Collections.unmodifiableList(basePosts);
    }

    public int count(String action) {
        AtomicInteger n = actionCounts.get(action);
        return n == null ? 0 : n.get();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, Part> form = readForm(ex);
            Part dataPart = form.get("data");
            String json = dataPart == null ? "" : decrypt(dataPart.text());
            JSONObject req;
            try {
                req = new JSONObject(json);
            } catch (Exception e) {
                throw new BadRequest("unreadable data");
            }
            Part sig = form.get("sig");
            if (sig != null && !signatureOk(sig.text(), json)) {
                throw new BadRequest("bad signature");
            }
            String action = req.optString("action", "");
            actionCounts.computeIfAbsent(action, k -> new AtomicInteger()).incrementAndGet();
            answer = answer(ex.getRequestURI().getPath(), action, req, form).toString();
        } catch (BadRequest e) {
            status = 400;
            answer = "{\"code\":-1,\"status\":{\"code\":-1}}";
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":-1,\"status\":{\"code\":-1}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, String action, JSONObject req, Map<String, Part> form)
            throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (path + " " + action) {
            case "/entry.php get_data_by_app_list":
                return ok().put("data", encrypt(new JSONObject().put("list", scoreApps(req)).toString()));
            case "/entry.php get_virus_version":
                return ok().put("data", new JSONObject().put("version", readLines("virus_version.txt").get(0).trim()));
            case "/entry.php get_no_scan_data":
                return ok().put("data", noScanLists());
            case "/entry.php caller_number_top_spam":
                return ok().put("data", new JSONObject().put("numberinfolist", topSpam(req)));
            case "/entry.php retrive_password":
                return new JSONObject().put("status", new JSONObject().put("code", retrievePassword(req, form)));
            case "/app_encrypt.php get_server_param":
                return serverParams(req, now);
            case "/app_encrypt.php channel":
                return channel(req, now);
            case "/app_encrypt.php native_ads_priority":
                return new JSONObject().put("code", 0).put("timestamp", now)
                        .put("data", encrypt(adPriority().toString()));
            case "/app_api.php base_post":
                basePosts.add(req);
                return new JSONObject().put("code", 0).put("timestamp", now);
            case "/app_entry.php log_event":
                logs.add(req);
                return new JSONObject().put("status", new JSONObject().put("code", 0).put("timestamp", now));
            default:
                throw new BadRequest("unknown action " + action + " at " + path);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", new JSONObject().put("code", 0));
    }

    // ---------------------------------------------------------------- actions

    /** app_list is "hash:package,..."; each package found in known_apps.txt gets its score. */
    private JSONArray scoreApps(JSONObject req) throws Exception {
        String appList = req.optString("app_list", "");
        if (appList.isEmpty()) {
            throw new BadRequest("no app_list");
        }
        Map<String, String[]> known = new HashMap<>();
        for (String line : readLines("known_apps.txt")) {
            String[] f = line.split("\\|", -1);
            known.put(f[0], f);
        }
        JSONArray list = new JSONArray();
        for (String item : appList.split(",")) {
            int colon = item.indexOf(':');
            if (colon < 0) {
                throw new BadRequest("bad app_list item " + item);
            }
            String pkg = item.substring(colon + 1);
            String[] f = known.get(pkg);
            if (f != null) {
                list.put(new JSONObject().put("hash", pkg).put("score", Integer.parseInt(f[1]))
                        .put("virus_name", f[2]));
            }
        }
        return list;
    }

    /** The white and black lists of no_scan_lists.txt. */
    private JSONObject noScanLists() throws Exception {
        JSONArray white = new JSONArray();
        JSONArray black = new JSONArray();
        for (String line : readLines("no_scan_lists.txt")) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("white")) {
                white.put(f[1]);
            } else {
                black.put(new JSONObject().put("hash", f[1]).put("virus_name", f[2])
                        .put("score", Integer.parseInt(f[3])).put("package_name", f[4]).put("behavior", f[5]));
            }
        }
        return new JSONObject().put("white", white).put("black", black);
    }

    /** placement -> [networks] from ad_priority.txt. */
    private JSONObject adPriority() throws Exception {
        JSONObject all = new JSONObject();
        for (String line : readLines("ad_priority.txt")) {
            String[] f = line.split("\\|", -1);
            all.put(f[0], new JSONArray(java.util.Arrays.asList(f[1].split(","))));
        }
        return all;
    }

    /** Up to "count" numbers that top_spam.txt holds for the country asked. */
    private JSONArray topSpam(JSONObject req) throws Exception {
        if (!req.has("country")) {
            throw new BadRequest("no country");
        }
        String country = req.optString("country");
        int count = req.optInt("count", 100);
        JSONArray list = new JSONArray();
        for (String line : readLines("top_spam.txt")) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals(country) && list.length() < count) {
                list.put(new JSONObject().put("number", f[1]).put("contactname", f[2]).put("title", f[3])
                        .put("number_type", Integer.parseInt(f[4])).put("istopspam", 1)
                        .put("identified", 1).put("update_time", Long.parseLong(f[5])));
            }
        }
        return list;
    }

    /**
     * Records the mail it would send: the decrypted PIN (password_type 1) or the pattern image
     * (password_type 2, multipart part "file"). 105 when the same address asked within a minute.
     */
    private int retrievePassword(JSONObject req, Map<String, Part> form) {
        String email = req.optString("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return 1;
        }
        if (System.currentTimeMillis() - lastMailTime.getOrDefault(email, 0L) < 60_000) {
            return 105;
        }
        int type = req.optInt("password_type", 0);
        Mail mail;
        if (type == 1) {
            String pin = decrypt(req.optString("password", ""));
            if (pin.isEmpty()) {
                return 1;
            }
            mail = new Mail(email, pin, null);
        } else if (type == 2) {
            Part file = form.get("file");
            if (file == null || file.bytes.length == 0) {
                return 1;
            }
            mail = new Mail(email, null, file.bytes);
        } else {
            return 1;
        }
        mails.add(mail);
        lastMailTime.put(email, System.currentTimeMillis());
        return 0;
    }

    private final Map<String, Long> lastMailTime = new ConcurrentHashMap<>();

    /** The params server_params.json holds for the country asked, else its DEFAULT entry. */
    private JSONObject serverParams(JSONObject req, long now) throws Exception {
        Map<String, JSONObject> all = new HashMap<>();
        for (String line : readLines("server_params.txt")) {
            int bar = line.indexOf('|');
            all.put(line.substring(0, bar), new JSONObject(line.substring(bar + 1)));
        }
        String country = req.optString("country", "");
        JSONObject params = country.equals("DEFAULT") ? null : all.get(country);
        JSONObject status = new JSONObject().put("code", 0).put("timestamp", now).put("encrypt", 1);
        if (params == null) {
            params = all.get("DEFAULT");
        } else {
            status.put("country_code", country);
        }
        return new JSONObject().put("status", status).put("data", encrypt(params.toString()));
    }

    /** The referrer's utm_source / utm_medium become ch / sub_ch. */
    private JSONObject channel(JSONObject req, long now) throws Exception {
        Map<String, String> ref = new HashMap<>();
        for (String kv : req.optString("referrer", "").split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                ref.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        String ch = ref.getOrDefault("utm_source", "empty");
        String subCh = ref.getOrDefault("utm_medium", "empty");
        String msg = encrypt(new JSONObject().put("ch", ch).put("sub_ch", subCh).toString());
        return new JSONObject().put("code", 0).put("timestamp", now).put("msg", msg);
    }

    private boolean signatureOk(String sig, String json) throws Exception {
        for (String salt : readLines("salts.txt")) {
            if (md5(salt + json).equalsIgnoreCase(sig)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- data files

    /** Lines of a data file, without blanks and # comments. */
    private List<String> readLines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    // ---------------------------------------------------------------- protocol encoding

    private static final byte[] KEY = "security-lite".getBytes(StandardCharsets.US_ASCII);

    /** Same scheme as the app: UTF-8 bytes XOR "security-lite", then Base64 without wrapping. */
    public static String encrypt(String s) {
        return Base64.getEncoder().encodeToString(xor(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            return new String(xor(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- request bodies

    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    private static class Part {
        final byte[] bytes;

        Part(byte[] bytes) {
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Form fields of a url-encoded or multipart/form-data POST. */
    private static Map<String, Part> readForm(HttpExchange ex) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new BadRequest("POST only");
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Part> form = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                throw new BadRequest("no boundary");
            }
            byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2; // skip CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
                int headerEnd = indexOf(body, crlf2, start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                form.put(name, new Part(content));
                pos = next;
            }
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
                            new Part(URLDecoder.decode(kv.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8)));
                }
            }
        }
        return form;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server (data folder as the first argument, else stubs/server/data) and prints its address. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(Paths.get(args.length > 0 ? args[0] : DATA_DIR));
        System.out.println("Stand-in server at " + server.url() + " (run the app with -D"
                + "security.server=" + server.url() + ")");
        Thread.currentThread().join();
    }
}
