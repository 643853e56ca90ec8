/*
 * Defines a callback handler. A caller first asks support whether the handler accepts a log, then
 * calls callBack with the log and the object it refers to. LOGGER is shared with subclasses.
 */
package kd.imc.bdm.common.invoicecallback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

/**
 * 回调服务：回调任务把回调日志交给 support 接受它的服务
 */
public abstract class AbstractInvoiceCallBackServiceImpl {

    protected static final Log LOGGER = LogFactory.getLog(AbstractInvoiceCallBackServiceImpl.class);

    public abstract boolean support(CallbackLogVo callbackLogVo);

    /**
     * @param callbackLogVo 回调日志
     * @param dynamicObject 日志所指的发票或原始单据
     * @return 回调结果，未回调时为 null
     */
    public abstract CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject dynamicObject);
}
