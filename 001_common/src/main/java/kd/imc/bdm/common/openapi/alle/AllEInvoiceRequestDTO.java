/*
 * Request body for the all-electronic invoice callback, filled by
 * AllEApiHelper.transferAllEInvoiceVO from an invoice object, with each field taken from one
 * invoice property.
 */
package kd.imc.bdm.common.openapi.alle;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 全电发票回调报文
 */
public class AllEInvoiceRequestDTO {

    /**
     * Filled from invoiceno.
     */
    private String fphm;
    /**
     * Filled from invoicetype.
     */
    private String fplxdm;
    /**
     * Issue time as yyyy-MM-dd HH:mm:ss text; stays null when the invoice has none.
     */
    private String kprq;
    /**
     * Filled from originalinvoiceno.
     */
    private String lzfphm;
    /**
     * Filled from invoiceamount; the next two fields come from totaltax and totalamount.
     */
    private BigDecimal hjje;
    private BigDecimal hjse;
    private BigDecimal jshj;
    /**
     * Filled from buyername; the next three fields come from buyertaxno, salername and salertaxno.
     */
    private String gmfmc;
    private String gmfnsrsbh;
    private String xsfmc;
    private String xsfnsrsbh;
    /**
     * Holds one ordered map per invoice item, with keys xh, sphfwssflhbbm, xmmc, je, slv and se;
     * xh counts from 1.
     */
    private List<Map<String, Object>> mxxx;

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getFplxdm() {
        return fplxdm;
    }

    public void setFplxdm(String fplxdm) {
        this.fplxdm = fplxdm;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getLzfphm() {
        return lzfphm;
    }

    public void setLzfphm(String lzfphm) {
        this.lzfphm = lzfphm;
    }

    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public BigDecimal getJshj() {
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public List<Map<String, Object>> getMxxx() {
        return mxxx;
    }

    public void setMxxx(List<Map<String, Object>> mxxx) {
        this.mxxx = mxxx;
    }
}
