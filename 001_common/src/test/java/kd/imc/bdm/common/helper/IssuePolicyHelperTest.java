/*
 * Checks the issuing-policy rules against the in-memory store. Each test starts from one business
 * type, one channel policy and one organisation control with two channel rows, plus an invoice
 * that points at that control. It then changes one field and saves again. Finally it expects
 * either a MsgException with a given message or a pass. save() is called after every change so the
 * stored copies follow the edited objects. The invoice is handed to the helper directly and is
 * never saved here.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;

import kd.bos.cache.Cache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.imc.bdm.common.message.exception.MsgException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IssuePolicyHelperTest {

    /**
     * Rows rebuilt by rows() before each test; tests edit them and then call save().
     */
    private DynamicObject bizType;
    private DynamicObject control;
    private DynamicObject policy;
    private DynamicObject invoice;

    static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * Appends a new row to the named entry collection of a parent, taking alternating names and
     * values as row() does.
     */
    static void addRow(DynamicObject parent, String entry, Object... values) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
    }

    @BeforeEach
    void rows() {
        MemoryStore.clear();
        // The base case passes with a limit of zero against an amount of 1000, so a zero limit
        // refuses nothing here. Both switches are on, so the time and tax-code lists are not
        // needed.
        bizType = row("bdm_issue_biz_type", "id", 1L, "number", "BT01", "invoicelimit", BigDecimal.ZERO,
                "issuetimeallenable", true, "taxcodeenable", true);
        policy = row("bdm_channel_policy", "id", 2L);
        addRow(policy, "item", "rulenumber", "002");
        // The control refers to business type 1 and policy 2 through id-only rows. The monthly
        // limit of 10000 and the daily limit of 5000 both lie above the invoice's 1000.
        control = row("bdm_biz_control", "id", 3L, "org", 100L, "issuebiztype", row("bdm_issue_biz_type", "id", 1L),
                "channelpolicy", row("bdm_channel_policy", "id", 2L), "monthlimit", new BigDecimal("10000"), "daylimt", new BigDecimal("5000"));
        // Two rows of the same channel type with accounts acc1 and acc2. The invoice's drawer
        // equals the second row's drawer, which is why the passing test expects acc2.
        addRow(control, "entrychannel", "channeltype", "2", "account", "acc1", "drawer", "Alice");
        addRow(control, "entrychannel", "channeltype", "2", "account", "acc2", "drawer", "Bob");
        // One item line with goods code G1. Order number ORD1 becomes the suffix of the cache key
        // accountList_ORD1 that later tests read.
        invoice = row("sim_vatinvoice", "id", 10L, "bizcontroltype", row("bdm_biz_control", "id", 3L), "invoicetype", "082",
                "invoiceamount", new BigDecimal("1000"), "drawer", "Bob", "orderno", "ORD1", "salertaxno", "TAX1");
        addRow(invoice, "items", "goodscode", "G1");
        save();
    }

    private void save() {
        MemoryStore.save(bizType);
        MemoryStore.save(policy);
        MemoryStore.save(control);
    }

    /**
     * Runs the policy check, requires a MsgException, and returns its message for comparison.
     */
    private String rejection() {
        return assertThrows(MsgException.class, () -> IssuePolicyHelper.makeIssuePolicy(invoice)).getErrorMsg();
    }

    @Test
    void bizControlIsFoundByTypeNumberAndOrg() {
        // Control 3 is found for number BT01 and org 100. An unknown number and an org without a
        // control each give their own message.
        assertEquals(3L, IssuePolicyHelper.getIssueBizControl("BT01", 100L));
        assertEquals("开票业务类型不存在", assertThrows(MsgException.class, () -> IssuePolicyHelper.getIssueBizControl("BT09", 100L)).getErrorMsg());
        assertEquals("该组织不存在企业开票业务管控", assertThrows(MsgException.class, () -> IssuePolicyHelper.getIssueBizControl("BT01", 200L)).getErrorMsg());
    }

    @Test
    void allElectronicInvoiceWithRpaChannelPassesAndUsesQuota() {
        // A passing check writes the matched account onto the invoice. It also logs one quota use
        // of the full 1000, linked to control 3 and invoice 10.
        IssuePolicyHelper.makeIssuePolicy(invoice);

        assertEquals("acc2", invoice.getString("account"));
        List<DynamicObject> logs = MemoryStore.rows("bdm_issue_policy_log");
        assertEquals(1, logs.size());
        assertEquals(0, new BigDecimal("1000").compareTo(logs.get(0).getBigDecimal("useamount")));
        assertEquals(3L, logs.get(0).getDynamicObject("bizcontroltype").getPkValue());
        assertEquals(10L, logs.get(0).get("invoiceid"));
    }

    @Test
    void invoiceWithoutBizControlIsNotChecked() {
        // With no control reference, the test expects no check and no log row.
        invoice.set("bizcontroltype", null);
        IssuePolicyHelper.makeIssuePolicy(invoice);
        assertTrue(MemoryStore.rows("bdm_issue_policy_log").isEmpty());
    }

    @Test
    void singleInvoiceLimitRejectsALargerAmount() {
        // A limit of 999.50 against 1000 rejects, and the message prints the limit as 999.5 with
        // the trailing zero stripped. A limit equal to the amount passes, so only a strictly
        // larger amount is refused.
        bizType.set("invoicelimit", new BigDecimal("999.50"));
        save();
        assertEquals("不含税金额超过开票业务类型单张限额999.5", rejection());

        bizType.set("invoicelimit", new BigDecimal("1000"));
        save();
        IssuePolicyHelper.makeIssuePolicy(invoice);
    }

    @Test
    void issuingTimeWindowIsChecked() {
        // Window bounds are seconds of the day. The first window, 0 to 0, is expected to reject.
        // The second spans 600 seconds either side of now, and adding it lets the check pass.
        int now = LocalTime.now().toSecondOfDay();
        bizType.set("issuetimeallenable", false);
        addRow(bizType, "items", "starttime", 0, "endtime", 0);
        save();
        assertEquals("开票业务类型不在开票时间段内", rejection());

        addRow(bizType, "items", "starttime", now - 600, "endtime", now + 600);
        save();
        IssuePolicyHelper.makeIssuePolicy(invoice);
    }

    @Test
    void goodsCodesMustBeInTheTaxCodeList() {
        bizType.set("taxcodeenable", false);
        addRow(bizType, "itemtaxcode", "taxcode", "G2");
        save();
        assertEquals("开票业务类型，第1行明细，税收分类编码G1未配置可用", rejection());

        addRow(bizType, "itemtaxcode", "taxcode", "G1");
        save();
        IssuePolicyHelper.makeIssuePolicy(invoice);
    }

    @Test
    void lqAndRpaChannelsAreRequiredUnlessAllChannelsAreEnabled() {
        // An enterprise baseinfo row for seller tax number TAX1 with channel 1 makes channel rows
        // required. The first rejection names one missing channel.
        MemoryStore.save(row("bdm_enterprise_baseinfo", "number", "TAX1", "channel", "1"));
        assertEquals("企业开票业务管控，乐企通道未配置", rejection());

        // Replacing the two rows with a single row of channel type 1 moves the rejection to the
        // other channel. Setting channelenable then lets the check pass.
        control.getDynamicObjectCollection("entrychannel").clear();
        addRow(control, "entrychannel", "channeltype", "1");
        save();
        assertEquals("企业开票业务管控，RPA通道未配置", rejection());

        control.set("channelenable", true);
        save();
        IssuePolicyHelper.makeIssuePolicy(invoice);
        // An empty string, not null, is cached under the order's key when all channels are
        // enabled.
        assertEquals("", Cache.get("accountList_ORD1"));
    }

    @Test
    void monthAndDayQuotaCountLoggedUse() {
        // A logged use of 4500 dated now, against control 3, counts toward both the day and the
        // month.
        DynamicObject used = row("bdm_issue_policy_log", "bizcontroltype", row("bdm_biz_control", "id", 3L),
                "createtime", new Date(), "useamount", new BigDecimal("4500"));
        MemoryStore.save(used);
        control.set("daylimt", new BigDecimal("5500"));
        save();
        // 4500 logged plus 1000 makes 5500, equal to the daily limit, so the check passes and logs
        // a second use.
        IssuePolicyHelper.makeIssuePolicy(invoice);

        // Now 5500 logged plus 1000 makes 6500, over the daily 5500.
        assertEquals("企业开票业务管控，已超过每日授信额度限制5500", rejection());

        control.set("daylimt", new BigDecimal("20000"));
        control.set("monthlimit", new BigDecimal("6000"));
        save();
        // The daily limit is raised out of the way, and the month total of 6500 exceeds 6000. Two
        // log rows remain, so a rejected check logs nothing.
        assertEquals("企业开票业务管控，已超过当月授信额度限制6000", rejection());
        assertEquals(2, MemoryStore.rows("bdm_issue_policy_log").size());
    }

    @Test
    void firstInvoiceOverAQuotaIsRejectedWithoutLoggedUse() {
        // With nothing logged, the invoice's 1000 alone exceeds 999. With both limits at 999 the
        // monthly message wins, so the month is checked before the day, and neither rejection
        // writes a log row.
        control.set("daylimt", new BigDecimal("999"));
        save();
        assertEquals("企业开票业务管控，已超过每日授信额度限制999", rejection());

        control.set("monthlimit", new BigDecimal("999"));
        save();
        assertEquals("企业开票业务管控，已超过当月授信额度限制999", rejection());
        assertTrue(MemoryStore.rows("bdm_issue_policy_log").isEmpty());
    }

    @Test
    void policy001RejectsAnUnmatchedDrawerOnlyAsTheLastItem() {
        // With only rule 001 and a drawer matching no channel row, the check rejects. With rule
        // 003 added after it, the check passes and caches both accounts as "acc1,acc2," with a
        // trailing comma. The invoice account is then left unset.
        invoice.set("drawer", "Carol");
        policy.getDynamicObjectCollection("item").clear();
        addRow(policy, "item", "rulenumber", "001");
        save();
        assertEquals("单据指定通道策略，开票人未匹配到对应账号", rejection());

        addRow(policy, "item", "rulenumber", "003");
        save();
        IssuePolicyHelper.makeIssuePolicy(invoice);
        assertEquals("acc1,acc2,", Cache.get("accountList_ORD1"));
        assertEquals(null, invoice.get("account"));
    }

    @Test
    void taxDeviceInvoiceNeedsAPanRowWithItsMachineNumber() {
        // Type 004 with machine number D1 and only the two type 2 rows rejects. After a type 3 row
        // with devno D2 is added, the message changes. Once jqbh matches D2 the check passes.
        invoice.set("invoicetype", "004");
        invoice.set("jqbh", "D1");
        assertEquals("企业开票业务管控，税控通道未配置", rejection());

        control.set("channelenable", true);
        addRow(control, "entrychannel", "channeltype", "3", "devno", "D2");
        save();
        assertEquals("企业开票业务管控，税控通道未配置该税盘设备", rejection());

        invoice.set("jqbh", "D2");
        IssuePolicyHelper.makeIssuePolicy(invoice);
        // This path writes no quota log row.
        assertTrue(BusinessDataServiceHelper.load("bdm_issue_policy_log", "id", null).length == 0);
    }
}
