package kd.bos.orm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stands in for the host platform's ORM; does only what the project's calls need: new ids that
 * no stored row and no earlier call holds.
 */
public class ORM {

    private static long lastId;

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityNumber, int count) {
        synchronized (ORM.class) {
            for (Map<Long, DynamicObject> table : HRBaseServiceHelper.STORE.values()) {
                for (Long id : table.keySet()) {
                    lastId = Math.max(lastId, id);
                }
            }
            long[] ids = new long[count];
            for (int i = 0; i < count; i++) {
                ids[i] = ++lastId;
            }
            return ids;
        }
    }
}
