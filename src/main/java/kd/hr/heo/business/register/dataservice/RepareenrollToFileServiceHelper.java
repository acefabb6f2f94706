/*
 * Copies values from a pre-enrollment bill into the person-file entities for personal info,
 * credential, contact and region, using the bill id as person. Each save method passes saveFileRow
 * an entity, an optional extra row filter and a lambda that fills the fields. saveFileRow inserts
 * a row when none matches and otherwise updates the matching row. reSaveContact goes the other
 * way, copying phone and email from a contact row back onto the bill.
 */
package kd.hr.heo.business.register.dataservice;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预入职单同步人员档案：个人信息、证件、联系方式、地区信息；档案联系方式回写预入职单
 */
public class RepareenrollToFileServiceHelper {

    /**
     * 保存个人信息：姓名、性别、头像
     */
    public static void savePersonInfo(DynamicObject bill) {
        saveFileRow("heo_personalinfo", bill, null, personInfo -> {
            personInfo.set("name", bill.get("name"));
            personInfo.set("gender", bill.get("gender"));
            personInfo.set("headsculpture", bill.get("picturefield"));
        });
    }

    /**
     * 保存主证件的证件号码
     */
    public static void savePercre(DynamicObject bill) {
        // The extra filter limits the match to the major credential, so the person's other
        // credentials are not touched; a new row is marked major so the next call finds it.
        saveFileRow("heo_percre", bill, new QFilter("ismajor", "=", "1"), percre -> {
            percre.set("ismajor", Boolean.TRUE);
            percre.set("code", bill.get("certificatenumber"));
        });
    }

    /**
     * 保存联系方式：手机号、个人邮箱
     */
    public static void saveContact(DynamicObject bill) {
        saveFileRow("heo_contact", bill, null, contact -> {
            contact.set("phone", bill.get("mobile"));
            contact.set("peremail", bill.get("email"));
        });
    }

    /**
     * 保存地区信息：籍贯、户口性质、政治面貌
     */
    public static void savePerregion(DynamicObject bill) {
        saveFileRow("heo_perregion", bill, null, region -> {
            region.set("nativeplace", bill.get("nativeplace"));
            region.set("regresidencena", bill.get("regresidencena"));
            region.set("politicalstatus", bill.get("politicalstatus"));
        });
    }

    /**
     * 档案联系方式保存后，手机号和邮箱回写到人员的预入职单
     *
     * @param contact 联系方式
     */
    public static void reSaveContact(DynamicObject contact) {
        // The contact's person value is used as the pre-enrollment bill id; when there is no such
        // bill, nothing is written.
        DynamicObject bill = PreEnrollServiceHelper.getPreEenrollInfo(contact.getLong("person"));
        if (bill != null) {
            bill.set("mobile", contact.get("phone"));
            bill.set("email", contact.get("peremail"));
            new HRBaseServiceHelper("heo_preenrollbill").updateOne(bill);
        }
    }

    /**
     * 单据人员的档案数据不存在时新增并关联到单据，存在时更新
     */
    private static void saveFileRow(String entity, DynamicObject bill, QFilter rowFilter, Consumer<DynamicObject> fill) {
        long currentId = bill.getLong("id");
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper(entity);
        QFilter personFilter = new QFilter("person", "=", currentId);
        // rowFilter narrows the match within the person's rows; null matches on person alone.
        QFilter[] filters = rowFilter == null ? new QFilter[]{personFilter} : new QFilter[]{personFilter, rowFilter};
        if (!fileHelper.isExists(filters)) {
            DynamicObject fileObject = fileHelper.generateEmptyDynamicObject();
            fileObject.set("person", currentId);
            // The same fill runs on both paths, so a new row and an updated row get identical
            // values from the bill.
            fill.accept(fileObject);
            fileHelper.saveOne(fileObject);
        } else {
            DynamicObject fileObject = fileHelper.queryOne(filters);
            fill.accept(fileObject);
            fileHelper.updateOne(fileObject);
        }
    }
}
