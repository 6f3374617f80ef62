// Stand-in for the host platform: a query condition on an entity's properties; and/or join
// another condition to this one, in the order they are called.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.db.SqlBuilder;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<String> operators = new ArrayList<>();

    private final List<QFilter> filters = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return join("and", filter);
    }

    public QFilter or(QFilter filter) {
        return join("or", filter);
    }

    private QFilter join(String operator, QFilter filter) {
        operators.add(operator);
        filters.add(filter);
        return this;
    }

    /**
     * Appends this condition to the SQL, each property turned into its column.
     */
    public void appendTo(SqlBuilder sql, Function<String, String> column) {
        filters.forEach(v -> sql.append("("));
        if ("in".equals(cp)) {
            sql.appendIn(column.apply(property), value instanceof Collection ? ((Collection<?>) value).toArray() : new Object[]{value});
        } else {
            sql.append(column.apply(property) + " " + cp + " ?", value);
        }
        for (int i = 0; i < filters.size(); i++) {
            sql.append(operators.get(i));
            filters.get(i).appendTo(sql, column);
            sql.append(")");
        }
    }
}
