// Stand-in for the host platform: a filter of conditions joined by "and", evaluated in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String op, Object value) {
        and(property, op, value);
    }

    public QFilter and(String property, String op, Object value) {
        conditions.add(new Object[]{property, op, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean matches(DynamicObject row) {
        for (Object[] condition : conditions) {
            Object actual = plain(row.get((String) condition[0]));
            String op = (String) condition[1];
            Object expected = condition[2];
            if ("in".equals(op)) {
                Collection<?> options = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
                if (options.stream().noneMatch(option -> compare(actual, plain(option)) == 0)) {
                    return false;
                }
                continue;
            }
            Integer result = compare(actual, plain(expected));
            boolean ok;
            switch (op) {
                case "=": ok = result != null && result == 0; break;
                case ">=": ok = result != null && result >= 0; break;
                case "<=": ok = result != null && result <= 0; break;
                case "<": ok = result != null && result < 0; break;
                // Any other operator throws here, though the platform's filter also takes others,
                // such as ">" and "like".
                default: throw new IllegalArgumentException("operator " + op);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** Numbers by value, dates by time, the rest as text; null when either side is null. */
    private static Integer compare(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected ? 0 : null;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        return Objects.toString(actual).compareTo(Objects.toString(expected));
    }
}
