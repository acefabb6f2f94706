/*
 * Writes heo_percre credential rows from another credential object: the row with the source's id
 * is updated on the given fields, or created for the person when no such row exists.
 * updateStdPercreData supplies a fixed field list and delegates to updatePercreData. Both of its
 * branches fill the row through copyFields.
 */
package kd.hr.heo.business.dbquery;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案证件信息更新
 */
public class QueryPercreData {

    /**
     * 标准入职档案同步的证件字段
     */
    private static final String[] STD_PERCRE_FIELDS = {"credentialstype", "code", "expirationdate",
        "issuingauthority", "region", "countrycode", "issuedate", "ispermanent", "cardlocation", "description",
        "cardname"};

    /**
     * 用证件数据的字段更新同id的证件，没有时为人员新增该证件（连同是否主证件）
     *
     * @param personId 人员id
     * @param fields 待更新的字段名
     * @param percre 证件数据
     */
    public static void updatePercreData(Long personId, String[] fields, DynamicObject percre) {
        HRBaseServiceHelper percreHelper = new HRBaseServiceHelper("heo_percre");
        QFilter idFilter = new QFilter("id", "=", percre.getLong("id"));
        // isExists on the source's id picks the branch, and a new row reuses that id, so later
        // calls with the same source update the same row.
        if (!percreHelper.isExists(new QFilter[]{idFilter})) {
            DynamicObject percreObject = percreHelper.generateEmptyDynamicObject();
            percreObject.set("id", percre.getLong("id"));
            percreObject.set("person", personId);
            // ismajor is written only when the row is created; an update copies it only if fields
            // names it, and STD_PERCRE_FIELDS does not.
            percreObject.set("ismajor", percre.get("ismajor"));
            percreHelper.saveOne(copyFields(percreObject, fields, percre));
        } else {
            // Only the listed fields are queried, the same ones copyFields then overwrites before
            // updateOne.
            DynamicObject percreObject = percreHelper.queryOne(String.join(",", fields), new QFilter[]{idFilter});
            percreHelper.updateOne(copyFields(percreObject, fields, percre));
        }
    }

    /**
     * 标准入职档案的证件同步到人员证件
     */
    public static void updateStdPercreData(Long personId, DynamicObject percre) {
        updatePercreData(personId, STD_PERCRE_FIELDS, percre);
    }

    private static DynamicObject copyFields(DynamicObject target, String[] fields, DynamicObject source) {
        for (String field : fields) {
            target.set(field, source.get(field));
        }
        return target;
    }
}
