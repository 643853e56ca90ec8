/*
 * Looks up invoice-to-bill relations and classifies red invoices.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 单据与发票的关联关系（sim_bill_inv_relation：sbillid/sbillno 原始单据，tbillid 发票）
 */
public class RelationHelper {

    public static DynamicObject[] getRelationByInvoice(DynamicObject invoice) {
        // Loads only sbillid and sbillno, matching tbillid to the invoice's primary key.
        // ApiCallBackHelper checks the returned array's length to detect the no-relation case.
        return BusinessDataServiceHelper.load("sim_bill_inv_relation", String.join(",", "sbillid", "sbillno"),
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
    }

    /**
     * 负数全电发票经红字确认单开具
     */
    public static boolean isRedConfirmInvoice(DynamicObject invoice) {
        // Both tests must hold. An amount of zero or more gives false, and so does a type that
        // InvoiceUtils.isAllEInvoice rejects.
        return invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0
                && InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"));
    }
}
