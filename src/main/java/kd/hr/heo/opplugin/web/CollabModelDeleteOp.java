/*
 * Deletes one or more collaboration models together with the rows attached to them, inside the
 * delete transaction. For the given models it first removes the selected-person rows that point at
 * the models' selected-assignment rows, and then removes those assignment rows. The order matters
 * because the person rows are found through the assignment ids, which would be gone if the
 * assignments were deleted first. initialize tells the reference check to skip heo_modelselasgn,
 * so those child rows do not block the model delete.
 */
package kd.hr.heo.opplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.collab.dataservice.ModelSelAsgnServiceHelper;
import kd.hr.heo.business.collab.dataservice.ModelSelPersonServiceHelper;

/**
 * 协同模型删除操作插件
 */
public class CollabModelDeleteOp extends HRDataBaseOp {

    @Override
    public void initialize(InitOperationArgs e) {
        super.initialize(e);
        // 设置引用校验忽略实体ID，协同对象，由于协同对象是由协同模型删除而删除，需要在协同模型删除时删除掉协同模型中的协同模型选择的协同对象和下级人员
        final OperateOption option = this.getOption();
        option.setVariableValue("ignorerefentityids", "heo_modelselasgn");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dys = e.getDataEntities();
        List<Long> modelIds = new ArrayList<>(dys.length);
        for (DynamicObject dynamicObject : dys) {
            modelIds.add(dynamicObject.getLong("id"));
        }
        this.delModelCollaPerson(modelIds);
        this.delModelCollabAsgn(modelIds);
    }

    /**
     * 删除模型选择下级人员
     */
    private void delModelCollaPerson(List<Long> modelIds) {
        // Reads only the ids of the selected-assignment rows for all the given models; each id is
        // then matched against selassignment in the person delete.
        QFilter idFilter = new QFilter("modelid", "in", modelIds);
        DynamicObject[] infoObjects = ModelSelAsgnServiceHelper.serviceHelper.query("id", new QFilter[]{idFilter});
        List<Long> asgnids = new ArrayList<>(infoObjects.length);
        for (DynamicObject infoObject : infoObjects) {
            asgnids.add(infoObject.getLong("id"));
        }
        QFilter filter = new QFilter("selassignment", "in", asgnids);
        ModelSelPersonServiceHelper.serviceHelper.deleteByFilter(new QFilter[]{filter});
    }


    /**
     * 删除模型选择协同对象
     */
    private void delModelCollabAsgn(List<Long> modelIds) {
        QFilter idFilter = new QFilter("modelid", "in", modelIds);
        ModelSelAsgnServiceHelper.serviceHelper.deleteByFilter(new QFilter[]{idFilter});
    }
}
