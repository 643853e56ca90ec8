/*
 * Sends a callback for a single invoice to the business system named in the log entry. support
 * accepts the fixed code "XKQJ" or any code that resolves to a registered business system.
 * callBack first waits for a fully digital invoice's files through checkFileExists, then resolves
 * the business system and callback URL through checkCallBackForBusinessSystem, which writes the
 * chosen URL back into the log entry before the send reads it. A copy of the invoice is then sent
 * either as a fully digital message or as the standard invoice message, depending on an
 * organisation parameter and the invoice's datahash. checkFileExists is static and is also used by
 * InvoiceAllCallbackServiceImpl.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;
import kd.imc.bdm.common.openapi.helper.AllEApiHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 票据回调接口
 */
public class InvoiceCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {


    /**
     * "XKQJ" needs no registered business system, because checkCallBackForBusinessSystem builds a
     * default configuration for it.
     */
    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        return "XKQJ".equals(businessSystemCode)
                || null != CallbackHelperUtil.getBusinessSystemByCode(businessSystemCode);
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLog, DynamicObject invoiceDynamic) {
        // Only open, red and fully digital open callbacks wait for generated files; other business
        // types go straight to the send.
        boolean isIssue = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLog.getBusinessType())
                || OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode().equals(callbackLog.getBusinessType())
                || OpenApiCallbackInterfaceCodeEnum.ALLE_INVOICE_OPEN.getCode().equals(callbackLog.getBusinessType());
        // Returning null here sends nothing for this log entry while the fully digital invoice's
        // file is still missing.
        if (isIssue && InvoiceUtils.isAllEInvoice(invoiceDynamic.getString("invoicetype"))) {
            if (!checkFileExists(invoiceDynamic.getDate("issuetime"), invoiceDynamic.getString("invoiceno"))) {
                //文件未生成，直接跳出不回调当次回调任务
                return null;
            }
        }
        // Must run before the send: it throws for an unknown, invalid or URL-less business system
        // and sets the URL that getCallbackUrl returns below.
        DynamicObject businessSystem = checkCallBackForBusinessSystem(callbackLog);

        // The send works on a copy of the invoice, with orgid taken over explicitly from the
        // source object.
        DynamicObject invoiceDynamicObject = DynamicObjectUtil.copyDynamicObject(invoiceDynamic);
        invoiceDynamicObject.set("orgid", invoiceDynamic.get("orgid"));
        // The parameter is negated: when alle_callback_type is false for the invoice's
        // organisation, invoices whose datahash is a fully digital open or red code are sent in
        // the fully digital format, and all others in the standard format.
        boolean alleCallback = !SystemParameterHelper.getInvsmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamic.get("orgid")), "alle_callback_type");
        //全电开票、红冲按全电报文回调
        if (alleCallback && ("ALLE.INVOICE.OPEN".equals(invoiceDynamicObject.getString("datahash")) || "ALLE.INVOICE.RED".equals(invoiceDynamicObject.getString("datahash")))) {
            AllEInvoiceRequestDTO invoiceVo = new AllEApiHelper().transferAllEInvoiceVO(invoiceDynamicObject);
            return ApiCallBackHelper.sendCallBackRequest(callbackLog.getCallbackUrl(), businessSystem, callbackLog, JSON.toJSONString(invoiceVo));
        } else {
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoiceDynamicObject, callbackLog.getBusinessType());
            return ApiCallBackHelper.sendCallBack(callbackLog.getCallbackUrl(), businessSystem, callbackLog, invoiceVo, invoiceDynamicObject);
        }
    }

    /**
     * 校验回调业务系统是否注册
     *
     * @param callbackLog 回调日志
     */
    public DynamicObject checkCallBackForBusinessSystem(CallbackLogVo callbackLog) {
        // Stays null for sources from an AR issue bill, which get no business system lookup at
        // all.
        DynamicObject businessSystem = null;
        // XKQJ 不查询业务系统配置，使用默认配置
        if ("XKQJ".equals(callbackLog.getBusinessSystemCode())) {
            // XKQJ gets an unsaved in-memory configuration with encryption type "1" and code
            // "XKQJ", and returns early so the log's URL is left untouched.
            businessSystem = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
            businessSystem.set("encryption_type", "1");
            businessSystem.set("code", "XKQJ");
            return businessSystem;
        }
        String callbackUrl = callbackLog.getCallbackUrl();
        // For an AR issue bill source no system is loaded or checked; null is returned and the
        // log's own URL is written back unchanged.
        if (!CallbackHelperUtil.isFromArIssueBill(callbackLog.getBusinessSystemCode())) {
            businessSystem = CallbackHelperUtil.getBusinessSystemByCode(callbackLog.getBusinessSystemCode());
            if (null == businessSystem) {
                throw new MsgException(ApiErrCodeEnum.ERROR.getCode(),
                        ResManager.loadKDString("\u65e0\u6b64\u4e1a\u52a1\u7cfb\u7edf\uff0c\u7ed3\u675f\u4efb\u52a1", "InvoiceCallBackServiceImpl_0", "imc-bdm-common"));
            }
            // 校验业务系统是否合法
            CallbackResponseVo responseVo = CallbackHelperUtil.checkBusinessSystemValid(businessSystem);
            if (!ApiErrCodeEnum.OK.getCode().equals(responseVo.getCode())) {
                throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), responseVo.getMessage());
            }
            // The log's own URL wins; otherwise the first non-blank of callback_url,
            // callback_url_two and callback_url_thr is used, and the result is written into the
            // log entry before returning.
            if (StringUtils.isBlank(callbackUrl)) {
                callbackUrl = businessSystem.getString("callback_url");
            }
            if (StringUtils.isBlank(callbackUrl)) {
                callbackUrl = businessSystem.getString("callback_url_two");
            }
            if (StringUtils.isBlank(callbackUrl)) {
                callbackUrl = businessSystem.getString("callback_url_thr");
            }
            // 回调地址为空
            if (StringUtils.isEmpty(callbackUrl)) {
                // Reached only when the log and all three configured addresses give no URL, which
                // ends the task with an exception.
                throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), ResManager.loadKDString("\u672a\u914d\u7f6e\u4e1a\u52a1\u7cfb\u7edf\u56de\u8c03\u5730\u5740", "InvoiceCallBackServiceImpl_1", "imc-bdm-common"));
            }
        }
        // 应收单开票时，回调地址只取回调日志中的地址
        callbackLog.setCallbackUrl(callbackUrl);
        return businessSystem;
    }


    /**
     * 校验文件是否生成
     *
     * @param issueTime   当前回写的发票开票日期
     * @param invoiceNo   当前回写的发票号码
     * @return 文件生成状态：true已生成文件、false为未生成文件
     */
    public static boolean checkFileExists(Date issueTime, String invoiceNo) {
        // Holds a comma-separated list of file types to wait for; when it is not configured, the
        // callback goes ahead at once.
        String fileExistsSetting = ImcConfigUtil.getValue("invoicefile_config", "file");
        if (StringUtils.isBlank(fileExistsSetting)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(ResManager.loadKDString("\u672a\u914d\u7f6e\u6587\u4ef6\u751f\u6210\u540e\u56de\u8c03\uff0c\u76f4\u63a5\u56de\u8c03", "InvoiceCallBackServiceImpl_2", "imc-bdm-common"));
            }
            return true;
        }
        // A setting with two comma-separated types gives a two-element array for the in filter;
        // spaces around the commas are not trimmed.
        String[] fileTypes = fileExistsSetting.split(",");
        //校验文件
        QFilter qFilter = new QFilter("issuetime", ">=", DateUtils.addDay(issueTime, -1))
                .and("issuetime", "<=", DateUtils.addDay(issueTime, 1))
                .and("invoiceno", "=", invoiceNo)
                .and("filetype", "in", fileTypes);
        // Files are matched by invoice number within a window from one day before to one day after
        // the issue time, limited to the configured file types.
        DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file",
                String.join(",", "callbacktype", "localfilestatus", "remotefilestatus", "issuechannel"), qFilter.toArray());
        // Finding no file record at all counts as generated, so the callback is not held back.
        if (files == null || files.length == 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("\u6839\u636e\u53d1\u7968\u53f7\u7801\u67e5\u8be2\u51fa\u6587\u4ef6\u4e3a\u7a7a\uff0c\u53d1\u7968\u53f7\u7801\u4e3a[%s]\uff0c\u76f4\u63a5\u56de\u8c03", invoiceNo));
            }
            return true;
        }
        // Only the first file's channel decides. Waits sleep_time seconds, for example "3" blocks
        // the calling thread for 3000 ms. Any parse or interrupt error just skips the wait; an
        // interrupt stays set on the thread.
        if ("virtual".equals(files[0].getString("issuechannel"))) {
            try {
                String sleepTime = ImcConfigUtil.getValue("virtual_callback", "sleep_time");
                if (StringUtils.isNotBlank(sleepTime)) {
                    Thread.sleep(Integer.parseInt(sleepTime) * 1000);
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The first file's callbacktype picks the status column checked for every file; all files
        // must have "1" there for true, and one other value keeps the callback waiting.
        boolean isRemote = "remote".equals(files[0].getString("callbacktype"));
        boolean isFileAllCreate = Stream.of(files).allMatch(file -> "1".equals(file.getString(isRemote ? "remotefilestatus" : "localfilestatus")));
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("\u6839\u636e\u53d1\u7968\u53f7\u7801\u67e5\u8be2\u6587\u4ef6\u662f\u5426\u751f\u6210\uff0c\u53d1\u7968\u53f7\u7801\u4e3a[%s]\uff0c\u751f\u6210\u72b6\u6001\u4e3a[%s]", invoiceNo, String.valueOf(isFileAllCreate)));
        }
        return isFileAllCreate;
    }

}
