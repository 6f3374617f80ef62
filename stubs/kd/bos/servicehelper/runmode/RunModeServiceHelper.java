// Stand-in for the host platform: the run mode's cloud blacklist, a host setting in the database.
package kd.bos.servicehelper.runmode;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public final class RunModeServiceHelper {

    private RunModeServiceHelper() {
    }

    /**
     * Blacklisted cloud id to the reason it is blacklisted.
     */
    public static Map<String, String> getCloudBlacklist() {
        Map<String, String> blacklist = new HashMap<>(16);
        SqlBuilder sql = new SqlBuilder().append("select cloudid, reason from bos_runmode_cloudblacklist");
        try (DataSet ds = DB.queryDataSet(RunModeServiceHelper.class.getName(), DBRoute.basedata, sql)) {
            ds.forEach(row -> blacklist.put(row.getString("cloudid"), row.getString("reason")));
        }
        return blacklist;
    }
}
