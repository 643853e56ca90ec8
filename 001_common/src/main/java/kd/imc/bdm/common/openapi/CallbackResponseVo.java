/*
 * Result of a callback, with a code, a message and an optional status.
 */
package kd.imc.bdm.common.openapi;

import kd.imc.bdm.common.constant.ApiErrCodeEnum;

/**
 * 回调结果
 */
public class CallbackResponseVo {

    private String code;
    private String message;
    private String status;

    /**
     * The code is always OK's "0". CallbackHelperUtil.checkBusinessSystemValid passes the system
     * code as the message, with a null status.
     */
    public static CallbackResponseVo valueOfSuccess(String message, String status) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setCode(ApiErrCodeEnum.OK.getCode());
        vo.setMessage(message);
        vo.setStatus(status);
        return vo;
    }

    /**
     * Status stays null, and the code is taken as given, such as "9999".
     */
    public static CallbackResponseVo valueOfError(String code, String message) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setCode(code);
        vo.setMessage(message);
        return vo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
