/*
 * Each constant pairs an int code with a status string. CallbackHelperUtil.sendCallBackMsgBOTP
 * writes getStatus() into a bill's callbackstatus: "1" on success, "2" on failure.
 */
package kd.imc.bdm.common.constant;

/**
 * 下游回写源单的结果
 */
public enum FiBotpReplayEnum {

    Success(0, "1"),
    fail(1, "2");

    private final int code;
    private final String status;

    FiBotpReplayEnum(int code, String status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
