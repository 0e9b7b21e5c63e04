// Stand-in for the app's backend server (MobileServer), which cannot be had: an in-process JDK HTTP
// server on 127.0.0.1 serving the endpoints the app calls, from the seed data in stubs/server/data.json.
package com.highsoft.gzmobile.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server: sessions (cookie JSESSIONID), the seed data, the SMS outbox, and the dispatch of
 * {@code POST <base>/<serviceName>} to the endpoints that the area classes register.
 * Replies follow the app: {@code result} "0" ok, "98" session expired, "97" logged in elsewhere,
 * else {@code msg}.
 */
public class StubServer {

    /** An endpoint: returns a JSONObject (sent as JSON), a String (sent as text) or byte[]. */
    public interface Endpoint {
        Object handle(Request r) throws Exception;
    }

    /** One SMS that the server "sent": tests read the code from here. */
    public static class Sms {
        public final String phone;
        public final String code;

        Sms(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** userCode -> the session that logged in last. */
    final Map<String, String> loggedIn = new ConcurrentHashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    /** The seed data, changed by the calls (submissions are stored into it). */
    public JSONObject data;

    public StubServer() {
        Core.register(this);
        StartEndpoints.register(this);
        AccountEndpoints.register(this);
        BillEndpoints.register(this);
        ApplicationEndpoints.register(this);
        ProgressEndpoints.register(this);
        InfoEndpoints.register(this);
        MessageEndpoints.register(this);
        SiteEndpoints.register(this);
        reset();
    }

    public void on(String service, Endpoint endpoint) {
        endpoints.put(service, endpoint);
    }

    /** Starts on 127.0.0.1 at a free port and points the app at it; returns the base address. */
    public String start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/MobileServer/", this::serve);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/MobileServer/";
        System.setProperty("gzmobile.server", base);
        return base;
    }

    /** Reloads the seed data and forgets sessions and SMS. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/server/data.json: " + e, e);
        }
        sessions.clear();
        loggedIn.clear();
        synchronized (outbox) {
            outbox.clear();
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSms(String phone) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i).phone.equals(phone)) return outbox.get(i).code;
            }
        }
        return null;
    }

    String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (outbox) {
            outbox.add(new Sms(phone, code));
        }
        return code;
    }

    /** The array under key in the data, created when missing. */
    public JSONArray list(String key) {
        return list(data, key);
    }

    /** The array under key in parent, created when missing. */
    static JSONArray list(JSONObject parent, String key) {
        JSONArray a = parent.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            try {
                parent.put(key, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    /** The first object of the array under key whose field equals value, or null. */
    public JSONObject find(String key, String field, String value) {
        return find(list(key), field, value);
    }

    /** The first object of the array whose field equals value, or null. */
    static JSONObject find(JSONArray a, String field, String value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(field))) return o;
        }
        return null;
    }

    /** A flow number for a new record of the array: prefix, today's date and a sequence number not used in it. */
    String flowNo(JSONArray records, String prefix) {
        for (int n = records.length() + 1;; n++) {
            String flowNo = prefix + Core.now("yyyyMMdd") + String.format("%04d", n);
            if (find(records, "flowNo", flowNo) == null) return flowNo;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String service = ex.getRequestURI().getPath().substring("/MobileServer/".length());
        Object reply;
        Request r;
        synchronized (this) {
            r = new Request(this, ex);
            Endpoint e = endpoints.get(service);
            try {
                reply = e == null ? Core.fail("无此服务：" + service) : e.handle(r);
            } catch (Exception err) {
                err.printStackTrace();
                reply = Core.fail("服务出错：" + err);
            }
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type",
                    (reply instanceof JSONObject ? "application/json" : "text/plain") + ";charset=UTF-8");
        }
        if (r.newSession) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.session.id + "; Path=/");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** What the server keeps per session. */
    public static class Session {
        public final String id;
        public JSONObject user;
        public String challenge;
        public String captcha;
        public final Map<String, Object> attributes = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }
}
