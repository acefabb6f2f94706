/*
 * Handles saving of pre-enrollment records. When the operation key is "save", the transaction
 * phase trims contact fields, fills default statuses, effect date and picture, writes a footprint
 * record if no matching one exists, logs the operation and hands person, certificate, contact and
 * region data to the file services. After the transaction, each record's teacher is synced into
 * the heo_emptutor entity. Both hooks call the superclass first and do nothing else for other
 * operation keys.
 */
package kd.hr.heo.opplugin.web;

import java.text.ParseException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.FootPrintRecodeServiceHelper;
import kd.hr.heo.business.register.dataservice.PreOEOPLogServiceHelper;
import kd.hr.heo.business.register.dataservice.RepareenrollToFileServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * 预入职保存
 */
public class SaveFileDataOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(PrepareEnrollSaveOp.class);
    public static final String SYS_IMAGE_KEY = "/icons/pc/other/person_32_32.png";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        //保存操作时增加预入职自流程转入职单流程
        String operationKey = e.getOperationKey();
        if("save".equals(operationKey)){
            // Trimming runs before addBPRecord, so the person, certificate and contact saves
            // receive the trimmed mobile, email and certificate number.
            trimBeginEndBlank(e);
            addBPRecord(e);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        String operationKey = e.getOperationKey();
        if("save".equals(operationKey)){
            // Tutor rows are matched by "person" equal to the record's own id. With no row and no
            // teacher, nothing happens. With no row and a teacher, a row is inserted. With a row
            // and no teacher, the row is deleted. With both, tutor and description are updated.
            for(DynamicObject onbrdObject : datas) {
                // 增加或者更新导师信息
                Long currentId = onbrdObject.getLong("id");
                HRBaseServiceHelper tutorHelper = new HRBaseServiceHelper("heo_emptutor");
                QFilter personFilter = new QFilter("person", "=", currentId);
                DynamicObject teacherObject = onbrdObject.getDynamicObject("teacher");
                if (!tutorHelper.isExists(new QFilter[]{personFilter})) {
                    // 表示该人员没有导师关联，如果当前的导师不为null，那就需要添加一条导师信息
                    if (teacherObject == null) {
                        continue;
                    }

                    // 创建一个全新的导师信息，存放到单据中
                    DynamicObject tutorObject = tutorHelper.generateEmptyDynamicObject();
                    tutorObject.set("person", currentId);
                    tutorObject.set("tutor", onbrdObject.get("teacher"));
                    tutorObject.set("description", onbrdObject.get("teacherdesc"));
                    tutorHelper.saveOne(tutorObject);
                } else {
                    // 已有导师信息
                    DynamicObject tutorObject = tutorHelper.queryOne("person,tutor,description", new QFilter[]{personFilter});
                    if (teacherObject == null) {
                        // Clearing the teacher on the record removes the existing tutor row rather
                        // than leaving it stale.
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
     * 去除所有的前后的空格
     * @param e 操作前参数
     */
    private void trimBeginEndBlank(BeginOperationTransactionArgs e){
        DynamicObject[] dataEntity = e.getDataEntities();
        for(DynamicObject dynObj:dataEntity) {
            HEOFormatUtils.trimBlank(dynObj, "mobile");
            HEOFormatUtils.trimBlank(dynObj, "email");
            HEOFormatUtils.trimBlank(dynObj, "certificatenumber");
        }
    }

    /**
     * @Description 添加预入转在职流程记录
     */
    public void addBPRecord(BeginOperationTransactionArgs e) {
        // The ParseException catch wraps the whole loop. A failure on one record is only logged,
        // and every record after it in the array is skipped.
        try {
            DynamicObject[] dys = e.getDataEntities();
            for(DynamicObject dy : dys) {
                //入职状态
                if(dy.get("enrollstatus") == null){
                    dy.set("enrollstatus", "1");
                }
                //预入职状态
                if(dy.get("preenrollstatus") == null){
                    dy.set("preenrollstatus", "1030");
                }
                //协作状态
                if(dy.get("collabstatus") == null){
                    dy.set("collabstatus", "0");
                }
                //将生效日期的时分秒格式化
                dy.set("effectdate", HRDateTimeUtils.parseDate(HRDateTimeUtils.format(dy.getDate("effectdate"),"yyyy-MM-dd 23:59:59")));
                //增加默认人员照片
                if (dy.get("picturefield") == null || "".equals(dy.get("picturefield"))) {
                    dy.set("picturefield", "/images/pc/emotion/default_person_82_82.png");
                }

                setPreFootPrintById(dy);
                // Long.valueOf requires the current user id to be a numeric string. Otherwise a
                // NumberFormatException escapes, because only ParseException is caught.
                String userId = RequestContext.get().getUserId();
                String des = ResManager.loadKDString("预入职单据", "SaveFileDataOp_0", "hr-heo-opplugin");
                PreOEOPLogServiceHelper.savePerOEOLog("2", des,dy.getLong("id"), Long.valueOf(userId));
                //保存个人信息
                RepareenrollToFileServiceHelper.savePersonInfo(dy);
                //保存证件信息
                RepareenrollToFileServiceHelper.savePercre(dy);
                //保存联系信息
                RepareenrollToFileServiceHelper.saveContact(dy);
                //保存地区信息
                RepareenrollToFileServiceHelper.savePerregion(dy);
            }
        } catch (ParseException e1) {
            logger.error(e1);
        }
    }

    /**
     * Adds a footprint with pre-enroll status 1030 and enroll status 1 only when none with this
     * record's id as bpid and both statuses exists, so repeated saves don't duplicate it. A null
     * record does nothing. The pre-enroll status is matched as a Long and the enroll status as a
     * string.
     */
    private void setPreFootPrintById(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("heo_enrollfootprintrecord");
        QFilter idFilter = new QFilter("bpid", "=", dynamicObject.getString("id"));
        QFilter preStatusFilter = new QFilter("preenrollstatus","=",Long.valueOf("1030"));
        QFilter enrollstatusFilter = new QFilter("enrollstatus","=","1");
        QFilter[] idFilterArray = {idFilter, preStatusFilter, enrollstatusFilter};
        DynamicObject[] footPrintObjects = serviceHelper.query("id,preenrollstatus.id,preenrollstatus.name,createtime,enrollstatus,creator.id,creator.name", idFilterArray);
        if (footPrintObjects == null || footPrintObjects.length == 0) {
            //保存流程记录
            FootPrintRecodeServiceHelper.saveBPRecord(dynamicObject, "1030","1");
        }
    }


}
