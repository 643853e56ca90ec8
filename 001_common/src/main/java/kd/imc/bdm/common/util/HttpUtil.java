/*
 * Sends one HTTP POST with the Apache HttpClient and returns the response body decoded as UTF-8.
 * Headers are copied onto the request, and a ready entity takes priority over the params map. A
 * new client is built and closed on every call, so no connection state is kept between calls.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * POST 请求：有 entity 时发送 entity，否则以表单发送 params；返回响应正文
     */
    public static String doPost(String url, Map<String, String> params, Map<String, String> headers, HttpEntity entity,
                                int connectTimeout, int readTimeout) throws IOException {
        HttpPost post = new HttpPost(url);
        // The connect timeout bounds opening the connection and the socket timeout bounds waiting
        // for data; RequestConfig takes both in milliseconds.
        post.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build());
        if (headers != null) {
            headers.forEach(post::setHeader);
        }
        // Params are ignored whenever an entity is passed, and with both null the request goes out
        // with no body.
        if (entity == null && params != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, value)));
            entity = new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
        }
        post.setEntity(entity);
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
