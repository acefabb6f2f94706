package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stands in for the host platform's query filter; does only what the project's calls need.
 * Compares values as the platform stores them: a nested row by its id, a boolean as "1"/"0",
 * a number and its numeric text alike.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /**
     * Whether a stored row passes this filter and every filter joined to it.
     */
    public boolean matches(DynamicObject row) {
        Object stored = normalize(row.get(property));
        boolean passes;
        switch (cp) {
            case "=":
                passes = Objects.equals(stored, normalize(value));
                break;
            case "!=":
                passes = !Objects.equals(stored, normalize(value));
                break;
            case "in":
                Collection<?> candidates = value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList((Object[]) value);
                passes = candidates.stream().anyMatch(candidate -> Objects.equals(stored, normalize(candidate)));
                break;
            default:
                throw new IllegalArgumentException("unsupported comparison: " + cp);
        }
        return passes && ands.stream().allMatch(filter -> filter.matches(row));
    }

    public String toSerializedString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (QFilter filter : ands) {
            text.append(" AND ").append(filter.toSerializedString());
        }
        return text.toString();
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).get("id"));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
