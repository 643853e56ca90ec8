/*
 * Outcome holder filled by LqptService.send; data is typed Object, so callers cast it to the
 * request's responseType().
 */
package kd.imc.bdm.lqpt.model.response;

/**
 * 乐企响应：成功时 data 为解密后的响应，失败时 code、message 为平台或调用的错误
 */
public class LqptResponse {

    public static final String SUCCESS = "0000";

    private String code;
    private String message;
    private Object data;

    /**
     * True only for the exact code 0000; a new instance, whose code is null, gives false.
     */
    public boolean success() {
        return SUCCESS.equals(code);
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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
