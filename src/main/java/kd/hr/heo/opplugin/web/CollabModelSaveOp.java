/*
 * Runs when a collaboration model is saved: it registers a validator, then replaces the model's
 * stored collaboration assignments and subordinate persons with the selections cached on the form
 * page. Inside the operation transaction, persons are deleted first, then assignments. New
 * assignments are inserted, producing a key-to-id map, and persons are then inserted against those
 * ids. All of the selections are read from a PageCache named by the entity's pageid.
 */
package kd.hr.heo.opplugin.web;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.collab.dataservice.ModelSelAsgnServiceHelper;
import kd.hr.heo.business.collab.dataservice.ModelSelPersonServiceHelper;
import kd.hr.heo.opplugin.web.validate.CollabModelValidator;

/**
 * 协同模型保存操作插件
 */
public class CollabModelSaveOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(CollabModelSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Added after the inherited validators, so CollabModelValidator runs together with them
        // before the transaction begins.
        e.addValidator(new CollabModelValidator());
    }

    /**
     * 保存协同模型选择的协同对象和下属人员
     * 保存前删除已有协同对象和对应的下属人员数据，根据界面选择重新插入
     *
     * @param e 事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Only the first data entity is handled; any further entities in the same operation are
        // not processed here.
        DynamicObject dy = e.getDataEntities()[0];
        // The form's selections travel through this cache, keyed by the pageid value stored on the
        // entity, rather than through the entity's own fields.
        PageCache pageCache = new PageCache(dy.getString("pageid"));
        Long modelId = dy.getLong("id");
        try {
            // 删除数据
            delModelCollaPerson(modelId);
            delModelCollabAsgn(modelId);
            // 保存协同对象
            HashMap<String, Long> modelSelAsgnMap = addModelCollabAsgn(modelId, pageCache);
            // 保存协同人员
            addModelCollabPerson(modelSelAsgnMap, pageCache);
            // Flag is written only after everything saved. An IOException is logged and rethrown,
            // so the transaction rolls back and the old rows stay.
            pageCache.put("Flag", HRJSONUtils.toString(Boolean.TRUE));
        } catch (IOException e1) {
            logger.error(e1);
            throw new UncheckedIOException(e1);
        }
    }

    /**
     * 删除模型选择协同对象
     */
    private void delModelCollabAsgn(Long modelId) {
        ModelSelAsgnServiceHelper.deleteModelAsgnsByModelId(modelId);
    }

    /**
     * 删除模型选择下级人员
     */
    private void delModelCollaPerson(Long modelId) {
        DynamicObject[] modelAsgns = ModelSelAsgnServiceHelper.getModelAsgns(modelId);
        // Collects the ids of the existing assignment rows; when the model has none, the "in"
        // filter is built from an empty list.
        List<Long> asgnid = new ArrayList<>(modelAsgns.length);
        for (DynamicObject modelAsgn : modelAsgns) {
            asgnid.add(modelAsgn.getLong("id"));
        }
        QFilter idFilter = new QFilter("selassignment", "in", asgnid);
        ModelSelPersonServiceHelper.serviceHelper.deleteByFilter(new QFilter[]{idFilter});
    }

    /**
     * 保存协同模型协同对象
     */
    private HashMap<String, Long> addModelCollabAsgn(Long modelId, PageCache pageCache) throws IOException {
        HashMap<String, Long> modelSelAsgnMap = new HashMap<>();
        // The helper fills and returns the map that links each selection key to its newly saved
        // assignment id; addModelCollabPerson later looks ids up by the keys of modelSelPersonMap.
        modelSelAsgnMap = ModelSelAsgnServiceHelper.saveModelCollabAsgn(modelId, HRJSONUtils.cast(
            pageCache.get("collabAsgnIdList"), Set.class, String.class), modelSelAsgnMap);
        return modelSelAsgnMap;
    }

    /**
     * 保存协同模型下级人员
     */
    private void addModelCollabPerson(HashMap<String, Long> modelSelAsgnMap, PageCache pageCache) throws IOException {
        HashMap<String, LinkedHashSet<String>> modelSelPersonMap = new HashMap<>();
        // With no cached person selections, nothing is inserted, but the assignments saved just
        // before are kept.
        if (pageCache.get("modelSelPersonMap") == null) {
            return;
        }
        modelSelPersonMap = HRJSONUtils.cast(
            pageCache.get("modelSelPersonMap"), HashMap.class, String.class,
            HashSet.class
        );
        for (Map.Entry<String, LinkedHashSet<String>> personEntry : modelSelPersonMap.entrySet()) {
            String key = personEntry.getKey();
            Set<String> value = personEntry.getValue();
            // Each person set is saved under the assignment id created for the same key in
            // addModelCollabAsgn.
            ModelSelPersonServiceHelper.saveModelCollabPerson(value, modelSelAsgnMap.get(key));
        }
    }

}
