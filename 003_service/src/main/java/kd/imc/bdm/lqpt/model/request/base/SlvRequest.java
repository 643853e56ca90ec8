/*
 * Sends only the inherited nsrsbh, is posted to url plus CXKYSL, and has its decrypted Data parsed
 * into SlvResponse.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.SlvResponse;

/**
 * 查询可用税率
 */
public class SlvRequest extends LqptRequest {

    @Override
    public String interfaceCode() {
        return "CXKYSL";
    }

    @Override
    public Class<?> responseType() {
        return SlvResponse.class;
    }
}
