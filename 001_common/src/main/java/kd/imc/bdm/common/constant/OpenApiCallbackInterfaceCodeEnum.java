/*
 * Maps each callback kind to its interface code string; for example, INVOICE_RED maps to
 * "FPKJ.RED". Read the code through getCode.
 */
package kd.imc.bdm.common.constant;

/**
 * 回调接口编码
 */
public enum OpenApiCallbackInterfaceCodeEnum {

    INVOICE_OPEN("FPKJ.OPEN"),
    INVOICE_RED("FPKJ.RED"),
    ALLE_INVOICE_OPEN("ALLE.INVOICE.OPEN");

    private final String code;

    OpenApiCallbackInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
