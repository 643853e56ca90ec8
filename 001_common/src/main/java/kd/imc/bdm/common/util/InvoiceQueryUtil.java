/*
 * Builds ORM query filters for finding invoices.
 */
package kd.imc.bdm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

public class InvoiceQueryUtil {

    /**
     * 按发票代码、号码查询；全电发票无代码时只按号码
     */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        // A null, empty or blank code adds no condition, so the filter matches every invoice with
        // that number.
        if (StringUtils.isNotBlank(invoiceCode)) {
            filter.and("invoicecode", "=", invoiceCode);
        }
        return filter;
    }
}
