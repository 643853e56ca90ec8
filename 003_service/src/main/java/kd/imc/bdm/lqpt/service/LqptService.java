/*
 * Sends one LqptRequest to the platform and returns the outcome as an LqptResponse. On each call
 * it reads the lqpt_config values, encrypts the request's JSON with SM4Util and posts it to url
 * plus the interface code. It then either copies the platform's Error or decrypts Data with the
 * same key into responseType(). Exceptions raised after the config lookup become code 9999.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.http.entity.StringEntity;

/**
 * 调用乐企平台：报文以 SM4 加密后 POST 到 url + 接口编码，响应 body.Response.Data 解密。
 * url、leqiid（平台编号）、leqisecret（密钥）、ylbm 取配置 lqpt_config。
 */
public class LqptService {

    private static final Log LOGGER = LogFactory.getLog(LqptService.class);

    public LqptResponse send(LqptRequest request) {
        Map<String, String> config = ImcConfigUtil.getValue("lqpt_config");
        String secret = config.get("leqisecret");
        LqptResponse response = new LqptResponse();
        try {
            // fastjson writes only getter properties, so interfaceCode() and responseType() stay
            // out of the body; an SlvRequest becomes {"nsrsbh":"..."}.
            String content = SM4Util.encryptEcb(secret, JSON.toJSONString(request));
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            headers.put("jrdwptbh", config.get("leqiid"));
            headers.put("sydwptbh", config.get("leqiid"));
            headers.put("ylbm", config.get("ylbm"));
            headers.put("sxcxbz", "1");
            String result = HttpUtil.doPost(config.get("url") + request.interfaceCode(), null, headers, new StringEntity(content, "UTF-8"), 15000, 15000);
            JSONObject answer = JSON.parseObject(result).getJSONObject("body").getJSONObject("Response");
            JSONObject error = answer.getJSONObject("Error");
            // An Error node wins even when Data is also present, and data then stays null.
            if (error != null) {
                LOGGER.info("乐企{}返回错误{}", request.interfaceCode(), error);
                response.setCode(error.getString("Code"));
                response.setMessage(error.getString("Message"));
                return response;
            }
            response.setData(JSON.parseObject(SM4Util.decryptEcb(secret, answer.getString("Data")), request.responseType()));
            // Set only after the parse succeeds, so a decrypt or parse failure ends in the catch
            // with 9999 instead.
            response.setCode(LqptResponse.SUCCESS);
        } catch (Exception e) {
            LOGGER.error("乐企" + request.interfaceCode() + "调用失败", e);
            response.setCode("9999");
            response.setMessage(e.getMessage());
        }
        return response;
    }
}
