/*
 * Reads a person's personal info from heo_personalinfo, falling back to an unsaved empty object so
 * callers never get null. It also updates named fields of a person's row in any given entity. That
 * update only changes an existing row; a person with no row in that entity is left without one.
 */
package kd.hr.heo.business.dbquery;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案个人信息查询及更新
 */
public class QueryPersonData {

    /**
     * 查询人员的个人信息
     *
     * @param personId 人员id（入职单据id）
     * @return 个人信息，没有时返回空的个人信息
     */
    public static DynamicObject queryPernontsprop(Long personId) {
        HRBaseServiceHelper personInfoHelper = new HRBaseServiceHelper("heo_personalinfo");
        QFilter personFilter = new QFilter("person", "=", personId);
        DynamicObject personInfo = personInfoHelper.queryOne("person,birthday", new QFilter[]{personFilter});
        // The fallback comes from generateEmptyDynamicObject and is not saved, so it carries no
        // person value.
        return personInfo == null ? personInfoHelper.generateEmptyDynamicObject() : personInfo;
    }

    /**
     * 用数据对象的同名字段更新人员在目标数据表中的数据，人员没有数据时不新增
     *
     * @param personId 人员id
     * @param targetPage 更新的信息数据表
     * @param fileds 所有待更新的字段名
     * @param dynamicObject 取值的数据对象
     */
    public static void updateDyPernontsprop(Long personId, String targetPage, String[] fileds,
            DynamicObject dynamicObject) {
        HRBaseServiceHelper dyHelper = new HRBaseServiceHelper(targetPage);
        QFilter dyIdFilter = new QFilter("person", "=", personId);
        // Only the listed fields are loaded, and the same names are then read from dynamicObject,
        // so both objects must carry every name in fileds.
        DynamicObject dy = dyHelper.queryOne(String.join(",", fileds), new QFilter[]{dyIdFilter});
        if (!ObjectUtils.isEmpty(dy)) {
            for (String filed : fileds) {
                dy.set(filed, dynamicObject.get(filed));
            }
            dyHelper.updateOne(dy);
        }
    }
}
