/*
 * Runs the labour dispatch bill plugins through OperationTestSupport.run and reads the stored rows
 * back to check save, submit-and-effect, entry and discard. The BILL and EVENT fragments are
 * joined into one store text. assertPersonRows checks the four person rows that both save and
 * submit write for bill 1. A bill with no event is expected to fail entry with an
 * IllegalArgumentException yet still be discarded.
 */
package kd.hr.heo.opplugin.web.labdispch;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Labour dispatch bills: save, submit and effect, entry, discard (jobs 25-28).
 */
class LabDispchOpTest {

    private static final String B = "heo_labdispchbill";
    private static final String EV = "heo_labdispchevent";
    /**
     * Opened but not closed, so EVENT can be appended before each test adds the final brace.
     */
    private static final String BILL = "{'" + B + "':[{'id':1,'enrollstatus':'-2','mobile':'138','teacher':{'id':7},"
            + "'nativeplace':{'id':5}}]";
    private static final String EVENT = ",'" + EV + "':[{'id':9,'sourceentity':'" + B + "','sourcebill':1,'status':'0'}]";
    private static final String BREAKUP = "'option':{'breakup':{'breakuptype':'t','breakupreason':'r','breakupexplain':'x'}}";

    /**
     * Checks the person rows against the values BILL holds, which the save data also carries. The
     * native place is the id of the nested reference, and the tutor is the teacher's id.
     */
    private static void assertPersonRows() {
        assertEquals("138", stored("heo_contact", "person", 1)[0].getString("phone"));
        assertEquals(1, stored("heo_personalinfo", "person", 1).length);
        assertEquals(7, stored("heo_emptutor", "person", 1)[0].getLong("tutor"));
        assertEquals(5, stored("heo_perregion", "person", 1)[0].getLong("nativeplace"));
    }

    @Test
    void saveTrimsFillsApersonAndSavesPersonRows() throws Exception {
        // Saved into an empty store, so every row checked afterwards is created by the save
        // itself.
        assertTrue(run("{}", "labdispch.LabDispchBillSaveOp", B, "save", "", "[{'id':1,'mobile':' 138 ',"
                + "'peremail':' a@b.cn ','certificatenumber':' 11 ','teacher':{'id':7},'nativeplace':{'id':5}}]").done);

        DynamicObject bill = stored(B, 1);
        assertEquals("138|a@b.cn|11|A", bill.getString("mobile") + "|" + bill.getString("peremail") + "|"
                + bill.getString("certificatenumber") + "|" + bill.getString("auditstatus"));
        assertNotEquals(0, bill.getLong("aperson"));
        assertPersonRows();
    }

    @Test
    void submitEffectSetsStatusSavesPersonRowsAndPendingEvent() throws Exception {
        // Bill 1's stored values feed the person rows, and the new event must point back at it
        // with status 0.
        assertTrue(run(BILL + "}", "labdispch.LabDispchSubmitEffectOp", B, "submiteffect", "", "[{'id':1}]").done);

        assertEquals("-2C", stored(B, 1).getString("enrollstatus") + stored(B, 1).getString("auditstatus"));
        assertPersonRows();
        DynamicObject[] events = stored(EV, "sourcebill", 1);
        assertEquals(1, events.length);
        assertEquals(B + " 0", events[0].getString("sourceentity") + " " + events[0].getString("status"));
    }

    @Test
    void submitEffectFromListHandlesOnlyListedBills() throws Exception {
        // The store holds no events, so the list path must create one for bill 1 and none for the
        // unlisted bill 2.
        run("{'" + B + "':[{'id':1},{'id':2}]}", "labdispch.LabDispchSubmitEffectOp", B, "submiteffect",
                "'option':{'opsource':'opresource_list','opresource_pkids':'[1]'}", "[{'id':1},{'id':2}]");

        assertEquals("-2C", stored(B, 1).getString("enrollstatus") + stored(B, 1).getString("auditstatus"));
        assertEquals("", stored(B, 2).getString("enrollstatus") + stored(B, 2).getString("auditstatus"));
        assertEquals("0", stored(EV, "sourcebill", 1)[0].getString("status"));
        assertEquals(0, stored(EV, "sourcebill", 2).length);
    }

    @Test
    void entryMarksBillEnteredAndEventEffective() throws Exception {
        Date before = new Date();
        assertTrue(run(BILL + EVENT + "}", "labdispch.LabDispchEntryOp", B, "donothing_entry", "", "[{'id':1}]").done);

        DynamicObject bill = stored(B, 1);
        assertEquals("2 100", bill.getString("enrollstatus") + " " + bill.getString("modifier"));
        // The effect date must not fall before the time taken just ahead of the run.
        assertFalse(bill.getDate("eventeffectdate").before(before));
        assertFalse(bill.getDate("modifytime").after(new Date()));
        assertEquals("1", stored(EV, 9).getString("status"));
    }

    @Test
    void discardSetsStatusAndBreakupAndDiscardsEvent() throws Exception {
        // The breakup values travel in the option and land on the bill, while event 9 is discarded
        // to -1.
        assertTrue(run(BILL + EVENT + "}", "labdispch.LabDispchBillDiscardOp", B, "discard", BREAKUP, "[{'id':1}]").done);

        DynamicObject bill = stored(B, 1);
        assertEquals("-1 F t r x", bill.getString("enrollstatus") + " " + bill.getString("auditstatus") + " "
                + bill.getString("breakuptype") + " " + bill.getString("breakupreason") + " "
                + bill.getString("breakupexplain"));
        assertEquals("-1", stored(EV, 9).getString("status"));
    }

    @Test
    void billWithoutEventFailsEntryButIsStillDiscarded() throws Exception {
        // Entry needs an event for the bill. Without one it throws, with a message naming bill 1.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> run(BILL + "}",
                "labdispch.LabDispchEntryOp", B, "donothing_entry", "", "[{'id':1}]"));
        assertEquals("单据1没有人员档案事务", e.getMessage());

        // Discarding the same eventless bill succeeds and creates no event.
        assertTrue(run(BILL + "}", "labdispch.LabDispchBillDiscardOp", B, "discard", BREAKUP, "[{'id':1}]").done);
        assertEquals("-1", stored(B, 1).getString("enrollstatus"));
        assertEquals(0, stored(EV, "sourcebill", 1).length);
    }
}
