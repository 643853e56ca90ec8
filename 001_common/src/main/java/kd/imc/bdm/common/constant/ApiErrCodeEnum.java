/*
 * Interface result codes: "0" for OK and "9999" for ERROR, both read through getCode.
 */
package kd.imc.bdm.common.constant;

/**
 * 接口返回码
 */
public enum ApiErrCodeEnum {

    OK("0"),
    ERROR("9999");

    private final String code;

    ApiErrCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
