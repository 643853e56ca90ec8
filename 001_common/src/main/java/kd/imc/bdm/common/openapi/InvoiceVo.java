/*
 * Invoice data sent to a business system. ApiCallBackHelper fills it from an invoice object and
 * serialises it with fastjson, so each property becomes a JSON key named after its getter. Amounts
 * stay BigDecimal, and times travel as formatted text.
 */
package kd.imc.bdm.common.openapi;

import java.math.BigDecimal;

/**
 * 回调给业务系统的发票信息
 */
public class InvoiceVo {

    /**
     * Holds either the invoice's billno or, after sendCallBack, the distinct related original bill
     * numbers joined by commas.
     */
    private String billNo;
    /**
     * Set from the businessType argument of invoiceDynamicConvert2InvoiceVo, not read from the
     * invoice.
     */
    private String businessType;
    private String invoiceCode;
    private String invoiceNo;
    private String invoiceType;
    private String issueType;
    /**
     * Text in yyyy-MM-dd HH:mm:ss form, or null when the invoice has no issue time.
     */
    private String issueTime;
    /**
     * May be negative: RelationHelper treats a negative amount on an all-electronic type as a red
     * confirmation invoice.
     */
    private BigDecimal invoiceAmount;
    private BigDecimal totalTax;
    private BigDecimal totalAmount;
    private String buyerName;
    private String buyerTaxNo;
    private String salerName;
    private String salerTaxNo;
    /**
     * Raw issuestatus text; IssueStatusEnum defines "0" as ok and "1" as failed.
     */
    private String issueStatus;
    private String invoiceStatus;
    /**
     * Copied from the invoice's originalinvoicecode; the next field comes from originalinvoiceno.
     */
    private String originalInvoiceCode;
    private String originalInvoiceNo;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getIssueStatus() {
        return issueStatus;
    }

    public void setIssueStatus(String issueStatus) {
        this.issueStatus = issueStatus;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }
}
