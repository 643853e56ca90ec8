/*
 * Values of a callback log's callbacktype column. CallbackHelperUtil.pushCallBackLogToMQ writes
 * invoiceCallback, "0", on every log it creates.
 */
package kd.imc.bdm.common.enums;

/**
 * 回调日志类型（invsm_callback_log.callbacktype）
 */
public enum CallBackLogTypeEnum {

    invoiceCallback("0"),
    invoiceError("1"),
    billError("2"),
    allCallback("3");

    private final String value;

    CallBackLogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
