// Stand-in for the host platform: the database route; every route leads to the one H2 database.
package kd.bos.db;

public enum DBRoute {
    basedata
}
