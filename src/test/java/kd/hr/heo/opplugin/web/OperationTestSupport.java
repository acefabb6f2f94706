package kd.hr.heo.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationRunner;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runs operations through the host stand-in's runner, as the host joins the plugins, and reads
 * the store afterwards. JSON may be written with ' for ".
 */
public final class OperationTestSupport {

    private OperationTestSupport() {
    }

    /**
     * Runs plugin on the data rows of entity with the operation key, signed in as user 100.
     *
     * @param extra further request members, such as 'option':{...}, or ""
     */
    public static OperationRunner.Result run(String store, String plugin, String entity, String operation,
            String extra, String data) throws Exception {
        String request = "{'plugin':'" + plugin + "','entity':'" + entity + "','operation':'" + operation
                + "','user':'100'," + (extra.isEmpty() ? "" : extra + ",") + "'data':" + data + "}";
        return OperationRunner.run(store.replace('\'', '"'), request.replace('\'', '"'));
    }

    /**
     * The stored rows of entity whose property equals value.
     */
    public static DynamicObject[] stored(String entity, String property, Object value) {
        return new HRBaseServiceHelper(entity).query("", new QFilter[] {new QFilter(property, "=", value)});
    }

    /**
     * The stored row of entity with that id, or null.
     */
    public static DynamicObject stored(String entity, long id) {
        DynamicObject[] rows = stored(entity, "id", id);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * The only stored row of entity whose property equals value.
     */
    public static DynamicObject one(String entity, String property, Object value) {
        DynamicObject[] rows = stored(entity, property, value);
        assertEquals(1, rows.length, entity);
        return rows[0];
    }

    /**
     * The texts of a row's fields, joined by "|".
     */
    public static String text(DynamicObject row, String... fields) {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = row.getString(fields[i]);
        }
        return String.join("|", values);
    }
}
