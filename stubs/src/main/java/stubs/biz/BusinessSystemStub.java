// Stand-in for a business system that receives invoice callbacks: an HTTP server that takes the
// callback's JSON, decodes its "data" (AES with the system's key, or Base64 alone in Base64 mode),
// logs and keeps it, and answers {"success":true,"errorCode":"0"} when it decodes and a failure
// when not.
package stubs.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.leqi.LeqiPlatformStub;

public class BusinessSystemStub {

    /** Every callback taken, its data decoded, in the order they came. */
    public static final List<JSONObject> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    /** Starts on 127.0.0.1 with an AES key, or with "base64"; port 0 takes a free one. */
    public static HttpServer start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JSONObject answer = new JSONObject();
            try {
                JSONObject callback = JSON.parseObject(LeqiPlatformStub.read(exchange.getRequestBody()));
                byte[] data = Base64.getDecoder().decode(callback.getString("data"));
                if (!"base64".equals(key)) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                    data = cipher.doFinal(data);
                }
                callback.put("data", JSON.parse(new String(data, StandardCharsets.UTF_8)));
                callback.put("path", exchange.getRequestURI().getPath());
                RECEIVED.add(callback);
                System.err.println("BIZ   " + callback.toJSONString());
                answer.put("success", true);
                answer.put("errorCode", "0");
                answer.put("message", "received");
            } catch (Exception e) {
                System.err.println("BIZ   refused: " + e);
                answer.put("success", false);
                answer.put("errorCode", "1");
                answer.put("message", "data does not decode: " + e.getMessage());
            }
            byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.err.println("Business system stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
