/*
 * Blocks enabling onboarding collaboration tasks whose collaboration type is disabled. validate
 * gathers the ids of all entities in the batch and maps each id to its entity. One query over
 * heo_onbrdcollabasgn then returns the tasks among those ids whose collabtype.enable is "0", and
 * each match gets a fatal error on its entity. Operation keys other than enable add no messages.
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
 * @description 协作任务启用校验
 */
public class CollabAsgnEnableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        switch (this.getOperateKey()) {
            case "enable":
                // 查询所需信息
                List<Long> collabAsgnIds = new ArrayList<>(dataEntities.length);
                Map<Long, ExtendedDataEntity> collabAsgnDataEntity = new HashMap<>(dataEntities.length);

                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // 获取业务信息
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    Long collabAsgnId = dynamicObject.getLong("id");
                    // 待操作数据Id
                    collabAsgnIds.add(collabAsgnId);
                    // If two entities share an id, the later one replaces the earlier in the map,
                    // so only it can receive the error.
                    collabAsgnDataEntity.put(collabAsgnId, dataEntity);

                }
                // 校验协作任务启用操作
                validateCollabAsgnEnableOp(collabAsgnIds,collabAsgnDataEntity);

                break;
            default:
                break;
        }
    }

    /**
     * 校验协作任务启用操作
     *
     * @param ids 协作任务Id集合
     */
    private void validateCollabAsgnEnableOp(List<Long> ids, Map<Long, ExtendedDataEntity> collabAsgnDataEntity) {
        // 查询所属类别已禁用的协作任务
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("heo_onbrdcollabasgn");
        // 过滤条件
        QFilter classFilter = new QFilter("id", "in", ids);
        // The enable flag is compared with the string "0", which this check treats as the disabled
        // state.
        classFilter.and("collabtype.enable", "=", "0");
        DynamicObject[] collabAsgnObjs = hrBaseServiceHelper.query("id, collabtype.id", new QFilter[] {classFilter});
        // 过滤出所有的协作任务id
        Set<Long> collabAsgnSet = new HashSet<>(collabAsgnObjs.length);
        for (DynamicObject collabAsgnObj : collabAsgnObjs) {
            collabAsgnSet.add(collabAsgnObj.getLong("id"));
        }

        // Iterating the set reports each id at most once, even if the query returned it more than
        // once.
        for (Long collabAsgn : collabAsgnSet) {
            ExtendedDataEntity dataEntity = collabAsgnDataEntity.get(collabAsgn);
            // Ids without a mapped entity are skipped.
            if (null != dataEntity) {
                addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("所属协作任务类别已禁用，请先启用所属类别！",
                            "CollabAsgnEnableValidator_0", "hr-heo-opplugin"));
            }
        }
    }
}
