/*
 * Error codes with Chinese names. FAIL's "9999" equals ApiErrCodeEnum.ERROR, but SUCCESS is
 * "0000", not OK's "0", so "9999" is the only code the two enums share.
 */
package kd.imc.bdm.common.message.constant;

/**
 * 错误类型
 */
public enum ErrorType {

    SUCCESS("0000", "成功"),
    FAIL("9999", "失败"),
    RPA_CONFIRM_STATUS_ERROR("2001", "红字确认单状态异常");

    private final String code;
    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
