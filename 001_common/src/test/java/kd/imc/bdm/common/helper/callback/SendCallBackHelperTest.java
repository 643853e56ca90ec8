/*
 * Exercises the callback helper end to end against the fixture. The cases cover error callbacks
 * that write an invsm_callback_log row and post to the business-system stub. They also cover
 * bill-level end callbacks that share one log row and push its id onto imc.sim.api_queue. Retries
 * are driven by the log's retry_times, the botp setting updates the source bill instead of
 * posting, and the timeout setting is read from config.
 */
package kd.imc.bdm.common.helper.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageQueue;
import kd.bos.servicehelper.MemoryStore;
import kd.imc.bdm.common.CallbackFixture;
import kd.imc.bdm.common.dto.CallbackLogVo;

import org.junit.jupiter.api.Test;

import stubs.biz.BusinessSystemStub;

class SendCallBackHelperTest extends CallbackFixture {

    /**
     * Fails the test unless the store holds exactly one callback log row, then returns that row.
     */
    private static DynamicObject onlyLog() {
        List<DynamicObject> logs = MemoryStore.rows("invsm_callback_log");
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    @Test
    void errorIsLoggedAndCalledBackToTheBusinessSystem() {
        // The log row takes bill number BILL1 and status 0. The stub receives return code 9999
        // with the bill number both at the top level and inside data.
        SendCallBackHelper.normalExecuteErrorCallBack("开票失败", invoice, "FPKJ.OPEN", "3std1_sys", url);

        DynamicObject log = onlyLog();
        assertEquals("2", log.getString("callbacktype"));
        assertEquals("BILL1", log.getString("callbackbillno"));
        assertEquals("0", log.getString("callback_status"));
        JSONObject callback = received(0);
        assertEquals("9999", callback.getString("returnCode"));
        assertEquals("BILL1", callback.getString("billNo"));
        assertEquals("FPKJ.OPEN", callback.getString("interfaceCode"));
        assertEquals("INV010", callback.getJSONObject("data").getString("invoiceNo"));
        assertEquals("BILL1", callback.getJSONObject("data").getString("billNo"));
    }

    @Test
    void errorOfAnInvoiceBuyerUsesItsOwnBillNoAndTheRpaCode() {
        // Buyer type 0 switches the log to type 1, keyed by the invoice's own billno INVBILL10,
        // and this message yields return code 2001.
        invoice.set("buyertype", "0");
        SendCallBackHelper.normalExecuteErrorCallBack("红字确认单状态异常:已作废", invoice, "FPKJ.RED", "3std1_sys", url);

        DynamicObject log = onlyLog();
        assertEquals("1", log.getString("callbacktype"));
        assertEquals("INVBILL10", log.getString("callbackbillno"));
        assertEquals("2001", received(0).getString("returnCode"));
    }

    @Test
    void refusedCallbackKeepsTheLogCallingBack() {
        // The access config row is overwritten, under the same id, with a different AES key, so
        // the stub started with KEY is expected to refuse. The log then holds status 1 and a
        // message that starts with the refusal prefix and is cut to at most 80 characters.
        MemoryStore.save(row("invsm_app_access_config", "id", MemoryStore.rows("invsm_app_access_config").get(0).getPkValue(),
                "code", "3std1_sys", "skey", "fedcba0987654321", "enable", true));
        SendCallBackHelper.normalExecuteErrorCallBack("开票失败", invoice, "FPKJ.OPEN", "3std1_sys", url);

        DynamicObject log = onlyLog();
        assertEquals("1", log.getString("callback_status"));
        assertTrue(log.getString("callback_message").startsWith("回调方返回失败:"));
        assertTrue(log.getString("callback_message").length() <= 80);
    }

    @Test
    void invoiceOfABillSharesTheBillsLogRowOnTheQueue() {
        // A second invoice, 11, is related to the same bill 50. Both end callbacks land on one log
        // row of type 3 that keeps the first invoice number INV010. The last queued message
        // carries that row's id and system code, and nothing is posted to the stub directly.
        invoice(11L, "INV011", "0", new BigDecimal("50"));
        relate(50L, 11L);
        SendCallBackHelper.invoiceAllEndCallback(invoice, "3std1_sys", "FPKJ.OPEN", url, "开票失败");
        // The second sim_vatinvoice row is invoice 11 in this test. It is passed with no error
        // message.
        SendCallBackHelper.invoiceAllEndCallback(MemoryStore.load("sim_vatinvoice", null)[1], "3std1_sys", "FPKJ.OPEN", url, null);

        DynamicObject log = onlyLog();
        assertEquals("3", log.getString("callbacktype"));
        assertEquals("INV010", log.getString("invoiceno"));
        // The stored message is null after both calls.
        assertEquals(null, log.getString("callback_message"));
        List<String> queued = MessageQueue.messages("imc.sim.api_queue");
        CallbackLogVo last = JSON.parseObject(queued.get(queued.size() - 1), CallbackLogVo.class);
        assertEquals(log.getPkValue(), last.getId());
        assertEquals("3std1_sys", last.getBusinessSystemCode());
        assertEquals("BILL1", MemoryStore.rows("invsm_callback_log").get(0).getString("callbackbillno"));
        assertTrue(BusinessSystemStub.RECEIVED.isEmpty());
    }

    @Test
    void invoiceWithoutBillTakesTheErrorTheQueueOrItsBlueInvoicesBills() {
        // First case, an invoice related to no bill: with an error message the log is of type 2
        // and the stub is posted once.
        MemoryStore.clear();
        DynamicObject blue = invoice(20L, "INV020", "0", new BigDecimal("100"));
        MemoryStore.save(row("invsm_app_access_config", "code", "3std1_sys", "skey", KEY, "enable", true));
        SendCallBackHelper.invoiceAllEndCallback(blue, "3std1_sys", "FPKJ.OPEN", url, "开票失败");
        assertEquals("2", onlyLog().getString("callbacktype"));
        assertEquals(1, BusinessSystemStub.RECEIVED.size());

        // Second case: with no access config row and an empty error, the log is of type 0 and one
        // more message is queued.
        MemoryStore.clear();
        MemoryStore.save(blue);
        int queued = MessageQueue.messages("imc.sim.api_queue").size();
        SendCallBackHelper.invoiceAllEndCallback(blue, "3std1_sys", "FPKJ.OPEN", url, "");
        assertEquals("0", onlyLog().getString("callbacktype"));
        assertEquals(queued + 1, MessageQueue.messages("imc.sim.api_queue").size());

        // Third case: a red invoice, issuetype 1 and amount -100, names INV020 as its original,
        // which is related to bill 50. The log is filed under FPKJ.RED with BILL1 as bill number
        // and the red invoice's own number.
        MemoryStore.clear();
        MemoryStore.save(blue);
        relate(50L, 20L);
        DynamicObject red = invoice(21L, "INV021", "0", new BigDecimal("-100"));
        red.set("issuetype", "1");
        red.set("originalinvoicecode", "");
        red.set("originalinvoiceno", "INV020");
        SendCallBackHelper.invoiceAllEndCallback(red, "3std1_sys", "FPKJ.OPEN", url, "");
        DynamicObject log = onlyLog();
        assertEquals("FPKJ.RED", log.getString("business_type"));
        assertEquals("BILL1", log.getString("callbackbillno"));
        assertEquals("INV021", log.getString("invoiceno"));
    }

    @Test
    void loggedCallbackIsResentAtMostThreeTimes() {
        // A log already at retry_times 2 is resent once, reaching 3, with return code 0 and the
        // bill number in data. A further run leaves the count at 3 and posts nothing, so three is
        // the cap.
        DynamicObject log = row("invsm_callback_log", "business_fid", 10L, "business_type", "FPKJ.OPEN", "business_system_code", "3std1_sys",
                "callbackbillno", "BILL1", "callback_url", url, "callback_message", "", "retry_times", 2);
        MemoryStore.save(log);
        SendCallBackHelper.handlerErrorCallBackTask(MemoryStore.load("invsm_callback_log", null)[0]);
        assertEquals(3, onlyLog().getInt("retry_times"));
        assertEquals("0", received(0).getString("returnCode"));
        assertEquals("BILL1", received(0).getJSONObject("data").getString("billNo"));

        SendCallBackHelper.handlerErrorCallBackTask(onlyLog());
        assertEquals(3, onlyLog().getInt("retry_times"));
        assertEquals(1, BusinessSystemStub.RECEIVED.size());
    }

    @Test
    void successCallbackThatFailedOrWasRefusedIsResentAsSuccess() {
        // The first run targets port 1, where the stubs are not listening, so nothing arrives.
        MemoryStore.save(row("invsm_callback_log", "business_fid", 10L, "business_type", "FPKJ.OPEN", "business_system_code", "3std1_sys",
                "callbackbillno", "BILL1", "callback_url", "http://127.0.0.1:1/callback", "retry_times", 0));
        SendCallBackHelper.handlerErrorCallBackTask(onlyLog());
        Object configId = MemoryStore.rows("invsm_app_access_config").get(0).getPkValue();
        // The key swap makes the stub refuse the second run. Restoring KEY lets the third run
        // deliver a success, and three runs from 0 leave retry_times at 3.
        MemoryStore.save(row("invsm_app_access_config", "id", configId, "code", "3std1_sys", "skey", "fedcba0987654321", "enable", true));
        DynamicObject log = onlyLog();
        log.set("callback_url", url);
        SendCallBackHelper.handlerErrorCallBackTask(log);
        assertTrue(BusinessSystemStub.RECEIVED.isEmpty());

        MemoryStore.save(row("invsm_app_access_config", "id", configId, "code", "3std1_sys", "skey", KEY, "enable", true));
        SendCallBackHelper.handlerErrorCallBackTask(onlyLog());
        assertEquals("0", received(0).getString("returnCode"));
        assertEquals(3, onlyLog().getInt("retry_times"));
    }

    @Test
    void botpSystemIsCalledBackThroughItsSourceBills() {
        // The botp_bill_need_error_callback setting for 3std1_sys sends the callback through the
        // source bill. The log counts one try, nothing is posted, and BILL1 gets callbackstatus 2
        // and invoice number INV010.
        config("botp_bill_need_error_callback", "3std1_sys", "1");
        MemoryStore.save(row("invsm_callback_log", "business_fid", 10L, "business_type", "FPKJ.OPEN", "business_system_code", "3std1_sys",
                "callback_message", "开票失败", "retry_times", 0));
        SendCallBackHelper.handlerErrorCallBackTask(MemoryStore.load("invsm_callback_log", null)[0]);

        assertEquals(1, onlyLog().getInt("retry_times"));
        assertTrue(BusinessSystemStub.RECEIVED.isEmpty());
        DynamicObject bill = MemoryStore.rows("bdm_original_bill").get(0);
        assertEquals("2", bill.getString("callbackstatus"));
        assertEquals("INV010", bill.getString("invoiceno"));
    }

    @Test
    void callbackTimeoutIsTheSettingOrTenMinutes() {
        // With no param_config row the timeout is 600000 ms, ten minutes. A
        // sim_callback_request_timeout row of 5000 replaces it.
        assertEquals(600000, SendCallBackHelper.getCallBackTimeOut());
        config("param_config", "sim_callback_request_timeout", "5000");
        assertEquals(5000, SendCallBackHelper.getCallBackTimeOut());
    }
}
