/*
 * Operation tests for the collaboration plugins. Each test loads a JSON store, runs one plugin
 * through OperationTestSupport.run and reads rows back with stored. They expect the following:
 * enable and disable refuse a task or type that conflicts with its counterpart while the other
 * rows go through. A model save replaces the model's selected tasks and persons with those in the
 * page cache, and it is refused when the selection is empty or incomplete. A delete removes only
 * the deleted model's rows.
 */
package kd.hr.heo.opplugin.web;

import static kd.hr.heo.opplugin.web.OperationTestSupport.run;
import static kd.hr.heo.opplugin.web.OperationTestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner.Result;
import kd.bos.mvc.cache.PageCache;

/**
 * Collaboration tasks, types and models (jobs 1-4).
 */
class CollabOpTest {

    /**
     * Models 5 and 6 each have one selected task row (50, 51) for task 7, with one person row (60,
     * 61). Model 5 carries page id p1, the page the save tests fill.
     */
    private static final String MODEL_STORE = "{'heo_collabmodel':[{'id':5,'pageid':'p1'},{'id':6}],"
            + "'heo_modelselasgn':[{'id':50,'modelid':5,'collabasgn':7},{'id':51,'modelid':6,'collabasgn':7}],"
            + "'heo_modelselperson':[{'id':60,'selassignment':50,'person':9},{'id':61,'selassignment':51,'person':9}]}";

    @Test
    void enableRefusesTaskOfDisabledTypeAndEnablesTheOthers() throws Exception {
        // The fifth argument carries extra request entries such as pagecache or option and is
        // empty here; the last one lists the rows to operate on.
        Result result = run("{'heo_onbrdcollabasgn':[{'id':11,'enable':'0','collabtype':{'id':1,'enable':'0'}},"
                + "{'id':12,'enable':'0','collabtype':{'id':2,'enable':'1'}}]}",
                "CollabAsgnEnableOp", "heo_onbrdcollabasgn", "enable", "", "[{'id':11},{'id':12}]");

        // Task 11 belongs to disabled type 1 and is the only one refused, while task 12 of enabled
        // type 2 is still enabled.
        assertEquals(Collections.singletonList("FATAL 11: 所属协作任务类别已禁用，请先启用所属类别！"), result.messages);
        assertEquals("0", stored("heo_onbrdcollabasgn", 11).getString("enable"));
        assertEquals("1", stored("heo_onbrdcollabasgn", 12).getString("enable"));
    }

    @Test
    void disableRefusesTypeWithEnabledTaskAndDisablesTheOthers() throws Exception {
        Result result = run("{'heo_collabtype':[{'id':1,'enable':'1'},{'id':2,'enable':'1'}],"
                + "'heo_onbrdcollabasgn':[{'id':11,'enable':'1','collabtype':{'id':1}},"
                + "{'id':12,'enable':'0','collabtype':{'id':2}}]}",
                "CollabTypeDisableOp", "heo_collabtype", "disable", "", "[{'id':1},{'id':2}]");

        // Type 1 still has enabled task 11, but type 2's only task is disabled, so only type 2 is
        // switched off.
        assertEquals(Collections.singletonList("FATAL 1: 任务类别下存在启用中的协作任务，不可禁用！"), result.messages);
        assertEquals("1", stored("heo_collabtype", 1).getString("enable"));
        assertEquals("0", stored("heo_collabtype", 2).getString("enable"));
    }

    @Test
    void modelSaveReplacesSelectedTasksAndPersons() throws Exception {
        // The cache holds the chosen task ids and a map from task id to person ids.
        Result result = run(MODEL_STORE, "CollabModelSaveOp", "heo_collabmodel", "save",
                "'pagecache':{'p1':{'collabAsgnIdList':['21','22'],'modelSelPersonMap':{'21':['31'],'22':['32','33']}}}",
                "[{'id':5,'pageid':'p1'}]");

        assertTrue(result.done);
        DynamicObject[] asgns = stored("heo_modelselasgn", "modelid", 5);
        Set<String> persons = new TreeSet<>();
        for (DynamicObject asgn : asgns) {
            for (DynamicObject person : stored("heo_modelselperson", "selassignment", asgn.get("id"))) {
                // Each stored selection becomes a task-person pair, so the set compares the whole
                // new selection at once.
                persons.add(asgn.getString("collabasgn") + "-" + person.getString("person"));
            }
        }
        assertEquals(2, asgns.length);
        assertEquals(new TreeSet<>(Arrays.asList("21-31", "22-32", "22-33")), persons);
        // Person row 60 of model 5 is gone while 61 of model 6 stays, so the replacement is
        // limited to the saved model.
        assertNull(stored("heo_modelselperson", 60));
        assertNotNull(stored("heo_modelselperson", 61));
        // A successful save also leaves Flag set to true in page p1.
        assertEquals("true", new PageCache("p1").get("Flag"));
        // a person map that can't be read fails the save, so the store is not written
        assertThrows(UncheckedIOException.class, () -> run(MODEL_STORE, "CollabModelSaveOp", "heo_collabmodel",
                "save", "'pagecache':{'p1':{'collabAsgnIdList':['21'],'modelSelPersonMap':{'21':'31'}}}",
                "[{'id':5,'pageid':'p1'}]"));
    }

    @Test
    void modelSaveRefusesEmptySelectionAndTasksWithoutPersons() throws Exception {
        // Each case is task list, person map and expected message: no task, task 22 with no entry
        // in the map, and task 21 with an empty person list.
        String[][] cases = {
            {"[]", "{}", "FATAL 5: 请选择协作任务！"},
            {"['21','22']", "{'21':['31']}", "FATAL 5: 请选择协作处理人！"},
            {"['21']", "{'21':[]}", "FATAL 5: 请选择协作处理人！"}};
        for (String[] c : cases) {
            Result result = run(MODEL_STORE, "CollabModelSaveOp", "heo_collabmodel", "save",
                    "'pagecache':{'p1':{'collabAsgnIdList':" + c[0] + ",'modelSelPersonMap':" + c[1] + "}}",
                    "[{'id':5,'pageid':'p1'}]");

            assertEquals(Collections.singletonList(c[2]), result.messages);
            assertFalse(result.done);
            // Every refusal keeps model 5's old selection row 50.
            assertNotNull(stored("heo_modelselasgn", 50));
        }
    }

    @Test
    void modelDeleteRemovesItsTasksAndPersonsOnly() throws Exception {
        Result result = run(MODEL_STORE, "CollabModelDeleteOp", "heo_collabmodel", "delete", "", "[{'id':5}]");

        assertTrue(result.done);
        assertNull(stored("heo_collabmodel", 5));
        assertNull(stored("heo_modelselasgn", 50));
        assertNull(stored("heo_modelselperson", 60));
        // Model 6 and its rows survive, so the delete follows only model 5's links.
        assertNotNull(stored("heo_collabmodel", 6));
        assertNotNull(stored("heo_modelselasgn", 51));
        assertNotNull(stored("heo_modelselperson", 61));
    }
}
