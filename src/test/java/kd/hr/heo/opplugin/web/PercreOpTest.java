/*
 * Operation tests for the credential save plugins FilePercreSaveOp and
 * stdonbrd.StdFilePercreSaveOp. STORE holds onboarding bill 7, personal info 70 of person 7, and
 * two major type-1020 credentials: 90 with code P1 for person 8 and 91 with code P2 for person 7.
 * The tests check the validators' fatal messages, which rows get stored, and that a type-1010 ID
 * number fills person 7's birthday, star sign, zodiac and age.
 */
package kd.hr.heo.opplugin.web;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;

/**
 * Personal credentials of the person file and of the standard onboarding file (jobs 11 and 18).
 */
class PercreOpTest {

    private static final String ID = "110105199003070017";
    private static final String BAD_FORMAT = "身份证号码格式有误，请重新填写";
    private static final String STORE = "{'heo_stdonbrdbill':[{'id':7}],'heo_personalinfo':[{'id':70,'person':7}],"
            + "'heo_percre':[{'id':90,'person':8,'ismajor':'1','credentialstype':{'id':1020},'code':'P1'},"
            + "{'id':91,'person':7,'ismajor':'1','credentialstype':{'id':1020},'code':'P2'}]}";

    /**
     * Runs the file plugin on heo_percre with the given operation key and one row.
     */
    private static Result save(String store, String key, String row) throws Exception {
        return run(store, "FilePercreSaveOp", "heo_percre", key, "", "[" + row + "]");
    }

    private static List<String> messages(String message) {
        // null stands for no message, so the case tables can hold either outcome.
        return message == null ? Collections.<String>emptyList() : Collections.singletonList(message);
    }

    private static void assertPersonalInfo(String birthday, int constellation, int zodiac) {
        DynamicObject info = stored("heo_personalinfo", 70);
        assertEquals(7L, info.getLong("person"));
        // The birthday is read back as text with a midnight time.
        assertEquals(birthday + " 00:00:00", info.getString("birthday"));
        assertEquals(constellation, info.getInt("constellation"));
        assertEquals(zodiac, info.getInt("zodiac"));
        // The age is recomputed from today, so the expectation stays right as time passes.
        assertEquals(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears(), info.getInt("age"));
    }

    @Test
    void filePercreRefusesMalformedIdCardAndSyncsGoodOne() throws Exception {
        String row = "{'id':81,'person':7,'ismajor':true,'credentialstype':{'id':1010},'code':'";
        // A 10-digit code fails the ID format check for type 1010.
        Result bad = save(STORE, "donothing", row + "1101051990'}");

        assertEquals(messages("FATAL 81: " + BAD_FORMAT), bad.messages);
        assertFalse(bad.done);
        // The refused row is not written to the store.
        assertNull(stored("heo_percre", 81));

        Result good = save(STORE, "donothing", row + ID + "'}");

        assertTrue(good.done);
        DynamicObject percre = stored("heo_percre", 81);
        assertEquals(7L, percre.getLong("person"));
        assertEquals(1010L, percre.getLong("credentialstype"));
        assertEquals(ID, percre.getString("code"));
        assertTrue(percre.getBoolean("ismajor"));
        // 1990-03-07：双鱼座(2)，马年(7)
        assertPersonalInfo("1990-03-07", 2, 7);
    }

    @Test
    void stdFilePercreUpdatesPersonsCredentialAndPersonalInfo() throws Exception {
        Result result = run(STORE, "stdonbrd.StdFilePercreSaveOp", "heo_percre", "donothing", "",
                "[{'id':91,'credentialstype':{'id':1010},'code':'11010519850812002X','issuingauthority':'BJ'}]");

        assertTrue(result.done);
        DynamicObject percre = stored("heo_percre", 91);
        assertEquals(7L, percre.getLong("person"));
        assertEquals(1010L, percre.getLong("credentialstype"));
        assertEquals("11010519850812002X", percre.getString("code"));
        assertEquals("BJ", percre.getString("issuingauthority"));
        // 1985-08-12：狮子座(7)，牛年(2)
        assertPersonalInfo("1985-08-12", 7, 2);
    }

    @Test
    void credentialNeedsBillPersonalInfoNeedsIdCardAndBothNeedDonothing() throws Exception {
        String row = "{'id':81,'person':7,'ismajor':true,'credentialstype':{'id':";
        // Without bill 7 in the store the credential row is not written, yet the personal info is
        // still derived from the ID number.
        assertTrue(save(STORE.replace("{'id':7}", ""), "donothing", row + "1010},'code':'" + ID + "'}").done);
        assertNull(stored("heo_percre", 81));
        assertPersonalInfo("1990-03-07", 2, 7);

        // A type-1020 code is stored, but even a valid ID number leaves the birthday unset.
        assertTrue(save(STORE, "donothing", row + "1020},'code':'" + ID + "'}").done);
        assertEquals(ID, stored("heo_percre", 81).getString("code"));
        assertNull(stored("heo_personalinfo", 70).get("birthday"));

        // 其他操作：不校验，也不同步
        Result other = save(STORE, "save", "{'id':81,'person':7,'credentialstype':{'id':1010},'code':'1'}");
        assertEquals(messages(null), other.messages);
        assertTrue(other.done);
        assertNull(stored("heo_personalinfo", 70).get("birthday"));
    }

    @Test
    void issueAndExpiryDatesAreCheckedUnlessPermanent() throws Exception {
        // Issue date is today and expiry is yesterday. The first case breaks the
        // issue-before-expiry rule. The second drops issuedate, leaving only the past expiry. The
        // third marks the credential permanent and is accepted.
        String dates = "'issuedate':'" + LocalDate.now() + "','expirationdate':'" + LocalDate.now().minusDays(1) + "'";
        String[][] cases = {
            {dates, "签发日期不可晚于有效日期，请重新选择"},
            {dates.substring(dates.indexOf(",") + 1), "有效期不能早于当前日期"},
            {"'ispermanent':true," + dates, null}};
        for (String[] c : cases) {
            Result result = save(STORE, "donothing", "{'id':81,'person':7,'ismajor':true," + c[0] + "}");

            // c[0] doubles as the failure message for each case.
            assertEquals(messages(c[1] == null ? null : "FATAL 81: " + c[1]), result.messages, c[0]);
            assertEquals(c[1] == null, result.done, c[0]);
        }
    }

    @Test
    void duplicateCredentialIsRefusedButItsOwnRowPasses() throws Exception {
        // P1 is person 8's type-1020 code, so person 7 gets the other-person message. P2 already
        // belongs to person 7 on row 91, which gives the duplicate message. Row 91 saving its own
        // P2 passes.
        String[][] cases = {
            {"'id':81,'person':7,'code':'P1'", "FATAL 81: The credential is already held by another person."},
            {"'id':81,'person':7,'code':'P2'", "FATAL 81: 已有同类型同证件号证件，请勿重复添加"},
            {"'id':91,'code':'P2'", null}};
        for (String[] c : cases) {
            Result result = save(STORE, "donothing", "{" + c[0] + ",'ismajor':true,'credentialstype':{'id':1020}}");

            assertEquals(messages(c[1]), result.messages, c[0]);
        }
    }

    @Test
    void nonMajorCredentialNeedsAnotherMajorOfTheSamePerson() throws Exception {
        // Row 81 may be non-major because 91 is person 7's major. Making 91 itself non-major, with
        // person 7 kept from the store, leaves no major and is refused.
        String[][] cases = {
            {"{'id':81,'person':7,'ismajor':false}", null},
            {"{'id':91,'ismajor':false}", "FATAL 91: 必须要有一个证件做为主证件哦~"}};
        for (String[] c : cases) {
            assertEquals(messages(c[1]), save(STORE, "donothing", c[0]).messages, c[0]);
        }
    }

    @Test
    void idCardCreatesPersonalInfoForPersonWithoutOne() throws Exception {
        // Removing info 70 checks that a new personal info row is created for person 7, and the
        // length check shows there is exactly one.
        assertTrue(save(STORE.replace("{'id':70,'person':7}", ""), "donothing",
                "{'id':81,'person':7,'ismajor':true,'credentialstype':{'id':1010},'code':'" + ID + "'}").done);

        DynamicObject[] infos = stored("heo_personalinfo", "person", 7);
        assertEquals(1, infos.length);
        // 1990-03-07 is at or after the 19 February start day, so the star sign is 2.
        assertEquals(2, infos[0].getInt("constellation"));
    }
}
