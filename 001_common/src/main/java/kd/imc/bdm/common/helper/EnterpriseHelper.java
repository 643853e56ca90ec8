/*
 * Checks whether an enterprise with the given tax number is on the LQ channel. The result is true
 * only when a row matches both the number and channel code "1".
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.issuepolicy.IssueChannelTypeEnum;

/**
 * 企业信息（bdm_enterprise_baseinfo：number 税号，channel 开票通道）
 */
public class EnterpriseHelper {

    public static boolean isLqptChannel(String taxNo) {
        return QueryServiceHelper.exists("bdm_enterprise_baseinfo",
                new QFilter("number", "=", taxNo).and("channel", "=", IssueChannelTypeEnum.LQ.getCode()).toArray());
    }
}
