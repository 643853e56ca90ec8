/*
 * One entry of ssbmList, as LqptService parses it from decrypted CXSSFLBM Data. fastjson matches
 * each JSON key to the setter of the same name, so the 23 String fields take the platform's values
 * as text, and any key left out stays null. The one nested member, zspmList, carries the entry's
 * SpbmResponseItemHy objects.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 税收分类编码
 */
public class SpbmResponseItem {

    private String sphfwssflhbbm;
    private String sphfwmc;
    private String fjbm;
    private String tdyslxdm;
    private String cezs;
    private String bzs;
    private String jzjtdm;
    private String sphfwfljc;
    private String sm;
    private String zzssl;
    private String zsl;
    private String zzstsgl;
    private String zzszcyj;
    private String zzstsnrdm;
    private String xfsgl;
    private String xfszcyj;
    private String xfstsnrdm;
    private String gjz;
    private String sfhzx;
    private String dytjjbm;
    private String hgjcksppm;
    private String qyrq;
    /**
     * SlvResponseItem also has a tyrq field, but the two are separate and nothing here links them.
     */
    private String tyrq;
    /**
     * fastjson takes the element type from the generic parameter, so each object in the JSON array
     * becomes a SpbmResponseItemHy. An empty array gives an empty list and a missing key leaves
     * null, so iterate only after a null check.
     */
    private List<SpbmResponseItemHy> zspmList;

    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getSphfwmc() {
        return sphfwmc;
    }

    public void setSphfwmc(String sphfwmc) {
        this.sphfwmc = sphfwmc;
    }

    public String getFjbm() {
        return fjbm;
    }

    public void setFjbm(String fjbm) {
        this.fjbm = fjbm;
    }

    public String getTdyslxdm() {
        return tdyslxdm;
    }

    public void setTdyslxdm(String tdyslxdm) {
        this.tdyslxdm = tdyslxdm;
    }

    public String getCezs() {
        return cezs;
    }

    public void setCezs(String cezs) {
        this.cezs = cezs;
    }

    public String getBzs() {
        return bzs;
    }

    public void setBzs(String bzs) {
        this.bzs = bzs;
    }

    public String getJzjtdm() {
        return jzjtdm;
    }

    public void setJzjtdm(String jzjtdm) {
        this.jzjtdm = jzjtdm;
    }

    public String getSphfwfljc() {
        return sphfwfljc;
    }

    public void setSphfwfljc(String sphfwfljc) {
        this.sphfwfljc = sphfwfljc;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getZzssl() {
        return zzssl;
    }

    public void setZzssl(String zzssl) {
        this.zzssl = zzssl;
    }

    public String getZsl() {
        return zsl;
    }

    public void setZsl(String zsl) {
        this.zsl = zsl;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getZzszcyj() {
        return zzszcyj;
    }

    public void setZzszcyj(String zzszcyj) {
        this.zzszcyj = zzszcyj;
    }

    public String getZzstsnrdm() {
        return zzstsnrdm;
    }

    public void setZzstsnrdm(String zzstsnrdm) {
        this.zzstsnrdm = zzstsnrdm;
    }

    public String getXfsgl() {
        return xfsgl;
    }

    public void setXfsgl(String xfsgl) {
        this.xfsgl = xfsgl;
    }

    public String getXfszcyj() {
        return xfszcyj;
    }

    public void setXfszcyj(String xfszcyj) {
        this.xfszcyj = xfszcyj;
    }

    public String getXfstsnrdm() {
        return xfstsnrdm;
    }

    public void setXfstsnrdm(String xfstsnrdm) {
        this.xfstsnrdm = xfstsnrdm;
    }

    public String getGjz() {
        return gjz;
    }

    public void setGjz(String gjz) {
        this.gjz = gjz;
    }

    public String getSfhzx() {
        return sfhzx;
    }

    public void setSfhzx(String sfhzx) {
        this.sfhzx = sfhzx;
    }

    public String getDytjjbm() {
        return dytjjbm;
    }

    public void setDytjjbm(String dytjjbm) {
        this.dytjjbm = dytjjbm;
    }

    public String getHgjcksppm() {
        return hgjcksppm;
    }

    public void setHgjcksppm(String hgjcksppm) {
        this.hgjcksppm = hgjcksppm;
    }

    public String getQyrq() {
        return qyrq;
    }

    public void setQyrq(String qyrq) {
        this.qyrq = qyrq;
    }

    public String getTyrq() {
        return tyrq;
    }

    public void setTyrq(String tyrq) {
        this.tyrq = tyrq;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this entry.
     */
    public List<SpbmResponseItemHy> getZspmList() {
        return zspmList;
    }

    /**
     * Keeps the given list as it is, with no copy; fastjson calls this with the list it built.
     */
    public void setZspmList(List<SpbmResponseItemHy> zspmList) {
        this.zspmList = zspmList;
    }
}
