/*
 * Enforces a company's invoice-issuing control card on an invoice before it is issued, and looks
 * up which control card applies to an organization. makeIssuePolicy is the entry point: it loads
 * the control card the invoice points to, sorts its channel entries into flags, an account list
 * and a device list, then runs the business-type checks shared by every invoice. Electronic
 * invoices continue through channel-presence checks, monthly and daily quota checks and the
 * channel policy rules, and finally get a usage log. Those logs are what later monthly and daily
 * checks add up, so each issued electronic invoice counts against the quota of the ones after it.
 * Other invoices only need a tax-disk channel listing the invoice's device.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.issuepolicy.IssueChannelTypeEnum;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * @description 开票控制卡片相关
 */
public class IssuePolicyHelper {

    /**
     * Resolves the control card id in two lookups: the business type by its number, then the card
     * matching that type and the given organization; a MsgException is thrown if either record is
     * missing.
     */
    public static Object getIssueBizControl(String number, Long orgId){


        QFilter qFilter = new QFilter("number","=",number);
        DynamicObject bizType = BusinessDataServiceHelper.loadSingle("bdm_issue_biz_type","id",qFilter.toArray());
        if(bizType == null){
            throw new MsgException(ResManager.loadKDString("开票业务类型不存在","IssuePolicyHelper_0","imc-bdm-common"));
        }

        QFilter qFilter2 = new QFilter("issuebiztype","=",bizType.getPkValue());
        qFilter2.and("org","=",orgId);
        DynamicObject bizControl = BusinessDataServiceHelper.loadSingle("bdm_biz_control","id",qFilter2.toArray());
        if(bizControl == null){
            throw new MsgException(ResManager.loadKDString("该组织不存在企业开票业务管控","IssuePolicyHelper_7","imc-bdm-common"));
        }

        return bizControl.getPkValue();

    }

    //根据开票业务管控卡片控制。
    public static void makeIssuePolicy(DynamicObject invoice) {
        // Invoices with no control card reference are not checked at all.
        if (invoice.get("bizcontroltype") == null) {
            return;
        }
        // Reloads the full control card by the referenced key so its channel entries and limit
        // fields can be read.
        DynamicObject issueBizControlDO = BusinessDataServiceHelper.loadSingle(invoice.getDynamicObject("bizcontroltype").getPkValue(), "bdm_biz_control");
        DynamicObjectCollection channelList = issueBizControlDO.getDynamicObjectCollection("entrychannel");

        boolean hasLQ = false;
        boolean hasRPA = false;
        boolean hasPAN = false;
        // When channelenable is true, the checks below that a given channel entry exists are
        // skipped.
        boolean allChannelEnable = issueBizControlDO.getBoolean("channelenable");
        ArrayList<String> devList = new ArrayList<String>();
        JSONArray accountList = new JSONArray();
        // Each entry is matched against at most one channel type, in the order LQ, RPA, PAN. RPA
        // entries contribute an account/drawer pair for the policy rules, and PAN entries
        // contribute a device number.
        for (DynamicObject channel : channelList) {
            if (IssueChannelTypeEnum.LQ.getCode().equals(channel.getString("channeltype"))) {
                hasLQ = true;
                continue;
            }
            if (IssueChannelTypeEnum.RPA.getCode().equals(channel.getString("channeltype"))) {
                hasRPA = true;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("account", channel.getString("account"));
                hashMap.put("drawer", channel.getString("drawer"));
                accountList.add(hashMap);
                continue;
            }
            if (IssueChannelTypeEnum.PAN.getCode().equals(channel.getString("channeltype"))) {
                hasPAN = true;
                devList.add(channel.getString("devno"));
            }

        }


        // Runs before the invoice-type branch, so the single-invoice limit, time window and tax
        // code rules apply to every invoice type.
        checkIssueBizType(issueBizControlDO, invoice);

        //电票 先根据校验上限。 先判断限额。
        if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
            // An RPA entry is required whenever channelenable is off, whatever the LQ result; an
            // LQ entry is only required when the seller's tax number uses that channel.
            if (!allChannelEnable) {

                if (EnterpriseHelper.isLqptChannel(invoice.getString("salertaxno")) && !hasLQ) {
                    throw  new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，乐企通道未配置", "IssuePolicyHelper_0", "imc-bdm-common"));
                }
                if( !hasRPA){

                    throw  new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，RPA通道未配置", "IssuePolicyHelper_1", "imc-bdm-common"));
                }
            }
            // The monthly and daily sums read only earlier logs, and the current amount is added
            // separately. Writing the log last keeps this invoice from being counted twice and
            // leaves no log when a check throws.
            checkMonthLimit(issueBizControlDO, invoice);
            checkDayLimit(issueBizControlDO, invoice);
            doChannelPolicy(issueBizControlDO, accountList, invoice, Boolean.TRUE);
            addIssueLimitLog(invoice, issueBizControlDO);
        } else {
            if (!hasPAN && !allChannelEnable) {
                throw  new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，税控通道未配置", "IssuePolicyHelper_2", "imc-bdm-common"));
            }
            // This runs even when channelenable is true. With no PAN entries the device list is
            // empty, so the invoice's jqbh is never found and this throws.
            if( !devList.contains(invoice.getString("jqbh"))){
                throw  new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，税控通道未配置该税盘设备", "IssuePolicyHelper_3", "imc-bdm-common"));
            }
        }

    }



    /**
     * Applies the policy's rule entries in order, and several rules may act on one invoice. 003
     * caches every account; 002 assigns the drawer's account or falls back to 003; 001 assigns the
     * drawer's account.
     */
    private static void doChannelPolicy(DynamicObject issueBizControlDO, JSONArray accountList, DynamicObject invoice, Boolean isAllE) {
        DynamicObject channelPolicy = issueBizControlDO.getDynamicObject("channelpolicy");
        // Reloads the policy with its full entity type so its item entries can be read.
        channelPolicy = BusinessDataServiceHelper.loadSingle(channelPolicy.getPkValue(), EntityMetadataCache.getDataEntityType("bdm_channel_policy"));
        DynamicObjectCollection dynamicObjectCollection = channelPolicy.getDynamicObjectCollection("item");
        for(int i = 0;i<dynamicObjectCollection.size();i++){
            DynamicObject dynamicObject = dynamicObjectCollection.get(i);
            if ("003".equals(dynamicObject.getString("rulenumber"))) {
                goChannel003(accountList, invoice);
            } else if ("002".equals(dynamicObject.getString("rulenumber"))) {
                // 当前通道匹配到开票人，则指定，否则进入下一环匹配。

                boolean isMatch = matchDrawer(accountList, invoice);
                if (!isMatch) {
                    goChannel003(accountList, invoice);
                }
            } else if ("001".equals(dynamicObject.getString("rulenumber"))) {

                // 当前通道匹配到开票人，则指定，否则拦截
                boolean isMatch = matchDrawer(accountList, invoice);
                if (!isMatch) {
                    // A 001 miss throws only when 001 is the last entry in the policy. Earlier in
                    // the list, a miss leaves the invoice unchanged and the next rule is tried.
                    if(i== dynamicObjectCollection.size()-1){
                        throw  new MsgException(ErrorType.FAIL.getCode(),ResManager.loadKDString("单据指定通道策略，开票人未匹配到对应账号", "IssuePolicyHelper_3", "imc-bdm-common"));
                    }
                }
            }

        }

    }

    /**
     * Scans every account pair without stopping, so when several pairs share the invoice's drawer,
     * the account of the last one is the one left on the invoice. The result is true if any pair
     * matched.
     */
    private static boolean matchDrawer(JSONArray accountList, DynamicObject invoice) {
        boolean isMatch = false;
        for (Object o : accountList) {
            HashMap hashMap = (HashMap) o;
            if (invoice.getString("drawer").equals(hashMap.get("drawer"))) {
                isMatch = true;
                invoice.set("account",hashMap.get("account"));
            }
        }
        return isMatch;
    }

    // 将全部账号以逗号拼接后缓存，按单据编号区分
    private static void goChannel003(JSONArray accountList, DynamicObject invoice) {
        // For accounts A1 and A2 the cached value is "A1,A2,", with a trailing comma after each
        // account; an empty list caches an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : accountList) {
            HashMap hashMap = (HashMap) o;
            stringBuilder.append(hashMap.get("account")).append(",");

        }
        // The key includes the invoice's order number so concurrent invoices do not share an
        // entry; 60 is passed as the entry lifetime.
        CacheHelper.put("accountList_" + invoice.getString("orderno"), stringBuilder.toString(),60);
    }

    /**
     * Records the invoice's amount against the control card; the monthly and daily checks sum
     * these records by card and creation time.
     */
    private static void addIssueLimitLog(DynamicObject invoice, DynamicObject issueBizControlDO) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bdm_issue_policy_log");
        dynamicObject.set("bizcontroltype", issueBizControlDO);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("useamount", invoice.getBigDecimal("invoiceamount"));
        dynamicObject.set("invoiceid",invoice.getPkValue());
        ImcSaveServiceHelper.save(dynamicObject);
    }

    // 判断月限额度
    private static void checkMonthLimit(DynamicObject issueBizControlDO, DynamicObject invoice) {
        // 获取当前月份
        LocalDate currentDate = LocalDate.now();

        // 获取当前月份的第一天
        LocalDate firstDayOfMonth = currentDate.withDayOfMonth(1);
        // 获取当前时区的ZoneId
        ZoneId zone = ZoneId.systemDefault();
        // 将LocalDate转换为Instant（基于当前时区）
        Instant instant = firstDayOfMonth.atStartOfDay().atZone(zone).toInstant();

        // Counts logs created from the start of the month in the system time zone up to now.
        QFilter qFilter = new QFilter("bizcontroltype", "=", issueBizControlDO.getPkValue());
        qFilter.and("createtime", ">=", DateUtils.trunc(Date.from(instant))).and("createtime", "<=", new Date());
        // PropertieUtil supplies every field of the log entity, useamount among them.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bdm_issue_policy_log", PropertieUtil.getAllPropertiesSplitByComma("bdm_issue_policy_log"), qFilter.toArray());
        //开票额度加上当前单据额度。
        BigDecimal totalUseAmount = invoice.getBigDecimal("invoiceamount");
        for (DynamicObject dynamicObject : dynamicObjects) {
            totalUseAmount = totalUseAmount.add(dynamicObject.getBigDecimal("useamount"));
        }
        //月限额
        BigDecimal monthLimit = issueBizControlDO.getBigDecimal("monthlimit");
        // Throws only when the total exceeds the limit. With a limit of 1000, logged usage of 700
        // and an invoice of 300, the total is 1000 and passes; an invoice of 400 gives 1100 and
        // throws. A limit of 0 is not treated as unlimited here, so any positive total fails.
        if (monthLimit.subtract(totalUseAmount).compareTo(BigDecimal.ZERO) < 0) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("企业开票业务管控，已超过当月授信额度限制%s", "IssuePolicyHelper_4", "imc-bdm-common"),monthLimit.toPlainString()));
        }


    }

    //判断日限额度
    private static void checkDayLimit(DynamicObject issueBizControlDO, DynamicObject invoice) {
        Date today = new Date();
        QFilter qFilter = new QFilter("bizcontroltype", "=", issueBizControlDO.getPkValue());
        // The window runs from DateUtils.trunc of today up to, but not including, DateUtils.trunc
        // of today plus one day.
        qFilter.and("createtime", ">=", DateUtils.trunc(today)).and("createtime", "<", DateUtils.trunc(DateUtils.addDay(today, 1)));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bdm_issue_policy_log", PropertieUtil.getAllPropertiesSplitByComma("bdm_issue_policy_log"), qFilter.toArray());
        //开票额度加上当前单据额度。
        BigDecimal totalUseAmount = invoice.getBigDecimal("invoiceamount");
        for (DynamicObject dynamicObject : dynamicObjects) {
            totalUseAmount = totalUseAmount.add(dynamicObject.getBigDecimal("useamount"));
        }
        //日限额
        BigDecimal dayLimit = issueBizControlDO.getBigDecimal("daylimt");
        // Same rule as the monthly check: the invoice passes while the sum of today's logs plus
        // its amount stays at or below the daily limit.
        if (dayLimit.subtract(totalUseAmount).compareTo(BigDecimal.ZERO) < 0) {
            throw  new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("企业开票业务管控，已超过每日授信额度限制%s", "IssuePolicyHelper_4", "imc-bdm-common"),dayLimit.toPlainString()));
        }

    }


    private static void checkIssueBizType(DynamicObject issueBizControlDO, DynamicObject invoice) {
        DynamicObject issueBizTypeDO = issueBizControlDO.getDynamicObject("issuebiztype");
        // Reloads the business type with its full entity type so its limit, time window and tax
        // code entries can be read.
        issueBizTypeDO = BusinessDataServiceHelper.loadSingle(issueBizTypeDO.getPkValue(), EntityMetadataCache.getDataEntityType("bdm_issue_biz_type"));
        //开票业务类型.单张限额： 不含税金额大于单张限额 提示，限额为0时不限制
        BigDecimal invoiceLimit = issueBizTypeDO.getBigDecimal("invoicelimit");
        // Both conditions must hold. With a limit of 5000 and an amount of 5200 the difference is
        // -200 and the invoice is rejected. A limit of 0 disables the check.
        if ((invoiceLimit.subtract(invoice.getBigDecimal("invoiceamount")).compareTo(BigDecimal.ZERO) < 0) && !isZero(invoiceLimit)) {
            throw  new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("不含税金额超过开票业务类型单张限额%s", "IssuePolicyHelper_6", "imc-bdm-common"),invoiceLimit.stripTrailingZeros().toPlainString()));
        }
        //时间限制是否全时段
        boolean issueTimeEnable = issueBizTypeDO.getBoolean("issuetimeallenable");
        // 如若非全时段。需要判断当前时间是否在时间段
        if (!issueTimeEnable) {
            // It is enough for any one window to contain the current time. An empty window list
            // leaves the flag false, so the invoice is rejected.
            DynamicObjectCollection timeItems = issueBizTypeDO.getDynamicObjectCollection("items");
            //当前时分。时分秒 开始，结束，都转成int进行运算。
            for (DynamicObject timeItem : timeItems) {
                int startTime = timeItem.getInt("starttime");
                int endTime = timeItem.getInt("endtime");

                // 获取当前时间
                Date currentDate = new Date();

                // 创建SimpleDateFormat对象并设置格式为"HH:mm:ss"
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                // 格式化当前时间为"HH:mm:ss"格式的字符串
                String formattedTime = sdf.format(currentDate);
                // 解析格式化后的字符串为LocalTime对象
                LocalTime time = LocalTime.parse(formattedTime);
                // 获取LocalTime对象的一天中的秒数

                int s = time.toSecondOfDay();
                // Start and end are compared as seconds of the day, with both ends excluded. For a
                // window of 32400 to 64800, 09:00:00 (32400) is rejected, while 09:00:01 through
                // 17:59:59 pass.
                if (s > startTime && s < endTime) {
                    issueTimeEnable = true;
                }
            }
            if (!issueTimeEnable) {
                throw  new MsgException(ErrorType.FAIL.getCode(),  ResManager.loadKDString("开票业务类型不在开票时间段内", "IssuePolicyHelper_6", "imc-bdm-common"));
            }
        }

        //是否全商品库
        boolean taxCodeEnable = issueBizTypeDO.getBoolean("taxcodeenable");
        //不是
        if (!taxCodeEnable) {
            DynamicObjectCollection taxCodeItems = issueBizTypeDO.getDynamicObjectCollection("itemtaxcode");
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            //判断开票行明细税收分类编码，在业务类型配置的税收分类编码中是否存在。无则提醒。
            //遍历查询有无匹配到
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);

                String goodsCode = item.getString("goodscode");
                // taxOk is set back to false after each code that does not match, and it becomes
                // true only through a match followed by break. An empty code list leaves it true,
                // so every line passes.
                boolean taxOk = true;
                for (DynamicObject taxCodeItem : taxCodeItems) {
                    String taxCode = taxCodeItem.getString("taxcode");
                    if (goodsCode.equals(taxCode)) {
                        taxOk = true;
                        break;
                    }

                    taxOk = false;
                }
                if (!taxOk) {
                    // Converts the zero-based index into the one-based line number shown to the
                    // user.
                    int line = i + 1;
                    throw  new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("开票业务类型，第%s行明细，税收分类编码%s未配置可用", "IssuePolicyHelper_6", "imc-bdm-common"), line, goodsCode));

                }
            }

        }

    }




    /**
     * Treats null as zero, so a missing amount counts the same as 0.
     */
    public static boolean isZero(BigDecimal sourceBigDecimal) {
        if (sourceBigDecimal == null) {
            return true;
        } else {
            return sourceBigDecimal.compareTo(BigDecimal.ZERO) == 0;
        }
    }

}
