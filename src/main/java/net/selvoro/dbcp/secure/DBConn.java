/*
 * Pairs a pooled JDBC connection with the key DBConnPool files it under.
 * DBConnPool.freeDBConnection uses the key to move the connection from the in-use map back to the
 * available queue.
 */
package net.selvoro.dbcp.secure;

import java.sql.Connection;

public class DBConn {

    private String uniqueKey = null;
    private Connection connection = null;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
