/*
 * Holds connection settings per pool identifier in a static registry: getInstance creates an empty
 * holder the first time an identifier is seen and returns that same object afterwards. Callers
 * fill it with setParam or the single setters before DBConnPool.getInstance builds the pool for
 * that identifier, because the pool copies the values once, in its constructor. Pool size and wait
 * default to 150 and 15000 when not set.
 */
package net.selvoro.dbcp;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBConnParam {
    
    //START ----- Member Variables -----
    private String dbDriverClassName = null;
    private String dbServer = null;
    private String dbServerPort = null;
    private String dbName = null;
    private String dbUsername = null;
    private String dbPassword = null;
    /**
     * May contain placeholders such as $dbserver that DBConnPool replaces with the other fields
     * when all five of them are set.
     */
    private String dbConnectionString = null;
    /**
     * Requested upper bound; DBConnPool caps it at its own limit of 150.
     */
    private int maxPoolSize = 150;
    /**
     * Milliseconds a DBConnPool.getDBConnection caller waits for a free connection before
     * receiving null.
     */
    private int maxWait = 15000;
    /**
     * Static, so it holds the identifier passed to the most recently created instance rather than
     * one per instance.
     */
    private static String poolIdentifier = null;
    private static Map<String,DBConnParam> poolParam = new LinkedHashMap<String,DBConnParam>();
    //END ----- Member Variables -----

    //START ----- SINGLETON PATTERN -----
    private DBConnParam(String poolIdentifier) {
        DBConnParam.poolIdentifier = poolIdentifier;
    }
    
    /**
     * Synchronized on the class so two threads asking for a new identifier receive one shared
     * instance.
     */
    public static synchronized DBConnParam getInstance(String poolIdentifier) {
        if(poolParam.get(poolIdentifier) == null) {
            DBConnParam dbParam = new DBConnParam(poolIdentifier);
            poolParam.put(poolIdentifier, dbParam);
        }
        return poolParam.get(poolIdentifier);
    }
    //END ----- SINGLETON PATTERN -----
    
    //START ----- Member Functions -----
    
    public void setParam(String dbDriverClassName, String dbServer, String dbServerPort, String dbName, String dbUsername, String dbPassword, String dbConnectionString) {
        // Sets the seven string settings together; pool size and wait keep their current values.
        this.dbDriverClassName = dbDriverClassName;
        this.dbServer = dbServer;
        this.dbServerPort = dbServerPort;
        this.dbName = dbName;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbConnectionString = dbConnectionString;
    }
    
    public String getDBDriverClassName() {
        return dbDriverClassName;
    }

    public void setDBDriverClassName(String dbDriverClassName) {
        this.dbDriverClassName = dbDriverClassName;
    }

    public String getDBServer() {
        return dbServer;
    }

    public void setDBServer(String dbServer) {
        this.dbServer = dbServer;
    }

    public String getDBServerPort() {
        return dbServerPort;
    }

    public void setDBServerPort(String dbServerPort) {
        this.dbServerPort = dbServerPort;
    }

    public String getDBName() {
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    public String getDBUsername() {
        return dbUsername;
    }

    public void setDBUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDBPassword() {
        return dbPassword;
    }

    public void setDBPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getDBConnectionString() {
        return dbConnectionString;
    }

    public void setDBConnectionString(String dbConnectionString) {
        this.dbConnectionString = dbConnectionString;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    //END ----- Member Functions -----
}
