/*
 * One entry of slzslList. fastjson sets each of the eight String properties through the setter
 * that matches its JSON key, so any key the platform leaves out stays null. Values are kept as
 * text, so slzsl arrives as a string such as "0.13" and has to be parsed before any arithmetic.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 可用税率
 */
public class SlvResponseItem {

    private String csxz;
    private String slzsl;
    private String yslbz;
    private String dyysl;
    private String cszt;
    private String yxqq;
    private String yxqz;
    private String tyrq;

    public String getCsxz() {
        return csxz;
    }

    public void setCsxz(String csxz) {
        this.csxz = csxz;
    }

    public String getSlzsl() {
        return slzsl;
    }

    public void setSlzsl(String slzsl) {
        this.slzsl = slzsl;
    }

    public String getYslbz() {
        return yslbz;
    }

    public void setYslbz(String yslbz) {
        this.yslbz = yslbz;
    }

    public String getDyysl() {
        return dyysl;
    }

    public void setDyysl(String dyysl) {
        this.dyysl = dyysl;
    }

    public String getCszt() {
        return cszt;
    }

    public void setCszt(String cszt) {
        this.cszt = cszt;
    }

    public String getYxqq() {
        return yxqq;
    }

    public void setYxqq(String yxqq) {
        this.yxqq = yxqq;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public String getTyrq() {
        return tyrq;
    }

    public void setTyrq(String tyrq) {
        this.tyrq = tyrq;
    }
}
