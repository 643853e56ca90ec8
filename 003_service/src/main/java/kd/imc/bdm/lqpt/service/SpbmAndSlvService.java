/*
 * Keeps two per-taxpayer tables, bdm_lqpt_sl and bdm_lqpt_spbm, filled from a remote query sent
 * through LqptService. The public querySpbmAndSlv decides whether each table needs a refresh, then
 * calls queryLvFromLq and querySpbmFromLq in that order. Each private method builds new records
 * from the response, deletes the taxpayer's existing rows in that table, and saves the new ones.
 */
package kd.imc.bdm.lqpt.service;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.lqpt.model.request.base.SlvRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SlvResponse;
import kd.imc.bdm.lqpt.model.response.base.SlvResponseItem;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponse;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItemHy;

import org.apache.commons.collections.CollectionUtils;

public class SpbmAndSlvService {

    private static Log logger = LogFactory.getLog(SpbmAndSlvService.class);

    /**
     * A table is refreshed on the first day of the month, or on any day when it has no row for
     * taxNo. For example, on day 15 with bdm_lqpt_sl rows present but no bdm_lqpt_spbm rows, only
     * querySpbmFromLq runs.
     */
    public void querySpbmAndSlv(String taxNo) {

        // Taken from LocalDate.now(), so it uses the JVM's default time zone.
        int dom = LocalDate.now().getDayOfMonth();
        // lv
        if (dom == 1 || !QueryServiceHelper.exists("bdm_lqpt_sl", new QFilter("nsrsbh", "=", taxNo).toArray())) {
            // Each sync has its own try/catch, so a failure in the first still lets the second
            // run. Exceptions are logged and never reach the caller.
            try {
                queryLvFromLq(taxNo);
            } catch (Exception e) {
                logger.error("同步可用税率失败" + taxNo, e);
            }
        }

        // spbm
        if (dom == 1 || !QueryServiceHelper.exists("bdm_lqpt_spbm", new QFilter("nsrsbh", "=", taxNo).toArray())) {
            try {
                querySpbmFromLq(taxNo);
            } catch (Exception e) {
                logger.error("同步商品分类编码失败" + taxNo, e);
            }
        }
    }

    private void querySpbmFromLq(String taxNo) {

        logger.info("从乐企下载税收分类编码{}", taxNo);
        // Write index into array; it advances once per response item, so the array ends up fully
        // filled.
        int i = 0;

        SpbmRequest request = new SpbmRequest();

        request.setNsrsbh(taxNo);

        LqptService lqptService = new LqptService();
        LqptResponse response = lqptService.send(request);

        // On a failed response the method returns before the delete, so the taxpayer's existing
        // rows stay in place.
        if (!response.success()) {
            return;
        }

        // Assumes getData returns an SpbmResponse for this request type. A ClassCastException
        // would be caught and logged by querySpbmAndSlv.
        SpbmResponse spbmResponse = (SpbmResponse) response.getData();

        List<SpbmResponseItem> itemList = spbmResponse.getSsbmList();

        // An empty or null list also returns early, so an empty answer never wipes the stored
        // rows.
        if (CollectionUtils.isEmpty(itemList)) {
            return;
        }
        DynamicObject[] array = new DynamicObject[itemList.size()];
        for (SpbmResponseItem item : itemList) {
            DynamicObject ssbm = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_spbm");
            ssbm.set("nsrsbh", taxNo);
            ssbm.set("create_time", new Date());
            ssbm.set("number", item.getSphfwssflhbbm());
            ssbm.set("name", item.getSphfwmc());
            ssbm.set("fjbm", item.getFjbm());
            ssbm.set("tdyslxdm", item.getTdyslxdm());
            ssbm.set("cezs", item.getCezs());
            ssbm.set("bzs", item.getBzs());
            ssbm.set("jzjtdm", item.getJzjtdm());
            ssbm.set("sphfwfljc", item.getSphfwfljc());
            ssbm.set("sm", item.getSm());
            ssbm.set("zzssl", item.getZzssl());
            ssbm.set("zsl", item.getZsl());
            ssbm.set("zzstsgl", item.getZzstsgl());
            ssbm.set("zzszcyj", item.getZzszcyj());
            ssbm.set("zzstsnrdm", item.getZzstsnrdm());
            ssbm.set("xfsgl", item.getXfsgl());
            ssbm.set("xfszcyj", item.getXfszcyj());
            ssbm.set("xfstsnrdm", item.getXfstsnrdm());
            ssbm.set("gjz", item.getGjz());
            ssbm.set("sfhzx", item.getSfhzx());
            ssbm.set("dytjjbm", item.getDytjjbm());
            ssbm.set("hgjcksppm", item.getHgjcksppm());
            ssbm.set("qyrq", item.getQyrq());
            ssbm.set("tyrq", item.getTyrq());

            // Each row of this list becomes a child row in the record's zspmlist entry collection,
            // saved together with its parent. A null or empty list leaves the collection empty.
            List<SpbmResponseItemHy> zspmList = item.getZspmList();
            if (zspmList != null && !zspmList.isEmpty()) {
                DynamicObjectCollection zspmlist = ssbm.getDynamicObjectCollection("zspmlist");
                for (SpbmResponseItemHy sphy : zspmList) {
                    DynamicObject sphyrow = zspmlist.addNew();
                    sphyrow.set("hydm", sphy.getHydm());
                    sphyrow.set("dydhy", sphy.getDydhy());
                    sphyrow.set("hydydzspm1", sphy.getHydydzspm1());
                    sphyrow.set("hydydzsmc1", sphy.getHydydzsmc1());
                    sphyrow.set("hydydzspm2", sphy.getHydydzspm2());
                    sphyrow.set("hydydzsmc2", sphy.getHydydzsmc2());
                }
            }

            array[i++] = ssbm;
        }

        // The delete runs only after every new record has been built, so an error while mapping
        // items leaves the old rows untouched. Deleting before saving stops this taxpayer's rows
        // from being duplicated on each refresh.
        DeleteServiceHelper.delete("bdm_lqpt_spbm", new QFilter("nsrsbh", "=", taxNo).toArray());
        SaveServiceHelper.save(array);
    }

    private void queryLvFromLq(String taxNo) {
        logger.info("从乐企下载可用税率{}", taxNo);
        int i = 0;

        SlvRequest request = new SlvRequest();

        request.setNsrsbh(taxNo);

        LqptService lqptService = new LqptService();
        LqptResponse response = lqptService.send(request);

        // Same early returns as querySpbmFromLq: a failed response or an empty slzsl list keeps
        // the stored rows.
        if (!response.success()) {
            return;
        }

        SlvResponse slvResponse = (SlvResponse) response.getData();

        List<SlvResponseItem> list = slvResponse.getSlzslList();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        DynamicObject[] array = new DynamicObject[list.size()];
        for (SlvResponseItem item : list) {
            DynamicObject sl = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_sl");
            sl.set("nsrsbh", taxNo);
            // create_time and update_time come from two separate new Date() calls, so they may
            // differ by a millisecond.
            sl.set("create_time", new Date());
            sl.set("update_time", new Date());
            sl.set("csxz", item.getCsxz());
            sl.set("slzsl", item.getSlzsl());
            sl.set("yslbz", item.getYslbz());
            sl.set("dyysl", item.getDyysl());
            sl.set("cszt", item.getCszt());
            sl.set("yxqq", item.getYxqq());
            sl.set("yxqz", item.getYxqz());
            sl.set("tyrq", item.getTyrq());
            array[i++] = sl;
        }

        // Replaces all of this taxpayer's bdm_lqpt_sl rows with the freshly built array, in the
        // same delete-then-save order as the other table.
        DeleteServiceHelper.delete("bdm_lqpt_sl", new QFilter("nsrsbh", "=", taxNo).toArray());
        SaveServiceHelper.save(array);
    }

}
