/*
 * Checks the save validators of six experience and qualification plugins, each run on row 1 of
 * person 7, whose birthday and own mobile come from STORE. check() runs one plugin and compares
 * its messages in order. It also requires the row to be stored exactly when no message is
 * expected. save() fixes the store and the "save" key. Dates are tested against the birthday,
 * today and each other, and the certifier or witness phone against the person's mobile. Later
 * tests show which plugins stop at the first failure, that missing values pass, and that other
 * keys skip the checks.
 */
package kd.hr.heo.opplugin.web;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.host.OperationRunner.Result;

/**
 * Education, project, social, training and work experience and position qualification saves (jobs 12-17).
 */
class ExperienceOpTest {

    /** Person 7: born 1990-03-07, own mobile 13800000000. */
    private static final String STORE = "{'heo_personalinfo':[{'id':70,'person':7,'birthday':'1990-03-07 00:00:00'}],"
            + "'heo_preenrollbill':[{'id':7,'mobile':'13800000000'}]}";
    /**
     * Computed once at class load as an ISO yyyy-MM-dd string one day after today, so it always
     * fails the "not later than today" checks.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    /**
     * Severity prefix plus row id 1, the id every check() row has.
     */
    private static final String F = "FATAL 1: ";
    private static final String START_BEFORE_BIRTH = F + "开始日期不能早于出生日期";
    private static final String START_AFTER_TODAY = F + "开始日期不能晚于当前日期";
    private static final String END_BEFORE_BIRTH = F + "结束日期不能早于出生日期";
    private static final String END_BEFORE_START = F + "结束日期不能早于开始日期";
    /**
     * Triggered when the phone equals 13800000000, the mobile on bill 7 in STORE.
     */
    private static final String OWN_PHONE = F + "证明人电话不能和自己的手机号重复";
    /**
     * Plugin names also select the entity in entity().
     */
    private static final String EDU = "FileEduSaveOp";
    private static final String PROJECT = "FileProjectExpSaveOp";
    private static final String TRAIN = "FileTrainExpSaveOp";
    private static final String WORK = "FileWorkExpSaveOp";

    /**
     * Any plugin not matched, PositionQualifySaveOp included, falls through to
     * heo_positionqualify.
     */
    private static String entity(String plugin) {
        return EDU.equals(plugin) ? "heo_eduexp" : PROJECT.equals(plugin) ? "heo_projectexp"
                : TRAIN.equals(plugin) ? "heo_trainexp" : WORK.equals(plugin) ? "heo_workexp"
                : "FileSocialSaveOp".equals(plugin) ? "heo_socialrelation" : "heo_positionqualify";
    }

    /**
     * Runs plugin on row 1 of person 7 with the given fields; the row is stored exactly when no
     * message is expected.
     */
    private static void check(String store, String key, String plugin, String fields, String... expected)
            throws Exception {
        // The fields text is appended after "'person':7", so it must start with a comma.
        Result result = run(store, plugin, entity(plugin), key, "", "[{'id':1,'person':7" + fields + "}]");

        assertEquals(Arrays.asList(expected), result.messages, plugin + fields);
        // The row is stored only when no message is expected, so an ERROR-only result, as in the
        // position-qualification test, also keeps it out.
        assertEquals(expected.length == 0, stored(entity(plugin), 1) != null, plugin + fields);
    }

    private static void save(String plugin, String fields, String... expected) throws Exception {
        check(STORE, "save", plugin, fields, expected);
    }

    @Test
    void eduSaveRefusesMissingNumbersAndBadDatesAndSavesGoodRow() throws Exception {
        // Flag '1' counts as set just as true does. Both missing authentication numbers give
        // ERRORs, and both dates before the 1990 birthday give FATALs; all four are reported.
        save(EDU, ",'isautheneducation':true,'isauthendegree':'1','admissiondate':'1980-09-01',"
                + "'gradutiondate':'1984-07-01'", "ERROR 1: 请填写 \"学历认证号\"", "ERROR 1: 请填写 \"学位认证号\"",
                F + "入学日期不能早于出生日期", F + "毕业日期不能早于出生日期");
        save(EDU, ",'admissiondate':'" + TOMORROW + "'", F + "入学日期不能晚于当前日期");
        // Both numbers are present and both dates lie after the birthday and before today.
        save(EDU, ",'isautheneducation':true,'diploauthnumber':'D1','isauthendegree':true,'degreeauthnumber':'G1',"
                + "'admissiondate':'2008-09-01','gradutiondate':'2012-07-01'");
    }

    @Test
    void projectSaveRefusesBadDatesAndOwnPhoneAndSavesGoodRow() throws Exception {
        // The end date is after the birthday and after the start, so only the start and phone
        // messages are expected.
        save(PROJECT, ",'startdate':'1980-01-01','enddate':'2000-01-01','certifierphone':'13800000000'",
                START_BEFORE_BIRTH, OWN_PHONE);
        // 结束早于开始即返回，不再校验电话
        save(PROJECT, ",'startdate':'2010-01-01','enddate':'1989-01-01','certifierphone':'13800000000'",
                END_BEFORE_BIRTH, END_BEFORE_START);
        // The phone differs from the own mobile by one digit, which is enough to pass.
        save(PROJECT, ",'startdate':'2010-01-01','enddate':'2012-01-01','certifierphone':'13900000000'");
    }

    @Test
    void socialSaveRefusesMalformedIdNumberOnItsOwnRow() throws Exception {
        // Type 1010 gets an ID-number check; type 1020 with the same short number does not.
        String type = "'documenttype':{'id':1010,'number':'1010_S'},'documentnumber':";
        Result result = run(STORE, "FileSocialSaveOp", "heo_socialrelation", "save", "",
                "[{'id':1," + type + "'110105199003070017'},{'id':2," + type + "'1101'},"
                + "{'id':3,'documenttype':{'id':1020,'number':'1020_S'},'documentnumber':'1101'}]");

        // Only row 2 fails, the message carries its id, and rows 1 and 3 are still stored.
        assertEquals(Collections.singletonList("FATAL 2: 身份证号码格式有误，请重新填写"), result.messages);
        assertNotNull(stored("heo_socialrelation", 1));
        assertNull(stored("heo_socialrelation", 2));
        assertNotNull(stored("heo_socialrelation", 3));
    }

    @Test
    void trainSaveRefusesFirstFailureOnlyAndSavesGoodRow() throws Exception {
        // The end date is also before the start, but training reports only the first failure.
        save(TRAIN, ",'startdate':'1980-01-01','enddate':'1979-01-01'", START_BEFORE_BIRTH);
        save(TRAIN, ",'startdate':'2010-01-01','enddate':'2010-02-01'");
    }

    @Test
    void workSaveRefusesBadDatesAndOwnPhoneAndSavesGoodRow() throws Exception {
        // Work rows report all three failures together rather than stopping at the first.
        save(WORK, ",'startdate':'1980-01-01','enddate':'1980-02-01','witnessphone':'13800000000'",
                START_BEFORE_BIRTH, F + "结束日期未填写，默认为当前日期，不能早于出生日期", OWN_PHONE);
        save(WORK, ",'startdate':'" + TOMORROW + "'", START_AFTER_TODAY);
        save(WORK, ",'startdate':'2010-01-01','enddate':'2012-01-01','witnessphone':'13900000000'");
    }

    @Test
    void positionQualifyNeedsEndDateUnlessLongTerm() throws Exception {
        // With islongtime false and no enddate the result is an ERROR, which alone keeps the row
        // unsaved.
        save("PositionQualifySaveOp", ",'islongtime':false", "ERROR 1: 请填写“有效期至”");
        save("PositionQualifySaveOp", ",'islongtime':false,'enddate':'2030-01-01'");
    }

    @Test
    void laterDateChecksStopAtTheFirstFailure() throws Exception {
        // The end date is before the birthday too, but the start-after-today failure ends the
        // checks.
        save(TRAIN, ",'startdate':'" + TOMORROW + "','enddate':'1980-01-01'", START_AFTER_TODAY);
        // The end date is after the start date here, so only the birthday message is expected.
        save(TRAIN, ",'startdate':'2010-01-01','enddate':'1980-01-01'", END_BEFORE_BIRTH);
        save(TRAIN, ",'startdate':'2010-01-01','enddate':'2009-01-01'", END_BEFORE_START);
        // 项目经历：结束日期为空时按当前时间校验，失败即返回
        save(PROJECT, ",'startdate':'" + TOMORROW + "','certifierphone':'13800000000'", START_AFTER_TODAY,
                F + "结束日期未填写，默认为当前日期，不能早于开始日期");
    }

    @Test
    void missingValuesBirthdayAndMobilePass() throws Exception {
        // These 1900 dates precede the seeded birthday, so they pass only because the store has
        // none.
        String old = ",'startdate':'1900-01-01','enddate':'1900-01-02'";
        // The first four cases use an empty store, so there is no birthday or mobile to compare
        // with. The rest use STORE but omit the dates, phones, authentication numbers, ID number
        // and end date, so nothing is checked.
        String[][] cases = {
            {"{}", EDU, ",'admissiondate':'1900-01-01','gradutiondate':'1900-01-01'"},
            {"{}", PROJECT, old + ",'certifierphone':'13800000000'"},
            {"{}", TRAIN, old},
            {"{}", WORK, old + ",'witnessphone':'13800000000'"},
            {STORE, EDU, ",'isautheneducation':false,'isauthendegree':false"},
            {STORE, PROJECT, ""},
            {STORE, TRAIN, ""},
            {STORE, WORK, ""},
            {STORE, "FileSocialSaveOp", ",'documenttype':{'id':1010,'number':'1010_S'}"},
            {STORE, "PositionQualifySaveOp", ",'islongtime':true"}};
        for (String[] c : cases) {
            check(c[0], "save", c[1], c[2]);
        }
    }

    @Test
    void otherKeysSkipTheChecks() throws Exception {
        // Combines failing fields for several plugins; each plugin ignores fields it does not
        // have.
        String bad = ",'isautheneducation':true,'admissiondate':'" + TOMORROW + "','startdate':'" + TOMORROW
                + "','documenttype':{'id':1010,'number':'1010_S'},'documentnumber':'1'";
        for (String plugin : new String[] {EDU, PROJECT, TRAIN, WORK, "FileSocialSaveOp"}) {
            // Under "submit" no message is expected and the row is stored.
            check(STORE, "submit", plugin, bad);
        }
    }
}
