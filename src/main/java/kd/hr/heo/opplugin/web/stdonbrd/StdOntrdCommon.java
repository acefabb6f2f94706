/*
 * Copies personal details from a standard onboarding bill into four child entities: native region,
 * contact, personal info and tutor. Each child record is keyed by setting its "person" field to
 * the bill's own id. For each one the code inserts a new record when none matches that id and
 * otherwise loads the existing record and updates it in place. The shared private builders set
 * fields on whichever object they receive, so the insert and update paths write the same values.
 * Two small helpers parse a JSON id array and read the operation source from the operation
 * options.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.heo.common.util.CalculateAgeUtil;

/**
 * 标准入职单 保存人员其他信息
 */
public class StdOntrdCommon {
    private static final Log logger = LogFactory.getLog(StdOntrdCommon.class);
    /**
     * 保存其他信息
     * @param onbrdObject 入职单
     */
    public static void savePersonOtherInfo(DynamicObject onbrdObject){
        // Runs the four upserts one after another, each with its own service helper and query; a
        // failure in a later step leaves the earlier records as they were written.
        saveOtherRegion(onbrdObject);
        saveOtherContact(onbrdObject);
        saveOtherPerInfo(onbrdObject);
        saveTutor(onbrdObject);
    }

    public static void saveOtherRegion(DynamicObject onbrdObject){
        // The bill id itself is the value matched against "person" in the region entity.
        long currentId = onbrdObject.getLong("id");
        HRBaseServiceHelper regionHelper = new HRBaseServiceHelper("heo_perregion");
        QFilter personFilter = new QFilter("person", "=", currentId);
        if (!regionHelper.isExists(new QFilter[]{personFilter})) {
            DynamicObject regionObject = regionHelper.generateEmptyDynamicObject();
            regionObject.set("person", currentId);
            regionHelper.saveOne(getRegionObject(regionObject, onbrdObject));
        }else {
            // Only the listed fields are loaded, and they cover every field that getRegionObject
            // writes before the update.
            DynamicObject regionObject = regionHelper.queryOne("person,nativeplace,regresidencena,politicalstatus", new QFilter[]{personFilter});
            regionHelper.updateOne(getRegionObject(regionObject, onbrdObject));
        }
    }

    public static void saveTutor(DynamicObject onbrdObject){
        long currentId = onbrdObject.getLong("id");
        HRBaseServiceHelper tutorHelper = new HRBaseServiceHelper("heo_emptutor");
        QFilter personFilter = new QFilter("person", "=", currentId);
        // A null teacher means the bill has no tutor, and the branches below use this to decide
        // whether to skip, delete or write.
        DynamicObject teacherObject = onbrdObject.getDynamicObject("teacher");
        if (!tutorHelper.isExists(new QFilter[]{personFilter})) {
            // With no tutor on the bill and no stored record, nothing is created.
            if (teacherObject == null) {
                return;
            }
            DynamicObject tutorObject = tutorHelper.generateEmptyDynamicObject();
            tutorObject.set("person", currentId);
            tutorHelper.saveOne(getTutorObject(tutorObject, onbrdObject));
        }else {
            DynamicObject tutorObject = tutorHelper.queryOne("person,tutor,description", new QFilter[]{personFilter});
            if (teacherObject == null) {
                // Removes the stored tutor record when the bill's teacher has been cleared, so the
                // stored data matches the bill.
                tutorHelper.deleteOne(tutorObject.get("id"));
            } else {
                tutorHelper.updateOne(getTutorObject(tutorObject, onbrdObject));
            }
        }
    }

    public static void saveOtherContact(DynamicObject onbrdObject){
        long currentId = onbrdObject.getLong("id");
        HRBaseServiceHelper contactHelper = new HRBaseServiceHelper("heo_contact");
        QFilter personFilter = new QFilter("person", "=", currentId);
        if (!contactHelper.isExists(new QFilter[]{personFilter})) {
            DynamicObject contactObject = contactHelper.generateEmptyDynamicObject();
            contactObject.set("person", currentId);
            contactHelper.saveOne(getContactObject(contactObject, onbrdObject));
        }else {
            // Loads the existing contact record with the fields that getContactObject overwrites.
            DynamicObject contactObject = contactHelper.queryOne("person,peremail,liveaddress,live,phone", new QFilter[]{personFilter});
            contactHelper.updateOne(getContactObject(contactObject, onbrdObject));
        }
    }

    public static void saveOtherPerInfo(DynamicObject onbrdObject){
        long currentId = onbrdObject.getLong("id");
        HRBaseServiceHelper perInfoHelper = new HRBaseServiceHelper("heo_personalinfo");
        QFilter personFilter = new QFilter("person", "=", currentId);
        if (!perInfoHelper.isExists(new QFilter[]{personFilter})) {
            DynamicObject perInfoObject = perInfoHelper.generateEmptyDynamicObject();
            perInfoObject.set("person", currentId);
            perInfoHelper.saveOne(getPerInfoObject(perInfoObject, onbrdObject));
        }else {
            // Loads the existing personal-info record with the fields that getPerInfoObject
            // overwrites.
            DynamicObject perInfoObject = perInfoHelper.queryOne("person,birthday,constellation,zodiac,age,headsculpture,nationality,folk,marriagestatus,procreatstatus,healthstatus,gender,name,headsculpture,isworkexp,beginservicedate", new QFilter[]{personFilter});
            perInfoHelper.updateOne(getPerInfoObject(perInfoObject, onbrdObject));
        }
    }

    private static DynamicObject getTutorObject(DynamicObject tutorObject, DynamicObject onbrdObject){
        // Stores the whole teacher object from the bill as the tutor, with teacherdesc as the
        // description.
        tutorObject.set("tutor", onbrdObject.get("teacher"));
        tutorObject.set("description", onbrdObject.get("teacherdesc"));
        return tutorObject;
    }

    private static DynamicObject getRegionObject(DynamicObject regionObject, DynamicObject onbrdObject){
        regionObject.set("nativeplace", onbrdObject.get("nativeplace"));
        regionObject.set("regresidencena", onbrdObject.get("regresidencena"));
        regionObject.set("politicalstatus", onbrdObject.get("politicalstatus"));
        return regionObject;
    }

    private static DynamicObject getContactObject(DynamicObject contactObject, DynamicObject onbrdObject){
        contactObject.set("peremail", onbrdObject.get("peremail"));
        contactObject.set("live", onbrdObject.get("live"));
        contactObject.set("liveaddress", onbrdObject.get("liveaddress"));
        // The contact's "phone" takes the bill's "mobile" field; the other three fields use the
        // same names on both sides.
        contactObject.set("phone", onbrdObject.get("mobile"));
        return contactObject;
    }

    private static DynamicObject getPerInfoObject(DynamicObject perInfoObject, DynamicObject onbrdObject){
        Date birthday = onbrdObject.getDate("birthday");
        perInfoObject.set("birthday", birthday);
        // Constellation and zodiac are not read from the bill; both are computed from the bill's
        // birthday on every save, so they follow any change to the birthday.
        int constellation = CalculateAgeUtil.setConstellation(birthday);
        int zodiac = CalculateAgeUtil.setSymbolicanimals(birthday);
        perInfoObject.set("constellation", constellation);
        perInfoObject.set("zodiac", zodiac);
        // Age is copied as stored on the bill and is not recalculated from the birthday here.
        perInfoObject.set("age", onbrdObject.get("age"));
        perInfoObject.set("nationality", onbrdObject.get("nationality"));
        perInfoObject.set("folk", onbrdObject.get("folk"));
        perInfoObject.set("marriagestatus", onbrdObject.get("marriagestatus"));
        perInfoObject.set("procreatstatus", onbrdObject.get("procreatstatus"));
        perInfoObject.set("healthstatus", onbrdObject.get("healthstatus"));
        perInfoObject.set("gender", onbrdObject.get("gender"));
        perInfoObject.set("name", onbrdObject.get("name"));
        // The photo comes from the bill's "picturefield" and is stored as "headsculpture".
        perInfoObject.set("headsculpture", onbrdObject.get("picturefield"));
        perInfoObject.set("isworkexp", onbrdObject.get("isworkexp"));
        perInfoObject.set("beginservicedate", onbrdObject.get("beginservicedate"));
        return perInfoObject;
    }

    /**
     * Parses a JSON array of ids into a list of Long. If parsing throws, the error is logged and
     * an empty list is returned, so callers get no exception.
     */
    public static List<Long> jsonToList(String idJson) {
        List<Long> pkIds = new ArrayList<>();
        try {
            pkIds = HRJSONUtils.cast(idJson, List.class, Long.class);
        } catch (Exception e1) {
            logger.error(e1);
        }
        return pkIds;
    }

    /**
     * Returns the "opsource" variable from the operation options, or an empty string when the
     * variable is absent.
     */
    public static String getOpSource(OperateOption option) {
        String source = "";
        if (option.containsVariable("opsource")) {
            source = option.getVariableValue("opsource");
        }
        return source;
    }
}
