/*
 * Loads business system settings and records invoice callbacks. pushCallBackLogToMQ saves a new
 * callback log, converts it to a CallbackLogVo and publishes it on imc.sim.api_queue, so the
 * consumer starts from a saved row. sendCallBackMsgBOTP instead writes the result straight onto
 * the related original bills. checkBusinessSystemValid turns the enable flag into a
 * CallbackResponseVo.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

/**
 * 回调的业务系统（invsm_app_access_config）与回调日志
 */
public class CallbackHelperUtil {

    /** 应收单开票的来源系统编码 */
    private static final String AR_ISSUE_BILL = "AR_BILL";

    public static DynamicObject getBusinessSystemByCode(String code) {
        // Loads every property of the config, so callers can read fields such as enable,
        // encryption_type and skey.
        return BusinessDataServiceHelper.loadSingle("invsm_app_access_config",
                PropertieUtil.getAllPropertiesSplitByComma("invsm_app_access_config"), new QFilter("code", "=", code).toArray());
    }

    /**
     * 业务系统启用（enable）才可回调
     */
    public static CallbackResponseVo checkBusinessSystemValid(DynamicObject businessSystem) {
        // Expects a loaded system. A disabled one yields code "9999" and a message naming its
        // code.
        if (!businessSystem.getBoolean("enable")) {
            return CallbackResponseVo.valueOfError(ApiErrCodeEnum.ERROR.getCode(),
                    String.format("业务系统%s未启用", businessSystem.getString("code")));
        }
        // On success, the result carries the system code as its message, OK "0" as its code and no
        // status.
        return CallbackResponseVo.valueOfSuccess(businessSystem.getString("code"), null);
    }

    /**
     * Exact, case-sensitive match on "AR_BILL".
     */
    public static boolean isFromArIssueBill(String businessSystemCode) {
        return AR_ISSUE_BILL.equals(businessSystemCode);
    }

    /**
     * 写发票的回调日志并推送到回调队列
     */
    public static void pushCallBackLogToMQ(DynamicObject invoice, String systemSource, String businessType, String callbackUrl) {
        DynamicObject callbackLog = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        callbackLog.set("create_time", new Date());
        callbackLog.set("callbacktype", CallBackLogTypeEnum.invoiceCallback.getValue());
        callbackLog.set("business_fid", invoice.getPkValue());
        callbackLog.set("invoicecode", invoice.getString("invoicecode"));
        callbackLog.set("invoiceno", invoice.getString("invoiceno"));
        callbackLog.set("business_type", businessType);
        callbackLog.set("business_system_code", systemSource);
        callbackLog.set("callbackbillno", invoice.getString("billno"));
        // Retry counting starts at zero for a new log.
        callbackLog.set("retry_times", 0);
        callbackLog.set("callback_url", callbackUrl);
        callbackLog.set("invoicetype", invoice.getString("invoicetype"));
        callbackLog.set("issuetype", invoice.getString("issuetype"));
        callbackLog.set("org", invoice.get("orgid"));
        // The row is saved first so it has its primary key before conversion; the published
        // object's id is that key.
        ImcSaveServiceHelper.save(callbackLog);
        // Field names map to columns: business_type becomes businessType, and callbacktype is
        // found by the all-lowercase fallback.
        CallbackLogVo callbackLogVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackLog);
        // Runs only after the save returns, so a save that throws publishes nothing.
        MqPublishUtils.publish("imc", "imc.sim.api_queue", JSON.toJSONString(callbackLogVo));
    }

    /**
     * 经源单回写：把开票结果写回发票关联的、来源于该业务系统的原始单据
     */
    public static void sendCallBackMsgBOTP(DynamicObject invoice, String systemSource, String businessType, boolean success) {
        // Each related original bill is checked and saved on its own.
        for (DynamicObject bill : InvoiceUtils.queryInvoiceRelateOriBill(invoice, false)) {
            // A null systemSource updates every related bill; otherwise, bills from another source
            // are skipped.
            if (systemSource != null && !systemSource.equals(bill.getString("systemsource"))) {
                continue;
            }
            // Status "1" means success and "2" means failure, taken from FiBotpReplayEnum.
            bill.set("callbackstatus", success ? FiBotpReplayEnum.Success.getStatus() : FiBotpReplayEnum.fail.getStatus());
            bill.set("callbacktype", businessType);
            bill.set("invoiceno", invoice.getString("invoiceno"));
            // Each bill is saved separately, so an exception here stops the loop before any later
            // bills are saved.
            SaveServiceHelper.save(new DynamicObject[]{bill});
        }
    }
}
