// A small stand-in for the app's backend: it listens on loopback and does the real work from its data file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {

    /** Inner layer of every server string, the one the app's decodeConfig removes. */
    private static final String CONFIG_KEY = "openvpnMainActivity";
    private static final String CONFIG_IV = "thisToast";
    /** Outer layer of ray_config and data_tunnel. */
    private static final String OUTER_KEY = "..";
    private static final String OUTER_IV = "..";
    /** Where the images that the data names are kept (run from the project's root). */
    private static final File IMAGES = new File("stubs/backend");
    private static final byte[] PING_IMAGE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    public final List<Map<String, String>> errIps = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> adConditions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final JSONObject data;
    /** Referral code to the username that owns it. */
    private final Map<String, String> referralOwners = new ConcurrentHashMap<>();
    /** Username to the code it submitted. */
    private final Map<String, String> referredBy = new ConcurrentHashMap<>();
    /** Owner username to the number of users who submitted its code. */
    private final Map<String, Integer> referralCounts = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /**
     * Reads the data file. A missing or malformed file throws IllegalArgumentException.
     */
    public Backend(File dataFile) {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONObject codes = data.getJSONObject("referral_codes");
            Iterator<String> iterator = codes.keys();
            while (iterator.hasNext()) {
                String code = iterator.next();
                referralOwners.put(code.toUpperCase(Locale.US), codes.getString(code));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Cannot read backend data " + dataFile, e);
        }
    }

    /**
     * Binds 127.0.0.1:port (0 takes any free port), starts serving and returns the bound port.
     */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api", this::handleApi);
        server.createContext("/country", exchange -> send(exchange, "text/plain; charset=utf-8",
                data.optString("country", "US").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ping.jpg", exchange -> send(exchange, "image/jpeg", PING_IMAGE));
        server.createContext("/check", exchange -> send(exchange, "text/plain; charset=utf-8",
                "ok".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/flag/", Backend::sendImage);
        server.createContext("/ads/", Backend::sendImage);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The URL the app posts its commands to. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port + "/api";
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(readForm(exchange));
        } catch (Exception e) {
            answer = "{\"result\":\"error\",\"body\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks auth, package and version, then runs the command. Every failure is an error answer.
     */
    private String answer(Map<String, String> form) throws JSONException {
        if (!authValid(form.get("auth"))) {
            return error("auth_error");
        }
        if (!appKnown(form.get("package"), form.get("version"))) {
            return error("app_error");
        }
        switch (value(form, "command")) {
            case "initialize":
                return initialize(form);
            case "submit_referral":
                return submitReferral(form);
            case "err_ip":
                errIps.add(form);
                return result("success", "ok");
            case "ads_condition":
                adConditions.add(form);
                return result("success", "ok");
            default:
                return error("command_error");
        }
    }

    /**
     * The token of the current UTC hour or, across an hour boundary, of the previous one.
     */
    private static boolean authValid(String auth) {
        long now = System.currentTimeMillis();
        return auth != null && (auth.equals(authToken(now)) || auth.equals(authToken(now - 3600000L)));
    }

    private static String authToken(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sha256Hex(format.format(new Date(time)));
    }

    private boolean appKnown(String packageName, String version) throws JSONException {
        if (!data.getString("package").equals(packageName)) {
            return false;
        }
        JSONArray versions = data.getJSONArray("versions");
        for (int i = 0; i < versions.length(); i++) {
            if (versions.getString(i).equals(version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The data file's initialize object with HOST filled in, plus the server list, the language
     * content for the asked lang (en when unknown) and the asker's referral state.
     */
    private String initialize(Map<String, String> form) throws JSONException {
        String username = value(form, "username");
        JSONObject answer = new JSONObject(local(data.getJSONObject("initialize").toString()));
        answer.put("result", "success");
        answer.put("server_list", servers());
        JSONObject contents = data.getJSONObject("lang_content");
        String lang = value(form, "lang");
        answer.put("lang_content", contents.has(lang) ? contents.getJSONObject(lang) : contents.getJSONObject("en"));
        String code = referralCode(username);
        referralOwners.put(code, username);
        answer.put("referral_code", code);
        Integer count = referralCounts.get(username);
        if (count != null) {
            answer.put("referral_count", String.valueOf(count));
        }
        String usedCode = referredBy.get(username);
        if (usedCode != null) {
            answer.put("is_referral", true);
            answer.put("is_referral_by", usedCode);
        }
        return answer.toString();
    }

    /**
     * Each server with its OpenVPN config encrypted once and its V2Ray config and tunnel data
     * encrypted in two layers. A server's own data_tunnel replaces the shared one.
     */
    private JSONArray servers() throws JSONException {
        JSONArray servers = data.getJSONArray("servers");
        JSONArray list = new JSONArray();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            JSONObject tunnel = server.has("data_tunnel") ? server.getJSONObject("data_tunnel") : data.getJSONObject("data_tunnel");
            JSONObject item = new JSONObject();
            item.put("name", server.optString("name"));
            item.put("ip", server.getString("ip"));
            item.put("only_splash", server.getBoolean("only_splash"));
            item.put("ray_config_options", server.getJSONObject("ray_config_options"));
            item.put("config", encrypt(CONFIG_KEY, server.getString("config"), CONFIG_IV));
            item.put("ray_config", encryptTwice(server.getString("ray_config")));
            item.put("data_tunnel", encryptTwice(local(tunnel.toString())));
            list.put(item);
        }
        return list;
    }

    /**
     * Accepts a known code owned by someone else, once per user.
     */
    private String submitReferral(Map<String, String> form) throws JSONException {
        String username = value(form, "username");
        String code = value(form, "referral").trim().toUpperCase(Locale.US);
        String owner = referralOwners.get(code);
        if (owner == null) {
            return error("referral_unknown");
        }
        if (owner.equals(username)) {
            return error("referral_own");
        }
        if (referredBy.putIfAbsent(username, code) != null) {
            return error("referral_used");
        }
        referralCounts.merge(owner, 1, Integer::sum);
        return result("success", data.getJSONObject("texts").getString("referral_success"));
    }

    /** The user's own code: XD and the first 6 hex digits of the SHA-256 of the username. */
    private static String referralCode(String username) {
        return "XD" + sha256Hex(username).substring(0, 6).toUpperCase(Locale.US);
    }

    /**
     * Replaces the HOST placeholder with this backend's address. HOST_PING is the app's own
     * placeholder and stays.
     */
    private String local(String text) {
        return text.replaceAll("HOST(?!_)", "127.0.0.1:" + port);
    }

    private String error(String textKey) throws JSONException {
        return result("error", data.getJSONObject("texts").getString(textKey));
    }

    private static String result(String result, String body) throws JSONException {
        return new JSONObject().put("result", result).put("body", body).toString();
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static String encryptTwice(String text) {
        return encrypt(OUTER_KEY, encrypt(CONFIG_KEY, text, CONFIG_IV), OUTER_IV);
    }

    /**
     * The inverse of the app's CryptoUtils.decrypt: AES/CBC/PKCS5Padding with the SHA-256 of key
     * as the key and the first 16 bytes of the SHA-256 of iv as the IV, Base64 out.
     */
    private static String encrypt(String key, String text, String iv) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] ivBytes = Arrays.copyOf(digest.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex SHA-256 of the UTF-8 text. */
    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The URL-encoded fields of the request body and query.
     */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            body.write(buffer, 0, read);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return Collections.unmodifiableMap(form);
    }

    /**
     * The images that the data names (flags, the native card's image), from the PNG files under
     * stubs/backend at the same path; others are not found.
     */
    private static void sendImage(HttpExchange exchange) throws IOException {
        File file = new File(IMAGES, exchange.getRequestURI().getPath());
        if (!file.getName().endsWith(".png") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        exchange.close();
    }

    /**
     * Starts the backend alone on the port in args[0] (default 8089); run it from the project's root.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Backend backend = new Backend(new File("stubs/backend/backend-data.json"));
        backend.start(port);
        System.out.println(backend.apiUrl());
    }
}
