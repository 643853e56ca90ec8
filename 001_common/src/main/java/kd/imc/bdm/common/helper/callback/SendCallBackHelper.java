/*
 * Records and sends HTTP callbacks that report invoice-issuing outcomes back to the business
 * system that asked for them, each tracked as an invsm_callback_log record. The error path and the
 * retry task both build a JSON invoice payload and hand it, with the log record, to
 * sendCallBackHttpRequest. That method wraps the payload (Base64 for XKQJ, AES with the system's
 * key otherwise), posts it, and when writing back saves the status and message onto the same
 * record. invoiceAllEndCallback routes by bill-invoice relations: an error, a queue push, or one
 * log per bill created or reused under a distributed lock and published to a queue.
 */
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.ParamConfigConstant;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;
import kd.imc.bdm.common.openapi.helper.AllEApiHelper;
import kd.imc.bdm.common.util.AesUtil;
import kd.imc.bdm.common.util.Base64Util;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.MqPublishUtils;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * 
 * @desc 发送回调
 *
 */
public class SendCallBackHelper {

    private static final Log LOGGER = LogFactory.getLog(SendCallBackHelper.class);
    
    /**
     * Text stored in callback_message after a success callback; the retry task compares against it
     * to resend as success, so it must match the literal set in sendCallBackHttpRequest.
     */
    private static final String STR_ALL_SUCCESS = "单据全部开票成功";
    /**
     * 获取回调超时时间
     * @return
     */
    public static int getCallBackTimeOut() {
    	String callbackParam = "sim_callback_request_timeout";
    	// A configured value of 0 falls back to the default 10 * 60 * 1000 = 600000 ms, ten
    	// minutes.
    	int timeout = ConfigCacheHelper.getIntegerValueByParamConfig(callbackParam);
        return timeout == 0 ? 10 * 60 * 1000 : timeout;
    }
    /**
     * 正常执行逻辑中断了
     * @param errorMsg
     * @param invoiceDO
     * @param businessType
     * @param systemSource
     * @param callbackUrl
     */
    public static void normalExecuteErrorCallBack(String errorMsg, DynamicObject invoiceDO, String businessType,
   		 String systemSource, String callbackUrl) {
   	 // Always creates a new log record; unlike createBillCallbackLog it never looks for an
   	 // existing one to reuse.
   	 DynamicObject callbackDO = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        callbackDO.set("create_time", new Date());
   	 // 回调对象账期单号写code,写一条记录
        String originalbillno;
   	 // For buyertype 4 or 11 the callback is logged as a bill error against the bill number found
   	 // through the bill-invoice relation. If that lookup returns several numbers joined by commas,
   	 // the invoice's own billno is used instead, so exactly one number is stored.
   	 if("4".equals(invoiceDO.getString("buyertype")) || "11".equals(invoiceDO.getString("buyertype"))) {
            originalbillno = ApiCallBackHelper.getOriBillNoByBillInvRelation(invoiceDO);
            callbackDO.set("callbacktype", CallBackLogTypeEnum.billError.getValue());
            if(originalbillno.contains(",")) {
                originalbillno = invoiceDO.getString("billno");
            }
        }else {
            originalbillno = invoiceDO.getString("billno");
            callbackDO.set("callbacktype", CallBackLogTypeEnum.invoiceError.getValue());
        }
        callbackDO.set("business_fid",invoiceDO.get("id"));
		callbackDO.set("callback_message",errorMsg);
        callbackDO.set("business_type",businessType);
        callbackDO.set("business_system_code", systemSource);
        callbackDO.set("callbackbillno", originalbillno);
        callbackDO.set("retry_times", 0);
        callbackDO.set("callback_url", callbackUrl);
        callbackDO.set("invoicetype", invoiceDO.getString("invoicetype"));
        callbackDO.set("issuetype", invoiceDO.getString("issuetype"));
        callbackDO.set("org", invoiceDO.get("orgid"));
        String data;
        // The payload is the AllE request DTO only when the org parameter alle_callback_type is
        // false and datahash marks an AllE open or red request. Otherwise it is an InvoiceVo whose
        // bill number is overwritten with the number chosen above.
        boolean alleCallback = !SystemParameterHelper.getInvsmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDO.get("orgid")), "alle_callback_type");
        if (alleCallback && ("ALLE.INVOICE.OPEN".equals(invoiceDO.getString("datahash")) || "ALLE.INVOICE.RED".equals(invoiceDO.getString("datahash")))) {
            AllEInvoiceRequestDTO invoiceVo = new AllEApiHelper().transferAllEInvoiceVO(invoiceDO);
            data = JSON.toJSONString(invoiceVo);
        } else {
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoiceDO, businessType);
            invoiceVo.setBillNo(originalbillno);
            data = JSON.toJSONString(invoiceVo);
        }
        // 回调错误信息写一条日志记录callback_message
        DynamicObject callbackDynamicObject = (DynamicObject) ImcSaveServiceHelper.save(callbackDO);
        sendCallBackHttpRequest(errorMsg, callbackDynamicObject, data);
    }

    /**
     * 发送回调请求
     * 
     * @param errorMsg
     * @param callbackDynamicObject
     * @param data
     */
    public static void sendCallBackHttpRequest(String errorMsg, DynamicObject callbackDynamicObject, String data) {
        // Always writes the outcome back to the log record; the returned value is dropped because
        // the write-back path returns null.
        sendCallBackHttpRequest(errorMsg, callbackDynamicObject, data, true);
    }



    /**
     * With writeBack false the parsed callee response is returned and the log record is never
     * saved. With writeBack true the record is updated and null is returned, also after an
     * exception.
     */
    public static CallbackResponseVo sendCallBackHttpRequest(String errorMsg, DynamicObject callbackDynamicObject,
                                                             String data, boolean writeBack) {
        CallbackResponseVo resVO;
        Map<String, Object> jsonRequestMap = new HashMap<>(4);
        // 接口编码取回调日志的业务类型
        jsonRequestMap.put("interfaceCode", callbackDynamicObject.getString("business_type"));
        // 回调请求前记录回调traceid，便于查日志
        callbackDynamicObject.set("callback_content", RequestContext.get().getTraceId());
        try {
            // A blank errorMsg means success: returnCode "0" and the all-success message. On error
            // the caller's callback_message is kept and the bill number is added to the request.
            if (StringUtils.isBlank(errorMsg)) {
                jsonRequestMap.put("returnCode", "0");
                jsonRequestMap.put("returnMsg", "success");
                callbackDynamicObject.set("callback_message", "单据全部开票成功");
            } else {
                // Only a message containing the RPA confirm-status error name gets that error's
                // own code; every other error message is sent as 9999.
                if (errorMsg.contains(ErrorType.RPA_CONFIRM_STATUS_ERROR.getName())) {
                    jsonRequestMap.put("returnCode", ErrorType.RPA_CONFIRM_STATUS_ERROR.getCode());
                } else {
                    jsonRequestMap.put("returnCode", "9999");
                }
                // 保存错误的单据的单号
                jsonRequestMap.put("billNo", callbackDynamicObject.getString("callbackbillno"));
                jsonRequestMap.put("returnMsg", errorMsg);
            }
            // 记录加密前报文
            callbackDynamicObject.set("callback_content_tag", data);
            LOGGER.info("sendCallBackHttpRequest request dataJson "+data);
            // XKQJ系统只做Base64编码，其他系统使用AES加密
            if("XKQJ".equals(callbackDynamicObject.getString("business_system_code"))){
                jsonRequestMap.put("data", Base64Util.encode(data, "UTF-8"));
            } else {
                // The AES key comes from the business system record looked up by code; any failure
                // here or later in the try block is caught below.
                String skey = CallbackHelperUtil.getBusinessSystemByCode(callbackDynamicObject.getString("business_system_code")).getString("skey");
                jsonRequestMap.put("data", AesUtil.getData(skey, 0, data));
            }
            String callbackUrl = callbackDynamicObject.getString("callback_url");
            callbackDynamicObject.set("update_time", new Date());
            // 回调开始前把回调状态置为回调中
            callbackDynamicObject.set("callback_status", "1");
            LOGGER.info("sendCallBackHttpRequest request url "+callbackUrl);
            LOGGER.info("sendCallBackHttpRequest request requestDataMap "+JSON.toJSONString(jsonRequestMap));
            String result = ApiCallBackHelper.getPostResult(null, callbackDynamicObject.getString("business_system_code"), callbackUrl, jsonRequestMap, data);
            LOGGER.info("sendCallBackHttpRequest response " + result);
            if(!writeBack){
                resVO = new CallbackResponseVo();
                ApiCallBackHelper.setResponse(resVO, null,result);
                // 不回写时直接返回回调的结果
                return resVO;
            }

            // The callback counts as delivered when the response has success true or errorCode
            // "0", setting status and result to "0". Otherwise, for an error callback only,
            // callback_message becomes "回调方返回失败:" plus the raw response, cut to 80 characters. A
            // rejected success callback keeps its success message.
            JSONObject json = JSON.parseObject(result);
            if(Boolean.TRUE.equals(json.getBoolean("success"))
                    || "0".equals(json.getString("errorCode"))){
                callbackDynamicObject.set("callback_status", "0");
                callbackDynamicObject.set("callback_result", "0");
            }else if (StringUtils.isNotBlank(errorMsg)) {
                // 成功回调被拒时保留成功标记，重试仍按成功回调
                String errmsg = String.format("回调方返回失败:%s", result);
                // 接口异常消息长度不能超过80
                callbackDynamicObject.set("callback_message", errmsg.length() > 80 ? errmsg.substring(0, 80) : errmsg);
            }
        }catch (Exception e) {
            // Exceptions are only logged; with writeBack true execution falls through to save
            // whatever fields were set before the failure.
            LOGGER.info("sendCallBackHttpRequest response error"+e.getMessage());
        	// 接口异常，状态仍保持回调中
            if(!writeBack){
                // 不回写时返回错误结果
                return CallbackResponseVo.valueOfError(ErrorType.FAIL.getCode(),e.getMessage());
            }
        }
        // 更新回调日志
        ImcSaveServiceHelper.update(callbackDynamicObject);
        // Callers that write back always get null; only the writeBack false path yields a response
        // object.
        return null;
    }

    /**
     * 单据开票全部结束回调
     * @param invObj
     * @param systemSource
     * @param businessType
     * @param callbackUrl
     * @param errorMsg
     */
    public static void invoiceAllEndCallback(DynamicObject invObj, String systemSource, String businessType, String callbackUrl, String errorMsg) {
        try {
            // Finds the bills linked to this invoice; their presence decides between a per-bill
            // log and the invoice-only paths below.
            DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invObj);
            // With no linked bill: an error message goes to normalExecuteErrorCallBack, a
            // successful non-red invoice is pushed to the queue, and a red invoice is checked
            // through its original blue invoice.
            if(relationObjs.length == 0){
                if(StringUtils.isNotEmpty(errorMsg)){
                    // 正常执行逻辑中断了
                    normalExecuteErrorCallBack(errorMsg, invObj, businessType,
                            systemSource, callbackUrl);
                }
                else if(!IssueType.RED_INVOICE.getTypeCode().equals(invObj.getString("issuetype"))){
                    // Uses the systemSource passed in, unlike the red-invoice branch below, which
                    // reads systemsource from the invoice.
                    CallbackHelperUtil.pushCallBackLogToMQ(invObj, systemSource, businessType, callbackUrl);
                // 红冲成功后，需要找到原来的发票是否对应的有单据，如果有就生成一张回调日志
                }else {
                    // 根据原票代码号码得到原票的信息
                    DynamicObject blueObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id",
                            InvoiceQueryUtil.getInvoiceByCodeAndNo(invObj.getString("originalinvoicecode"),
                            invObj.getString("originalinvoiceno")).toArray());
                    // 找到原票的关联单据
                    relationObjs = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                            String.join(",", "sbillid", "sbillno"),
                            new QFilter("tbillid", "=", blueObj.getLong("id")).toArray());
                    // The blue invoice has no linked bill either, so the red invoice is pushed to
                    // the queue as a standalone callback.
                    if (relationObjs == null || relationObjs.length == 0) {
                        CallbackHelperUtil.pushCallBackLogToMQ(invObj, invObj.getString("systemsource"), businessType, callbackUrl);
                    }else {
                        LOGGER.info("getBillAllInvoiceByRed " + relationObjs.length);
                        // The red invoice is reported to the blue invoice's bill with the
                        // red-invoice interface code, not the businessType passed in.
                        String interfaceCode = OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode();
                        createBillCallbackLog(invObj, interfaceCode, callbackUrl, errorMsg, relationObjs);
                    }
                }
            }else{
                // Linked bills exist, so one bill-level log is written with the caller's
                // businessType.
                createBillCallbackLog(invObj, businessType, callbackUrl, errorMsg, relationObjs);
            }
        } catch (MsgException e) {
            // Neither branch rethrows, so a failed callback never interrupts the caller's invoice
            // flow; MsgException logs only its message at info level.
            LOGGER.info(String.format("invoiceAllEndCallback %s", e.getErrorMsg()));
        }catch (Exception e){
            LOGGER.error("invoiceAllEndCallback Exception ", e);
        }
    }

    /**
     * Uses only the first relation's bill id and number; the other relations are not read.
     */
    private static void createBillCallbackLog(DynamicObject invObj, String businessType, String callbackUrl, String errorMsg, DynamicObject[] relationObjs) {
        // 找到关联单据，先判断错误信息，先查询回调日志是否有类型的,有就更新，没有就生成一条
        String billNo = relationObjs[0].getString("sbillno");
        // The lock key combines bill number and callback type, so invoices of the same bill
        // finishing at once cannot each create a log for it.
        DLock lock = DLock.create(billNo + "createCallbackLog" + CallBackLogTypeEnum.allCallback.getValue());
        try {
            lock.lock();
            QFilter qFilter = new QFilter("callbackbillno", "=", relationObjs[0].get("sbillno"))
                    .and("callback_url", "=", callbackUrl)
                    .and("business_type","=",businessType);
            // One log exists per bill number, callback URL and business type; a match is reused,
            // keeping its retry count and other fields.
            DynamicObject callbackDynamic = BusinessDataServiceHelper.loadSingle("invsm_callback_log", PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log"), qFilter.toArray());
            if(callbackDynamic == null){
                callbackDynamic = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
                callbackDynamic.set("create_time", new Date());
                callbackDynamic.set("callbacktype", CallBackLogTypeEnum.allCallback.getValue());
                callbackDynamic.set("business_fid", relationObjs[0].get("sbillid"));
                callbackDynamic.set("invoicecode", invObj.getString("invoicecode"));
                callbackDynamic.set("invoiceno", invObj.getString("invoiceno"));
                callbackDynamic.set("business_type",businessType);
                callbackDynamic.set("business_system_code", invObj.getString("systemsource"));
                callbackDynamic.set("callbackbillno",relationObjs[0].get("sbillno"));
                callbackDynamic.set("retry_times", 0);
                callbackDynamic.set("callback_url", callbackUrl);
                callbackDynamic.set("invoicetype", invObj.getString("invoicetype"));
                callbackDynamic.set("issuetype", invObj.getString("issuetype"));
                callbackDynamic.set("org", invObj.get("orgid"));
            }
            // The message is overwritten on every call, with null when the latest invoice
            // succeeded, so the log reflects the last outcome.
            callbackDynamic.set("callback_message", errorMsg);
            // Saved before publishing so the queued CallbackLogVo carries the stored record's
            // fields, id included.
            ImcSaveServiceHelper.save(callbackDynamic);
            // 推送
            CallbackLogVo callbackLogVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackDynamic);
            MqPublishUtils.publish("imc","imc.sim.api_queue",JSON.toJSONString(callbackLogVo));
        }finally {
            // Released in finally so an exception while saving or publishing does not leave the
            // bill locked.
            lock.unlock();
        }
    }
    /**
     * 错误任务回调
     * @param callBackLogObj
     */
    public static void handlerErrorCallBackTask(DynamicObject callBackLogObj) {
        // 最多重试3次
        int retryTimes = callBackLogObj.getInt("retry_times");
        // retry_times 0, 1 and 2 pass, so at most three retries run; at 3 the record is skipped
        // with no change.
        if(retryTimes < 3) {
            try {
                // business_fid is treated as an invoice id; if no invoice matches, nothing is sent
                // and retry_times stays unchanged.
                QFilter qFilter = new QFilter("id", "=", callBackLogObj.get("business_fid"));
                DynamicObject invoiceDynamic = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),qFilter.toArray());
                if(invoiceDynamic != null) {
                    InvoiceVo invoice = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoiceDynamic,
                            callBackLogObj.getString("business_type"));
                    invoice.setBillNo(callBackLogObj.getString("callbackbillno"));
                    Map<String, String> botpErrorCallBackConfig = ImcConfigUtil.getValue("botp_bill_need_error_callback");
                    String systemSource = callBackLogObj.getString("business_system_code");
                    String businessType = callBackLogObj.getString("business_type");
                    // Systems configured YES for botp_bill_need_error_callback are called back
                    // through the BOTP path instead of the HTTP request below.
                    if(ParamConfigConstant.ErrorCallBack.YES.equals(botpErrorCallBackConfig.get(systemSource))){
                        CallbackHelperUtil.sendCallBackMsgBOTP(invoiceDynamic, systemSource, businessType, false);
                    }else {
                        String data;
                        boolean alleCallback = !SystemParameterHelper.getInvsmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamic.get("orgid")), "alle_callback_type");
                        if (alleCallback && ("ALLE.INVOICE.OPEN".equals(invoiceDynamic.getString("datahash")) || "ALLE.INVOICE.RED".equals(invoiceDynamic.getString("datahash")))) {
                            data = JSON.toJSONString(new AllEApiHelper().transferAllEInvoiceVO(invoiceDynamic));
                        } else {
                            data = JSON.toJSONString(invoice);
                        }
                        // The stored callback_message decides the payload. A blank message or the
                        // all-success mark resends as success, and any other message as an error.
                        String callbackMessage = callBackLogObj.getString("callback_message");
                        sendCallBackHttpRequest(STR_ALL_SUCCESS.equals(callbackMessage) ? null : callbackMessage, callBackLogObj, data);
                    }
                    // Incremented after the send, whichever path ran; for example a record at 2 is
                    // sent once more, stored as 3, then skipped on later runs.
                    callBackLogObj.set("retry_times", retryTimes + 1);
                    ImcSaveServiceHelper.update(callBackLogObj);
                }
            } catch (Exception e) {
                // An exception before the increment leaves retry_times unchanged, so the same
                // record is tried again on a later run.
                LOGGER.error("handlerErrorCallBackTask", e);
            }
        }
    }

}
