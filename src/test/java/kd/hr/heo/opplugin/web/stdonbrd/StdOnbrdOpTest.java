/*
 * Exercises the standard onboarding bill plugins: save, submit, unsubmit, discard, effect, delete
 * and the workflow audit results, each run through the op helper with a store text and data rows.
 * Results are read with stored and one, and compared as enrollstatus/auditstatus strings built by
 * statuses. Many cases also follow the event row whose sourcebill is the bill and the labour
 * contract row whose person is the bill's id, checking how their status moves with the bill. The
 * case-table loops run one operation per case, each from the same store text but with a different
 * effect date or selection.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static kd.hr.heo.opplugin.web.OperationTestSupport.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;
import kd.hr.heo.opplugin.web.OperationTestSupport;

/**
 * Standard onboarding bills: save, submit, unsubmit, discard, effect, delete and the workflow
 * audit results (jobs 29-37).
 */
class StdOnbrdOpTest {

    private static final String BILL = "heo_stdonbrdbill";
    private static final String EVENT = "heo_stdonbrdevent";
    private static final String CONTRACT = "heo_laborcontract";
    /**
     * Event 10 for bill 1 at status 0, as a fragment that is spliced into store texts.
     */
    private static final String EVENT10 =
            "'heo_stdonbrdevent':[{'id':10,'sourceentity':'heo_stdonbrdbill','sourcebill':1,'status':'0'}]";
    /**
     * Contract 50 for person 1 at status 0. The discard and audit tests watch its status.
     */
    private static final String CONTRACT50 = "'heo_laborcontract':[{'id':50,'person':1,'status':'0'}]";

    /**
     * Prefixes the plugin name with its stdonbrd package and passes empty option text, for calls
     * that need no options.
     */
    private static Result op(String store, String plugin, String operation, String data) throws Exception {
        return OperationTestSupport.run(store, "stdonbrd." + plugin, BILL, operation, "", data);
    }

    /**
     * An ISO date relative to today, such as day(-1) for yesterday. Its yyyy-MM-dd form is one of
     * the patterns DynamicObject.getDate parses.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /**
     * Joins enrollstatus and auditstatus with a slash, such as 1/A, so one assertion covers both.
     */
    private static String statuses(long billId) {
        DynamicObject bill = stored(BILL, billId);
        return bill.getString("enrollstatus") + "/" + bill.getString("auditstatus");
    }

    @Test
    void saveTrimsFillsDefaultsWritesPersonRowsAndKeepsOneContract() throws Exception {
        // The padded mobile, email and certificate number show trimming. Here nativeplace is plain
        // text, and it ends up on the region row.
        String data = "[{'id':1,'mobile':' 13800000000 ','peremail':' a@b.cn ','certificatenumber':' X1 ',"
                + "'name':'Li','nativeplace':'SH','teacher':{'id':7}}]";
        assertTrue(op("{}", "StdOntrdBillSaveOp", "save", data).done);

        DynamicObject bill = stored(BILL, 1);
        assertEquals("13800000000 a@b.cn X1", bill.getString("mobile") + " " + bill.getString("peremail")
                + " " + bill.getString("certificatenumber"));
        // A bill saved without statuses gets enrollstatus 1 and auditstatus A.
        assertEquals("1/A", statuses(1));
        assertNotEquals(0L, bill.getLong("aperson"));
        assertEquals("SH", one("heo_perregion", "person", 1L).getString("nativeplace"));
        assertEquals("13800000000", one("heo_contact", "person", 1L).getString("phone"));
        assertEquals("Li", one("heo_personalinfo", "person", 1L).getString("name"));
        assertEquals(7L, one("heo_emptutor", "person", 1L).getLong("tutor"));
        DynamicObject contract = one(CONTRACT, "person", 1L);
        assertEquals("0", contract.getString("status"));

        // 再次保存：第一次的合同已在库中
        op("{'heo_laborcontract':[{'id':" + contract.getLong("id") + ",'person':1,'status':'0'}]}",
                "StdOntrdBillSaveOp", "save", data);
        // The contract found for person 1 still has the first id, so a second save adds no new
        // contract.
        assertEquals(contract.getLong("id"), one(CONTRACT, "person", 1L).getLong("id"));
    }

    @Test
    void saveKeepsSetValuesAndUpdatesOrRemovesExistingPersonRows() throws Exception {
        // Bill 1 already has 0/B, aperson 77 and person rows 20 to 23, so save must update those
        // rather than add more. Bill 2 has tutor row 24 and brings a new teacher 8. Bill 3 has
        // neither.
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B','aperson':77}],"
                + "'heo_perregion':[{'id':20,'person':1,'nativeplace':'old'}],'heo_contact':[{'id':21,'person':1}],"
                + "'heo_personalinfo':[{'id':22,'person':1}],"
                + "'heo_emptutor':[{'id':23,'person':1,'tutor':{'id':7}},{'id':24,'person':2,'tutor':{'id':7}}]}",
                "StdOntrdBillSaveOp", "save", "[{'id':1,'nativeplace':'SH','mobile':'139'},"
                + "{'id':2,'teacher':{'id':8}},{'id':3}]");

        assertTrue(result.done);
        assertEquals("0/B", statuses(1));
        assertEquals(77L, stored(BILL, 1).getLong("aperson"));
        assertEquals("SH", one("heo_perregion", "person", 1L).getString("nativeplace"));
        assertEquals("139", one("heo_contact", "person", 1L).getString("phone"));
        // The same id 22 shows the personal info row was updated in place.
        assertEquals(22L, one("heo_personalinfo", "person", 1L).getLong("id"));
        // Bill 1 has no teacher in the data, so its old tutor row 23 is removed.
        assertNull(stored("heo_emptutor", 23));
        assertEquals(8L, stored("heo_emptutor", 24).getLong("tutor"));
        assertEquals(0, stored("heo_emptutor", "person", 3L).length);
    }

    @Test
    void submitSetsStatusesWritesPersonRowsPendingEventAndContract() throws Exception {
        // Bill 1 starts at 1/A with billstatus A. Submit must move it to 0/B/B and trim the padded
        // mobile.
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'1','auditstatus':'A','billstatus':'A'}]}",
                "StdOntrdBillSubmitOp", "submit", "[{'id':1,'mobile':' 139 ','nativeplace':'SH','name':'Li'}]");

        assertTrue(result.done);
        assertEquals("0/B/B", statuses(1) + "/" + stored(BILL, 1).getString("billstatus"));
        assertEquals("139", one("heo_contact", "person", 1L).getString("phone"));
        assertEquals("SH", one("heo_perregion", "person", 1L).getString("nativeplace"));
        assertEquals("Li", one("heo_personalinfo", "person", 1L).getString("name"));
        DynamicObject event = one(EVENT, "sourcebill", 1L);
        assertEquals(BILL + " 0", event.getString("sourceentity") + " " + event.getString("status"));
        assertEquals("0", one(CONTRACT, "person", 1L).getString("status"));
    }

    @Test
    void submitFromListChangesOnlyTheListedBills() throws Exception {
        // 列表选中 [1]；无法解析的 id 列表不选中任何单据
        String[][] cases = {{"[1]", "0/B", "0", "1"}, {"oops", "1/A", "-1", "0"}};
        for (String[] c : cases) {
            // Each case starts with two bills at 1/A and event 10 at -1. With [1], bill 1 is
            // submitted, its event returns to 0 and one contract is made. With oops, nothing
            // changes.
            Result result = OperationTestSupport.run("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'1','auditstatus':'A'},"
                    + "{'id':2,'enrollstatus':'1','auditstatus':'A'}],"
                    + "'heo_stdonbrdevent':[{'id':10,'sourceentity':'heo_stdonbrdbill','sourcebill':1,'status':'-1'}]}",
                    "stdonbrd.StdOntrdBillSubmitOp", BILL, "submit",
                    "'option':{'opsource':'opresource_list','opresource_pkids':'" + c[0] + "'}", "[{'id':1},{'id':2}]");

            assertTrue(result.done);
            assertEquals(c[1], statuses(1));
            assertEquals(c[2], one(EVENT, "sourcebill", 1L).getString("status"));
            assertEquals(Integer.parseInt(c[3]), stored(CONTRACT, "person", 1L).length);
            // Bill 2 is never listed, so it keeps 1/A and gets no event or contract.
            assertEquals("1/A", statuses(2));
            assertEquals(0, stored(EVENT, "sourcebill", 2L).length + stored(CONTRACT, "person", 2L).length);
            assertEquals(0, stored("heo_contact", "person", 1L).length);
        }
    }

    @Test
    void unsubmitResetsStatusesAndDiscardsEventUnlessRejected() throws Exception {
        // Bill 1 is at 0/B and bill 2 at -1/E, and each has its own event at status 0.
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B','billstatus':'B'},"
                + "{'id':2,'enrollstatus':'-1','auditstatus':'E','billstatus':'B'}],'heo_stdonbrdevent':["
                + "{'id':10,'sourceentity':'heo_stdonbrdbill','sourcebill':1,'status':'0'},"
                + "{'id':11,'sourceentity':'heo_stdonbrdbill','sourcebill':2,'status':'0'}]}",
                "StdOntrdBillUnSubmitOp", "unsubmit", "[{'id':1},{'id':2}]");

        assertTrue(result.done);
        for (long id = 1; id <= 2; id++) {
            assertEquals("1/A/A", statuses(id) + "/" + stored(BILL, id).getString("billstatus"));
        }
        assertEquals("-1", stored(EVENT, 10).getString("status"));
        // Event 11 belongs to bill 2, whose audit status was E, so it is not discarded.
        assertEquals("0", stored(EVENT, 11).getString("status"));
    }

    @Test
    void discardMarksBillAndDiscardsContract() throws Exception {
        // No event is preloaded, so only the contract found for person 1 is discarded here.
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B'}]," + CONTRACT50 + "}",
                "StdOntrdBillDiscardOp", "discard", "[{'id':1}]");

        assertTrue(result.done);
        assertEquals("-1/F", statuses(1));
        assertEquals("-1", stored(CONTRACT, 50).getString("status"));
    }

    @Test
    void submitEffectEffectsPastBillsAndLeavesLaterOnesPending() throws Exception {
        // effectdate offset, enrollstatus, event status, published event id, contract status
        String[][] cases = {{"-1", "2", "1", "10", "1"}, {"1", "-2", "0", "0", "0"}};
        for (String[] c : cases) {
            // There are three publisher rows, two for action 1010 and one for 1011. Both cases
            // expect two messages, each for action 1010.
            Result result = op("{'heo_stdonbrdbill':[{'id':1,'name':'Li','enrollstatus':'0','auditstatus':'B',"
                    + "'effectdate':'" + day(Integer.parseInt(c[0])) + "'}]," + EVENT10 + "," + CONTRACT50
                    + ",'hbss_msgpublisher':[{'id':90,'action':{'id':1010},'msgtag':'t','msgpubno':'n'},"
                    + "{'id':91,'action':{'id':1010}},{'id':92,'action':{'id':1011}}]}",
                    "StdOntrdBillSubmitEffectOp", "submiteffect", "[{'id':1}]");

            assertTrue(result.done);
            // An effect date of yesterday gives enrollstatus 2, with event and contract at 1 and
            // messages carrying event id 10. Tomorrow leaves -2, with both at 0 and event id 0.
            assertEquals(c[1] + "/C", statuses(1));
            assertEquals(c[2], stored(EVENT, 10).getString("status"));
            assertEquals(2, result.published.size());
            for (Map<String, Object> message : result.published) {
                assertEquals(1010L, message.get("actionId"));
                assertEquals(Long.valueOf(c[3]), message.get("actionEventId"));
            }
            assertEquals(c[4], stored(CONTRACT, 50).getString("status"));
        }
    }

    @Test
    void deleteRemovesTheBill() throws Exception {
        // Only bill 1 is in the data, so bill 2 must remain.
        Result result = op("{'heo_stdonbrdbill':[{'id':1},{'id':2}]}", "StdOntrdBillDeleteOp", "delete",
                "[{'id':1}]");

        assertTrue(result.done);
        assertNull(stored(BILL, 1));
        assertNotNull(stored(BILL, 2));
    }

    @Test
    void auditPassApprovesAndEffectsOnlyBillsDueBeforeToday() throws Exception {
        // 生效日期为今天时不生效
        String[][] cases = {{"-1", "2", "1"}, {"0", "-2", "0"}};
        for (String[] c : cases) {
            // Yesterday's effect date gives 2/C, with event and contract at 1. Today's date leaves
            // -2/C, with both at 0.
            Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B','effectdate':'"
                    + day(Integer.parseInt(c[0])) + "'}]," + EVENT10 + "," + CONTRACT50 + "}",
                    "WFAuditPassOp", "auditpass", "[{'id':1}]");

            assertTrue(result.done);
            DynamicObject bill = stored(BILL, 1);
            assertEquals(c[1] + "/C", statuses(1));
            // In both cases the auditor is expected to be 100 and an audit date must be set.
            assertEquals("100", bill.getString("auditor"));
            assertNotNull(bill.getDate("auditdate"));
            assertEquals(c[2], stored(EVENT, 10).getString("status"));
            assertEquals(c[2], stored(CONTRACT, 50).getString("status"));
        }
    }

    @Test
    void auditNotPassRejectsAndDiscardsEventAndContract() throws Exception {
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B'}]," + EVENT10 + ","
                + CONTRACT50 + "}", "WFAuditNotPassOp", "auditnotpass", "[{'id':1}]");

        assertTrue(result.done);
        assertEquals("-1/E", statuses(1));
        assertEquals("-1", stored(EVENT, 10).getString("status"));
        assertEquals("-1", stored(CONTRACT, 50).getString("status"));
    }

    @Test
    void rejectToSubmitResetsStatusesOfTheFirstBillOnly() throws Exception {
        // Both bills start at -2/B and both are in the data, yet only the first is set to 0/G. The
        // event and contract stay at 0.
        Result result = op("{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'-2','auditstatus':'B'},"
                + "{'id':2,'enrollstatus':'-2','auditstatus':'B'}]," + EVENT10 + "," + CONTRACT50 + "}",
                "WFRejectToSubmitOp", "rejecttosubmit", "[{'id':1},{'id':2}]");

        assertTrue(result.done);
        assertEquals("0/G", statuses(1));
        assertEquals("-2/B", statuses(2));
        assertEquals("0", stored(EVENT, 10).getString("status"));
        assertEquals("0", stored(CONTRACT, 50).getString("status"));
    }

    @Test
    void missingEventFailsAuditResultsButNotUnsubmitAndMissingContractIsSkipped() throws Exception {
        // Bill 1 is due yesterday, but the store has no event and no contract.
        String store = "{'heo_stdonbrdbill':[{'id':1,'enrollstatus':'0','auditstatus':'B','effectdate':'"
                + day(-1) + "'}]}";
        // Pass and not-pass both need the bill's event, so each throws IllegalArgumentException.
        // The operation key audit is passed to both.
        for (String plugin : new String[] {"WFAuditPassOp", "WFAuditNotPassOp"}) {
            assertThrows(IllegalArgumentException.class, () -> op(store, plugin, "audit", "[{'id':1}]"), plugin);
        }

        // Unsubmit still resets the bill to 1/A and creates no event.
        assertTrue(op(store, "StdOntrdBillUnSubmitOp", "unsubmit", "[{'id':1}]").done);
        assertEquals("1/A", statuses(1));
        assertEquals(0, stored(EVENT, "sourcebill", 1L).length);

        // Discard still marks the bill -1/F, skipping the absent contract without creating one.
        assertTrue(op(store, "StdOntrdBillDiscardOp", "discard", "[{'id':1}]").done);
        assertEquals("-1/F", statuses(1));
        assertEquals(0, stored(CONTRACT, "person", 1L).length);
    }
}
