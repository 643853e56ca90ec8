/*
 * Sends one callback that carries every invoice of an original bill, once all of that bill's
 * invoices have reached a final state. support accepts only all-callback log entries whose
 * business system code starts with "3std1" and resolves to a registered business system. callBack
 * loads the triggering invoice by code and number and gathers the bill's invoices through
 * queryBillAllInvoice. It then sends either at once or only after checkInvoiceAllIssueOrRed
 * confirms that every invoice is done; a null result means nothing was sent this time.
 * checkInvoiceAllIssueOrRed may replace the contents of the gathered list with red invoices, so it
 * must run before sendMsg2BusinessSystem reads that list.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 原始单据的所有发票处理结束后，统一回调该单据的全部发票
 */
public class InvoiceAllCallbackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    /**
     * All three conditions must hold; because of short-circuiting, a code that does not start with
     * "3std1" never reaches the business system lookup.
     */
    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        return CallBackLogTypeEnum.allCallback.getValue().equals(callbackLogVo.getCallbackType())
                && businessSystemCode.startsWith("3std1")
                && null != CallbackHelperUtil.getBusinessSystemByCode(businessSystemCode);
    }

    /**
     * Returns the business system's response, or null when the bill still has unfinished invoices
     * or a fully digital invoice file is not ready yet.
     */
    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject bill) {
        //开票成功，开具红票成功，作废成功
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle(
                "sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"),
                InvoiceQueryUtil.getInvoiceByCodeAndNo(callbackLogVo.getInvoiceCode(), callbackLogVo.getInvoiceNo()).toArray());
        // Builds the bill's invoice list from the relation table; the triggering invoice decides
        // whether red confirmation or red info records are followed instead of plain invoice ids.
        List<DynamicObject> invoices = queryBillAllInvoice(bill, invoice);
        //FPKJ.OPEN 单据状态为 2 时直接回调
        if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType())
                && "2".equals(bill.getString("validstate"))) {
            // For an invoice-open callback on a bill whose validstate is "2", the completion check
            // is skipped and the invoices are sent as they are.
            return sendMsg2BusinessSystem(bill, invoices, callbackLogVo);
        }
        // In every other case the send waits until all invoices are done; this check may also swap
        // the list for the matching red invoices.
        if (checkInvoiceAllIssueOrRed(bill, callbackLogVo, invoices, invoice)) {
            return sendMsg2BusinessSystem(bill, invoices, callbackLogVo);
        }
        return null;
    }

    /**
     * 校验原始单据的发票：开票时都开票结束（成功或失败），其他蓝票业务时都作废成功，红票时都已红冲
     *
     * @param bill          原始单据
     * @param callbackLogVo 触发回调的发票信息
     * @param invoices      原始单据获取的所有票据
     * @param invoice       触发来源的发票信息
     * @return 全部处理结束返回 true
     */
    private boolean checkInvoiceAllIssueOrRed(DynamicObject bill, CallbackLogVo callbackLogVo, List<DynamicObject> invoices, DynamicObject invoice) {
        // Collects the red invoice found for each element in the negative-amount branch; at most
        // one is added per invoice, so the list size is enough.
        List<DynamicObject> redInvoice = new ArrayList<DynamicObject>(invoices.size());
        for (DynamicObject invoiceObj : invoices) {
            // The sign tested is that of the triggering invoice, not of the loop element, so one
            // branch applies to every element: an amount of zero or above takes the blue path,
            // below zero the red path.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
                if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType())) {
                    // For an open callback, an invoice counts as finished when its issue status is
                    // either ok or failed; the first invoice with any other status ends the check
                    // with false.
                    ImmutableSet<String> immutableSet = ImmutableSet.of(IssueStatusEnum.ok.getCode(), IssueStatusEnum.failed.getCode());
                    if (!immutableSet.contains(invoiceObj.getString("issuestatus"))) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u5f00\u7968\u7ed3\u675f\u7684\u53d1\u7968", bill.getString("billno")));
                        }
                        return false;
                    }
                } else {
                    // For other blue-invoice business types every invoice must have invoicestatus
                    // "6"; the first one that does not ends the check with false.
                    if (!"6".equals(invoiceObj.getString("invoicestatus"))) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u4f5c\u5e9f\u6210\u529f\u7684\u53d1\u7968", bill.getString("billno")));
                        }
                        return false;
                    }
                }
            } else {
                // Looks for the red invoice that names this invoice as its original, in the same
                // organisation, by original invoice code and number.
                QFilter qFilter = new QFilter("orgid", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("orgid")))
                        .and("originalinvoicecode", "=", invoiceObj.getString("invoicecode"))
                        .and("originalinvoiceno", "=", invoiceObj.getString("invoiceno"));
                DynamicObject redObj = BusinessDataServiceHelper.loadSingle(
                        "sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), qFilter.toArray());
                // A missing red counterpart means the bill is not fully red-flushed yet, so no
                // callback is sent.
                if (null == redObj) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u7ea2\u51b2\u7684\u53d1\u7968", bill.getString("billno")));
                    }
                    return false;
                }
                redInvoice.add(redObj);
            }
        }
        // Replacing the caller's list in place is how the red invoices reach
        // sendMsg2BusinessSystem; when no red invoice was collected, the original list is kept.
        if (CollectionUtils.isNotEmpty(redInvoice)) {
            // 关联红票，则回调红票相关信息
            invoices.clear();
            invoices.addAll(redInvoice);
        }
        // An empty invoice list also returns true, since the loop never gets a chance to return
        // false.
        return true;
    }

    /**
     * 票据回调请求
     *
     * @param bill          原始单据
     * @param invoices      单据的发票信息
     * @param callbackLogVo 当前触发同步回调的发票信息
     * @return 回调结果，文件未生成时返回 null
     */
    private CallbackResponseVo sendMsg2BusinessSystem(DynamicObject bill, List<DynamicObject> invoices, CallbackLogVo callbackLogVo) {
        // isIssue covers invoice open, red and fully digital open; only for these business types
        // must a fully digital invoice have its files generated before sending.
        List<InvoiceVo> invoiceVoList = new ArrayList<>(invoices.size());
        //开票、红冲
        boolean isIssue = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType())
                || OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode().equals(callbackLogVo.getBusinessType())
                || OpenApiCallbackInterfaceCodeEnum.ALLE_INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType());
        // A single fully digital invoice whose file is not ready aborts the whole send with null,
        // so the business system never receives part of the bill's invoices.
        for (DynamicObject invoice : invoices) {
            if (isIssue && InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                if (!InvoiceCallBackServiceImpl.checkFileExists(invoice.getDate("issuetime"), invoice.getString("invoiceno"))) {
                    return null;
                }
            }
            // Each invoice is converted for the callback's business type and stamped with the
            // bill's number.
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, callbackLogVo.getBusinessType());
            invoiceVo.setBillNo(bill.getString("billno"));
            invoiceVoList.add(invoiceVo);
        }
        // The stored log record is reloaded by id and passed, with the callback message and the
        // JSON array of all invoices, to one HTTP request.
        DynamicObject callbackLog = BusinessDataServiceHelper.loadSingle(callbackLogVo.getId(), "invsm_callback_log");
        return SendCallBackHelper.sendCallBackHttpRequest(callbackLogVo.getCallbackMessage(), callbackLog, JSONObject.toJSONString(invoiceVoList), false);
    }

    /**
     * 根据发票查询关联表获取原始单据的所有发票
     *
     * @return 原始单据的所有发票
     */
    private List<DynamicObject> queryBillAllInvoice(DynamicObject bill, DynamicObject invoice) {
        //通过关联关系表获取原始单据关联的发票
        DynamicObject[] relations = BusinessDataServiceHelper.load(
                "sim_bill_inv_relation", "tbillid",
                new QFilter("sbillid", "=", bill.getPkValue()).toArray());
        // Distinct target ids from the relation rows; relation rows pointing at 11, 11 and 12 give
        // the list [11, 12].
        List<Long> invIdList = Stream.of(relations).map(o -> o.getLong("tbillid")).distinct().collect(Collectors.toList());
        //红字确认单
        if (RelationHelper.isRedConfirmInvoice(invoice)) {
            // When the triggering invoice belongs to a red confirmation, the related ids point to
            // confirmation records, which are mapped to their invoices by number only, with an
            // empty code.
            DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", String.join(",", "issuestatus", "invoiceno"), new QFilter("id", "in", invIdList).toArray());
            // The id list is cleared only when confirmation records are found; after that, only
            // confirmations with issuestatus "0" add an invoice id, so all others drop out.
            if (redConfirms.length != 0) {
                invIdList.clear();
                for (DynamicObject redConfirm : redConfirms) {
                    if ("0".equals(redConfirm.getString("issuestatus"))) {
                        QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo("", redConfirm.getString("invoiceno"));
                        DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", qFilter.toArray());
                        invIdList.add((Long) invoiceObj.getPkValue());
                    }
                }
            }
        //红字信息表
        } else if (InvoiceUtils.isRedInfo(invoice.getBigDecimal("invoiceamount"), invoice.getString("invoicetype"))) {
            // For a red info sheet the same mapping applies: only records with status "4" add an
            // invoice id, looked up by both code and number.
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", String.join(",", "status", "invoicecode", "invoiceno"), new QFilter("id", "in", invIdList).toArray());
            if (redInfos.length != 0) {
                invIdList.clear();
                for (DynamicObject redInfo : redInfos) {
                    if ("4".equals(redInfo.getString("status"))) {
                        QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(redInfo.getString("invoicecode"), redInfo.getString("invoiceno"));
                        DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", qFilter.toArray());
                        invIdList.add((Long) invoiceObj.getPkValue());
                    }
                }
            }
        }
        // Loads the full invoice records for whatever ids are left after the mapping above.
        DynamicObject[] invoices = BusinessDataServiceHelper.load(
                "sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                new QFilter("id", "in", invIdList).toArray());
        return Arrays.stream(invoices).collect(Collectors.toList());
    }

}
