// Stand-in for the host platform: the clouds disabled in management, a host setting in the
// database.
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public final class ManageServiceHelper {

    private ManageServiceHelper() {
    }

    public static Set<String> getDisabledCloudIds() {
        Set<String> cloudIds = new HashSet<>(16);
        SqlBuilder sql = new SqlBuilder().append("select cloudid from bos_smc_disabledcloud");
        try (DataSet ds = DB.queryDataSet(ManageServiceHelper.class.getName(), DBRoute.basedata, sql)) {
            ds.forEach(row -> cloudIds.add(row.getString("cloudid")));
        }
        return cloudIds;
    }
}
