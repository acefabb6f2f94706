/*
 * Handles the "save" operation for pre-onboarding records in two phases. At transaction start it
 * trims contact fields, forces fixed status codes and a default photo onto each record, writes a
 * process footprint, and copies personal, certificate, contact and region data to the file tables.
 * After the transaction it syncs a separate tutor table ("heo_emptutor") with each record's
 * "teacher" field. It inserts a tutor row when the record has a teacher but no row exists. It
 * updates the existing row when a teacher is set and deletes it when the teacher has been cleared.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.FootPrintRecodeServiceHelper;
import kd.hr.heo.business.register.dataservice.RepareenrollToFileServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;

/***
 * 预入职保存
 */
public class PrepareEnrollSaveOp extends HRDataBaseOp {
    public static final String SYS_IMAGE_KEY = "/icons/pc/other/person_32_32.png";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        //保存操作时增加预入职自流程转入职单流程
        String operationKey = e.getOperationKey();
        // Every other operation key skips both steps.
        if ("save".equals(operationKey)) {
            // Trimming runs before addBPRecord so the copies written to the file tables already
            // hold the trimmed mobile, email and certificate number.
            trimBeginEndBlank(e);
            addBPRecord(e);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        String operationKey = e.getOperationKey();
        // The tutor sync runs after the transaction because the record id is only settled once the
        // save has finished.
        if ("save".equals(operationKey)) {
            for (DynamicObject onbrdObject : datas) {
                // 增加或者更新导师信息
                Long currentId = onbrdObject.getLong("id");
                HRBaseServiceHelper tutorHelper = new HRBaseServiceHelper("heo_emptutor");
                // The tutor row's "person" column holds this record's own id, not a separate
                // person id, and this filter matches on that id.
                QFilter personFilter = new QFilter("person", "=", currentId);
                DynamicObject teacherObject = onbrdObject.getDynamicObject("teacher");
                if (!tutorHelper.isExists(new QFilter[]{personFilter})) {
                    // 表示该人员没有导师关联，如果当前的导师不为null，那就需要添加一条导师信息
                    if (teacherObject == null) {
                        // No row exists and no teacher is set, so there is nothing to create.
                        continue;
                    }

                    // 创建一个全新的导师信息，存放到单据中
                    DynamicObject tutorObject = tutorHelper.generateEmptyDynamicObject();
                    // The new tutor row is keyed by the record id, which is what the existence
                    // check above looks for on later saves.
                    tutorObject.set("person", currentId);
                    tutorObject.set("tutor", onbrdObject.get("teacher"));
                    tutorObject.set("description", onbrdObject.get("teacherdesc"));
                    tutorHelper.saveOne(tutorObject);
                } else {
                    // 已有导师信息
                    DynamicObject tutorObject = tutorHelper.queryOne("person,tutor,description", new QFilter[]{personFilter});
                    if (teacherObject == null) {
                        // The teacher was cleared on the record, so its tutor link is removed and
                        // not kept with an empty tutor.
                        tutorHelper.deleteOne(tutorObject.get("id"));
                    } else {
                        tutorObject.set("tutor", onbrdObject.get("teacher"));
                        tutorObject.set("description", onbrdObject.get("teacherdesc"));
                        tutorHelper.updateOne(tutorObject);
                    }
                }
            }
        }

    }

    /**
     * @Description 添加预入转在职流程记录
     */
    private void addBPRecord(BeginOperationTransactionArgs e) {
        // The status values are overwritten on every save, whatever the record held before, unlike
        // the null-only defaults in SaveFileDataOp.
        DynamicObject[] dys = e.getDataEntities();
        for (DynamicObject dy : dys) {
            //入职状态
            dy.set("enrollstatus", "1");
            //预入职状态
            dy.set("preenrollstatus", "1030");
            dy.set("collabstatus", "0");
            //增加默认人员照片
            if (dy.get("picturefield") == null|| "".equals(dy.get("picturefield"))) {
                dy.set("picturefield", "/images/pc/emotion/default_person_82_82.png");
            }
            //保存流程记录
            FootPrintRecodeServiceHelper.saveBPRecord(dy, "1030","1");
            //保存个人信息
            RepareenrollToFileServiceHelper.savePersonInfo(dy);
            //保存证件信息
            RepareenrollToFileServiceHelper.savePercre(dy);
            //保存联系信息
            RepareenrollToFileServiceHelper.saveContact(dy);
            //保存地区信息
            RepareenrollToFileServiceHelper.savePerregion(dy);
        }
    }

    /**
     * 去除所有的前后的空格
     * @param e 操作前参数
     */
    private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
        // Only these three fields are trimmed; the rest of the record is left as entered.
        DynamicObject[] dataEntity = e.getDataEntities();
        for (DynamicObject dynObj : dataEntity) {
            HEOFormatUtils.trimBlank(dynObj, "mobile");
            HEOFormatUtils.trimBlank(dynObj, "email");
            HEOFormatUtils.trimBlank(dynObj, "certificatenumber");
        }
    }
}
