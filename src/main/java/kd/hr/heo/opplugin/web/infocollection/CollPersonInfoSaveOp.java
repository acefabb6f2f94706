/*
 * On "save", passes each record's person id and field lists to two query helpers. They update the
 * person's personal-info table and region table from the record. The validator for name input is
 * registered first.
 */
package kd.hr.heo.opplugin.web.infocollection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.dbquery.QueryPerregionData;
import kd.hr.heo.business.dbquery.QueryPersonData;
import kd.hr.heo.opplugin.web.validate.CollPersonInfoSaveValidator;

/**
 * @Description 添加历史人员插件后台增改补充资料列表个人信息
 */
public class CollPersonInfoSaveOp extends HRDataBaseOp {
    /**
     * These are the fields handed to the personal-info update.
     */
    private static final String[] perNontsprops = {"name", "nameen", "formername", "nativename", "title", "birthday", "age", "height", "bloodtype", "beginservicedate", "healthstatus", "marriagestatus", "procreatstatus", "gender", "constellation", "zodiac", "nationality", "folk", "isworkexp","nativenameen"};
    /**
     * These are the fields handed to the region update.
     */
    private static final String[] perRegions = {"nativeplace", "politicalstatus", "party", "joinpartydate", "religion", "birthplace", "regresidence", "regresidencena"};

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        /** 个人信息保存时姓名校验*/
        e.addValidator(new CollPersonInfoSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Other operation keys skip both updates.
        if ("save".equals(operationKey)) {
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dynamicObject : dys) {
                // Both updates use the record's "person" value as the key, so a record without a
                // person cannot be matched to stored data.
                QueryPersonData.updateDyPernontsprop(dynamicObject.getLong("person"),"heo_personalinfo", perNontsprops, dynamicObject);
                // The region update runs after the personal-info update within the same
                // transaction start.
                QueryPerregionData.updateDyPerregion(dynamicObject.getLong("person"),"heo_perregion", perRegions, dynamicObject);
            }
        }
    }
}
