/*
 * Stores the persons handling one model-selected task, one row per person, keyed by the task row
 * id that ModelSelAsgnServiceHelper returned.
 */
package kd.hr.heo.business.collab.dataservice;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 协同模型选择的协作处理人
 */
public class ModelSelPersonServiceHelper {

    /**
     * 模型任务的处理人：selassignment 模型选择的协作任务，person 处理人
     */
    public static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("heo_modelselperson");

    /**
     * 为模型选择的协作任务保存处理人，每人一行
     */
    public static void saveModelCollabPerson(Set<String> personIds, Long selAsgnId) {
        // An empty set saves nothing; each id must be numeric text or Long.valueOf throws, after
        // rows for earlier ids are already saved.
        for (String personId : personIds) {
            DynamicObject modelSelPerson = serviceHelper.generateEmptyDynamicObject();
            modelSelPerson.set("selassignment", selAsgnId);
            modelSelPerson.set("person", Long.valueOf(personId));
            serviceHelper.saveOne(modelSelPerson);
        }
    }
}
