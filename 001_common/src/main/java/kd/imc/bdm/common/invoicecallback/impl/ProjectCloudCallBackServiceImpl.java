/*
 * Writes invoice information back to project and real-estate contract systems. support accepts
 * business system codes for which BotpHelper.isFromXMY is true. callBack re-reads the invoice by
 * code and number, builds a parameter with the related original bills through setBillInfo plus the
 * serialized invoice, and calls one of two remote business services chosen by the invoice's
 * systemsource. The remote errorcode decides between a success and an error response; exceptions
 * become error responses, while other throwables are logged and rethrown.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 回写项目云、房地产云合同发票信息的回调接口
 */
public class ProjectCloudCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    /**
     * Own logger for this class, hiding any LOGGER inherited from the superclass.
     */
    private final static Log LOGGER = LogFactory.getLog(ProjectCloudCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        return BotpHelper.isFromXMY(businessSystemCode);
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            JSONObject param = new JSONObject();
            //按发票代码、号码重新查询发票
            Object invoiceCode = invoice.get("invoicecode");
            Object invoiceNo = invoice.get("invoiceno");
            LOGGER.info("ProjectCloudCallBackServiceImpl:" + invoiceCode + invoiceNo);
            // The first match replaces the passed invoice; no match raises an exception that the
            // catch below turns into an error response.
            DynamicObject[] invoices = InvoiceUtils.getInvoice(invoice.get("invoicecode"), invoice.get("invoiceno"));
            if (null != invoices && invoices.length > 0) {
                invoice = invoices[0];
            } else {
                throw new KDBizException(ResManager.loadKDString("\u53d1\u7968\u672a\u627e\u5230", "ProjectCloudCallBackServiceImpl_0", "imc-bdm-common"));
            }
            String systemSource = invoice.getString("systemsource");
            setBillInfo(invoice, param);
            String invoiceStr = SerializationUtils.toJsonString(invoice);
            param.put("invoiceData", JSONObject.parseObject(invoiceStr));
            LOGGER.info("ProjectCloudCallBackResult:" + param.toJSONString());
            JSONObject responseJson;
            // A systemsource containing PMGT_BILL goes to the pmgt contract service, and every
            // other source goes to the repc one.
            if (systemSource.contains("PMGT_BILL")) {
                responseJson = (JSONObject) DispatchServiceHelper.invokeBizService("pmgt", "pmct", "ContractService", "updateContractInvoiceInfo", param);
            } else {
                responseJson = (JSONObject) DispatchServiceHelper.invokeBizService("repc", "renpcon", "IRenpInvoiceService", "updateContractInvoiceInfo", param);
            }
            // Success only when errorcode equals the SUCCESS code; otherwise the error response
            // carries the remote errormsg.
            if (ErrorType.SUCCESS.getCode().equals(responseJson.get("errorcode"))) {
                return CallbackResponseVo.valueOfSuccess(ErrorType.SUCCESS.getName(), FiBotpReplayEnum.Success.getStatus());
            } else {
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), responseJson.getString("errormsg"));
            }
        } catch (Exception e) {
            // Any exception, including the not-found case above, becomes an error response with
            // the exception's message instead of propagating.
            LOGGER.error("callBackProjectCloudOrEstateCloudError:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        } catch (Throwable t) {
            // Throwables that are not exceptions, such as errors, are logged and rethrown to the
            // caller.
            LOGGER.error("\u56de\u5199\u5e94\u6536\u4e1a\u52a1\u5904\u7406\u5931\u8d25:" + t.getMessage(), t);
            throw t;
        }
    }


    /**
     * BillInfos is always put, as an empty array when no original bill is related; each entry
     * carries the bill's billno, systemsource and contractno.
     */
    private void setBillInfo(DynamicObject invoice, JSONObject param) {
        JSONArray jsonArray = new JSONArray();
        param.put("BillInfos", jsonArray);
        DynamicObject[] oriBills = InvoiceUtils.queryInvoiceRelateOriBill(invoice, true);
        for (DynamicObject oriBill : oriBills) {
            JSONObject bill = new JSONObject();
            bill.put("billno", oriBill.getString("billno"));
            bill.put("systemsource", oriBill.getString("systemsource"));
            bill.put("contractno", oriBill.getString("contractno"));
            jsonArray.add(bill);
        }
    }
}
