/*
 * Builds and posts the callback that reports an invoice result to a business system.
 * invoiceDynamicConvert2InvoiceVo copies invoice fields into an InvoiceVo, and sendCallBack
 * replaces its bill number with the related original bill numbers before serialising it.
 * sendCallBackRequest wraps that JSON in a request map with interfaceCode, returnCode, returnMsg
 * and an encoded data field. getPostResult then posts the map, and setResponse turns the reply
 * into a CallbackResponseVo. The callback log is read to build the request and then written with
 * the reply message.
 */
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.AesUtil;
import kd.imc.bdm.common.util.Base64Util;
import kd.imc.bdm.common.util.HttpUtil;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * 回调业务系统：报文 interfaceCode、returnCode、returnMsg、billNo、data
 */
public class ApiCallBackHelper {

    private static final Log LOGGER = LogFactory.getLog(ApiCallBackHelper.class);

    /**
     * Copies flat invoice fields one to one. The billno set here is replaced later when
     * sendCallBack is used.
     */
    public static InvoiceVo invoiceDynamicConvert2InvoiceVo(DynamicObject invoice, String businessType) {
        InvoiceVo vo = new InvoiceVo();
        vo.setBillNo(invoice.getString("billno"));
        vo.setBusinessType(businessType);
        vo.setInvoiceCode(invoice.getString("invoicecode"));
        vo.setInvoiceNo(invoice.getString("invoiceno"));
        vo.setInvoiceType(invoice.getString("invoicetype"));
        vo.setIssueType(invoice.getString("issuetype"));
        // A missing issue time leaves issueTime null instead of failing. A new SimpleDateFormat is
        // created on each call, so no formatter instance is shared between threads.
        if (invoice.getDate("issuetime") != null) {
            vo.setIssueTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(invoice.getDate("issuetime")));
        }
        vo.setInvoiceAmount(invoice.getBigDecimal("invoiceamount"));
        vo.setTotalTax(invoice.getBigDecimal("totaltax"));
        vo.setTotalAmount(invoice.getBigDecimal("totalamount"));
        vo.setBuyerName(invoice.getString("buyername"));
        vo.setBuyerTaxNo(invoice.getString("buyertaxno"));
        vo.setSalerName(invoice.getString("salername"));
        vo.setSalerTaxNo(invoice.getString("salertaxno"));
        vo.setIssueStatus(invoice.getString("issuestatus"));
        vo.setInvoiceStatus(invoice.getString("invoicestatus"));
        vo.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
        vo.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
        return vo;
    }

    /**
     * 单张发票回调，单号取发票关联的原始单据
     */
    public static CallbackResponseVo sendCallBack(String callbackUrl, DynamicObject businessSystem, CallbackLogVo callbackLog,
                                                  InvoiceVo invoiceVo, DynamicObject invoice) {
        // Runs before serialising, so the JSON carries the original bill numbers rather than the
        // invoice's own billno.
        invoiceVo.setBillNo(getOriBillNoByBillInvRelation(invoice));
        return sendCallBackRequest(callbackUrl, businessSystem, callbackLog, JSON.toJSONString(invoiceVo));
    }

    /**
     * data 按业务系统的加密方式处理：encryption_type 为 1（或无业务系统配置）时 Base64 编码，否则用其密钥 AES 加密
     */
    public static CallbackResponseVo sendCallBackRequest(String callbackUrl, DynamicObject businessSystem, CallbackLogVo callbackLog, String data) {
        Map<String, Object> request = new HashMap<>(8);
        request.put("interfaceCode", callbackLog.getBusinessType());
        // A blank log message gives returnCode "0" with "success". Any stored message is sent as
        // the failure text with returnCode "9999".
        if (StringUtils.isBlank(callbackLog.getCallbackMessage())) {
            request.put("returnCode", "0");
            request.put("returnMsg", "success");
        } else {
            request.put("returnCode", "9999");
            request.put("returnMsg", callbackLog.getCallbackMessage());
        }
        try {
            // With no business system record, or with encryption_type "1", data is the Base64 of
            // the UTF-8 JSON. Any other type encrypts with the system's skey in AesUtil mode 0, so
            // the receiver must hold the same key.
            if (businessSystem == null || "1".equals(businessSystem.getString("encryption_type"))) {
                request.put("data", Base64Util.encode(data, "UTF-8"));
            } else {
                request.put("data", AesUtil.getData(businessSystem.getString("skey"), 0, data));
            }
            // The plain data, not its encoded form, is passed along for the log line.
            String result = getPostResult(businessSystem, callbackLog.getBusinessSystemCode(), callbackUrl, request, data);
            CallbackResponseVo responseVo = new CallbackResponseVo();
            setResponse(responseVo, callbackLog, result);
            return responseVo;
        } catch (Exception e) {
            // Failures in encoding, in the post or in parsing the reply all end here. The result
            // carries ErrorType.FAIL's code "9999" and the exception message. The log is left
            // unchanged, because setResponse writes it only as its last step.
            LOGGER.error("sendCallBackRequest " + callbackUrl, e);
            return CallbackResponseVo.valueOfError(ErrorType.FAIL.getCode(), e.getMessage());
        }
    }

    /**
     * @return 关联原始单据的单号，多张以逗号分隔；无关联时取发票的 billno
     */
    public static String getOriBillNoByBillInvRelation(DynamicObject invoice) {
        DynamicObject[] relations = RelationHelper.getRelationByInvoice(invoice);
        // If there are no relations, the invoice's own billno is used.
        if (relations.length == 0) {
            return invoice.getString("billno");
        }
        // Duplicates are dropped in first-seen order, so relations A, A, B give "A,B".
        return Stream.of(relations).map(relation -> relation.getString("sbillno")).distinct().collect(Collectors.joining(","));
    }

    /**
     * 以 JSON 发送回调请求，超时取回调超时参数
     *
     * @return 回调方的响应正文
     */
    public static String getPostResult(DynamicObject businessSystem, String businessSystemCode, String callbackUrl,
                                       Map<String, Object> request, String data) throws Exception {
        // The unencoded data is logged.
        LOGGER.info(String.format("callback %s %s, data %s", businessSystemCode, callbackUrl, data));
        // The same timeout value is passed for both timeout arguments of HttpUtil.doPost.
        int timeout = SendCallBackHelper.getCallBackTimeOut();
        // The body is the request map as JSON, sent as UTF-8 with a JSON content type.
        return HttpUtil.doPost(callbackUrl, null, Collections.singletonMap("Content-Type", "application/json;charset=utf-8"),
                new StringEntity(JSON.toJSONString(request), ContentType.create("application/json", StandardCharsets.UTF_8)), timeout, timeout);
    }

    /**
     * 回调方返回 success=true 或 errorCode 为 0 即成功；有回调日志时把回调方的消息记入日志
     */
    public static void setResponse(CallbackResponseVo responseVo, CallbackLogVo callbackLog, String result) {
        JSONObject json = JSON.parseObject(result);
        // Either flag is enough: {"success":true} and {"errorCode":"0"} both give OK "0". A
        // missing success field counts as false.
        boolean success = Boolean.TRUE.equals(json.getBoolean("success")) || "0".equals(json.getString("errorCode"));
        responseVo.setCode(success ? ApiErrCodeEnum.OK.getCode() : ApiErrCodeEnum.ERROR.getCode());
        // If there is no message field, the whole reply body becomes the message; for example,
        // {"errorCode":"0"} is stored verbatim.
        responseVo.setMessage(StringUtils.isBlank(json.getString("message")) ? result : json.getString("message"));
        if (callbackLog != null) {
            // This replaces the text that chose returnCode with the callee's message.
            callbackLog.setCallbackMessage(responseVo.getMessage());
        }
    }
}
