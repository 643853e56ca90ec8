package kd.imc.bdm.lqpt.model.request;

/**
 * 乐企请求：以 JSON 发送其属性，发往 interfaceCode() 的接口，响应 Data 解析为 responseType()
 */
public abstract class LqptRequest {

    private String nsrsbh;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public abstract String interfaceCode();

    public abstract Class<?> responseType();
}
