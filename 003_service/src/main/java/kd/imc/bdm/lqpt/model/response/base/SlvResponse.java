/*
 * fastjson fills slzslList from the same-named key in the decrypted CXKYSL Data; a missing key
 * leaves it null.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 查询可用税率（CXKYSL）的响应
 */
public class SlvResponse {

    private List<SlvResponseItem> slzslList;

    public List<SlvResponseItem> getSlzslList() {
        return slzslList;
    }

    public void setSlzslList(List<SlvResponseItem> slzslList) {
        this.slzslList = slzslList;
    }
}
