// Part of the stand-in for the app's backend server: one parsed call (form fields, multipart parts, session).
package com.highsoft.gzmobile.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Request {
    public final StubServer server;
    public final StubServer.Session session;
    final boolean newSession;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Request(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        StubServer.Session s = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) s = server.sessions.get(kv[1]);
            }
        }
        newSession = s == null;
        if (s == null) {
            s = new StubServer.Session(Long.toHexString(StubServer.RANDOM.nextLong()));
            server.sessions.put(s.id, s);
        }
        session = s;
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            String query = ex.getRequestURI().getRawQuery();
            parseForm(new String(body, StandardCharsets.UTF_8));
            if (query != null) parseForm(query);
        }
    }

    private void parseForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            fields.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = between(head, "name=\"", "\"");
            if (head.contains("filename=\"")) files.put(name, content);
            else fields.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String between(String s, String from, String to) {
        int i = s.indexOf(from) + from.length();
        return s.substring(i, s.indexOf(to, i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The field's first value, or "" when it was not sent. */
    public String param(String name) {
        return fields.getOrDefault(name, "");
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The bytes of an uploaded file part, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The logged-in user of this session, or null. */
    public JSONObject user() {
        return session.user;
    }

    /**
     * The reply when this call needs a login and has none ("98"), or when the user has logged in
     * from another session since ("97"); null when the session is the user's current one.
     */
    public JSONObject loginProblem() {
        if (session.user == null) return Core.reply("98", "登录已失效，请您重新登录。");
        String current = server.loggedIn.get(session.user.optString("userCode"));
        if (!session.id.equals(current)) return Core.reply("97", "您的账号已在别处登录。");
        return null;
    }

    /**
     * Decrypts a field that the app encrypted with the session's challenge key (AES/ECB/PKCS5,
     * the key's UTF-8 bytes padded with zeros to 16, Base64); null when it cannot.
     */
    public String decrypt(String name) {
        if (session.challenge == null) return null;
        try {
            byte[] key = Arrays.copyOf(session.challenge.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(param(name))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the SMS code sent for the phone is the one the user typed. */
    public boolean smsMatches(String phone, String code) {
        String sent = server.lastSms(phone);
        return sent != null && sent.equals(code);
    }

    /** Whether the captcha the session last drew is the one the user typed. */
    public boolean captchaMatches(String code) {
        return session.captcha != null && session.captcha.equals(code);
    }
}
