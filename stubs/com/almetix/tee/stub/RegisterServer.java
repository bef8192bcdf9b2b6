package com.almetix.tee.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TEE registration server, JDK only, on this machine's loopback address. At
 * POST /tee/api/register it signs the request's "data" (the TEE id info) with an EC key pair made
 * at start (SHA256withECDSA) and answers {"code":"0","data":"<signature, Base64>"}; a request
 * without data, or with it empty, gets {"code":"1"}.
 * Run: java stubs/com/almetix/tee/stub/RegisterServer.java 7778
 */
public class RegisterServer {

    private static final Pattern DATA = Pattern.compile("\"data\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("RegisterServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/tee/api/register");
    }

    /** Starts the server on the given port (0: a free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tee/api/register", exchange -> register(exchange, keyPair));
        server.start();
        return server;
    }

    private static void register(HttpExchange exchange, KeyPair keyPair) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = DATA.matcher(request);
        String data = matcher.find() ? unescape(matcher.group(1)) : "";
        if (data.isEmpty()) {
            answer(exchange, 200, "{\"code\":\"1\"}");
            return;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            String signed = Base64.getEncoder().encodeToString(signature.sign());
            answer(exchange, 200, "{\"code\":\"0\",\"data\":\"" + signed + "\"}");
        } catch (GeneralSecurityException e) {
            answer(exchange, 500, "");
        }
    }

    /** Reads a JSON string's escapes. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
