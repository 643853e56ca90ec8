/*
 * Helpers around the sim_vatinvoice entity: loading an invoice by code and number, classifying
 * invoice types against two fixed lists, and walking the sim_bill_inv_relation rows from an
 * invoice back to each source bill. Loads use PropertieUtil to request every property of an
 * entity, and the code-and-number filter comes from InvoiceQueryUtil.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvoiceUtils {

    /** 全电发票类型：数电专票、数电普票 */
    private static final List<String> ALL_E_INVOICE_TYPES = Arrays.asList("081", "082");

    /** 开具红字信息表的发票类型：纸质专票、电子专票 */
    private static final List<String> SPECIAL_INVOICE_TYPES = Arrays.asList("004", "028");

    public static DynamicObject[] getInvoice(Object invoiceCode, Object invoiceNo) {
        // The casts need both arguments to be strings or null, otherwise a ClassCastException is
        // thrown. Entry collections are always loaded.
        return BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                InvoiceQueryUtil.getInvoiceByCodeAndNo((String) invoiceCode, (String) invoiceNo).toArray());
    }

    public static boolean isAllEInvoice(String invoiceType) {
        return ALL_E_INVOICE_TYPES.contains(invoiceType);
    }

    /**
     * 负数专票走红字信息表
     */
    public static boolean isRedInfo(BigDecimal invoiceAmount, String invoiceType) {
        // A zero amount is not negative, so it never counts, and a null amount throws.
        return invoiceAmount.compareTo(BigDecimal.ZERO) < 0 && SPECIAL_INVOICE_TYPES.contains(invoiceType);
    }

    /**
     * 发票关联的原始单据：关联关系 sim_bill_inv_relation 的 sbillentity 为单据的实体
     */
    public static DynamicObject[] queryInvoiceRelateOriBill(DynamicObject invoice, boolean withEntries) {
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "sbillid,sbillentity",
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
        List<DynamicObject> bills = new ArrayList<>(relations.length);
        for (DynamicObject relation : relations) {
            String entity = relation.getString("sbillentity");
            // Each relation names its own bill entity, so one invoice can reach bills of different
            // types. A relation whose bill row is missing is skipped.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(entity, PropertieUtil.getAllPropertiesSplitByComma(entity, withEntries),
                    new QFilter("id", "=", relation.get("sbillid")).toArray());
            if (bill != null) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }
}
