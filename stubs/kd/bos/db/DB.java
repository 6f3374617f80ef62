// Stand-in for the host platform: the database, one in-memory H2 database per run in
// PostgreSQL mode with lower-case names.
package kd.bos.db;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.algo.DataSet;
import org.h2.tools.RunScript;

public final class DB {

    private static Connection connection;

    private DB() {
    }

    /**
     * Starts a new database: the host's tables, the project's tables, then the data file.
     */
    public static void start(String dataFile) throws Exception {
        if (connection != null) {
            connection.close();
        }
        connection = DriverManager.getConnection("jdbc:h2:mem:host;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE");
        for (String schema : new String[]{"/host-schema.sql", "/assistant-schema.sql"}) {
            try (Reader reader = new InputStreamReader(DB.class.getResourceAsStream(schema), StandardCharsets.UTF_8)) {
                RunScript.execute(connection, reader);
            }
        }
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            RunScript.execute(connection, reader);
        }
    }

    /**
     * This stub ignores algoKey and route and runs every query on the single in-memory connection
     * that start opened, whereas the host platform chooses the database by route.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        try (PreparedStatement statement = connection.prepareStatement(sql.getSql())) {
            List<Object> params = sql.getParams();
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return new DataSet(resultSet);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql.getSql(), e);
        }
    }
}
