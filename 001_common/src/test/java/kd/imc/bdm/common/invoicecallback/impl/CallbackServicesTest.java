/*
 * Tests three callback services against the fixture's stubs. The per-invoice service picks a
 * business system's callback url and may wait for an all-electronic invoice's files. The per-bill
 * service sends all of a bill's invoices only once each is finished, and for red callbacks only
 * once every original has a red invoice. The project-cloud service answers for PMGT_BILL and
 * compares the bill's source system with the invoice's.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.imc.bdm.common.CallbackFixture;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

import org.junit.jupiter.api.Test;

import stubs.biz.BusinessSystemStub;

class CallbackServicesTest extends CallbackFixture {

    /**
     * The invoice code is always empty, like the fixture invoices' codes.
     */
    private static CallbackLogVo log(String system, String type, String businessType, String invoiceNo) {
        CallbackLogVo log = new CallbackLogVo();
        log.setBusinessSystemCode(system);
        log.setCallbackType(type);
        log.setBusinessType(businessType);
        log.setInvoiceCode("");
        log.setInvoiceNo(invoiceNo);
        return log;
    }

    @Test
    void invoiceIsCalledBackToItsBusinessSystem() {
        InvoiceCallBackServiceImpl service = new InvoiceCallBackServiceImpl();
        // XKQJ has no access config row here, yet support is true and the callback goes to the
        // base64 stub at the url set on the log. Its data carries bill number BILL1.
        CallbackLogVo xkqj = log("XKQJ", "0", "FPKJ.OPEN", "INV010");
        xkqj.setCallbackUrl(base64Url);
        assertTrue(service.support(xkqj));
        assertEquals("0", service.callBack(xkqj, invoice).getCode());
        assertEquals("BILL1", received(0).getJSONObject("data").getString("billNo"));

        // The 3std1_sys config is replaced, under the same id, with an empty main url and two
        // extra urls. The stub records path /callback/two, so the second url is used when the
        // first is empty.
        MemoryStore.save(row("invsm_app_access_config", "id", MemoryStore.rows("invsm_app_access_config").get(0).getPkValue(),
                "code", "3std1_sys", "skey", KEY, "enable", true, "callback_url", "", "callback_url_two", url + "/two", "callback_url_thr", url + "/thr"));
        CallbackLogVo registered = log("3std1_sys", "0", "FPKJ.OPEN", "INV010");
        assertTrue(service.support(registered));
        assertEquals("0", service.callBack(registered, invoice).getCode());
        assertEquals("/callback/two", received(1).getString("path"));
        assertEquals("INV010", received(1).getJSONObject("data").getString("invoiceNo"));
    }

    @Test
    void unknownOrDisabledBusinessSystemIsRefused() {
        InvoiceCallBackServiceImpl service = new InvoiceCallBackServiceImpl();
        CallbackLogVo unknown = log("OTHER", "0", "FPKJ.OPEN", "INV010");
        // OTHER has no config row, so support is false and callBack throws with code 9999. A
        // disabled system, OFF, throws its own message, and nothing is posted.
        assertFalse(service.support(unknown));
        assertEquals("9999", assertThrows(MsgException.class, () -> service.callBack(unknown, invoice)).getErrorCode());

        MemoryStore.save(row("invsm_app_access_config", "code", "OFF", "enable", false, "callback_url", url));
        assertEquals("业务系统OFF未启用", assertThrows(MsgException.class, () -> service.callBack(log("OFF", "0", "FPKJ.OPEN", "INV010"), invoice)).getErrorMsg());
        assertTrue(BusinessSystemStub.RECEIVED.isEmpty());
    }

    @Test
    void allElectronicInvoiceWaitsForItsFiles() {
        // The file config asks for pdf and ofd. The pdf has remotefilestatus 1, but the ofd has it
        // only locally, so callBack returns null and posts nothing. Once the ofd's
        // remotefilestatus is also 1, the callback goes out with the number under fphm.
        config("invoicefile_config", "file", "pdf,ofd");
        invoice.set("invoicetype", "082");
        invoice.set("datahash", "ALLE.INVOICE.OPEN");
        MemoryStore.save(row("sim_vatinvoice_file", "invoiceno", "INV010", "issuetime", invoice.getDate("issuetime"), "filetype", "pdf",
                "callbacktype", "remote", "remotefilestatus", "1"));
        DynamicObject ofd = row("sim_vatinvoice_file", "invoiceno", "INV010", "issuetime", invoice.getDate("issuetime"), "filetype", "ofd",
                "remotefilestatus", "0", "localfilestatus", "1");
        MemoryStore.save(ofd);
        InvoiceCallBackServiceImpl service = new InvoiceCallBackServiceImpl();
        assertNull(service.callBack(log("3std1_sys", "0", "ALLE.INVOICE.OPEN", "INV010"), invoice));
        assertTrue(BusinessSystemStub.RECEIVED.isEmpty());

        ofd.set("remotefilestatus", "1");
        MemoryStore.save(ofd);
        assertEquals("0", service.callBack(log("3std1_sys", "0", "ALLE.INVOICE.OPEN", "INV010"), invoice).getCode());
        assertEquals("INV010", received(0).getJSONObject("data").getString("fphm"));
    }

    /**
     * Saves a type 3 log row and returns a matching value object that carries the row's id, for
     * the per-bill service.
     */
    private CallbackLogVo allLog(String businessType, String invoiceNo) {
        DynamicObject row = row("invsm_callback_log", "callbacktype", "3", "business_type", businessType, "business_system_code", "3std1_sys",
                "callbackbillno", "BILL1", "callback_url", url, "invoiceno", invoiceNo, "invoicecode", "");
        MemoryStore.save(row);
        CallbackLogVo log = log("3std1_sys", "3", businessType, invoiceNo);
        log.setId((Long) row.getPkValue());
        return log;
    }

    @Test
    void billIsCalledBackWithAllItsInvoicesOnceAllAreFinished() {
        InvoiceAllCallbackServiceImpl service = new InvoiceAllCallbackServiceImpl();
        DynamicObject bill = MemoryStore.rows("bdm_original_bill").get(0);
        // With invoice 11 at issuestatus 2, callBack returns null. After 11 is set to 1, the bill
        // is sent with both invoices, the second at index 1.
        DynamicObject second = invoice(11L, "INV011", "2", new BigDecimal("50"));
        relate(50L, 11L);
        CallbackLogVo log = allLog("FPKJ.OPEN", "INV010");
        assertTrue(service.support(log));
        // A log of type 1 is not supported by this service.
        assertFalse(service.support(log("3std1_sys", "1", "FPKJ.OPEN", "INV010")));
        assertNull(service.callBack(log, bill));

        second.set("issuestatus", "1");
        MemoryStore.save(second);
        CallbackResponseVo response = service.callBack(log, bill);
        assertEquals("0", response.getCode());
        JSONArray sent = received(0).getJSONArray("data");
        assertEquals(2, sent.size());
        assertEquals("BILL1", sent.getJSONObject(1).getString("billNo"));
        assertEquals("INV011", sent.getJSONObject(1).getString("invoiceNo"));
    }

    @Test
    void redBillCallbackSendsTheRedInvoicesOnceEachOriginalHasOne() {
        InvoiceAllCallbackServiceImpl service = new InvoiceAllCallbackServiceImpl();
        DynamicObject bill = MemoryStore.rows("bdm_original_bill").get(0);
        // Two originals, INV010 and INV011, are both on bill 50. With a red invoice for INV010
        // only, callBack returns null.
        invoice(11L, "INV011", "0", new BigDecimal("50"));
        relate(50L, 11L);
        DynamicObject red = invoice(21L, "RED010", "0", new BigDecimal("-100"));
        red.set("originalinvoicecode", "");
        red.set("originalinvoiceno", "INV010");
        MemoryStore.save(red);
        CallbackLogVo log = allLog("FPKJ.RED", "RED010");
        assertNull(service.callBack(log, bill));

        DynamicObject red2 = invoice(22L, "RED011", "0", new BigDecimal("-50"));
        red2.set("originalinvoicecode", "");
        red2.set("originalinvoiceno", "INV011");
        MemoryStore.save(red2);
        // Once INV011 also has a red invoice, both are sent, RED010 first and RED011 second.
        assertEquals("0", service.callBack(log, bill).getCode());
        JSONArray sent = received(0).getJSONArray("data");
        assertEquals("RED010", sent.getJSONObject(0).getString("invoiceNo"));
        assertEquals("RED011", sent.getJSONObject(1).getString("invoiceNo"));
    }

    @Test
    void openedBillInStateTwoIsCalledBackAtOnce() {
        DynamicObject bill = MemoryStore.rows("bdm_original_bill").get(0);
        // With validstate 2 the bill goes out at once, even though invoice 11 is still at
        // issuestatus 2, and both invoices are sent.
        bill.set("validstate", "2");
        invoice(11L, "INV011", "2", new BigDecimal("50"));
        relate(50L, 11L);
        assertEquals("0", new InvoiceAllCallbackServiceImpl().callBack(allLog("FPKJ.OPEN", "INV010"), bill).getCode());
        assertEquals(2, received(0).getJSONArray("data").size());
    }

    @Test
    void projectOrEstateContractGetsTheInvoice() {
        // Supported for PMGT_BILL here but not for 3std1_sys. With the invoice and the bill both
        // from PMGT_BILL and a contract number set, the answer is code 0 and status 1.
        ProjectCloudCallBackServiceImpl service = new ProjectCloudCallBackServiceImpl();
        CallbackLogVo log = log("PMGT_BILL", "0", "FPKJ.OPEN", "INV010");
        assertTrue(service.support(log));
        assertFalse(service.support(log("3std1_sys", "0", "FPKJ.OPEN", "INV010")));
        invoice.set("systemsource", "PMGT_BILL");
        MemoryStore.save(invoice);
        DynamicObject bill = MemoryStore.rows("bdm_original_bill").get(0);
        bill.set("systemsource", "PMGT_BILL");
        bill.set("contractno", "HT001");
        MemoryStore.save(bill);
        CallbackResponseVo ok = service.callBack(log, invoice);
        assertEquals("0", ok.getCode());
        assertEquals("1", ok.getStatus());

        // An invoice from REPC_BILL while the bill stays PMGT_BILL gets code 1 and a message
        // naming the bill. Changing the number to INV099 also yields code 1.
        invoice.set("systemsource", "REPC_BILL");
        MemoryStore.save(invoice);
        CallbackResponseVo refused = service.callBack(log, invoice);
        assertEquals("1", refused.getCode());
        assertEquals("bill BILL1 is not of REPC_BILL", refused.getMessage());

        invoice.set("invoiceno", "INV099");
        assertEquals("1", service.callBack(log, invoice).getCode());
    }
}
