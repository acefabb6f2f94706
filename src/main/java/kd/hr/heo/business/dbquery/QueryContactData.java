/*
 * Reads a person's row from heo_contact, either the contact fields or the emergency-contact
 * fields, through one private query by person id that returns null when no row exists.
 */
package kd.hr.heo.business.dbquery;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案联系方式查询
 */
public class QueryContactData {

    /**
     * 人员的联系方式，没有时返回null
     */
    public static DynamicObject queryPerMsgInfo(Long personId) {
        return queryContact(personId, "person,phone,otherphone,peremail,workphone,postcode,live,liveaddress,home,"
                + "homeaddress,telephone,commu,commuaddress,fax,description");
    }

    /**
     * 人员的紧急联系人信息（同在联系方式中），没有时返回null
     */
    public static DynamicObject queryPerUrgenceInfo(Long personId) {
        return queryContact(personId, "person,e1name,e1relation,e1phone,e2name,e2relation,e2phone");
    }

    private static DynamicObject queryContact(Long personId, String fields) {
        QFilter personFilter = new QFilter("person", "=", personId);
        // A new helper is built on each call, and queryOne yields a single row for the person.
        return new HRBaseServiceHelper("heo_contact").queryOne(fields, new QFilter[]{personFilter});
    }
}
