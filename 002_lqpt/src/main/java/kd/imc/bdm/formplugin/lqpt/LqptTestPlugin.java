/*
 * Runs test calls against a remote HTTP interface from three toolbar buttons, writing a readable
 * log of each exchange into the form's result field. The batch button copies credentials and
 * per-capability base URLs and ylbm codes from the form into fields. Each testXxxAbility method
 * then issues its calls in a fixed order through send, which encrypts the body with leqisecret,
 * posts it, decrypts the reply's Data and appends every stage to sysOut. A step that needs an id
 * from an earlier reply takes that reply as a parameter and does nothing when it is null.
 */
package kd.imc.bdm.formplugin.lqpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.lqpt.utils.SM4Util;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

public class LqptTestPlugin extends AbstractFormPlugin {

    /**
     * Taxpayer id and the two credentials, copied from the form by batchRun before any step runs.
     * Every step body puts nsrsbh in, and send uses leqiid for both platform-id headers and
     * leqisecret as the encryption key.
     */
    private String nsrsbh;
    private String leqiid;
    private String leqisecret;
    /**
     * Per-capability base URLs. send appends the API code to them with no separator, so each value
     * must already end with whatever the server expects before the code. batchRun skips a
     * capability whose URL is empty, except bdcyj_url and hwys_url, which get a default.
     */
    private String collect_url;
    private String deduct_url;
    private String sim_url;
    private String bdcyj_url;
    private String hwys_url;
    private String bdcxs_url;
    private String jzfw_url;
    private String ncpsg_url;
    private String cpy_url;

    /**
     * Per-capability codes sent as the ylbm header on every call of that capability. batchRun
     * copies them unchecked, so an empty form value is passed on as it is.
     */
    private String collect_ylbm;
    private String deduct_ylbm;
    private String sim_ylbm;
    private String bdcyj_ylbm;
    private String hwys_ylbm;
    private String bdcxs_ylbm;
    private String jzfw_ylbm;
    private String ncpsg_ylbm;
    private String cpy_ylbm;

    /**
     * Log buffer shared by batchRun and send. batchRun replaces it at the start of each run, so
     * output from an earlier click never carries over. runOne works with its own local buffer
     * instead.
     */
    private StringBuilder sysOut = new StringBuilder();


    /**
     * Subscribes to item clicks on the toolbar keyed toolbarap, which is how the three bar items
     * reach itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // First button: builds a request object of the class named in the type field and passes it
        // to the service's send method, all by reflection, then shows the serialized return value.
        if ("baritemap".equals(evt.getItemKey())){
            // The type and message fields are read fresh on each click.
            String className = (String) this.getModel().getValue("type");
            String message = (String) this.getModel().getValue("message");
            // An empty field falls back to the last value kept in the page cache, and a non-empty
            // one replaces it. A user can therefore click again without retyping the class name or
            // message.
            if (StringUtils.isEmpty(className)){
                className = this.getPageCache().get("type");
            }else {
                this.getPageCache().put("type", className);
            }
            if (StringUtils.isEmpty(message)){
                message = this.getPageCache().get("message");
            }else {
                this.getPageCache().put("message", message);
            }
            try {
                // The base type is loaded by name. Class.forName with initialize set to false
                // loads the named class through the base type's loader without running its static
                // initializers, so the name is checked against the base type before any of its
                // code runs.
                Class<?> requestType = Class.forName("kd.imc.bdm.lqpt.model.request.LqptRequest");
                Class<?> requestClass = Class.forName(className, false, requestType.getClassLoader());
                // Rejects any class that is neither LqptRequest nor a subtype of it. This also
                // guarantees that the reflective send(LqptRequest) call below accepts the bound
                // object.
                if (!requestType.isAssignableFrom(requestClass)) {
                    throw new IllegalArgumentException("Unsupported request type: " + className);
                }
                // The message text is parsed as a JSON object and bound to the chosen class. Text
                // that is not a JSON object fails here and ends in the RuntimeException below.
                Object request = JSONObject.toJavaObject(JSONObject.parseObject(message), requestClass);
                Class<?> serviceClass = Class.forName("kd.imc.bdm.lqpt.service.LqptService");
                // getMethod finds only a public send whose parameter type is exactly the base
                // request type. newInstance needs an accessible no-argument constructor.
                Method method = serviceClass.getMethod("send", requestType);
                Object service = serviceClass.newInstance();
                Object result = method.invoke(service, request);
                this.getView().showMessage(JSONObject.toJSONString(result));
            } catch (Exception ex) {
                // Every failure propagates as an unchecked exception rather than a message on the
                // form. This includes a null class name, an unknown class and an exception thrown
                // inside send, which invoke wraps.
                throw new RuntimeException(ex);
            }
        } else if ("baritemap1".equals(evt.getItemKey())){
            // Second button runs every configured capability in sequence. The third runs one call
            // described entirely by form fields.
            batchRun();
        } else if ("baritemap2".equals(evt.getItemKey())){
            runOne();
        }
    }

    private void runOne() {
        // This local buffer shadows the field. A single call therefore never touches the batch log
        // and needs none of the fields that batchRun fills.
        StringBuilder sysOut = new StringBuilder();
        // The field is cleared first, so a parse failure below leaves it empty instead of showing
        // an earlier log.
        this.getModel().setValue("result", "");

        String nsrsbh = (String) this.getModel().getValue("nsrsbh");
        String leqiid = (String) this.getModel().getValue("leqiid");
        String leqisecret = (String) this.getModel().getValue("leqisecret");

        String http_url = (String) this.getModel().getValue("http_url");
        String api_code = (String) this.getModel().getValue("api_code");
        String api_name = (String) this.getModel().getValue("api_name");
        String ylbm = (String) this.getModel().getValue("ylbm");
        String param = (String) this.getModel().getValue("param");

        // param may hold a JSON object or a JSON array. Object parsing is tried first, and when it
        // throws, the same text is parsed as an array. Text that is neither makes parseArray throw
        // out of this method. If parsing yields null, send2 fails on body.toJSONString() inside
        // its own try and logs the error instead.
        JSON body;
        try{
            body = JSONObject.parseObject(param);
        }catch (Exception e){
            body = JSONArray.parseArray(param);
        }

        // The credentials travel to send2 in this object instead of through the fields. send2
        // reads them back by these exact keys, leqisecret and leqiid.
        JSONObject p = new JSONObject();
        p.put("nsrsbh", nsrsbh);
        p.put("leqiid", leqiid);
        p.put("leqisecret", leqisecret);

        // api_code is appended to http_url exactly as it is in send, and ylbm becomes the header
        // value.
        send2(api_code, api_name, body, http_url, ylbm, p, sysOut);
        // The log is written to the form once, after send2 has returned.
        this.getModel().setValue("result", sysOut.toString());
    }

    private void batchRun(){
        // A new buffer for each run; every send call in the sections below appends to this field.
        sysOut = new StringBuilder();
        this.getModel().setValue("result", "");

        // All settings are read into fields once, before any capability runs, so every step of
        // this run sees the same values.
        this.nsrsbh = (String) this.getModel().getValue("nsrsbh");
        this.leqiid = (String) this.getModel().getValue("leqiid");
        this.leqisecret = (String) this.getModel().getValue("leqisecret");

        this.collect_url = (String) this.getModel().getValue("collect_url");
        this.deduct_url = (String) this.getModel().getValue("deduct_url");
        this.sim_url = (String) this.getModel().getValue("sim_url");
        this.bdcyj_url = (String) this.getModel().getValue("bdcyj_url");
        this.hwys_url = (String) this.getModel().getValue("hwys_url");
        this.bdcxs_url = (String) this.getModel().getValue("bdcxs_url");
        this.jzfw_url = (String) this.getModel().getValue("jzfw_url");
        this.ncpsg_url = (String) this.getModel().getValue("ncpsg_url");
        this.cpy_url = (String) this.getModel().getValue("cpy_url");

        this.collect_ylbm = (String) this.getModel().getValue("collect_ylbm");
        this.deduct_ylbm = (String) this.getModel().getValue("deduct_ylbm");
        this.sim_ylbm = (String) this.getModel().getValue("sim_ylbm");
        this.bdcyj_ylbm = (String) this.getModel().getValue("bdcyj_ylbm");
        this.hwys_ylbm = (String) this.getModel().getValue("hwys_ylbm");
        this.bdcxs_ylbm = (String) this.getModel().getValue("bdcxs_ylbm");
        this.jzfw_ylbm = (String) this.getModel().getValue("jzfw_ylbm");
        this.ncpsg_ylbm = (String) this.getModel().getValue("ncpsg_ylbm");
        this.cpy_ylbm = (String) this.getModel().getValue("cpy_ylbm");

        // 未配置时使用默认沙箱地址
        if (StringUtils.isEmpty(this.bdcyj_url)){
            this.bdcyj_url = "http://lqpt.chinatax.gov.cn:8443/access/sandbox/v2/invoke/202038/";
        }
        // With both defaults applied before the checks below, testBdcjyAbility and testHwysAbility
        // run on every batch. Each other section runs only when its URL field is filled.
        if (StringUtils.isEmpty(this.hwys_url)){
            this.hwys_url = "http://lqpt.chinatax.gov.cn:8443/access/sandbox/v2/invoke/202026/";
        }

        // Sections run in this fixed order, each wrapped in a pair of identical banner lines in
        // the log. There is no per-section error handling here: send catches its own exceptions
        // and returns null, so one failing call never stops later sections.
        if (StringUtils.isNotEmpty(collect_url)){
            sysOut.append("--------归集能力--------").append("\n");
            testCollectAbility();
            sysOut.append("--------归集能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(deduct_url)){
            sysOut.append("--------抵扣勾选能力--------").append("\n");
            testDeductAbility();
            sysOut.append("--------抵扣勾选能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(sim_url)){
            sysOut.append("--------开票基础版能力--------").append("\n");
            testBaseAbility();
            sysOut.append("--------开票基础版能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(bdcyj_url)){
            sysOut.append("--------开票不动产租赁经营能力--------").append("\n");
            testBdcjyAbility();
            sysOut.append("--------开票不动产租赁经营能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(hwys_url)){
            sysOut.append("--------开票货物运输能力--------").append("\n");
            testHwysAbility();
            sysOut.append("--------开票货物运输能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(bdcxs_url)){
            sysOut.append("--------开票不动产销售能力--------").append("\n");
            testBdcxsAbility();
            sysOut.append("--------开票不动产销售能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(jzfw_url)){
            sysOut.append("--------建筑服务能力--------").append("\n");
            testJzfwAbility();
            sysOut.append("--------建筑服务能力--------").append("\n");

        }
        if (StringUtils.isNotEmpty(ncpsg_url)){
            sysOut.append("--------农产品收购能力--------").append("\n");
            testNcpsgAbility();
            sysOut.append("--------农产品收购能力--------").append("\n");
        }
        if (StringUtils.isNotEmpty(cpy_url)){
            sysOut.append("--------成品油能力--------").append("\n");
            testCpyAbility();
            sysOut.append("--------成品油能力--------").append("\n");
        }

        // The whole log is written to the form in one go, after every section has finished.
        this.getModel().setValue("result", sysOut.toString());
    }


    /**
     * 成品油能力
     */
    private void testCpyAbility() {
        // 获取批量预赋码
        JSONObject a = this.cpy1();
        // The order is fixed because later calls read fields from earlier replies. cpy1 supplies
        // fpqshm to cpy16, cpy11 supplies spbm to cpy12, cpy16 supplies sllsh to cpy18, and cpy19
        // supplies uuid and hzfpxxqrdbh to cpy15 and cpy20. The replies of all other steps are
        // only logged.
        this.cpy2();
        this.cpy3();
        this.cpy4();
        this.cpy5();
        this.cpy6();
        this.cpy7();
        this.cpy8();
        this.cpy9();
        // 查询成品油库存
        JSONObject b = this.cpy11();
        // 下载/退回成品油库存
        this.cpy12(b);
        JSONObject d = cpy16(a);
        this.cpy17();
        this.cpy18(d);
        // 红字
        JSONObject g = cpy19();
        // 申请单明细查询
        this.cpy15(g);
        this.cpy20(g);
    }

    /**
     * Sends confirmation type Y for the request made by cpy19, using its uuid and hzfpxxqrdbh.
     * Nothing is sent when cpy19 got no parsable reply. A reply lacking either key still goes out,
     * with that value null.
     */
    private void cpy20(JSONObject g) {
        if (g != null){
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", g.getString("uuid"));
            body.put("hzqrdbh", g.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");
            send("QDHZQRDQR", "成品油红字确认单确认", body, this.cpy_url, this.cpy_ylbm);
        }
    }

    /**
     * Builds the request that cpy15 and cpy20 use. The reversal amounts mirror the original
     * totals: original 12 and 1.20, reversed -12 and -1.20. The single line carries je -12 and se
     * -1.20, so the line sums equal hzcxje and hzcxse. The returned reply, or null on any failure,
     * is what the later steps branch on.
     */
    private JSONObject cpy19() {
        JSONObject body = new JSONObject();
        body.put("lrfsf", "0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23446000000000000000");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "16");
        body.put("hzcxse", -1.20);
        body.put("sfzzfpbz", "Y");
        body.put("chyyDm", "01");
        body.put("lzhjse", 1.20);
        body.put("lzhjje", 12);
        body.put("hzcxje", -12);
        JSONArray hzqrdmxList = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("xh", "1");
        d.put("spfwjc", "简称");
        d.put("se", -1.20);
        d.put("sphfwssflhbbm", "1234532134534234123");
        d.put("xmmc", "项目明");
        d.put("hwhyslwfwmc", "123");
        d.put("sl1", 0.01);
        d.put("je", -12);
        d.put("lzmxxh", 1);
        hzqrdmxList.add(d);
        body.put("hzqrdmxList", hzqrdmxList);

        return send("QDHZQRDSQ", "成品油红字确认单申请", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Polls the result of the cpy16 upload by its sllsh. Nothing is sent when cpy16 returned null.
     */
    private void cpy18(JSONObject d) {
        if (d != null){
            JSONObject body = new JSONObject();
            body.put("sllsh", d.getString("sllsh"));

            send("CXQDFPSCJG_CPY", "查询成品油上传结果", body, this.cpy_url, this.cpy_ylbm);
        }
    }

    /**
     * A standalone list query; its reply is only logged.
     */
    private void cpy17() {
        JSONObject body = new JSONObject();
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询成品油确认单列表信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * The invoice number is the fpqshm of cpy1's reply, or a fixed number when that reply is null.
     * A reply without fpqshm gives a null number, not the fallback. The invoice is wrapped in a
     * JSONArray for this API code. Totals satisfy hjje + hjse = jshj (100 + 10 = 110), matching
     * the line's je, se and hsje at slv 0.1.
     */
    private JSONObject cpy16(JSONObject a){
        String fphm = "25302145212365421252";
        if (a != null){
            fphm = a.getString("fpqshm");
        }
        JSONArray list = new JSONArray();
        JSONObject body = new JSONObject();
        body.put("fphm", fphm);
        body.put("lzfpbz", "0");
        body.put("ptbh", this.leqiid);
        body.put("fppz", "02");
        body.put("tdys", "16");
        body.put("qyDm", "123");
        body.put("sgfplxDm", "01");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "阿道夫");
        body.put("hjje", 100);
        body.put("hjse", 10);
        body.put("jshj", 110);
        body.put("kpr", "aall");
        body.put("ip", "123");
        body.put("macdz", "123");
        body.put("cpyqylb", "01");
        body.put("lprq", "2023-09-20 11:11:11");
        JSONArray fpmx = new JSONArray();
        JSONObject fpmx1 = new JSONObject();
        fpmx1.put("mxxh","1");
        fpmx1.put("hwhyslwfwmc", "*简称*项目名");
        fpmx1.put("spfwjc", "简称");
        fpmx1.put("xmmc", "项目名");
        fpmx1.put("jzfwfsd", "长沙市");
        fpmx1.put("jzxmmc", "建筑项目名称");
        fpmx1.put("je", 100);
        fpmx1.put("slv", 0.1);
        fpmx1.put("se", 10);
        fpmx1.put("hsje", 110);
        fpmx1.put("sphfwssflhbbm", "215241256123542145");
        fpmx1.put("fphxz", "00");
        fpmx.add(fpmx1);
        body.put("fpmxList", fpmx);
        list.add(body);

        return send("QDFPSC_CPY", "成品油发票上传", list, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Detail query for the cpy19 request. In testCpyAbility it runs before the confirmation in
     * cpy20, and it does nothing when cpy19 returned null.
     */
    private void cpy15(JSONObject g) {
        if (g != null){
            JSONObject body = new JSONObject();
            body.put("uuid", g.getString("uuid"));
            body.put("xsfnsrsbh", this.nsrsbh);

            send("CXQDHZQRDMX", "查询成品油红字确认单明细信息", body, this.cpy_url, this.cpy_ylbm);
        }
    }

    /**
     * Unlike the other dependent steps, this one always sends. When cpy11 returned null, the spbm
     * key is simply left out of the body.
     */
    private void cpy12(JSONObject b) {
        JSONObject body1 = new JSONObject();
        body1.put("nsrsbh", this.nsrsbh);
        body1.put("sqlx", "0");
        body1.put("sllsh", "0");
        if (b != null){
            body1.put("spbm", b.getString("spbm"));
        }
        body1.put("sl", 1);

        send("XZTHCPYKC", "下载/退回成品油库存", body1, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Its reply goes to cpy12, which reads spbm from the top level of that reply.
     */
    private JSONObject cpy11() {
        JSONObject body1 = new JSONObject();
        body1.put("nsrsbh", this.nsrsbh);

        return send("CXCPYKC", "查询成品油库存", body1, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Sends the same body as cpy8, but under a different API code.
     */
    private void cpy9() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXCPYKYSSFLBM", "查询成品油税收分类编码信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * sjswjgdm is sent as a constant; the reply is only logged.
     */
    private void cpy8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Like the neighbouring single-key lookups, this reply is only logged and nothing later reads
     * it.
     */
    private void cpy7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void cpy6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void cpy5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * The body repeats nsrsbh as xsfnsrsbh and sends a fixed period string in sxedsq.
     */
    private void cpy4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * sqlx 0 and sqed 100 are constants; ptbh is the platform id taken from leqiid.
     */
    private void cpy3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void cpy2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.cpy_url, this.cpy_ylbm);
    }

    /**
     * lysl 1000 is a constant. This step runs first because cpy16 uses the fpqshm from its reply
     * as the invoice number.
     */
    private JSONObject cpy1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, this.cpy_url, this.cpy_ylbm);
    }


    /**
     * 农产品
     */
    private void testNcpsgAbility(){
        // 获取批量预赋码
        JSONObject a = this.ncpsg1();
        // ncpsg1's reply gives fpqshm to ncpsg12, and ncpsg12's reply gives sllsh to ncpsg14.
        // ncpsg15's reply gives uuid to the detail query ncpsg11 and uuid plus hzfpxxqrdbh to the
        // confirmation ncpsg16, which here runs after the detail query. The other steps stand
        // alone.
        this.ncpsg2();
        this.ncpsg3();
        this.ncpsg4();
        this.ncpsg5();
        this.ncpsg6();
        this.ncpsg7();
        this.ncpsg8();
        JSONObject c = this.ncpsg12(a);
        this.ncpsg13();
        this.ncpsg14(c);
        JSONObject b = this.ncpsg15();
        this.ncpsg11(b);
        this.ncpsg16(b);
        this.ncpsg17();
        this.ncpsg18();
    }

    /**
     * Reads back the summary that ncpsg17 uploaded for the same ptbh and period, which is why it
     * is called last.
     */
    private void ncpsg18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Uploads a summary with ywlx 1 for this taxpayer as seller; its reply is only logged.
     */
    private void ncpsg17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Confirmation for ncpsg15's request, with qrlx Y. Nothing is sent when that call returned
     * null.
     */
    private void ncpsg16(JSONObject b) {
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", b.getString("uuid"));
            body.put("hzqrdbh", b.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "农产品收购红字确认单确认", body, this.ncpsg_url, this.ncpsg_ylbm);
        }
    }

    /**
     * Same body as cpy19, sent through ncpsg_url and ncpsg_ylbm. Its reply drives ncpsg11 and
     * ncpsg16.
     */
    private JSONObject ncpsg15() {
        JSONObject body = new JSONObject();
        body.put("lrfsf","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23446000000000000000");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "16");
        body.put("hzcxse", -1.20);
        body.put("sfzzfpbz", "Y");
        body.put("chyyDm", "01");
        body.put("lzhjse", 1.20);
        body.put("lzhjje", 12);
        body.put("hzcxje", -12);
        JSONArray hzqrdmxList = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("xh", "1");
        d.put("spfwjc", "简称");
        d.put("se", -1.20);
        d.put("sphfwssflhbbm", "1234532134534234123");
        d.put("xmmc", "项目明");
        d.put("hwhyslwfwmc", "123");
        d.put("sl1", 0.01);
        d.put("je", -12);
        d.put("lzmxxh", 1);
        hzqrdmxList.add(d);
        body.put("hzqrdmxList", hzqrdmxList);

        return send("QDHZQRDSQ", "农产品收购红字确认单申请", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Looks up the ncpsg12 upload by the sllsh in its reply. Nothing is sent when the upload
     * returned null.
     */
    private void ncpsg14(JSONObject c) {
        if (c != null){
            JSONObject body = new JSONObject();
            body.put("sllsh", c.getString("sllsh"));

            send("CXQDFPSCJG", "查询农产品收购发票上传结果", body, this.ncpsg_url, this.ncpsg_ylbm);
        }
    }

    /**
     * A list query whose reply is only logged.
     */
    private void ncpsg13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询建筑服务红字确认单列表信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Same invoice-number rule as cpy16: fpqshm from ncpsg1 or the fixed fallback when that reply
     * is null. This body also carries a jzfwtdys object, and the one-element list is sent under
     * NCPSGFPSC.
     */
    private JSONObject ncpsg12(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null){
            fphm = a.getString("fpqshm");
        }
        JSONArray list = new JSONArray();
        JSONObject body = new JSONObject();
        body.put("fphm", fphm);
        body.put("lzfpbz", "0");
        body.put("ptbh", this.leqiid);
        body.put("fppz", "02");
        body.put("tdys", "16");
        body.put("qyDm", "123");
        body.put("sgfplxDm", "01");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "阿道夫");
        body.put("hjje", 100);
        body.put("hjse", 10);
        body.put("jshj", 110);
        body.put("kpr", "aall");
        body.put("ip", "123");
        body.put("macdz", "123");
        body.put("lprq", "2023-09-20 11:11:11");
        JSONObject jzfwtdys = new JSONObject();
        jzfwtdys.put("tdzzsxmbh", "123");
        jzfwtdys.put("kdsbz", "Y");
        body.put("jzfwtdys", jzfwtdys);
        JSONArray fpmx = new JSONArray();
        JSONObject fpmx1 = new JSONObject();
        fpmx1.put("mxxh","1");
        fpmx1.put("hwhyslwfwmc", "*简称*项目名");
        fpmx1.put("spfwjc", "简称");
        fpmx1.put("xmmc", "项目名");
        fpmx1.put("jzfwfsd", "长沙市");
        fpmx1.put("jzxmmc", "建筑项目名称");
        fpmx1.put("je", 100);
        fpmx1.put("slv", 0.1);
        fpmx1.put("se", 10);
        fpmx1.put("hsje", 110);
        fpmx1.put("sphfwssflhbbm", "215241256123542145");
        fpmx1.put("fphxz", "00");
        fpmx.add(fpmx1);
        body.put("fpmxList", fpmx);
        list.add(body);
        return send("NCPSGFPSC", "农产品收购发票上传", list, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Detail query keyed by the uuid from ncpsg15's reply. Nothing is sent when that reply is
     * null.
     */
    private void ncpsg11(JSONObject b) {
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("uuid", b.getString("uuid"));
            body.put("xsfnsrsbh", this.nsrsbh);

            send("CXQDHZQRDMX", "查询农产品收购红字确认单明细信息", body, this.ncpsg_url, this.ncpsg_ylbm);
        }
    }

    /**
     * sjswjgdm is a constant; the reply is only logged.
     */
    private void ncpsg8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void ncpsg7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void ncpsg6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void ncpsg5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Same body as cpy4, sent through the ncpsg URL and ylbm.
     */
    private void ncpsg4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Same constants as cpy3, with ptbh taken from leqiid.
     */
    private void ncpsg3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void ncpsg2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * Its reply's fpqshm becomes the invoice number in ncpsg12.
     */
    private JSONObject ncpsg1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, this.ncpsg_url, this.ncpsg_ylbm);
    }

    /**
     * 建筑服务
     */
    private void testJzfwAbility(){
        // 获取批量预赋码
        JSONObject a = this.jzfw1();
        // Same data flow as testNcpsgAbility, except that here the confirmation jzfw16 runs before
        // the detail query jzfw11. Both are keyed by jzfw15's reply, and jzfw17 adds a standalone
        // lookup by xmbh.
        this.jzfw2();
        this.jzfw3();
        this.jzfw4();
        this.jzfw5();
        this.jzfw6();
        this.jzfw7();
        this.jzfw8();
        JSONObject c = this.jzfw12(a);
        this.jzfw13();
        this.jzfw14(c);
        JSONObject d = this.jzfw15();
        this.jzfw16(d);
        this.jzfw11(d);
        this.jzfw17();
        this.jzfw18();
        this.jzfw19();
    }

    /**
     * Reads back the summary uploaded by jzfw18 for the same ptbh and period.
     */
    private void jzfw19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Uploads a summary with ywlx 1; its reply is only logged.
     */
    private void jzfw18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Standalone lookup with constant sjswjgdm and xmbh values.
     */
    private void jzfw17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");
        body.put("xmbh", "123");

        send("CXJZFWXX", "查询建筑服务信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Confirmation with qrlx Y for jzfw15's request. Nothing is sent when that call returned null.
     */
    private void jzfw16(JSONObject d) {
        if (d != null){
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", d.getString("uuid"));
            body.put("hzqrdbh", d.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "建筑服务红字确认单确认", body, this.jzfw_url, this.jzfw_ylbm);
        }
    }

    /**
     * Differs from cpy19 in its lzfpTdyslxDm value and in a line that also carries dw, fpspdj and
     * fpspsl. Its reply feeds jzfw16 and jzfw11.
     */
    private JSONObject jzfw15() {
        JSONObject body = new JSONObject();
        body.put("lrfsf","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23446000000000000000");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "05");
        body.put("hzcxse", -1.20);
        body.put("sfzzfpbz", "Y");
        body.put("chyyDm", "01");
        body.put("lzhjse", 1.20);
        body.put("lzhjje", 12);
        body.put("hzcxje", -12);
        JSONArray hzqrdmxList = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("xh", "1");
        d.put("spfwjc", "简称");
        d.put("se", -1.20);
        d.put("sphfwssflhbbm", "1234532134534234123");
        d.put("xmmc", "项目明");
        d.put("dw", "平方米");
        d.put("fpspdj", "1");
        d.put("hwhyslwfwmc", "123");
        d.put("sl1", 0.01);
        d.put("je", -12);
        d.put("lzmxxh", 1);
        d.put("fpspsl", "0");
        hzqrdmxList.add(d);
        body.put("hzqrdmxList", hzqrdmxList);

        return send("QDHZQRDSQ", "建筑服务红字确认单申请", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Polls the result of the jzfw12 upload by sllsh. Nothing is sent when that upload returned
     * null.
     */
    private void jzfw14(JSONObject c) {
        if (c != null){
            JSONObject body = new JSONObject();
            body.put("sllsh", c.getString("sllsh"));

            send("CXQDFPSCJG", "查询建筑服务发票上传结果", body, this.jzfw_url, this.jzfw_ylbm);
        }
    }

    /**
     * A list query whose reply is only logged.
     */
    private void jzfw13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿达");

        send("CXQDHZQRDLB", "查询建筑服务红字确认单列表信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * The invoice number comes from jzfw1's fpqshm, with the same fixed fallback when that reply
     * is null. jzfwtdys holds tdzzsxmbh and kdsbz. The header and line both give 100 + 10 = 110.
     */
    private JSONObject jzfw12(JSONObject a) {
        String fphm = "25302145212365421252";
        if (a != null){
            fphm = a.getString("fpqshm");
        }
        JSONArray list = new JSONArray();
        JSONObject body = new JSONObject();
        body.put("fphm", fphm);
        body.put("lzfpbz", "0");
        body.put("ptbh", this.leqiid);
        body.put("fppz", "01");
        body.put("tdys", "03");
        body.put("qyDm", "123");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "阿道夫");
        body.put("hjje", 100);
        body.put("hjse", 10);
        body.put("jshj", 110);
        body.put("kpr", "aall");
        body.put("ip", "123");
        body.put("macdz", "123");
        body.put("lprq", "2023-09-20 11:11:11");
        JSONObject jzfwtdys = new JSONObject();
        jzfwtdys.put("tdzzsxmbh", "123");
        jzfwtdys.put("kdsbz", "Y");
        body.put("jzfwtdys", jzfwtdys);
        JSONArray fpmx = new JSONArray();
        JSONObject fpmx1 = new JSONObject();
        fpmx1.put("mxxh","1");
        fpmx1.put("hwhyslwfwmc", "*简称*项目名");
        fpmx1.put("spfwjc", "简称");
        fpmx1.put("xmmc", "项目名");
        fpmx1.put("jzfwfsd", "长沙市");
        fpmx1.put("jzxmmc", "建筑项目名称");
        fpmx1.put("je", 100);
        fpmx1.put("slv", 0.1);
        fpmx1.put("se", 10);
        fpmx1.put("hsje", 110);
        fpmx1.put("sphfwssflhbbm", "215241256123542145");
        fpmx1.put("fphxz", "00");
        fpmx.add(fpmx1);
        body.put("fpmxList", fpmx);
        list.add(body);
        return send("QDFPSC_JZFW", "建筑服务发票上传", list, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Detail query by the uuid from jzfw15's reply. It runs after the confirmation in this
     * sequence.
     */
    private void jzfw11(JSONObject d) {
        if (d != null){
            JSONObject body = new JSONObject();
            body.put("uuid", d.getString("uuid"));
            body.put("xsfnsrsbh", this.nsrsbh);

            send("CXQDHZQRDMX", "查询建筑服务红字确认单明细信息", body, this.jzfw_url, this.jzfw_ylbm);
        }
    }

    /**
     * sjswjgdm is a constant; the reply is only logged.
     */
    private void jzfw8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void jzfw7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void jzfw6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void jzfw5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Same body as cpy4, over jzfw_url.
     */
    private void jzfw4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Same constants as cpy3, over jzfw_url.
     */
    private void jzfw3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void jzfw2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.jzfw_url, this.jzfw_ylbm);
    }

    /**
     * Its reply's fpqshm becomes the invoice number in jzfw12.
     */
    private JSONObject jzfw1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, this.jzfw_url, this.jzfw_ylbm);
    }


    /**
     * 不动产销售
     */
    private void testBdcxsAbility(){
        // 获取批量预赋码
        JSONObject a = this.bdcxs1();
        // a from bdcxs1 feeds bdcxs12, b from bdcxs12 feeds bdcxs14, and c from bdcxs15 feeds only
        // the confirmation bdcxs16. This sequence makes no CXQDHZQRDMX call, and bdcxs17 stands
        // alone.
        this.bdcxs2();
        this.bdcxs3();
        this.bdcxs4();
        this.bdcxs5();
        this.bdcxs6();
        this.bdcxs7();
        this.bdcxs8();
        JSONObject b = this.bdcxs12(a);
        this.bdcxs13();
        this.bdcxs14(b);
        JSONObject c = this.bdcxs15();
        this.bdcxs16(c);
        this.bdcxs17();
        this.bdcxs18();
        this.bdcxs19();
    }

    /**
     * Reads back the summary uploaded by bdcxs18.
     */
    private void bdcxs19() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Uploads a summary with ywlx 1; its reply is only logged.
     */
    private void bdcxs18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Keyed by fixed djxh and fdckfxmbh values instead of the taxpayer id. Nothing else in the
     * sequence reads its reply.
     */
    private void bdcxs17() {
        JSONObject body = new JSONObject();
        body.put("djxh", "001");
        body.put("sjswjgdm", "2120108");
        body.put("fdckfxmbh", "001");

        send("CXFYXX", "查询房源信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Reads uuid and hzfpxxqrdbh into locals before building the body. Nothing is sent when
     * bdcxs15 returned null.
     */
    private void bdcxs16(JSONObject c) {
        if (c != null){
            String uuid = c.getString("uuid");
            String hzqrdbh = c.getString("hzfpxxqrdbh");
            JSONObject body = new JSONObject();
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", uuid);
            body.put("hzqrdbh", hzqrdbh);
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "不动产销售红字确认单确认", body, this.bdcxs_url, this.bdcxs_ylbm);
        }
    }

    /**
     * Same body as jzfw15; only the label, URL and ylbm differ. Its reply drives bdcxs16.
     */
    private JSONObject bdcxs15() {
        JSONObject body = new JSONObject();
        body.put("lrfsf","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "asd");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23446000000000000000");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "05");
        body.put("hzcxse", -1.20);
        body.put("sfzzfpbz", "Y");
        body.put("chyyDm", "01");
        body.put("lzhjse", 1.20);
        body.put("lzhjje", 12);
        body.put("hzcxje", -12);
        JSONArray hzqrdmxList = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("xh", "1");
        d.put("spfwjc", "简称");
        d.put("se", -1.20);
        d.put("sphfwssflhbbm", "1234532134534234123");
        d.put("xmmc", "项目明");
        d.put("dw", "平方米");
        d.put("fpspdj", "1");
        d.put("hwhyslwfwmc", "123");
        d.put("sl1", 0.01);
        d.put("je", -12);
        d.put("lzmxxh", 1);
        d.put("fpspsl", "0");
        hzqrdmxList.add(d);
        body.put("hzqrdmxList", hzqrdmxList);

        return send("QDHZQRDSQ", "不动产销售红字确认单申请", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Nothing is sent when bdcxs12 returned null. A missing sllsh is sent as null, with no random
     * fallback.
     */
    private void bdcxs14(JSONObject b) {
        if (b != null){
            String sllsh = b.getString("sllsh");
            JSONObject body = new JSONObject();
            body.put("sllsh", sllsh);
            send("CXQDFPSCJG", "查询不动产销售发票上传结果", body, this.bdcxs_url, this.bdcxs_ylbm);
        }
    }

    /**
     * Adds an lrrq key that the other capabilities' list queries do not send.
     */
    private void bdcxs13() {
        JSONObject body = new JSONObject();
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "阿萨德");
        body.put("lrrq", "2023-09-20 13:13:13");

        send("CXQDHZQRDLB", "查询不动产销售红字确认单列表信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Unlike cpy16 and jzfw12, the number falls back to an empty string when bdcxs1 returned null.
     * Worked amounts: line je 1320.39 at slv 0.03 gives se 39.61 (1320.39 × 0.03 ≈ 39.61), and
     * 1320.39 + 39.61 = 1360, which equals both hsje and hjje. bdcxstdys is an array of one
     * object, unlike the single jzfwtdys object.
     */
    private JSONObject bdcxs12(JSONObject a) {
        String fphm = "";
        if (a != null){
            fphm = a.getString("fpqshm");
        }
        JSONArray p = new JSONArray();
        JSONObject info = new JSONObject();
        info.put("fphm", fphm);
        info.put("lzfpbz", "0");
        info.put("ptbh", this.leqiid);
        info.put("fppz", "01");
        info.put("tdys", "05");
        info.put("qyDm", "11235");
        info.put("xsfnsrsbh", this.nsrsbh);
        info.put("xsfmc", "销售方名称");
        info.put("gmfnsrsbh", this.nsrsbh);
        info.put("gmfmc", "购买方名称");
        info.put("hjje", 1360);
        info.put("hjse", 39.61);
        info.put("kpr", "tester");
        info.put("ip", "123");
        info.put("macdz", "123");
        info.put("kprq", "2023-09-05 13:22:21");
        JSONArray bdc = new JSONArray();
        JSONObject b = new JSONObject();
        b.put("bdcdwdm", "2312546");
        b.put("bdczldz", "爱国街");
        b.put("kdsbz", "Y");
        b.put("hdjsjg", 10);
        b.put("sjcjhsje", 10);
        bdc.add(b);
        info.put("bdcxstdys", bdc);
        JSONArray detail = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("mxxh", 1);
        d.put("hwhyslwfwmc", "*简称*项目名");
        d.put("spfwjc", "简称");
        d.put("xmmc", "项目名");
        d.put("dw", "平方米");
        d.put("sl", "1");
        d.put("dj", "1360");
        d.put("je", 1320.39);
        d.put("slv", 0.03);
        d.put("se", 39.61);
        d.put("hsje", 1360);
        d.put("sphfwssflhbbm", "1928374829123212222");
        d.put("fphxz", "00");
        detail.add(d);
        info.put("fpmxList", detail);
        p.add(info);

        return send("QDFPSC_BDCXS", "不动产销售发票上传", p, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * sjswjgdm is a constant; the reply is only logged.
     */
    private void bdcxs8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcxs7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcxs6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcxs5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Same body as cpy4, over bdcxs_url.
     */
    private void bdcxs4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Same constants as cpy3, over bdcxs_url.
     */
    private void bdcxs3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcxs2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.bdcxs_url, this.bdcxs_ylbm);
    }

    /**
     * Its reply's fpqshm becomes the invoice number in bdcxs12.
     */
    private JSONObject bdcxs1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        return send("QDFPPLFM", "获取批量预赋码信息", body, this.bdcxs_url, this.bdcxs_ylbm);
    }


    /**
     * 货物运输
     */
    private void testHwysAbility(){
        // 获取批量预赋码
        this.hwys1();
        // hwys1's reply is discarded, and hwys12 uploads a fixed invoice number. The request
        // hwys15 is sent before the upload. Its reply feeds the detail query hwys11 at once, and
        // the confirmation hwys16 after hwys14 has used hwys12's reply.
        this.hwys2();
        this.hwys3();
        this.hwys4();
        this.hwys5();
        this.hwys6();
        this.hwys7();
        this.hwys8();
        JSONObject a = this.hwys15();
        this.hwys11(a);
        JSONObject b = this.hwys12();
        this.hwys13();
        this.hwys14(b);
        this.hwys16(a);
        this.hwys17();
        this.hwys18();
    }

    /**
     * Reads back the summary uploaded by hwys17.
     */
    private void hwys18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Uploads a summary with ywlx 1; its reply is only logged.
     */
    private void hwys17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Unlike the cpy and ncpsg confirmations, this body also sends nsrsbh. Nothing is sent when
     * hwys15 returned null.
     */
    private void hwys16(JSONObject a) {
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", a.getString("uuid"));
            body.put("hzqrdbh", a.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "货物运输服务红字确认单确认", body, this.hwys_url, this.hwys_ylbm);
        }
    }

    /**
     * A random UUID string is sent in place of a missing or empty sllsh, so the query still goes
     * out. The step is skipped only when hwys12 returned null.
     */
    private void hwys14(JSONObject b) {
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            String lsh = b.getString("sllsh");
            if (StringUtils.isEmpty(lsh)){
                lsh = UUID.randomUUID();
            }
            body.put("sllsh", lsh);

            send("CXQDFPSCJG", "查询货物运输服务发票上传结果", body, this.hwys_url, this.hwys_ylbm);
        }
    }

    /**
     * List query that also sends nsrsbh; its reply is only logged.
     */
    private void hwys13() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业111");

        send("CXQDHZQRDLB", "查询货物运输服务红字确认单列表信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * The header, transport fields and single detail line are all flat keys of one object, wrapped
     * in a one-element array. Amounts: je 100 + se 10 = hsje 110, and hjje + hjse = jshj with the
     * same numbers. slv is sent as 10 here, not as 0.1.
     */
    private JSONObject hwys12() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fphm", "23447000000039378679");
        body.put("ptbh", this.leqiid);
        body.put("lzfpbz", "0");
        body.put("fppz", "01");
        body.put("tdys", "04");
        body.put("qyDm", "200110");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业111");
        body.put("gmfmc", "示例企业222");
        body.put("hjje", 100);
        body.put("hjse", 10);
        body.put("jshj", 110);
        body.put("kpr", "tester");
        body.put("ip", "127.0.0.1");
        body.put("macdz", "00:00:01");
        body.put("kprq", "2023-09-20 13:11:11");
        body.put("ysmxxh", 1);
        body.put("qyd", "重庆");
        body.put("ddd", "成都");
        body.put("ysgjzl", "公路运输");
        body.put("ysgjph", "23568");
        body.put("yshwmc", "货物名称");
        body.put("mxxh", 1);
        body.put("hwhyslwfwmc", "*大类*简称*项目名");
        body.put("spfwjc", "简称");
        body.put("xmmc", "项目名");
        body.put("cqzsbh", "123456789");
        body.put("je", 100);
        body.put("slv", 10);
        body.put("se", 10);
        body.put("hsje", 110);
        body.put("sphfwssflhbbm", "123456789");
        body.put("fphxz", "00");
        JSONArray array = new JSONArray();
        array.add(body);

        return send("HWYSFPSC", "货物运输服务发票上传", array, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Detail query by the uuid from hwys15's reply. Nothing is sent when that reply is null.
     */
    private void hwys11(JSONObject a) {
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", a.getString("uuid"));

            send("CXQDHZQRDMX", "查询货物运输服务红字确认单明细信息", body, this.hwys_url, this.hwys_ylbm);
        }
    }

    /**
     * A flat body that merges header and line keys. The reversal totals -100 and -10 mirror the
     * original 100 and 10. Its reply feeds hwys11 and hwys16.
     */
    private JSONObject hwys15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lrfsf", "0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "示例企业2");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23447000000039378679");
        body.put("sfzzfpbz", "N");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzhjje", 100);
        body.put("lzhjse", 10);
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "04");
        body.put("hzcxje", -100);
        body.put("hzcxse", -10);
        body.put("chyyDm", "01");
        body.put("lzmxxh", 1);
        body.put("xh", 1);
        body.put("sphfwssflhbbm", "123456478");
        body.put("hwhyslwfwmc", "货物123");
        body.put("spfwjc", "货物");
        body.put("xmmc", "项目名不");
        body.put("je", 90);
        body.put("sll", 10);
        body.put("se", 10);

        return send("QDHZQRDSQ", "货物运输服务红字确认单申请", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * sjswjgdm is a constant; the reply is only logged.
     */
    private void hwys8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void hwys7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void hwys6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void hwys5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Same body as cpy4, over hwys_url.
     */
    private void hwys4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Same constants as cpy3, over hwys_url.
     */
    private void hwys3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void hwys2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.hwys_url, this.hwys_ylbm);
    }

    /**
     * Its reply is discarded, because the upload in this sequence uses a fixed number.
     */
    private void hwys1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        send("QDFPPLFM", "获取批量预赋码信息", body, this.hwys_url, this.hwys_ylbm);
    }


    /**
     * 不动产经营
     */
    private void testBdcjyAbility(){
        // 获取批量预赋码
        this.bdcjy1();
        // Same order and data flow as testHwysAbility, sent through bdcyj_url and bdcyj_ylbm.
        this.bdcjy2();
        this.bdcjy3();
        this.bdcjy4();
        this.bdcjy5();
        this.bdcjy6();
        this.bdcjy7();
        this.bdcjy8();
        JSONObject a = this.bdcjy15();
        this.bdcjy11(a);
        JSONObject b = this.bdcjy12();
        this.bdcjy13();
        this.bdcjy14(b);
        this.bdcjy16(a);
        this.bdcjy17();
        this.bdcjy18();
    }

    /**
     * Reads back the summary uploaded by bdcjy17.
     */
    private void bdcjy18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Sends ywlx 0, where the summary uploads of the other capabilities send 1.
     */
    private void bdcjy17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "0");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Confirmation with qrlx Y for bdcjy15's request. Nothing is sent when that call returned
     * null.
     */
    private void bdcjy16(JSONObject a) {
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", a.getString("uuid"));
            body.put("hzqrdbh", a.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "不动产经营租赁红字确认单确认", body, this.bdcyj_url, this.bdcyj_ylbm);
        }
    }

    /**
     * A random UUID string replaces a missing or empty sllsh. The step is skipped only when
     * bdcjy12 returned null.
     */
    private void bdcjy14(JSONObject b) {
        if (b != null){
            String lsh = b.getString("sllsh");
            if (StringUtils.isEmpty(lsh)){
                lsh = UUID.randomUUID();
            }
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("sllsh", lsh);

            send("CXQDFPSCJG", "查询不动产经营租赁发票上传结果", body, this.bdcyj_url, this.bdcyj_ylbm);
        }
    }

    /**
     * List query that also sends nsrsbh; its reply is only logged.
     */
    private void bdcjy13() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业111");

        send("CXQDHZQRDLB", "查询不动产经营租赁红字确认单列表信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * A flat single-line body. zlqqz carries two values separated by a space, alongside bdczldz,
     * kdsbz, dw, sl and dj. Amounts: je 100 + se 10 = hsje 110, the same as jshj.
     */
    private JSONObject bdcjy12() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fphm", "23447000000039378679");
        body.put("ptbh", this.leqiid);
        body.put("lzfpbz", "0");
        body.put("fppz", "01");
        body.put("tdys", "06");
        body.put("qyDm", "200110");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业111");
        body.put("gmfmc", "示例企业222");
        body.put("hjje", 100);
        body.put("hjse", 10);
        body.put("jshj", 110);
        body.put("kpr", "tester");
        body.put("ip", "127.0.0.1");
        body.put("macdz", "00:00:01");
        body.put("kprq", "2023-09-20 13:11:11");
        body.put("bdczldz", "解放路");
        body.put("zlqqz", "2023-01-01 2023-09-20");
        body.put("kdsbz", "Y");
        body.put("mxxh", 1);
        body.put("hwhyslwfwmc", "*大类*简称*项目名");
        body.put("spfwjc", "简称");
        body.put("xmmc", "项目名");
        body.put("cqzsbh", "123456789");
        body.put("dw", "平方米");
        body.put("sl", "100");
        body.put("dj", "100");
        body.put("je", 100);
        body.put("slv", 10);
        body.put("se", 10);
        body.put("hsje", 110);
        body.put("sphfwssflhbbm", "123456789");
        body.put("fphxz", "00");
        JSONArray array = new JSONArray();
        array.add(body);

        return send("BDCJYZLFPSC", "不动产经营租赁发票上传", array, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Like hwys15, but with its own lzfpTdyslxDm value and extra dw, fpspdj and fpspsl keys. Its
     * reply feeds bdcjy11 and bdcjy16.
     */
    private JSONObject bdcjy15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lrfsf","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业");
        body.put("gmfnsrsbh", this.nsrsbh);
        body.put("gmfmc", "示例企业2");
        body.put("lzfpdm", "");
        body.put("lzfphm", "23447000000039378679");
        body.put("sfzzfpbz", "N");
        body.put("lzkprq", "2023-09-09 13:11:11");
        body.put("lzhjje", 100);
        body.put("lzhjse", 10);
        body.put("lzfppzDm", "01");
        body.put("lzfpTdyslxDm", "06");
        body.put("hzcxje", -100);
        body.put("hzcxse", -10);
        body.put("chyyDm", "01");
        body.put("lzmxxh", 1);
        body.put("xh", 1);
        body.put("sphfwssflhbbm", "123456478");
        body.put("hwhyslwfwmc", "货物123");
        body.put("spfwjc", "货物");
        body.put("xmmc", "项目名不");
        body.put("dw", "平方米");
        body.put("fpspdj", "100");
        body.put("fpspsl", "1");
        body.put("je", 90);
        body.put("sll", 10);
        body.put("se", 10);

        return send("QDHZQRDSQ", "不动产经营租赁红字确认单申请", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Detail query by the uuid from bdcjy15's reply. Nothing is sent when that reply is null.
     */
    private void bdcjy11(JSONObject a) {
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", a.getString("uuid"));

            send("CXQDHZQRDMX", "查询不动产经营租赁红字确认单明细信息", body, this.bdcyj_url, this.bdcyj_ylbm);
        }
    }

    /**
     * sjswjgdm is a constant; the reply is only logged.
     */
    private void bdcjy8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjswjgdm", "2120108");

        send("CXSSFLBM", "查询税收分类编码信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcjy7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcjy6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcjy5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Same body as cpy4, over bdcyj_url.
     */
    private void bdcjy4() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Same constants as cpy3, over bdcyj_url.
     */
    private void bdcjy3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载/退回授信额度", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void bdcjy2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * Its reply is discarded; bdcjy12 uploads a fixed invoice number.
     */
    private void bdcjy1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        send("QDFPPLFM", "获取批量预赋码信息", body, this.bdcyj_url, this.bdcyj_ylbm);
    }

    /**
     * 基础版api
     */
    private void testBaseAbility() {
        // 1、获取批量预赋码
        this.base1();
        // 2、查询授信额度
        this.base2();
        // 3、下载退回授信额度
        this.base3();
        // 4、调整有效期
        this.base4();
        // 5、查询纳税人风险信息
        this.base5();
        // 6、查询纳税人基本信息
        this.base6();
        // 7、查询可用税率
        this.base7();
        // 8、查询税收分类编码
        this.base8();
        // 9、发票上传
        JSONObject a = this.base10();
        // 10、红字确认单列表查询
        this.base11();
        // 11、查询上传结果
        this.base12(a);
        // 12、红字确认单申请
        JSONObject b = this.base14();
        // 13、红字确认单确认
        this.base13(b);
        // 14、红字确认单明细查询
        this.base9(b);
        // 15、上传发票汇总确认信息
        this.base15();
        // 16、汇总确认信息查询
        this.base16();
    }

    /**
     * Last call of testBaseAbility, reading back the summary that base15 uploaded just before. In
     * that sequence, base10's reply feeds base12 and base14's reply feeds base13 and then base9,
     * all against sim_url and sim_ylbm.
     */
    private void base16() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("CXFPHZQRXX", "查询发票汇总确认信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Uploads a summary with ywlx 1; its reply is only logged.
     */
    private void base15() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfsjswjgdm", "2110102");
        body.put("ywlx", "1");
        body.put("ptbh", this.leqiid);
        body.put("yf", "2023-09");

        send("SCFPHZQRXX", "上传发票汇总确认信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * A flat body that sends no gmfnsrsbh and uses chyyDm 02, unlike the capability-specific
     * requests. The uuid and hzfpxxqrdbh in its reply feed base13 and base9.
     */
    private JSONObject base14() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lrfsf","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业总公司");
        body.put("gmfmc", "示例企业2");
        body.put("lzfphm", "23447000000039378679");
        body.put("sfzzfpbz", "N");
        body.put("lzkprq", "2023-09-20 12:33:10");
        body.put("lzhjje", 60);
        body.put("lzhjse", 60);
        body.put("lzfppzDm", "01");
        body.put("hzcxje", -10);
        body.put("chyyDm", "02");
        body.put("hzcxse", -10);
        body.put("lzmxxh", 1);
        body.put("xh", 1);
        body.put("sphfwssflhbbm", "123456");
        body.put("hwhyslwfwmc", "会哦是否");
        body.put("spfwjc", "会哦");
        body.put("xmmc", "测试1");
        body.put("ggxh", "1");
        body.put("je", 50);
        body.put("sl1", 3);
        body.put("se", 10);

        return send("QDHZQRDSQ", "数字化电子发票红字确认单申请", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Confirmation with qrlx Y for base14's request. Nothing is sent when that call returned null.
     */
    private void base13(JSONObject b) {
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", b.getString("uuid"));
            body.put("hzqrdbh", b.getString("hzfpxxqrdbh"));
            body.put("qrlx", "Y");

            send("QDHZQRDQR", "数字化电子发票红字确认单确认", body, this.sim_url, this.sim_ylbm);
        }
    }

    /**
     * A random UUID string replaces a missing or empty sllsh. The step is skipped only when base10
     * returned null.
     */
    private void base12(JSONObject a) {
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            String lsh = a.getString("sllsh");
            if (StringUtils.isEmpty(lsh)){
                lsh = UUID.randomUUID();
            }
            body.put("sllsh", lsh);

            send("CXQDFPSCJG", "查询数字化电子发票上传结果", body, this.sim_url, this.sim_ylbm);
        }
    }

    /**
     * List query; its reply is only logged.
     */
    private void base11() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("yhjslx","0");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业总公司");

        send("CXQDHZQRDLB", "查询数字化电子发票红字确认单列表查询", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Line amounts: je 500 at slv 3 gives se 15, and hsje is 500 + 15 = 515. The header sends hjje
     * 500, hjse 100 and jshj 600 (500 + 100). No tdys key is sent, unlike the capability-specific
     * uploads.
     */
    private JSONObject base10() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fphm", "23447000000039378679");
        body.put("lzfpbz", "0");
        body.put("fppz", "01");
        body.put("ptbh", this.leqiid);
        body.put("qyDm", "2110102");
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("xsfmc", "示例企业");
        body.put("gmfmc", "示例企业2222");
        body.put("hjje", 500);
        body.put("hjse", 100);
        body.put("jshj", 600);
        body.put("kpr", "tester");
        body.put("ip", "127.0.0.1");
        body.put("macdz", "00:40:96");
        body.put("kprq", "2023-03-02 00:40:96");
        body.put("mxxh", 1);
        body.put("xmmc", "项目名称");
        body.put("hwhyslwfwmc", "*大类*项目名称");
        body.put("spfwjc", "大类");
        body.put("je", 500);
        body.put("slv", 3);
        body.put("se", 15);
        body.put("hsje", 515);
        body.put("sphfwssflhbbm", "123456897");
        body.put("fphxz", "00");
        JSONArray array = new JSONArray();
        array.add(body);

        return send("QDFPSC", "数字化电子发票上传", array, this.sim_url, this.sim_ylbm);
    }

    /**
     * Detail query by the uuid from base14's reply. It runs after the confirmation in this
     * sequence.
     */
    private void base9(JSONObject b) {
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("xsfnsrsbh", this.nsrsbh);
            body.put("uuid", b.getString("uuid"));

            send("CXQDHZQRDMX", "查询数字化电子发票红字确认单明细查询", body, this.sim_url, this.sim_ylbm);
        }
    }

    /**
     * Unlike the other capabilities' CXSSFLBM calls, this one sends no sjswjgdm.
     */
    private void base8() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSSFLBM", "查询税收分类编码信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void base7() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXKYSL", "查询可用税率信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void base6() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRJBXX", "查询纳税人基本信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void base5() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXNSRFXXX", "查询纳税人风险信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * The body holds only xsfnsrsbh and sxedsq, with no nsrsbh key.
     */
    private void base4() {
        JSONObject body = new JSONObject();
        body.put("xsfnsrsbh", this.nsrsbh);
        body.put("sxedsq", "2023-09");

        send("TZSXEDYXQ", "调整授信额度有效期", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Same constants as cpy3, over sim_url.
     */
    private void base3() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("ptbh", this.leqiid);
        body.put("sqlx", "0");
        body.put("sqed", 100);

        send("XZTHSXED", "下载或退回授信额度", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Lookup by nsrsbh alone; the reply is only logged.
     */
    private void base2() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);

        send("CXSXED", "查询授信额度", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * Its reply is not kept; base10 uploads a fixed invoice number.
     */
    private void base1() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("lysl", 1000);

        send("QDFPPLFM", "获取数字化电子发票批量预赋码信息", body, this.sim_url, this.sim_ylbm);
    }

    /**
     * 抵扣勾选接口
     */
    private void testDeductAbility() {
        // 1、获取当前税款所属期信息
        this.getTaxPeriod();
        // 2、批量上传抵扣发票
        JSONObject budi = this.batchUploadDeductInvoice();
        // 3、处理结果查询-增值税抵扣勾选
        this.batchUploadDeductInvoiceResult(budi);
        // 4、批量上传海关缴款书抵扣勾选
        JSONObject a = this.batchUploadDeductHg();
        // 5、查询海关缴款勾选抵扣结果
        this.deduct5(a);
        // 6、申请查询统计
        JSONObject b = this.deduct6();
        // 7、申请查询处理结果
        this.deduct7(b);
        // 8、申请确认抵扣统计
        JSONObject c = this.deduct8();
        // 9、查询确认抵扣结果
        this.deduct9(c);
        // 10、获取当前税款所属期发票抵扣勾选处理结果
        this.deduct10();
        // 11、获取当前税款所属期海关缴款书抵扣勾选处理结果
        this.deduct11();
        // 12、批量上传增值税代扣代缴完税凭证抵扣勾选
        JSONObject d = this.deduct12();
        // 13、查询增值税代扣代缴完税凭证抵扣勾选处理结果
        this.deduct13(d);
        // 14、获取当前税款所属期代扣代缴完税凭证抵扣勾选处理结果
        this.deduct14();
        // 15、未勾选数据初始化清单下载申请
        JSONObject e = this.deduct15();
        // 16、未勾选清单文件下载申请反馈
        this.deduct16(e);
        // 17、批量上传税务机关代开农产品补录信息
        JSONObject f = this.deduct17();
        // 18、批量上传待处理的农产品发票确认清单
        JSONObject g = this.deduct18();
        // 19、查询批量上传待处理农产品发票确认清单处理结果
        this.deduct19(g);
        // 20、查询批量上传税务机关代开农产品补录信息处理结果
        this.deduct20(f);
        // 21、申请注销勾选
        this.deduct21();
        // 22、申请税款所属期变更
        this.deduct22();
        // 23、汇总纳税人机构列表查询
        this.deduct23();
        // 24、发票农产品商品编码列表查询
        this.deduct24();
        // 25、总分机构汇总勾选确认
        this.deduct25();
    }

    /**
     * Last call of testDeductAbility. In that sequence, each upload or apply step returns its
     * reply so that the matching result query can read pclsh from it. batchUploadDeductInvoice
     * feeds batchUploadDeductInvoiceResult, batchUploadDeductHg feeds deduct5, and deduct6,
     * deduct8, deduct12 and deduct15 feed deduct7, deduct9, deduct13 and deduct16. deduct17 feeds
     * deduct20, and deduct18 feeds deduct19.
     */
    private void deduct25() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);

        send("ZFJGHZGXQR", "总分机构汇总勾选确认", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * Standalone lookup keyed by nsrsbh and gfsbh.
     */
    private void deduct24() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);

        send("CXFPNCPSPBMLB", "查询发票农产品商品编码列表", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * Standalone lookup keyed by nsrsbh and gfsbh.
     */
    private void deduct23() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);

        send("HZNSRJGLBCX", "汇总纳税人机构列表查询", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * bgsq is a fixed period string; the reply is only logged.
     */
    private void deduct22() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("bgsq", "202308");

        send("SQSKSSQBG", "申请税款所属期变更", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * sqbz 1 is a constant; the reply is only logged.
     */
    private void deduct21() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("sqbz", "1");

        send("SQZXGX", "申请注销勾选", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * Reads pclsh from deduct17's reply. testDeductAbility calls it after deduct19, so the two
     * uploads are queried in reverse order of sending.
     */
    private void deduct20(JSONObject f) {
        if (f != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", f.getString("pclsh"));

            send("CXPLSCSWJGDKNCPFPBLXXCLJG", "查询批量上传待处理农产品发票确认清单处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * Reads pclsh from deduct18's reply. Nothing is sent when that reply is null.
     */
    private void deduct19(JSONObject g) {
        if (g != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", g.getString("pclsh"));

            send("CXPLSCDCLNCPFPQRQDCLJG", "查询批量上传待处理农产品发票确认清单处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * One fpmx entry with fplx 10 and an empty fpdm, sent with ncplx 1 and gxlxDm 13. Its reply
     * feeds deduct19.
     */
    private JSONObject deduct18() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("ncplx", "1");
        body.put("gxlxDm", "13");
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230901");
        obj.put("fpdm", "");
        obj.put("fphm", "22157000000001227523");
        obj.put("fplx", "10");
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLSCDCLNCPFPQRQD", "批量上传待处理农产品发票确认清单", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * The entry carries yxdkse 10, and ncpbfje and ncpbfse of 5 each. It shares fphm with
     * deduct18, and its reply feeds deduct20.
     */
    private JSONObject deduct17() {
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230901");
        obj.put("fpdm", "");
        obj.put("fphm", "22157000000001227523");
        obj.put("fplx", "01");
        obj.put("yxdkse", 10);
        obj.put("ncpbfje", 5);
        obj.put("ncpbfse", 5);
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLSCSWJGDKNCPFPBLXX", "批量上传税务机关代开农产品补录信息", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 16、未勾选清单文件下载申请反馈
     */
    private void deduct16(JSONObject e) {
        // Nothing is sent when deduct15 returned null. Only packageno 1 is asked for, so later
        // packages are never requested.
        if (e != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", e.getString("pclsh"));
            body.put("packageno", "1");

            send("WGXSJCSHQDXZSQFKDKGX", "未勾选数据初始化清单下载申请反馈",  body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 15、未勾选数据初始化清单下载申请
     */
    private JSONObject deduct15() {
        // ywlx and pzzl are constants. The pclsh in its reply drives deduct16.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("ywlx", "01");
        body.put("pzzl", "01");

        return send("WGXSJCSHQDXZSQDKGX", "未勾选数据初始化清单下载申请", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 14、获取当前税款所属期代扣代缴完税凭证抵扣勾选处理结果
     */
    private void deduct14() {
        // Keyed by kjywrsbh, given the same taxpayer id, as deduct12 is.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("kjywrsbh", this.nsrsbh);
        send("HQDQSKSSQDKDJWSPZDKGXCLJG", "获取当前税款所属期代扣代缴完税凭证抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 13、查询增值税代扣代缴完税凭证抵扣勾选处理结果
     */
    private void deduct13(JSONObject d) {
        // Reads pclsh from deduct12's reply. Nothing is sent when that reply is null.
        if (d != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", d.getString("pclsh"));
            send("CXZZSDKDJWSPZDKGXCLJG", "查询增值税代扣代缴完税凭证抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 12、批量上传增值税代扣代缴完税凭证抵扣勾选
     */
    private JSONObject deduct12() {
        // One dkdjmx entry whose bkjnsrsbh is again this taxpayer. The pclsh in its reply drives
        // deduct13.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("kjywrsbh", this.nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray dkdjmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("dkdjwspzh", "353015220400121173");
        obj.put("tfrq", "20230922");
        obj.put("bkjnsrsbh", this.nsrsbh);
        dkdjmx.add(obj);
        body.put("dkdjmx", dkdjmx);

        return send("PLSCZZSDKDJWSPZDKGX", "批量上传增值税代扣代缴完税凭证抵扣勾选", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 11、获取当前税款所属期海关缴款书抵扣勾选处理结果
     */
    private void deduct11() {
        // Standalone lookup keyed by nsrsbh and gfsbh.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);

        send("HQDQSKSSQHGJKSDKGXCLJG", "获取当前税款所属期海关缴款书抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 10、获取当前税款所属期发票抵扣勾选处理结果
     */
    private void deduct10() {
        // Standalone lookup keyed by nsrsbh and gfsbh.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);

        send("HQDQSKSSQFPDKGXCLJG", "获取当前税款所属期发票抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 9、查询确认抵扣结果
     */
    private void deduct9(JSONObject c) {
        // Reads pclsh from deduct8's reply. Nothing is sent when that reply is null.
        if (c != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", c.getString("pclsh"));

            send("CXQRTJCLJG", "查询确认抵扣统计处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 8. 申请确认抵扣统计
     */
    private JSONObject deduct8() {
        // sqbz 1 is a constant. The pclsh in its reply drives deduct9.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("sqbz", "1");

        return send("SQQRDKTJ", "申请确认抵扣统计", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 7、查询抵扣统计处理结果
     */
    private void deduct7(JSONObject b) {
        // Reads pclsh from deduct6's reply. Nothing is sent when that reply is null.
        if (b != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", b.getString("pclsh"));

            send("CXTJCLJG", "申请抵扣统计查询处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 6、申请查询统计
     */
    private JSONObject deduct6() {
        // Same body as deduct8, under a different API code. The pclsh in its reply drives deduct7.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("sqbz", "1");

        return send("SQCXDKTJ", "申请抵扣统计", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 5、查询海关缴款勾选抵扣结果
     */
    private void deduct5(JSONObject a) {
        // Reads pclsh from batchUploadDeductHg's reply. Nothing is sent when that reply is null.
        if (a != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", a.getString("pclsh"));

            send("CXHGJKSDKGXCLJG", "查询海关缴款书抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 4、批量上传海关缴款书抵扣勾选
     */
    private JSONObject batchUploadDeductHg() {
        // One hgjksmx entry with gxlxDm 01. The pclsh in its reply drives deduct5.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray hgjksmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("jkshm", "020220231000137685-L01");
        obj.put("tfrq", "20230703");
        hgjksmx.add(obj);
        body.put("hgjksmx", hgjksmx);

        return send("PLHGJKSDKGX", "批量上传海关缴款书抵扣勾选", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 3、处理结果查询-增值税抵扣勾选
     */
    private void batchUploadDeductInvoiceResult(JSONObject budi) {
        // Reads pclsh from batchUploadDeductInvoice's reply. Nothing is sent when that reply is
        // null.
        if (budi != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", budi.getString("pclsh"));

            send("CXFPDKGXCLJG", "查询发票抵扣勾选处理结果", body, this.deduct_url, this.deduct_ylbm);
        }
    }

    /**
     * 2、批量上传抵扣发票
     */
    private JSONObject batchUploadDeductInvoice() {
        // One fpmx entry with gxlxDm 01. Its fpdm, fphm and kprq are the same values that
        // queryStatusInvoice sends.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        body.put("gxlxDm", "01");
        JSONArray fpmx = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("kprq", "20230914");
        obj.put("fpdm", "4403231130");
        obj.put("fphm", "03847350");
        obj.put("fplx", "01");
        fpmx.add(obj);
        body.put("fpmx", fpmx);

        return send("PLFPDKGX", "批量上传抵扣发票", body, this.deduct_url, this.deduct_ylbm);
    }

    /**
     * 1、获取当前税款所属期信息
     */
    private void getTaxPeriod() {
        // The first deduction call, keyed by nsrsbh and gfsbh. Its reply is only logged.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gfsbh", this.nsrsbh);
        send("HQDQSKSSQYDQSKSSQTJZT", "获取当前收款所属期与当期税款所属期统计状态", body, this.deduct_url, this.deduct_ylbm);
    }


    /**
     * 发票归集接口
     */
    private void testCollectAbility() {
        // 1、批量发票下载申请
        JSONObject bdia = this.batchDownloadInvoiceApply();
        // 2、批量发票下载申请反馈
        this.batchDownloadInvoiceFeedback(bdia);
        // 3、查询增量下载发票信息
        this.queryIncrementInvoice();
        // 4、发票风险信息查询
        this.queryRiskInvoice();
        // 5、发票用途信息查询
        this.queryStatusInvoice();
        // 6、批量取得数字化电子发票申请下载
        JSONObject bdxa = this.batchDownloadXmlApply();
        // 7、取得批量（xml）文件申请结果反馈
        this.batchDownloadXmlFeedback(bdxa);
        // 8、批量出口转内销发票信息查询
        this.batchCkznxQuery();
        // 9、批量出口转内销海关缴款书信息查询
        this.batchCkznxHgQuery();
        // 10、批量增值税代扣代缴完税凭证下载申请
        JSONObject bvda = this.batchVatDkdjWsDownloadApply();
        // 11、批量增值税代扣代缴完税凭证下载申请反馈
        this.batchVatDkdjWsDownloadFeedback(bvda);
        // 12、查询增量下载增值税代扣代缴完税凭证信息
        this.queryIncrementVatDkdj();
        // 13、批量下载消费税代扣代缴完税凭证申请下载
        JSONObject bxda = this.batchXfsDkdjDownloadApply();
        // 14、批量下载消费税代扣代缴完税凭证申请反馈下载
        this.batchXfsDkdjDownloadFeedback(bxda);
        // 15、查询增量下载消费税代扣代缴完税凭证信息
        this.queryIncrementXfsDkdj();
        // 16、批量海关缴款书申请下载
        JSONObject bhda = this.batchHgDownloadApply();
        // 17、批量海关缴款书下载申请反馈
        this.batchHgDownloadFeedback(bhda);
        // 18、查询增量下载海关缴款书信息
        this.queryIncrementHg();
    }

    /**
     * 18、查询增量下载海关缴款书信息
     */
    private void queryIncrementHg() {
        // Last call of testCollectAbility. Each apply step there returns its reply for the
        // following feedback step. batchDownloadInvoiceApply and batchDownloadXmlApply pass lsh,
        // and the other three download applies pass pclsh. The query steps in between depend on
        // nothing.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gjrq", "20230920");

        send("CXZLXZHGJKSXX", "查询增量下载海关缴款书信息", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 17、批量海关缴款书下载申请反馈
     */
    private void batchHgDownloadFeedback(JSONObject bhda) {
        // Reads pclsh from batchHgDownloadApply's reply and asks for packageno 1 only. Nothing is
        // sent when that reply is null.
        if (bhda != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", bhda.getString("pclsh"));
            body.put("packageno", "1");

            send("PLHGJKSXZSQFK", "批量海关缴款书下载申请反馈", body, this.collect_url, this.collect_ylbm);
        }
    }

    /**
     * 16、批量海关缴款书申请下载
     */
    private JSONObject batchHgDownloadApply() {
        // A fixed start and end range in tfrqq and tfrqz. The pclsh in its reply drives
        // batchHgDownloadFeedback.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");

        return send("PLHGJKSXZSQ", "批量海关缴款书下载申请", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 15、查询增量下载消费税代扣代缴完税凭证信息
     */
    private void queryIncrementXfsDkdj() {
        // gjrq is fixed, and bkjnsrsbh repeats the taxpayer id.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gjrq", "20230920");
        body.put("bkjnsrsbh", this.nsrsbh);

        send("CXZLXZXFSDKDJWSPZXX", "查询增量下载消费税代扣代缴完税凭证信息", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 14、批量下载消费税代扣代缴完税凭证申请反馈下载
     */
    private void batchXfsDkdjDownloadFeedback(JSONObject result) {
        // Reads pclsh from batchXfsDkdjDownloadApply's reply, packageno 1 only. Nothing is sent
        // when that reply is null.
        if (result != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", result.getString("pclsh"));
            body.put("packageno", "1");

            send("PLXFSDKDJWSPZXZSQFK", "批量消费税代扣代缴完税凭证下载申请反馈", body, this.collect_url, this.collect_ylbm);
        }
    }

    /**
     * 13、批量下载消费税代扣代缴完税凭证申请下载
     */
    private JSONObject batchXfsDkdjDownloadApply() {
        // A range in tfrqq and tfrqz plus bkjnsrsbh. The pclsh in its reply drives the next step.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");
        body.put("bkjnsrsbh", this.nsrsbh);

        return send("PLXFSDKDJWSPZXZSQ", "批量消费税代扣代缴完税凭证下载申请", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 12、查询增量下载增值税代扣代缴完税凭证信息
     */
    private void queryIncrementVatDkdj() {
        // gjrq and packageno are fixed, with kjywrsbh set to the taxpayer id.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gjrq", "20230920");
        body.put("kjywrsbh", this.nsrsbh);
        body.put("packageno", "1");

        send("CXZLXZZZSDKDJWSPZXX", "查询增量下载增值税代扣代缴完税凭证信息", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 11、批量增值税代扣代缴完税凭证下载申请反馈
     */
    private void batchVatDkdjWsDownloadFeedback(JSONObject result) {
        // Reads pclsh from batchVatDkdjWsDownloadApply's reply, packageno 1 only. Nothing is sent
        // when that reply is null.
        if (result != null){
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("pclsh", result.getString("pclsh"));
            body.put("packageno", "1");

            send("PLZZSDKDJWSPZXZSQFK", "批量增值税代扣代缴完税凭证下载申请反馈", body, this.collect_url, this.collect_ylbm);
        }
    }

    /**
     * 10、批量增值税代扣代缴完税凭证下载申请
     */
    private JSONObject batchVatDkdjWsDownloadApply() {
        // Keyed by kjywrsbh only, with no nsrsbh key. The pclsh in its reply drives the next step.
        JSONObject body = new JSONObject();
        body.put("kjywrsbh", this.nsrsbh);
        body.put("tfrqq", "20230101");
        body.put("tfrqz", "20230131");

        return send("PLZZSDKDJWSPZXZSQ", "批量增值税代扣代缴完税凭证下载申请", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 9、批量出口转内销海关缴款书信息查询
     */
    private void batchCkznxHgQuery() {
        // Range query over sjgjrqq and sjgjrqz; the reply is only logged.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjgjrqq", "20230101");
        body.put("sjgjrqz", "20230131");

        send("PLCKZNXHGJKSXXCX", "批量出口转内销海关缴款书信息查询", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 8、批量出口转内销发票信息查询
     */
    private void batchCkznxQuery() {
        // Same range as batchCkznxHgQuery, plus fplx 01.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("sjgjrqq", "20230101");
        body.put("sjgjrqz", "20230131");
        body.put("fplx", "01");

        send("PLCKZNXFPXXCX", "批量出口转内销发票信息查询", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 7、取得批量（xml）文件申请结果反馈
     */
    private void batchDownloadXmlFeedback(JSONObject bdxa) {
        // A random UUID string is sent when lsh is missing or empty. The step is skipped only when
        // batchDownloadXmlApply returned null.
        if (bdxa != null){
            String lsh = bdxa.getString("lsh");
            if (StringUtils.isEmpty(lsh)){
                lsh = UUID.randomUUID();
            }
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("lsh", lsh);
            body.put("packageno", "1");

            send("FPWJSQJGFK", "取得批量数字化电子发票文件申请结果反馈", body, this.collect_url, this.collect_ylbm);
        }
    }

    /**
     * 6、批量取得数字化电子发票申请下载
     */
    private JSONObject batchDownloadXmlApply() {
        // The single request object is wrapped in a one-element JSONArray. The lsh in its reply
        // drives batchDownloadXmlFeedback.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fpdm", "");
        body.put("fphm", "22157000000001227523");
        body.put("kprq", "2023-09-07 13:11:11");
        body.put("xsfsbh", this.nsrsbh);
        body.put("gmfsbh", this.nsrsbh);
        body.put("sqrsbh", this.nsrsbh);
        JSONArray array = new JSONArray();
        array.add(body);

        return send("FPWJSQXZ", "取得批量数字化电子发票(xml)文件申请下载", array, this.collect_url, this.collect_ylbm);
    }

    /**
     * 5、发票用途信息查询
     */
    private void queryStatusInvoice() {
        // Looks up the same fpdm, fphm and kprq that batchUploadDeductInvoice uploads.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fplx", "01");
        body.put("fpdm", "4403231130");
        body.put("fphm", "03847350");
        body.put("kprq", "20230914");

        send("FPZTXXCX", "发票用途信息查询", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 4、发票风险信息查询
     */
    private void queryRiskInvoice() {
        // A range in qsrq and zzrq, with pagesize 50 sent as a string.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("fplx", "01");
        body.put("qsrq", "20230101");
        body.put("zzrq", "20230131");
        body.put("pagesize", "50");

        send("FPTSTXXXCX", "发票风险信息查询", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 3、查询增量下载发票信息
     */
    private void queryIncrementInvoice() {
        // gjrq, kprqz and packageno are fixed; the reply is only logged.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("gjrq", "20230920");
        body.put("kprqz", "20230131");
        body.put("fplx", "01");
        body.put("sjlx", "1");
        body.put("packageno", "1");

        send("CXZLXZFPXX", "查询增量下载发票信息", body, this.collect_url, this.collect_ylbm);
    }

    /**
     * 2、批量发票下载申请反馈
     */
    private void batchDownloadInvoiceFeedback(JSONObject result) {
        // Passes lsh on unchanged, with no random fallback, unlike batchDownloadXmlFeedback.
        // Nothing is sent when the apply returned null.
        if (result != null){
            String lsh = result.getString("lsh");
            JSONObject body = new JSONObject();
            body.put("nsrsbh", this.nsrsbh);
            body.put("packageno", "1");
            body.put("lsh", lsh);
            send("PLFPXZSQFK", "批量发票下载申请反馈", body, this.collect_url, this.collect_ylbm);
        }
    }

    /**
     * 1、批量发票下载申请
     */
    private JSONObject batchDownloadInvoiceApply() {
        // A range in kprqq and kprqz for fplx 01. The lsh in its reply drives
        // batchDownloadInvoiceFeedback.
        JSONObject body = new JSONObject();
        body.put("nsrsbh", this.nsrsbh);
        body.put("kprqq", "20230101");
        body.put("kprqz", "20230131");
        body.put("fplx", "01");
        body.put("sjlx", "1");

        return send("PLFPXZSQ", "批量发票下载申请", body, this.collect_url, this.collect_ylbm);
    }


    /**
     * The single transport for every batch step. It returns the decrypted reply parsed as a
     * JSONObject, or null on any failure, and callers treat null as a reason to skip dependent
     * steps. It reads the leqisecret and leqiid fields, so batchRun must have filled them first,
     * and it appends every stage to the sysOut field.
     */
    private JSONObject send(String type, String typeName, JSON body, String url, String ylbm) {
        sysOut.append("开始测试... 接口名称：").append(typeName).append(",接口编码：").append(type).append('\n');
        try {
            // The JSON text of body is passed to SM4Util.encryptEcb with leqisecret as the key.
            // The returned string, not the JSON, becomes the request entity, which is why
            // Content-Type is text/plain.
            String content = SM4Util.encryptEcb(this.leqisecret, body.toJSONString());
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            // The same platform id goes into both jrdwptbh and sydwptbh, and sxcxbz is always 1.
            headers.put("jrdwptbh", this.leqiid);
            headers.put("sydwptbh", this.leqiid);
            headers.put("ylbm", ylbm);
            headers.put("sxcxbz", "1");
            // Plain concatenation. For a base URL ending in a slash, type CXSXED yields that URL
            // followed directly by CXSXED. Without the trailing slash, the code is glued onto the
            // last path segment.
            String reqUrl = url + type;
            // The log shows the base URL rather than reqUrl, and it prints the plain body before
            // the encrypted form.
            sysOut.append("请求乐企接口地址：").append(url).append('\n');
            sysOut.append("请求乐企接口原始参数：").append(body.toString()).append('\n');
            sysOut.append("请求乐企接口加密参数：").append(content).append('\n');
            // Both timeout arguments are 15000, in whatever unit HttpUtil.doPost uses. The raw
            // reply text is logged before any parsing.
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            sysOut.append("乐企接口响应原始结果 :").append(result).append('\n');
            try {
                // The reply must have the shape body, then Response, then Data. A missing level
                // makes the next getJSONObject or getString call fail on null, and a Data string
                // that cannot be decrypted fails in decryptEcb. All of these are caught below and
                // logged.
                JSONObject resultJson = JSONObject.parseObject(result);
                JSONObject responseBody = resultJson.getJSONObject("body");
                JSONObject Response = responseBody.getJSONObject("Response");
                String Data = Response.getString("Data");
                // Data is decrypted with the same key that encrypted the request.
                String decodeResult = SM4Util.decryptEcb(this.leqisecret, Data);
                sysOut.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
                sysOut.append("结束测试...").append("\n");
                // Decrypted text that is a JSON array rather than an object makes parseObject
                // throw, so the method returns null.
                return  JSONObject.parseObject(decodeResult);
            }catch (Exception e){
                // e.getMessage() can be null, in which case StringBuilder appends the text null
                // after the error prefix.
                sysOut.append("出错：").append(e.getMessage()).append("\n");
                return null;
            }
        } catch (Exception e) {
            // Failures in encryption or in the POST itself are logged here too and also yield
            // null. Nothing is rethrown, so a batch always moves on to its next step.
            sysOut.append("出错：").append(e.getMessage()).append("\n");
        }
        return null;
    }

    /**
     * Twin of send for runOne, with identical request and reply handling. The key and platform id
     * come from p under the keys leqisecret and leqiid, and the log goes to sysOut1, so it uses no
     * field of this plugin.
     */
    private JSONObject send2(String type, String typeName, JSON body, String url, String ylbm, JSONObject p, StringBuilder sysOut1) {
        sysOut1.append("开始测试... 接口名称：").append(typeName).append(",接口编码：").append(type).append("\n");
        try {
            // The key is read from p on each use, here and again for decryption below.
            String content = SM4Util.encryptEcb(p.getString("leqisecret"), body.toJSONString());
            StringEntity httpEntity = new StringEntity(content, "UTF-8");
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            // Both platform-id headers take the same value from p.
            headers.put("jrdwptbh", p.getString("leqiid"));
            headers.put("sydwptbh", p.getString("leqiid"));
            headers.put("ylbm", ylbm);
            headers.put("sxcxbz", "1");
            // Same plain concatenation as in send, so http_url must end where the code should
            // begin.
            String reqUrl = url + type;
            sysOut1.append("请求乐企接口地址：").append(url).append("\n");
            sysOut1.append("请求乐企接口原始参数：").append(body.toString()).append("\n");
            sysOut1.append("请求乐企接口加密参数：").append(content).append("\n");
            // Same timeouts as send. The raw reply is logged into the caller's buffer.
            String result = HttpUtil.doPost(reqUrl, null, headers, httpEntity, 15000, 15000);
            sysOut1.append("乐企接口响应原始结果 :").append(result).append("\n");
            try {
                // Same body, Response, Data unwrapping as send; any missing level is caught and
                // logged as an error.
                JSONObject resultJson = JSONObject.parseObject(result);
                JSONObject responseBody = resultJson.getJSONObject("body");
                JSONObject Response = responseBody.getJSONObject("Response");
                String Data = Response.getString("Data");
                String decodeResult = SM4Util.decryptEcb(p.getString("leqisecret"), Data);
                sysOut1.append("乐企接口响应解密结果 :").append(decodeResult).append("\n");
                sysOut1.append("结束测试...").append("\n");
                return  JSONObject.parseObject(decodeResult);
            }catch (Exception e){
                sysOut1.append("出错：").append(e.getMessage()).append('\n');
                return null;
            }
        } catch (Exception e) {
            // Errors before or during the POST are logged and end in a null return, so runOne
            // always reaches the line that writes the log to the form.
            sysOut1.append("出错：").append(e.getMessage()).append('\n');
        }
        return null;
    }
}
