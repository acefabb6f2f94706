/*
 * Covers the pre-enrolment save plugins PrepareEnrollSaveOp, SaveFileDataOp, EnrollBillSaveOp and
 * OnBrdTutorInfoSaveOp. Each test expects bill values trimmed and new bills stamped with statuses,
 * collabstatus 0 and a default picture. It also expects person-file rows (personal info,
 * credential, contact, region and tutor) for the person whose id equals the bill id, plus
 * footprint and log records. Every run() starts from the store text it is given, so writes from an
 * earlier run in the same test are gone.
 */
package kd.hr.heo.opplugin.web;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static kd.hr.heo.opplugin.web.OperationTestSupport.one;
import static kd.hr.heo.opplugin.web.OperationTestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;

/**
 * Pre-enrolment bill saves and the tutor save (jobs 5-8).
 */
class PreEnrollOpTest {

    @Test
    void prepareEnrollSaveStampsBillAndWritesFileRowsAndTutors() throws Exception {
        // Persons 2 and 3 each have tutor 91; bill 1 is full, bill 2 names teacher 92, and bills 3
        // and 4 carry no teacher.
        Result result = run("{'heo_personalinfo':[{'id':70,'person':2,'name':'old'}],'heo_emptutor':"
                + "[{'id':60,'person':2,'tutor':{'id':91}},{'id':61,'person':3,'tutor':{'id':91}}]}",
                "PrepareEnrollSaveOp", "heo_preenrollbill", "save", "",
                "[{'id':1,'mobile':' 139 ','email':' a@b ','certificatenumber':' 110 ','enrollstatus':'3',"
                + "'preenrollstatus':1040,'name':'Li','nativeplace':'bj','teacher':{'id':90},'teacherdesc':'d'},"
                + "{'id':2,'name':'Wang','picturefield':'p.png','teacher':{'id':92}},{'id':3},{'id':4}]");

        assertTrue(result.done);
        // The incoming enrollstatus '3' and preenrollstatus 1040 are expected to become 1 and
        // 1030, and the missing picture becomes the default path.
        assertEquals("139|a@b|110|1|1030|0|/images/pc/emotion/default_person_82_82.png", text(
                stored("heo_preenrollbill", 1), "mobile", "email", "certificatenumber", "enrollstatus",
                "preenrollstatus", "collabstatus", "picturefield"));
        // A picture already given is kept.
        assertEquals("p.png", stored("heo_preenrollbill", 2).getString("picturefield"));
        // The footprint records the stamped statuses and user 100, who is the signed-in user in
        // run().
        assertEquals("1030|1|100", text(one("heo_enrollfootprintrecord", "bpid", 1),
                "preenrollstatus", "enrollstatus", "creator"));
        assertEquals("Li", one("heo_personalinfo", "person", 1).getString("name"));
        // Person 2's existing row is overwritten from "old" to "Wang", and one() confirms no
        // second row appears.
        assertEquals("Wang", one("heo_personalinfo", "person", 2).getString("name"));
        assertEquals("110", one("heo_percre", "person", 1).getString("code"));
        assertEquals("139|a@b", text(one("heo_contact", "person", 1), "phone", "peremail"));
        assertEquals("bj", one("heo_perregion", "person", 1).getString("nativeplace"));
        // teacher becomes the tutor reference and teacherdesc its description.
        assertEquals("90|d", text(one("heo_emptutor", "person", 1), "tutor.id", "description"));
        // Row 60 is reused, and its tutor changes from 91 to 92.
        assertEquals(92L, stored("heo_emptutor", 60).getLong("tutor"));
        // Person 3's bill names no teacher, so tutor row 61 is removed; person 4 gets no tutor
        // row.
        assertNull(stored("heo_emptutor", 61));
        assertEquals(0, stored("heo_emptutor", "person", 4).length);
    }

    @Test
    void saveFileDataKeepsStatusesWritesFootprintOnceAndLogsEverySave() throws Exception {
        // Bill 1 starts with statuses 2/1040/1 and already has footprint 50 and log 51.
        Result result = run("{'heo_preenrollbill':[{'id':1,'enrollstatus':'2','preenrollstatus':1040,"
                + "'collabstatus':'1'}],'heo_preoeoplog':[{'id':51,'billid':1}],'heo_enrollfootprintrecord':"
                + "[{'id':50,'bpid':1,'preenrollstatus':1030,'enrollstatus':'1'}]}",
                "SaveFileDataOp", "heo_preenrollbill", "save", "",
                "[{'id':1,'mobile':' 139 ','effectdate':'2020-03-05 09:00:00','teacher':{'id':90}},"
                + "{'id':2,'name':'Wang'}]");

        assertTrue(result.done);
        // The stored statuses are kept, the mobile is trimmed, and the effective time moves to the
        // end of the same day.
        assertEquals("2|1040|1|139|2020-03-05 23:59:59", text(stored("heo_preenrollbill", 1),
                "enrollstatus", "preenrollstatus", "collabstatus", "mobile", "effectdate"));
        // The new bill 2 gets the same stamps that PrepareEnrollSaveOp sets.
        assertEquals("1|1030|0|/images/pc/emotion/default_person_82_82.png", text(stored("heo_preenrollbill", 2),
                "enrollstatus", "preenrollstatus", "collabstatus", "picturefield"));
        // Bill 1 already had a footprint, so no second one is added; bill 2 gets its first.
        assertEquals(1, stored("heo_enrollfootprintrecord", "bpid", 1).length);
        assertEquals(1, stored("heo_enrollfootprintrecord", "bpid", 2).length);
        // Log 51 plus one new entry: a log is written on every save.
        assertEquals(2, stored("heo_preoeoplog", "billid", 1).length);
        DynamicObject log = one("heo_preoeoplog", "billid", 2);
        assertEquals("2|预入职单据", text(log, "type", "description"));
        assertEquals(100L, log.get("creator"));
        assertEquals("139", one("heo_contact", "person", 1).getString("phone"));
        assertEquals("Wang", one("heo_personalinfo", "person", 2).getString("name"));
        assertEquals(90L, one("heo_emptutor", "person", 1).getLong("tutor"));
    }

    @Test
    void enrollBillSaveUpdatesPersonContactAndCredentialOnlyFromTheEditForm() throws Exception {
        String store = "{'heo_personalinfo':[{'id':70,'person':1,'name':'old','gender':'1'}]}";
        String data = "[{'id':1,'name':'Li','gender':'2','mobile':' 139 ','certificatenumber':'c','nativeplace':'bj'}]";
        // On the edit-form entity, the existing row 70 is updated in place, and contact,
        // credential and region rows are created.
        Result result = run(store, "EnrollBillSaveOp", "heo_billbaseinfo_edit", "save", "", data);

        assertTrue(result.done);
        assertEquals("Li|2", text(one("heo_personalinfo", "person", 1), "name", "gender"));
        assertEquals("139", one("heo_contact", "person", 1).getString("phone"));
        assertEquals("c", one("heo_percre", "person", 1).getString("code"));
        assertEquals("bj", one("heo_perregion", "person", 1).getString("nativeplace"));

        // The same data on heo_preenrollbill leaves personal info, contact and credential alone,
        // but region is still written.
        run(store, "EnrollBillSaveOp", "heo_preenrollbill", "save", "", data);
        assertEquals("old", stored("heo_personalinfo", 70).getString("name"));
        assertEquals(0, stored("heo_contact", "person", 1).length);
        assertEquals(0, stored("heo_percre", "person", 1).length);
        assertEquals("bj", one("heo_perregion", "person", 1).getString("nativeplace"));
    }

    @Test
    void tutorInfoSaveIsCancelled() throws Exception {
        // Row 5 has id 5; the second row has none.
        Result result = run("{'heo_emptutor':[{'id':5,'description':'a'}]}", "OnBrdTutorInfoSaveOp",
                "heo_emptutor", "save", "", "[{'id':5,'description':'b'},{'description':'c'}]");

        // done is false, row 5 keeps "a" and no row with "c" is added, so neither row is saved.
        assertFalse(result.done);
        assertEquals("a", stored("heo_emptutor", 5).getString("description"));
        assertEquals(0, stored("heo_emptutor", "description", "c").length);
    }
}
