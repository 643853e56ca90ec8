/*
 * Checks what SpbmAndSlvService.querySpbmAndSlv writes to MemoryStore for a tax number, against a
 * platform stub that is started and stopped around each test. Every test starts from an emptied
 * store holding the four lqpt_config rows. The url ends in "/", so interface codes go straight
 * under the root path.
 */
package kd.imc.bdm.lqpt.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.leqi.LeqiPlatformStub;

class SpbmAndSlvServiceTest {

    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    private HttpServer platform;

    /**
     * Runs per test rather than per class, so rows from the first test cannot reach the refusal
     * test, whose checks need both tables empty.
     */
    @BeforeEach
    void startPlatform() throws Exception {
        platform = LeqiPlatformStub.start(0, "LQ0001", SECRET);
        MemoryStore.clear();
        String[][] config = {{"url", "http://127.0.0.1:" + platform.getAddress().getPort() + "/"}, {"leqiid", "LQ0001"}, {"leqisecret", SECRET}, {"ylbm", "01"}};
        for (String[] pair : config) {
            DynamicObject row = new DynamicObject("bdm_imc_config");
            row.set("type", "lqpt_config");
            row.set("key", pair[0]);
            row.set("value", pair[1]);
            MemoryStore.save(row);
        }
    }

    @AfterEach
    void stopPlatform() {
        platform.stop(0);
    }

    @Test
    void ratesAndTaxCodesAreCopiedForATaxNumber() {
        new SpbmAndSlvService().querySpbmAndSlv("91110000MA01TEST01");

        List<DynamicObject> rates = MemoryStore.rows("bdm_lqpt_sl");
        assertEquals(3, rates.size());
        assertEquals("0.13", rates.get(0).getString("slzsl"));
        assertEquals("91110000MA01TEST01", rates.get(0).getString("nsrsbh"));
        List<DynamicObject> codes = MemoryStore.rows("bdm_lqpt_spbm");
        assertEquals(3, codes.size());
        // Codes keep the stub's order. The first has one zspmlist entry with hydm 0111; the second
        // has an empty collection rather than a missing one.
        DynamicObject grain = codes.get(0);
        assertEquals("1010101010000000000", grain.getString("number"));
        assertEquals(1, grain.getDynamicObjectCollection("zspmlist").size());
        assertEquals("0111", grain.getDynamicObjectCollection("zspmlist").get(0).getString("hydm"));
        assertTrue(codes.get(1).getDynamicObjectCollection("zspmlist").isEmpty());
    }

    @Test
    void aTaxNumberThePlatformRefusesWritesNothing() {
        // The stub refuses TEST09, so neither table may gain a row.
        new SpbmAndSlvService().querySpbmAndSlv("91110000MA01TEST09");

        assertTrue(MemoryStore.rows("bdm_lqpt_sl").isEmpty());
        assertTrue(MemoryStore.rows("bdm_lqpt_spbm").isEmpty());
    }
}
