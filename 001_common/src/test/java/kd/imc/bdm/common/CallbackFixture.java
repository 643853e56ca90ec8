/*
 * Base class that the callback tests share. Once per class it starts two business-system stub
 * servers, one with the AES key and one in base64 mode. Before each test it clears the in-memory
 * store and the stubs' received list, then saves a fresh set of rows. The helper methods build and
 * save rows, so subclasses can add more invoices, relations and config values on top of that base.
 */
package kd.imc.bdm.common;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import stubs.biz.BusinessSystemStub;

/**
 * Rows and servers the callback tests share: a business system "3std1_sys" (AES key, callback
 * url on the business-system stand-in), XKQJ's Base64 stand-in, invoice 10 (INV010) of bill
 * BILL1 (bdm_original_bill 50).
 */
public abstract class CallbackFixture {

    protected static final String KEY = "1234567890abcdef";
    protected static HttpServer aesSystem;
    protected static HttpServer base64System;
    protected static String url;
    protected static String base64Url;
    protected DynamicObject invoice;

    @BeforeAll
    static void startSystems() throws Exception {
        aesSystem = BusinessSystemStub.start(0, KEY);
        base64System = BusinessSystemStub.start(0, "base64");
        // The port is read back from the running server, because start is given 0 rather than a
        // fixed port.
        url = "http://127.0.0.1:" + aesSystem.getAddress().getPort() + "/callback";
        base64Url = "http://127.0.0.1:" + base64System.getAddress().getPort() + "/callback";
    }

    @AfterAll
    static void stopSystems() {
        aesSystem.stop(0);
        base64System.stop(0);
    }

    @BeforeEach
    void rows() {
        // Clearing first keeps the rows and received callbacks of one test out of the next.
        MemoryStore.clear();
        BusinessSystemStub.RECEIVED.clear();
        MemoryStore.save(row("invsm_app_access_config", "code", "3std1_sys", "skey", KEY, "encryption_type", "0",
                "enable", true, "callback_url", url));
        invoice = invoice(10L, "INV010", "0", new BigDecimal("100"));
        MemoryStore.save(row("bdm_original_bill", "id", 50L, "billno", "BILL1", "systemsource", "3std1_sys", "validstate", "1"));
        relate(50L, 10L);
    }

    protected static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        // Values alternate name and value, and an odd count throws ArrayIndexOutOfBoundsException
        // when the last name is read.
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    protected static DynamicObject invoice(long id, String invoiceNo, String issueStatus, BigDecimal amount) {
        // The invoice code is empty and billno is INVBILL followed by the id, so invoice 10 gets
        // INVBILL10, which the buyer-type test expects.
        DynamicObject invoice = row("sim_vatinvoice", "id", id, "invoicecode", "", "invoiceno", invoiceNo, "invoicetype", "026",
                "invoiceamount", amount, "billno", "INVBILL" + id, "orgid", 100L, "issuetype", "0", "issuestatus", issueStatus,
                "systemsource", "3std1_sys", "issuetime", new Date(), "buyertype", "4");
        MemoryStore.save(invoice);
        return invoice;
    }

    protected static void relate(long billId, long invoiceId) {
        // The bill number comes from the id: bill 50 gives BILL1 (50 - 49), matching the fixture's
        // bdm_original_bill row.
        MemoryStore.save(row("sim_bill_inv_relation", "sbillid", billId, "sbillno", "BILL" + (billId - 49),
                "sbillentity", "bdm_original_bill", "tbillid", invoiceId));
    }

    protected static void config(String type, String key, String value) {
        MemoryStore.save(row("bdm_imc_config", "type", type, "key", key, "value", value));
    }

    /**
     * Index follows the order in which the stubs recorded the callbacks.
     */
    protected static JSONObject received(int index) {
        return BusinessSystemStub.RECEIVED.get(index);
    }
}
