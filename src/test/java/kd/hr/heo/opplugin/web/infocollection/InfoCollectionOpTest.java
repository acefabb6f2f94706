/*
 * Covers the information-collection plugins CollContactSaveOp and CollPersonInfoSaveOp. Under
 * "donothing", the contact plugin copies the CONTACT fields onto the person's existing
 * heo_collcontact_update row, and its phone rules run under several keys. The person plugin copies
 * PERSON fields to heo_personalinfo and REGION fields to heo_perregion. Its validator checks birth
 * and work dates against the bill's effective date and today, and also checks height, party date
 * and required references. The field arrays let each test build one row with a distinct value per
 * field and check every field by name.
 */
package kd.hr.heo.opplugin.web.infocollection;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;

/**
 * Information collection: contact and personal information saves with their validators (jobs 19, 20).
 */
class InfoCollectionOpTest {

    /**
     * fax is deliberately absent, so the test can see that a field outside this list is left
     * alone.
     */
    private static final String[] CONTACT = {"phone", "otherphone", "peremail", "home", "live", "telephone", "qq",
        "wechat", "e1name", "e1relation", "e1phone", "e2name", "e2relation", "e2phone", "liveaddress", "homeaddress"};
    private static final String[] PERSON = {"name", "nameen", "formername", "nativename", "title", "birthday", "age",
        "height", "bloodtype", "beginservicedate", "healthstatus", "marriagestatus", "procreatstatus", "gender",
        "constellation", "zodiac", "folk", "isworkexp", "nativenameen"};
    private static final String[] REGION = {"nativeplace", "politicalstatus", "party", "joinpartydate", "religion",
        "birthplace", "regresidence", "regresidencena"};
    /**
     * Bill 1's effective date is what the person birthday is compared with; bill 2 has none.
     */
    private static final String BILL = "'heo_stdonbrdbill':[{'id':1,'effectdate':'2020-06-01 00:00:00'},{'id':2}]";

    @Test
    void contactSaveCopiesTheContactFieldsToAnExistingRowOnly() throws Exception {
        StringBuilder data = new StringBuilder("[{'person':1");
        for (int i = 0; i < CONTACT.length; i++) {
            // every value a distinct valid mobile number, so CollPhoneValidator lets it pass
            data.append(",'").append(CONTACT[i]).append("':'1380000").append(1000 + i).append('\'');
        }
        // Person 1 has row 80 with phone p0 and fax f0; person 2 has no row.
        Result result = run("{'heo_collcontact_update':[{'id':80,'person':1,'phone':'p0','fax':'f0'}]}",
                "infocollection.CollContactSaveOp", "heo_collcontact", "donothing", "", data + "},{'person':2}]");

        assertTrue(result.done);
        DynamicObject row = stored("heo_collcontact_update", 80);
        for (int i = 0; i < CONTACT.length; i++) {
            assertEquals("1380000" + (1000 + i), row.getString(CONTACT[i]));
        }
        assertEquals("f0", row.getString("fax"));
        // Person 2 had no update row and none is created.
        assertEquals(0, stored("heo_collcontact_update", "person", 2).length);
    }

    @Test
    void collPhoneValidatorRules() throws Exception {
        // Under "save", two malformed phones report only e1. Under "audit" no check runs. A lone
        // e2name is incomplete, and e1 equal to the own phone is refused. Equal e1 and e2 give
        // only a WARNING.
        String[][] cases = {
            {"save", "'e1phone':'1','e2phone':'2',", "FATAL 7: 紧急联系人1联系电话格式有误，请重新填写"},
            {"audit", "'e1phone':'1',", ""},
            {"donothing", "'e2phone':'2',", "FATAL 7: 紧急联系人2联系电话格式有误，请重新填写"},
            {"donothing", "'e2name':'n',", "FATAL 7: 请将紧急联系人2的信息补充完整或清空"},
            {"donothing", "'e1phone':'13900000000',", "FATAL 7: 个人手机号和紧急联系人手机号不能相同"},
            {"save", "'e1phone':'13900000001','e2name':'n','e2relation':{'id':1},'e2phone':'13900000001',",
                "WARNING 7: 紧急联系人手机号重复"},
            {"donothing", "", ""}};
        for (String[] c : cases) {
            // Each row uses 13900000000 as its own phone, and the stored phone starts as p0.
            Result result = run("{'heo_collcontact_update':[{'id':80,'person':1,'phone':'p0'}]}",
                    "infocollection.CollContactSaveOp", "heo_collcontact", c[0], "",
                    "[{" + c[1] + "'id':7,'person':1,'phone':'13900000000'}]");

            assertEquals(c[2], String.join("|", result.messages));
            // done turns false only for a FATAL message, so the WARNING case still completes.
            assertEquals(!c[2].startsWith("FATAL"), result.done);
            // only donothing copies the fields
            assertEquals(result.done && "donothing".equals(c[0]) ? "13900000000" : "p0",
                    stored("heo_collcontact_update", 80).getString("phone"));
        }
    }

    @Test
    void personInfoSaveCopiesPersonAndRegionFields() throws Exception {
        // Nationality is given as reference id 8 and is checked through getLong below.
        StringBuilder data = new StringBuilder("[{'id':7,'person':1,'nationality':{'id':8,'number':'US'}");
        for (String field : PERSON) {
            data.append(",'").append(field).append("':'v").append(field).append('\'');
        }
        for (String field : REGION) {
            data.append(",'").append(field).append("':'v").append(field).append('\'');
        }
        // headsculpture is not in PERSON, so row 70 should keep "h".
        Result result = run("{" + BILL + ",'heo_personalinfo':[{'id':70,'person':1,'headsculpture':'h'}],"
                + "'heo_perregion':[{'id':71,'person':1}]}", "infocollection.CollPersonInfoSaveOp",
                "heo_collpersoninfo", "save", "", data + "}]");

        assertEquals(0, result.messages.size());
        DynamicObject person = stored("heo_personalinfo", 70);
        for (String field : PERSON) {
            assertEquals("v" + field, person.getString(field), field);
        }
        for (String field : REGION) {
            assertEquals("v" + field, stored("heo_perregion", 71).getString(field), field);
        }
        assertEquals(8L, person.getLong("nationality"));
        assertEquals("h", person.getString("headsculpture"));
    }

    @Test
    void personInfoValidatorRules() throws Exception {
        // Each case changes a valid base row. Birthday after bill 1's effective date, negative
        // height, future or pre-birth work start, missing references or nativeplace, party without
        // date, and isworkexp without date are each refused. Nationality "US" makes folk,
        // politicalstatus, nativeplace and regresidencena optional. Person 2, whose bill has no
        // effective date, passes with a future birthday, and "audit" skips the checks.
        String[][] cases = {
            {"save", "'birthday':'2020-06-02','height':301", "出生日期不可晚于入职日期"},
            {"save", "'height':-1", "请输入正确的身高"},
            {"save", "'beginservicedate':'" + LocalDate.now().plusDays(1) + "'", "参加工作日期不可晚于当前日期"},
            {"save", "'birthday':'2000-01-02','beginservicedate':'2000-01-01'", "参加工作日期不可早于出生日期"},
            {"save", "'nationality':null", "请填写“国籍”"},
            {"save", "'folk':null", "请填写“民族”"},
            {"save", "'politicalstatus':null", "请填写“政治面貌”"},
            {"save", "'nativeplace':''", "请填写“籍贯”"},
            {"save", "'regresidencena':null", "请填写“户口性质”"},
            {"save", "'party':{'id':5}", "请填写“参加党派日期”"},
            {"save", "'isworkexp':true", "请填写“参加工作日期”"},
            {"save", "'nationality':{'number':'US'},'folk':null,'politicalstatus':null,'nativeplace':null,"
                + "'regresidencena':null,'birthday':'2020-06-01','height':300,'party':{'id':5},"
                + "'joinpartydate':'2001-01-01','isworkexp':true,'beginservicedate':'2020-07-01'", ""},
            {"save", "'person':2,'birthday':'2030-01-01'", ""},
            {"audit", "'nationality':null", ""}};
        for (String[] c : cases) {
            // Each case's fields come after the base members, and the expected messages show that
            // they take effect.
            Result result = run("{" + BILL + "}", "infocollection.CollPersonInfoSaveOp", "heo_collpersoninfo",
                    c[0], "", "[{'id':7,'person':1,'nationality':{'number':'1010_S'},'folk':{'id':2},"
                    + "'politicalstatus':{'id':3},'nativeplace':'x','regresidencena':{'id':4}," + c[1] + "}]");

            // Every expected refusal is FATAL and tagged with row id 7.
            assertEquals(c[2].isEmpty() ? "" : "FATAL 7: " + c[2], String.join("|", result.messages));
        }
    }
}
