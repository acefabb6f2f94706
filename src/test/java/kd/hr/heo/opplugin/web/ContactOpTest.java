/*
 * Runs the contact-save and emergency-contact-save plugins on heo_contact, seeding two
 * pre-enrolment bills and usually an existing contact row, then reads the stored rows back.
 * FileContactMsgSaveOp is expected to trim values and to copy mobile and email onto the bill whose
 * id equals the person id. It is also expected to refuse a phone or email that another person
 * already holds. FileContactUrgenceSaveOp is expected to write only the emergency fields and to
 * check their phones and completeness. The validation tests are tables of operation key, row
 * fields and the expected messages joined by "|"; done must be true exactly when no message is
 * expected.
 */
package kd.hr.heo.opplugin.web;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static kd.hr.heo.opplugin.web.OperationTestSupport.one;
import static kd.hr.heo.opplugin.web.OperationTestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;

/**
 * Person-file contact and emergency contact saves with their validators (jobs 9, 10).
 */
class ContactOpTest {

    /**
     * Entity that one() searches by person; one() also asserts that exactly one row matches.
     */
    private static final String CONTACT = "heo_contact";
    /**
     * Bill ids match person ids; bill 1 starts with m0/e0 so the test can see them replaced, and
     * bill 2 starts with neither.
     */
    private static final String BILLS = "'heo_preenrollbill':[{'id':1,'mobile':'m0','email':'e0'},{'id':2}]";

    @Test
    void contactSaveWritesContactAndBillTakesBackMobileAndEmail() throws Exception {
        // Person 2 already has row 20 with fax f0, but the incoming row has no fax, and the
        // assertion below expects fax to be empty, so f0 is not kept. Person 1 has no stored row
        // yet.
        Result result = run("{" + BILLS + ",'heo_contact':[{'id':20,'person':2,'phone':'13900000009','fax':'f0'}]}",
                "FileContactMsgSaveOp", "heo_contact", "donothing", "",
                "[{'person':1,'phone':' 13900000001 ','otherphone':' 13900000002 ','peremail':' a@b ','fax':'f'},"
                + "{'person':2,'phone':'13900000003','peremail':'c@d'}]");

        assertTrue(result.done);
        // The spaces around phone, otherphone and email are expected to be trimmed before storing.
        assertEquals("13900000001|13900000002|a@b|f",
                text(one(CONTACT, "person", 1), "phone", "otherphone", "peremail", "fax"));
        // Only phone and email reach the bill; otherphone and fax do not.
        assertEquals("13900000001|a@b", text(stored("heo_preenrollbill", 1), "mobile", "email"));
        assertEquals("13900000003||c@d", text(one(CONTACT, "person", 2), "phone", "fax", "peremail"));
        assertEquals("13900000003|c@d", text(stored("heo_preenrollbill", 2), "mobile", "email"));
    }

    @Test
    void contactSaveRefusesTakenPhoneOrEmailAndMalformedOtherPhone() throws Exception {
        // Row 20 of person 2 holds phone ...0009 and email x@y. Case 1 gives both to person 1 and
        // adds otherphone "12", and all three messages are reported together. Case 2 uses person
        // 2's own values, and case 3 uses a padded valid otherphone, so both pass. With the "save"
        // key no check runs.
        String[][] cases = {
            {"donothing", "'phone':'13900000009','otherphone':'12','peremail':'x@y'",
                "FATAL 7: The mobile number is already used by another person.|ERROR 7: 请填写正确的其他手机号码"
                + "|ERROR 7: The email is already used by another person."},
            {"donothing", "'person':2,'phone':'13900000009','peremail':'x@y'", ""},
            {"donothing", "'otherphone':' 13900000002 '", ""},
            {"save", "'phone':'13900000009','otherphone':'12','peremail':'x@y'", ""}};
        for (String[] c : cases) {
            Result result = run("{" + BILLS + ",'heo_contact':[{'id':20,'person':2,'phone':'13900000009',"
                    + "'peremail':'x@y'}]}", "FileContactMsgSaveOp", "heo_contact", c[0], "",
                    "[{'id':7,'person':1," + c[1] + "}]");

            assertEquals(c[2], String.join("|", result.messages));
            // done is false whenever a message is expected; in case 1 one of these messages is
            // FATAL.
            assertEquals(c[2].isEmpty(), result.done);
        }
    }

    @Test
    void urgenceSaveWritesOnlyEmergencyFields() throws Exception {
        // Person 1 has row 20 with phone p0; person 2 has no row.
        Result result = run("{" + BILLS + ",'heo_contact':[{'id':20,'person':1,'phone':'p0'}]}",
                "FileContactUrgenceSaveOp", "heo_contact", "donothing", "",
                "[{'person':1,'phone':'p1','e1name':'a','e1relation':{'id':5},'e1phone':'13900000001','e2name':'b',"
                + "'e2relation':{'id':6},'e2phone':'13900000002'},{'person':2,'e1name':'c'}]");

        assertTrue(result.done);
        // Row 20 keeps p0 although p1 came in, so only emergency fields are written; relations are
        // stored as references and read back through ".id".
        assertEquals("p0|a|5|13900000001|b|6|13900000002", text(stored("heo_contact", 20), "phone", "e1name",
                "e1relation.id", "e1phone", "e2name", "e2relation.id", "e2phone"));
        // one() finds exactly one row for person 2, which had none before, so the save creates it.
        assertEquals("c", one(CONTACT, "person", 2).getString("e1name"));
    }

    @Test
    void urgenceSaveRefusesMalformedPhonesAndHalfFilledContact2() throws Exception {
        // Case 1 reports both malformed phones and then the name-only contact 2, in that order. A
        // fully filled contact 2 passes, and so does a lone e1name with no phones, so empty phones
        // are not checked. With the "save" key no check runs.
        String[][] cases = {
            {"donothing", "'e1phone':'123','e2phone':'456','e2name':'n'", "FATAL 7: 紧急联系人1联系电话格式有误，请重新填写"
                + "|FATAL 7: 紧急联系人2联系电话格式有误，请重新填写|FATAL 7: 请将紧急联系人2的信息补充完整或清空"},
            {"donothing", "'e1phone':'13900000001','e2name':'n','e2relation':{'id':1},'e2phone':'13900000002'", ""},
            {"donothing", "'e1name':'a'", ""},
            {"save", "'e1phone':'123','e2name':'n'", ""}};
        for (String[] c : cases) {
            Result result = run("{" + BILLS + "}", "FileContactUrgenceSaveOp", "heo_contact", c[0], "",
                    "[{'id':7,'person':1," + c[1] + "}]");

            assertEquals(c[2], String.join("|", result.messages));
            assertEquals(c[2].isEmpty(), result.done);
        }
    }
}
