package kd.hr.heo.business.dbquery;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员档案地区信息更新
 */
public class QueryPerregionData {

    /**
     * 用数据对象的同名字段更新人员的地区信息，人员没有数据时不新增
     *
     * @param personId 人员id
     * @param targetPage 地区信息数据表
     * @param fileds 所有待更新的字段名
     * @param dynamicObject 取值的数据对象
     */
    public static void updateDyPerregion(Long personId, String targetPage, String[] fileds,
            DynamicObject dynamicObject) {
        QueryPersonData.updateDyPernontsprop(personId, targetPage, fileds, dynamicObject);
    }
}
