// Stand-in for the tax authority's Leqi platform: an HTTP server that takes a request body
// SM4-encrypted with the platform secret, the interface code as the last part of the path and the
// caller's platform id in the header jrdwptbh, and answers in the platform's envelope
// {"body":{"Response":{"Data": SM4 text}}} or {"body":{"Response":{"Error":{...}}}}. The rate and
// tax-code queries answer from leqi-data.json; any other code answers with what it decrypted
// (an array under "data").
package stubs.leqi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public class LeqiPlatformStub {

    /** Starts the platform on 127.0.0.1; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port, String platformId, String secret) throws IOException {
        JSONObject data = JSON.parseObject(read(LeqiPlatformStub.class.getResourceAsStream("leqi-data.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data, platformId, secret));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.err.println("Leqi platform stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange, JSONObject data, String platformId, String secret) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1);
        JSONObject response = new JSONObject();
        try {
            if (!platformId.equals(exchange.getRequestHeaders().getFirst("jrdwptbh"))) {
                throw new IllegalArgumentException("unknown platform id " + exchange.getRequestHeaders().getFirst("jrdwptbh"));
            }
            String request;
            try {
                request = new String(sm4(false, secret, Base64.getDecoder().decode(read(exchange.getRequestBody()).trim())), StandardCharsets.UTF_8);
            } catch (RuntimeException | InvalidCipherTextException e) {
                throw new IllegalArgumentException("request does not decrypt: " + e.getMessage());
            }
            Object body = JSON.parse(request);
            String nsrsbh = body instanceof JSONObject ? ((JSONObject) body).getString("nsrsbh") : null;
            if (nsrsbh != null && !data.getJSONArray("taxpayers").contains(nsrsbh)) {
                throw new IllegalArgumentException("taxpayer " + nsrsbh + " is not registered");
            }
            // the platform answers an object: an array sent is echoed under "data"
            String answer = data.containsKey(code) ? data.getJSONObject(code).toJSONString()
                    : body instanceof JSONObject ? request : new JSONObject().fluentPut("data", body).toJSONString();
            response.put("Data", Base64.getEncoder().encodeToString(sm4(true, secret, answer.getBytes(StandardCharsets.UTF_8))));
            System.err.println("LEQI  " + code + " " + request);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            error.put("Code", "InvalidRequest");
            error.put("Message", e.getMessage());
            response.put("Error", error);
            System.err.println("LEQI  " + code + " refused: " + e.getMessage());
        }
        JSONObject envelope = new JSONObject();
        envelope.put("body", new JSONObject());
        envelope.getJSONObject("body").put("Response", response);
        byte[] bytes = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** SM4 ECB with PKCS7 padding, the key given as 32 hex digits. */
    private static byte[] sm4(boolean encrypt, String secret, byte[] input) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(Hex.decode(secret)));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        return Arrays.copyOf(output, length);
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
