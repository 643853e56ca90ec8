/*
 * Channel codes as stored on enterprise records: LQ is "1", RPA is "2" and PAN is "3".
 * EnterpriseHelper matches on LQ's code.
 */
package kd.imc.bdm.common.constant.issuepolicy;

/**
 * 开票通道类型：乐企、RPA、税控设备
 */
public enum IssueChannelTypeEnum {

    LQ("1"),
    RPA("2"),
    PAN("3");

    private final String code;

    IssueChannelTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
