// Stand-in for the host platform: SQL text with its values as parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();

    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(' ').append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /**
     * An IN of no values matches nothing.
     */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values.length == 0) {
            return append("1 = 0");
        }
        return append(field + " in (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
