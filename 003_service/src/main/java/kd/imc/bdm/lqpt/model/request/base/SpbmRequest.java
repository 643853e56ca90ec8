/*
 * Sends only the inherited nsrsbh, is posted to url plus CXSSFLBM, and has its decrypted Data
 * parsed into SpbmResponse.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponse;

/**
 * 查询税收分类编码
 */
public class SpbmRequest extends LqptRequest {

    @Override
    public String interfaceCode() {
        return "CXSSFLBM";
    }

    @Override
    public Class<?> responseType() {
        return SpbmResponse.class;
    }
}
