/*
 * Holds connection settings per pool identifier in a static registry, with one object per
 * identifier. Callers obtain the object through getInstance and fill it with setParam and the
 * setters. DBConnPool's constructor reads every value once, so settings must be in place before
 * the first DBConnPool.getInstance for that identifier. Later changes do not reach a pool that
 * already exists.
 */
package net.selvoro.dbcp.secure;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBConnParam {

    private String dbDriverClassName = null;
    private String dbServer = null;
    private String dbServerPort = null;
    private String dbName = null;
    
    private String dbUsername = null;
    private String dbPassword = null;
    private String dbConnectionString = null;
    /**
     * DBConnPool hashes this string with MD5 and uses the result as the key to 3DES-decrypt
     * dbPassword, which must therefore be Base64 text.
     */
    private String kDString = "KD_STRING_PLACEHOLDER";

    /**
     * Used when never set. DBConnPool caps the pool at 150, so any value of 150 or more gives 150.
     * It reads maxWait as milliseconds of polling.
     */
    private int maxPoolSize = 150;
    private int maxWait = 15000;
    private String poolIdentifier = null;
    private static Map<String, DBConnParam> poolParam = new LinkedHashMap<String, DBConnParam>();

    private DBConnParam(String poolIdentifier) {
        this.poolIdentifier = poolIdentifier;
    }

    /**
     * Synchronized so that two threads asking for a new identifier get the same object. The first
     * call creates it and later calls return that object.
     */
    public static synchronized DBConnParam getInstance(String poolIdentifier) {
        if (poolParam.get(poolIdentifier) == null) {
            DBConnParam dbParam = new DBConnParam(poolIdentifier);
            poolParam.put(poolIdentifier, dbParam);
        }
        return poolParam.get(poolIdentifier);
    }

    /**
     * Leaves pool size, wait time and kDString untouched; dbPassword here is the encrypted Base64
     * form.
     */
    public void setParam(String dbDriverClassName, String dbServer, String dbServerPort, String dbName,
            String dbUsername, String dbPassword, String dbConnectionString) {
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
    
    public String getPoolIdentifier() {
        return poolIdentifier;
    }
    
    public String getKDString() {
        return kDString;
    }

    public void setKDString(String kDString) {
        this.kDString = kDString;
    }

}
