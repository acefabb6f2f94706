/*
 * Operation tests for the internship bill plugins in package intshp: save, submit-and-effect,
 * entry and discard. BILLS holds bills 1 and 2 with enrollstatus -2. Each has an event of status 0
 * that points back through sourceentity and sourcebill, so a test can check that only the bill it
 * acts on and that bill's event change.
 */
package kd.hr.heo.opplugin.web.intshp;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Internship bills: save, submit and effect, entry, discard (jobs 21-24).
 */
class IntShpOpTest {

    private static final String B = "heo_intshpbill";
    private static final String EV = "heo_intshpevent";
    private static final String BILLS = "{'" + B + "':[{'id':1,'enrollstatus':'-2'},{'id':2,'enrollstatus':'-2'}],'"
            + EV + "':[{'id':9,'sourceentity':'" + B + "','sourcebill':1,'status':'0'},"
            + "{'id':8,'sourceentity':'" + B + "','sourcebill':2,'status':'0'}]}";
    /**
     * The breakup fields are passed in the operation option, and the discard tests expect them
     * copied onto the bill.
     */
    private static final String BREAKUP = "'breakup':{'breakuptype':'t','breakupreason':'r','breakupexplain':'x'}";

    @Test
    void saveTrimsFillsApersonAndSavesPersonRows() throws Exception {
        // Row 1 has padded contact values, aperson 0 and a teacher; row 2 has only aperson 8.
        assertTrue(run("{}", "intshp.IntShpBillSaveOp", B, "save", "",
                "[{'id':1,'mobile':' 13800000000 ','peremail':' a@b.cn ','certificatenumber':' 11 ','aperson':0,"
                + "'teacher':{'id':7},'teacherdesc':'d','name':'Li','birthday':'1990-01-20'},{'id':2,'aperson':8}]").done);

        DynamicObject bill = stored(B, 1);
        // The values are joined so that one assert covers trimming and auditstatus A.
        assertEquals("13800000000|a@b.cn|11|A", bill.getString("mobile") + "|" + bill.getString("peremail") + "|"
                + bill.getString("certificatenumber") + "|" + bill.getString("auditstatus"));
        // aperson 0 is replaced by some non-zero value, while row 2's 8 is kept.
        assertNotEquals(0, bill.getLong("aperson"));
        assertEquals(8, stored(B, 2).getLong("aperson"));
        // Person rows are looked up by person equal to the bill id, 1 here.
        assertEquals("13800000000", stored("heo_contact", "person", 1)[0].getString("phone"));
        DynamicObject info = stored("heo_personalinfo", "person", 1)[0];
        // The expected values match CalculateAgeUtil's rules for 1990-01-20. The star sign is 1
        // because 20 is January's start day. The zodiac is 6 because the date is before 4 February
        // and counts as 1989, and 89 mod 12 + 1 = 6.
        assertEquals("Li 1 6", info.getString("name") + " " + info.get("constellation") + " " + info.get("zodiac"));
        assertEquals(7, stored("heo_emptutor", "person", 1)[0].getLong("tutor"));
        // Row 2 has no teacher and gets no tutor row.
        assertEquals(0, stored("heo_emptutor", "person", 2).length);
    }

    @Test
    void submitEffectSetsStatusSavesPersonRowsAndPendingEvent() throws Exception {
        assertTrue(run("{'" + B + "':[{'id':1,'mobile':'138','teacher':{'id':7}}]}", "intshp.IntShpSubmitEffectOp",
                B, "submiteffect", "", "[{'id':1}]").done);

        // enrollstatus -2 and auditstatus C are read as one string.
        assertEquals("-2C", stored(B, 1).getString("enrollstatus") + stored(B, 1).getString("auditstatus"));
        assertEquals("138", stored("heo_contact", "person", 1)[0].getString("phone"));
        assertEquals(1, stored("heo_personalinfo", "person", 1).length);
        assertEquals(7, stored("heo_emptutor", "person", 1)[0].getLong("tutor"));
        DynamicObject[] events = stored(EV, "sourcebill", 1);
        assertEquals(1, events.length);
        assertEquals(B + " 0", events[0].getString("sourceentity") + " " + events[0].getString("status"));
    }

    @Test
    void submitEffectFromListHandlesOnlyListedBills() throws Exception {
        // Run from a list whose pkids name only bill 1, though both rows are passed; bill 1
        // already has event 9 with status -1.
        run("{'" + B + "':[{'id':1},{'id':2}]," + "'" + EV + "':[{'id':9,'sourceentity':'" + B
                + "','sourcebill':1,'status':'-1'}]}", "intshp.IntShpSubmitEffectOp", B, "submiteffect",
                "'option':{'opsource':'opresource_list','opresource_pkids':'[1]'}", "[{'id':1},{'id':2}]");

        assertEquals("-2C", stored(B, 1).getString("enrollstatus") + stored(B, 1).getString("auditstatus"));
        // Bill 2 is untouched, so both fields read back empty.
        assertEquals("", stored(B, 2).getString("enrollstatus") + stored(B, 2).getString("auditstatus"));
        // the existing event is reused; the list path saves no person rows
        assertEquals("0", stored(EV, 9).getString("status"));
        // Only one event exists for the entity afterwards, so no second one was made for bill 1.
        assertEquals(1, stored(EV, "sourceentity", B).length);
        assertEquals(0, stored("heo_contact", "person", 1).length);
    }

    @Test
    void entryMarksBillEnteredAndEventEffective() throws Exception {
        // Cut to whole seconds, so a date of second precision taken in the same second does not
        // count as before it.
        Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
        assertTrue(run(BILLS, "intshp.IntShpEntryOp", B, "donothing_entry", "", "[{'id':1}]").done);

        DynamicObject bill = stored(B, 1);
        // Entry sets enrollstatus 2 and modifier 100, read as one string.
        assertEquals("2 100", bill.getString("enrollstatus") + " " + bill.getString("modifier"));
        assertFalse(bill.getDate("eventeffectdate").before(before));
        assertFalse(bill.getDate("modifytime").after(new Date()));
        // Only bill 1's event 9 becomes 1, and bill 2's event 8 keeps 0.
        assertEquals("1", stored(EV, 9).getString("status"));
        assertEquals("0", stored(EV, 8).getString("status"));
    }

    @Test
    void discardSetsStatusAndBreakupAndDiscardsEvent() throws Exception {
        assertTrue(run(BILLS, "intshp.IntShpBillDiscardOp", B, "discard", "'option':{" + BREAKUP + "}",
                "[{'id':1}]").done);

        DynamicObject bill = stored(B, 1);
        // Discard sets enrollstatus -1 and auditstatus F and copies the three breakup values, all
        // read as one string.
        assertEquals("-1 F t r x", bill.getString("enrollstatus") + " " + bill.getString("auditstatus") + " "
                + bill.getString("breakuptype") + " " + bill.getString("breakupreason") + " "
                + bill.getString("breakupexplain"));
        assertEquals("-1", stored(EV, 9).getString("status"));
    }

    @Test
    void discardActsOnlyOnMatchingKeyAndSourceWithBreakup() throws Exception {
        String list = "'opsource':'opresource_list','opresource_pkids':'[1]',";
        // Each case is option, operation key and bill 1's expected enrollstatus. Only discardlist
        // from a list with breakup values discards. Discard from a form, discard from a list, and
        // discardlist without a list source all leave -2.
        String[][] cases = {
            {"'option':{'opsource':'form'}", "discard", "-2"},
            {"'option':{" + list + BREAKUP + "}", "discard", "-2"},
            {"'option':{" + BREAKUP + "}", "discardlist", "-2"},
            {"'option':{" + list + BREAKUP + "}", "discardlist", "-1"}};
        for (String[] c : cases) {
            assertTrue(run(BILLS, "intshp.IntShpBillDiscardOp", B, c[1], c[0], "[{'id':1},{'id':2}]").done);

            assertEquals(c[2], stored(B, 1).getString("enrollstatus"), c[0] + c[1]);
            // Event 9 follows bill 1: 0 when it is kept, -1 when it is discarded.
            assertEquals("-2".equals(c[2]) ? "0" : "-1", stored(EV, 9).getString("status"));
            // Bill 2 and event 8 never change, though row 2 is passed in every case.
            assertEquals("-2", stored(B, 2).getString("enrollstatus"));
            assertEquals("0", stored(EV, 8).getString("status"));
        }
    }
}
