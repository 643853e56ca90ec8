/*
 * Drives LqptTestPlugin through three toolbar items against a local platform stub that all tests
 * share. startPlatform starts the stub once, builds the base url from its port and fills an
 * emptied MemoryStore with four lqpt_config rows. form then builds a plugin whose model already
 * holds the tax number, platform id and key. baritemap sends a request class named on the form,
 * baritemap1 runs the batch test into the result field, and baritemap2 calls one interface by its
 * code.
 */
package kd.imc.bdm.formplugin.lqpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.servicehelper.MemoryStore;
import kd.imc.bdm.lqpt.model.request.base.SlvRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.leqi.LeqiPlatformStub;

class LqptTestPluginTest {

    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    private static final String TAX_NO = "91110000MA01TEST01";
    /**
     * Static because the stub starts once in startPlatform and stops in stopPlatform. url keeps
     * the path that LqptService appends interface codes to, so CXKYSL is posted to
     * .../access/v2/invoke/CXKYSL.
     */
    private static HttpServer platform;
    private static String url;

    @BeforeAll
    static void startPlatform() throws Exception {
        // The port actually in use is read back from the server address on the next line, not
        // taken from the 0 passed here.
        platform = LeqiPlatformStub.start(0, "LQ0001", SECRET);
        url = "http://127.0.0.1:" + platform.getAddress().getPort() + "/access/v2/invoke/";
        // Cleared only once for the class, so the four config rows saved below are the only
        // lqpt_config entries present.
        MemoryStore.clear();
        String[][] config = {{"url", url}, {"leqiid", "LQ0001"}, {"leqisecret", SECRET}, {"ylbm", "01"}};
        for (String[] pair : config) {
            DynamicObject row = new DynamicObject("bdm_imc_config");
            row.set("type", "lqpt_config");
            row.set("key", pair[0]);
            row.set("value", pair[1]);
            MemoryStore.save(row);
        }
    }

    @AfterAll
    static void stopPlatform() {
        platform.stop(0);
    }

    /**
     * fields holds name/value pairs in turn, so form("type", X, "message", Y) sets type to X and
     * message to Y after the three fixed values; an odd count throws at fields[i + 1].
     */
    private static LqptTestPlugin form(String... fields) {
        LqptTestPlugin plugin = new LqptTestPlugin();
        plugin.registerListener(new EventObject(plugin));
        plugin.getModel().setValue("nsrsbh", TAX_NO);
        plugin.getModel().setValue("leqiid", "LQ0001");
        plugin.getModel().setValue("leqisecret", SECRET);
        for (int i = 0; i < fields.length; i += 2) {
            plugin.getModel().setValue(fields[i], fields[i + 1]);
        }
        return plugin;
    }

    @Test
    void requestClassIsSentThroughLqptService() {
        LqptTestPlugin plugin = form("type", SlvRequest.class.getName(), "message", "{\"nsrsbh\":\"" + TAX_NO + "\"}");
        plugin.itemClick(new ItemClickEvent(plugin, "baritemap"));
        String shown = plugin.getView().getMessage();
        assertTrue(shown.contains("\"code\":\"0000\""), shown);
        assertTrue(shown.contains("\"slzsl\":\"0.13\""), shown);

        // the class and message stay in the page cache for the next click
        plugin.getModel().setValue("type", null);
        plugin.getModel().setValue("message", null);
        // Clearing the shown message first means the equality below can pass only if the second
        // click shows the same text again.
        plugin.getView().showMessage(null);
        plugin.itemClick(new ItemClickEvent(plugin, "baritemap"));
        assertEquals(shown, plugin.getView().getMessage());
    }

    @Test
    void classThatIsNotARequestIsRefused() {
        LqptTestPlugin plugin = form("type", "java.lang.String", "message", "{}");
        // The refusal arrives as a RuntimeException wrapping an IllegalArgumentException, because
        // java.lang.String is not an LqptRequest.
        RuntimeException e = assertThrows(RuntimeException.class, () -> plugin.itemClick(new ItemClickEvent(plugin, "baritemap")));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }

    @Test
    void batchTestsEveryAbilityWithAUrl() {
        LqptTestPlugin plugin = form("collect_url", url, "sim_url", url, "bdcyj_url", url, "hwys_url", url, "cpy_url", url, "bdcxs_url", url);
        plugin.itemClick(new ItemClickEvent(plugin, "baritemap1"));
        String result = (String) plugin.getModel().getValue("result");
        for (String section : new String[]{"归集能力", "开票基础版能力", "开票不动产租赁经营能力", "开票货物运输能力"}) {
            assertTrue(result.contains("--------" + section + "--------"), section);
        }
        assertFalse(result.contains("抵扣勾选能力"));
        assertFalse(result.contains("出错"), result);
        assertTrue(result.contains("乐企接口响应解密结果 :{\"slzslList\""));
        assertTrue(result.contains("接口名称：下载/退回成品油库存,接口编码：XZTHCPYKC"), result);
        // The slice runs from the QDFPSC_BDCXS code to the next "结束测试" marker, so the ptbh check
        // covers only that interface's block.
        String salesUpload = result.substring(result.indexOf("接口编码：QDFPSC_BDCXS"));
        assertTrue(salesUpload.substring(0, salesUpload.indexOf("结束测试")).contains("\"ptbh\":\"LQ0001\""), salesUpload);
    }

    @Test
    void oneInterfaceShowsItsDecryptedAnswerOrTheError() {
        String param = "{\"nsrsbh\":\"" + TAX_NO + "\",\"sjswjgdm\":\"2120108\"}";
        LqptTestPlugin plugin = form("http_url", url, "api_code", "CXNSRJBXX", "api_name", "查询纳税人基本信息", "ylbm", "01", "param", param);
        plugin.itemClick(new ItemClickEvent(plugin, "baritemap2"));
        String result = (String) plugin.getModel().getValue("result");
        // The decrypted answer must repeat param exactly, with the nsrsbh and sjswjgdm pair that
        // was sent.
        assertTrue(result.contains("乐企接口响应解密结果 :" + param), result);

        // Only the form's key changes, while the config row keeps the stub's key, so the expected
        // decrypt error shows that baritemap2 encrypts with the key on the form.
        plugin.getModel().setValue("leqisecret", "fedcba9876543210fedcba9876543210");
        plugin.itemClick(new ItemClickEvent(plugin, "baritemap2"));
        result = (String) plugin.getModel().getValue("result");
        assertTrue(result.contains("request does not decrypt"), result);
        assertTrue(result.contains("出错"), result);
    }
}
