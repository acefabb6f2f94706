/*
 * Reads a standard enrollment bill by id, with fields chosen by the caller, through one shared
 * helper bound to heo_stdonbrdbill, returning null when the id is unknown.
 */
package kd.hr.heo.business.stdonbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准入职单数据服务
 */
public class StdOnbrdServiceHelper {

    /**
     * 标准入职单
     */
    public static final HRBaseServiceHelper stdOnbrdHelper = new HRBaseServiceHelper("heo_stdonbrdbill");

    /**
     * 按id查询标准入职单
     *
     * @param id 单据id
     * @param fields 查询字段
     * @return 入职单，不存在时返回null
     */
    public static DynamicObject getOriginalDataById(Long id, String fields) {
        return stdOnbrdHelper.queryOne(fields, new QFilter[]{new QFilter("id", "=", id)});
    }
}
