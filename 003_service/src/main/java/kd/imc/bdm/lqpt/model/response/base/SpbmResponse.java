/*
 * fastjson fills ssbmList from the same-named key in the decrypted CXSSFLBM Data; a missing key
 * leaves it null.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 查询税收分类编码（CXSSFLBM）的响应
 */
public class SpbmResponse {

    private List<SpbmResponseItem> ssbmList;

    public List<SpbmResponseItem> getSsbmList() {
        return ssbmList;
    }

    public void setSsbmList(List<SpbmResponseItem> ssbmList) {
        this.ssbmList = ssbmList;
    }
}
