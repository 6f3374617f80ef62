// Stand-in for the host platform's permission service: reads grants from the database.
package kd.bos.servicehelper.permission;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /**
     * Whether the user holds the permission item on the entity in the org.
     */
    public static boolean checkPermission(long userId, long orgId, String entity, String permItemId) {
        SqlBuilder sql = new SqlBuilder().append("select userid from bos_perm_grant"
                + " where userid = ? and org = ? and entity = ? and permitem = ?", userId, orgId, entity, permItemId);
        try (DataSet ds = DB.queryDataSet(PermissionServiceHelper.class.getName(), DBRoute.basedata, sql)) {
            return ds.iterator().hasNext();
        }
    }
}
