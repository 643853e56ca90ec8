/*
 * Holds one constant, RED_INVOICE, whose code "1" is the issuetype value it stands for.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票类型（sim_vatinvoice.issuetype）
 */
public enum IssueType {

    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
