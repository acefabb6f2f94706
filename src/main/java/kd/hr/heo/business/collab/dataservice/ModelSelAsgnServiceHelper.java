/*
 * Keeps the link rows between a collaboration model and the tasks chosen for it, one row per model
 * and task. Rows are read or deleted by model id, and new rows are saved one at a time so that
 * each new row id can be reported back to the caller.
 */
package kd.hr.heo.business.collab.dataservice;

import java.util.HashMap;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 协同模型选择的协作任务
 */
public class ModelSelAsgnServiceHelper {

    /**
     * 模型选择的协作任务：modelid 协同模型，collabasgn 协作任务
     */
    public static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("heo_modelselasgn");

    /**
     * 删除模型选择的协作任务
     */
    public static void deleteModelAsgnsByModelId(Long modelId) {
        serviceHelper.deleteByFilter(new QFilter[]{new QFilter("modelid", "=", modelId)});
    }

    /**
     * 模型选择的协作任务
     */
    public static DynamicObject[] getModelAsgns(Long modelId) {
        return serviceHelper.query("id,modelid,collabasgn", new QFilter[]{new QFilter("modelid", "=", modelId)});
    }

    /**
     * 为模型保存选择的协作任务，每个任务一行
     *
     * @param modelId 协同模型id
     * @param asgnIds 选择的协作任务id
     * @param modelSelAsgnMap 接收 任务id -> 新保存的模型任务id
     * @return modelSelAsgnMap
     */
    public static HashMap<String, Long> saveModelCollabAsgn(Long modelId, Set<String> asgnIds,
            HashMap<String, Long> modelSelAsgnMap) {
        // Each task id becomes its own row; asgnIds is a Set, so no task is saved twice, and an
        // empty set saves nothing and returns the map unchanged.
        for (String asgnId : asgnIds) {
            DynamicObject modelSelAsgn = serviceHelper.generateEmptyDynamicObject();
            modelSelAsgn.set("modelid", modelId);
            modelSelAsgn.set("collabasgn", Long.valueOf(asgnId));
            serviceHelper.saveOne(modelSelAsgn);
            // The id is read after saveOne, so the map gives, per task id, the row id that
            // ModelSelPersonServiceHelper stores as selassignment.
            modelSelAsgnMap.put(asgnId, modelSelAsgn.getLong("id"));
        }
        return modelSelAsgnMap;
    }
}
