/*
 * Issue status codes: ok is "0" and failed is "1", read through getCode.
 */
package kd.imc.bdm.common.enums;

/**
 * 发票开具状态（sim_vatinvoice.issuestatus）
 */
public enum IssueStatusEnum {

    ok("0"),
    failed("1");

    private final String code;

    IssueStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
