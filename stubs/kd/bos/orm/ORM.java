// Stand-in for the host platform: queries an entity, the table or view of that name, by its
// fields; a dotted field joins the referenced entity.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;

public class ORM {

    private static final Map<String, String> REFERENCES = Map.of("createorg", "bos_org", "org", "bos_org",
            "ctrlview", "bos_org_viewschema", "view", "bos_org_viewschema", "fbizcloudid", "bos_devportal_bizcloud");

    public static ORM create() {
        return new ORM();
    }

    /**
     * The entity that a field of the given entity references, or null for a plain field.
     */
    public static String refEntity(String entity, String field) {
        return "parent".equals(field) ? entity : REFERENCES.get(field);
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters) {
        Map<String, String> joins = new LinkedHashMap<>();
        Function<String, String> column = path -> column(entity, path, joins);
        SqlBuilder where = new SqlBuilder().append("where 1 = 1");
        for (QFilter filter : filters) {
            where.append("and");
            filter.appendTo(where, column);
        }
        List<String> select = new ArrayList<>();
        for (String field : fields.split(",")) {
            select.add(column.apply(field.trim()) + " as \"" + field.trim() + "\"");
        }
        SqlBuilder sql = new SqlBuilder()
                .append("select " + String.join(", ", select) + " from " + entity + " t" + String.join("", joins.values()))
                .append(where.getSql(), where.getParams().toArray());
        return DB.queryDataSet(algoKey, DBRoute.basedata, sql);
    }

    /**
     * The column of a field path such as createorg.name, adding a join for each reference on it.
     */
    private static String column(String entity, String path, Map<String, String> joins) {
        String alias = "t";
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1; i++) {
            entity = refEntity(entity, names[i]);
            String next = alias + "_" + names[i];
            joins.putIfAbsent(next, " left join " + entity + " " + next + " on " + next + ".id = " + alias + "." + names[i]);
            alias = next;
        }
        return alias + "." + names[names.length - 1];
    }
}
