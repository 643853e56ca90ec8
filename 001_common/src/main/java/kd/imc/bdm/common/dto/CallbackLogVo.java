/*
 * Carries one callback log row. CallbackHelperUtil saves the row first, then builds this object
 * with DynamicObjectUtil.dynamicObject2Bean, so id holds the saved key. It then publishes the
 * object as JSON to the callback queue. ApiCallBackHelper sends businessType as the request's
 * interfaceCode, uses businessSystemCode in its log line and treats a blank callbackMessage as
 * success.
 */
package kd.imc.bdm.common.dto;

/**
 * 回调日志（invsm_callback_log）
 */
public class CallbackLogVo {

    /**
     * Filled from the row's primary key, converted to Long by getDynamicObjectLongValue.
     */
    private Long id;
    /**
     * Mapped from business_system_code, which pushCallBackLogToMQ sets to the invoice's system
     * source.
     */
    private String businessSystemCode;
    private String callbackType;
    private String invoiceCode;
    private String invoiceNo;
    private String businessType;
    /**
     * When blank, the request reports returnCode "0". ApiCallBackHelper.setResponse later
     * overwrites it with the callee's reply message.
     */
    private String callbackMessage;
    private String callbackUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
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

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(String callbackMessage) {
        this.callbackMessage = callbackMessage;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
