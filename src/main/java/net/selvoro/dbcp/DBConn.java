/*
 * Pairs a JDBC Connection with the string key under which the pool tracks it, so freeing can put
 * it back under that key.
 */
package net.selvoro.dbcp;

import java.sql.Connection;

public class DBConn {
    private String uniqueKey = null;
    private Connection connection = null;
    
    public DBConn() {
    }
    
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
