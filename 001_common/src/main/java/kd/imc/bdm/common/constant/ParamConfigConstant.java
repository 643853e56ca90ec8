/*
 * Holds accepted parameter values; ErrorCallBack.YES, "1", is the value that turns the
 * error-callback switch on.
 */
package kd.imc.bdm.common.constant;

/**
 * 参数配置的取值
 */
public class ParamConfigConstant {

    /**
     * botp_bill_need_error_callback：业务系统是否经源单回写错误回调
     */
    public static class ErrorCallBack {
        public static final String YES = "1";
    }
}
