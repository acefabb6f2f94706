package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Stands in for the host platform's HR data service; does only what the project's calls need,
 * over one in-memory store. Rows are stored and read as copies.
 */
public class HRBaseServiceHelper {

    /**
     * The database: entity number, then the entity's rows by id.
     */
    public static final Map<String, Map<Long, DynamicObject>> STORE = new TreeMap<>();

    private final DynamicObjectType type;

    public HRBaseServiceHelper(String entityNumber) {
        this.type = MetadataServiceHelper.getDataEntityType(entityNumber);
    }

    /**
     * Every field of the matching rows; the field list only names what the caller reads.
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return table().values().stream().filter(row -> matches(row, filters)).map(row -> row.copy(type))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    public boolean isExists(Object pk) {
        return table().containsKey(toId(pk));
    }

    /**
     * Stores a copy of the row; a row without an id first gets a new one, set on it too.
     */
    public void saveOne(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ORM.create().genLongIds(type.getExtendName(), 1)[0]);
        }
        table().put(row.getLong("id"), row.copy(type));
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void deleteOne(Object pk) {
        table().remove(toId(pk));
    }

    public void deleteByFilter(QFilter[] filters) {
        table().values().removeIf(row -> matches(row, filters));
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type);
    }

    private Map<Long, DynamicObject> table() {
        return STORE.computeIfAbsent(type.getExtendName(), entity -> new LinkedHashMap<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.matches(row)) {
                return false;
            }
        }
        return true;
    }

    private static Long toId(Object pk) {
        return Long.valueOf(String.valueOf(pk));
    }
}
