/*
 * Blocks disabling a collaboration task type while any task under it is still enabled. On the
 * "disable" operation, validate gathers the selected type ids and an id-to-entity map.
 * validateCollabTypeDisableOp then queries heo_onbrdcollabasgn for tasks whose type is among those
 * ids and whose enable is "1". Each type id found this way is matched back to its entity, which
 * gets a fatal error. Other operation keys add nothing.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description 协作任务类别停用校验
 */
public class CollabTypeDisableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        switch (this.getOperateKey()) {
            case "disable":
                // 查询所需信息
                List<Long> collabTypeIds = new ArrayList<>(dataEntities.length);
                // Lets a type id returned by the query find its entity. If an id repeats, the last
                // entity put is kept.
                Map<Long, ExtendedDataEntity> collabTypeDataEntity =
                    new HashMap<>(dataEntities.length);

                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // 获取业务信息
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    Long collabTypeId = dynamicObject.getLong("id");
                    // 待操作数据Id
                    collabTypeIds.add(collabTypeId);
                    collabTypeDataEntity.put(collabTypeId, dataEntity);

                }
                // 校验协作任务类别停用操作
                validateCollabTypeDisableOp(collabTypeIds, collabTypeDataEntity);

                break;
            default:
                break;

        }
    }

    /**
     * 校验协作任务类别停用操作
     *
     * @param collabTypeIds 协作任务类别Id集合
     */
    private void validateCollabTypeDisableOp(List<Long> collabTypeIds,
        Map<Long, ExtendedDataEntity> collabTypeDataEntity) {
        // 查询类别下启用中的协作任务
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("heo_onbrdcollabasgn");
        // 过滤条件
        QFilter classFilter = new QFilter("collabtype.id", "in", collabTypeIds);
        classFilter.and("enable", "=", "1");
        DynamicObject[] collabTypeObjs =
            hrBaseServiceHelper.query("id, collabtype.id", new QFilter[] {classFilter});
        // 协作任务类别集合
        Set<Long> collabTypeSet = new HashSet<>(collabTypeObjs.length);
        for (DynamicObject collabTypeObj : collabTypeObjs) {
            // Collects the owning type id, not the task id, so a type with several enabled tasks
            // appears once and gets a single message.
            collabTypeSet.add(collabTypeObj.getLong("collabtype.id"));
        }

        for (Long collabType : collabTypeSet) {
            ExtendedDataEntity dataEntity = collabTypeDataEntity.get(collabType);
            // An id with no entity in the map is skipped.
            if (null != dataEntity) {
                addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("任务类别下存在启用中的协作任务，不可禁用！", "CollabTypeDisableValidator_0", "hr-heo-opplugin"));
            }
            
        }
    }
}
