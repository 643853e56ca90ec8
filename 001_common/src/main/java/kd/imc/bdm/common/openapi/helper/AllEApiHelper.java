/*
 * Maps an invoice object to an AllEInvoiceRequestDTO. transferAllEInvoiceVO is an instance method,
 * so callers need an AllEApiHelper object.
 */
package kd.imc.bdm.common.openapi.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;

/**
 * 全电发票报文
 */
public class AllEApiHelper {

    public AllEInvoiceRequestDTO transferAllEInvoiceVO(DynamicObject invoice) {
        AllEInvoiceRequestDTO dto = new AllEInvoiceRequestDTO();
        dto.setFphm(invoice.getString("invoiceno"));
        dto.setFplxdm(invoice.getString("invoicetype"));
        // A null issue time leaves kprq unset.
        if (invoice.getDate("issuetime") != null) {
            dto.setKprq(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(invoice.getDate("issuetime")));
        }
        dto.setLzfphm(invoice.getString("originalinvoiceno"));
        dto.setHjje(invoice.getBigDecimal("invoiceamount"));
        dto.setHjse(invoice.getBigDecimal("totaltax"));
        dto.setJshj(invoice.getBigDecimal("totalamount"));
        dto.setGmfmc(invoice.getString("buyername"));
        dto.setGmfnsrsbh(invoice.getString("buyertaxno"));
        dto.setXsfmc(invoice.getString("salername"));
        dto.setXsfnsrsbh(invoice.getString("salertaxno"));
        List<Map<String, Object>> details = new ArrayList<>();
        // Items are read in collection order, and each becomes one detail map.
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            // A LinkedHashMap keeps keys in insertion order, so each detail lists xh first.
            Map<String, Object> detail = new LinkedHashMap<>();
            // The number is taken before the add, so three items get xh 1, 2 and 3.
            detail.put("xh", details.size() + 1);
            detail.put("sphfwssflhbbm", item.getString("goodscode"));
            detail.put("xmmc", item.getString("goodsname"));
            detail.put("je", item.getBigDecimal("amount"));
            detail.put("slv", item.getBigDecimal("taxrate"));
            detail.put("se", item.getBigDecimal("tax"));
            details.add(detail);
        }
        // An invoice with no items gets an empty list, never null.
        dto.setMxxx(details);
        return dto;
    }
}
