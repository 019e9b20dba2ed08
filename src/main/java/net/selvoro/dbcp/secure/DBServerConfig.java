/*
 * Carries the settings of one pool from ConfigLoaderXML to the caller, which copies them into
 * DBConnParam.setParam, setMaxPoolSize and setMaxWait, as SecurePoolTest does. The class only
 * stores values: setters do not check or convert them. A field that was never set stays null, or
 * keeps its default for the two int fields.
 */
package net.selvoro.dbcp.secure;

/**
 * The settings of one dbsettings block, as read by ConfigLoaderXML; dbPassword is Base64 of the
 * encrypted password.
 */
public class DBServerConfig {

    private String poolIdentifier = null;
    private String dbDriverClassName = null;
    private String dbServer = null;
    /**
     * Kept as a String, as setParam receives it, for example "5432".
     */
    private String dbServerPort = null;
    private String dbInstance = null;
    private String dbUsername = null;
    /**
     * SecurePoolTest hands this value to setParam unchanged, so it must stay in the encrypted
     * Base64 form and must not be decrypted here.
     */
    private String dbPassword = null;
    private String dbConnectionString = null;
    /**
     * The loader's defaults, kept when a block has no maxpoolsize or maxwait tag.
     */
    private int maxPoolSize = 20;
    /**
     * Passed straight to DBConnParam.setMaxWait. The shipped config sets 2000, which differs from
     * this default, so a test can tell whether the tag was read.
     */
    private int maxWait = 8000;

    public String getPoolIdentifier() {
        return poolIdentifier;
    }

    public void setPoolIdentifier(String poolIdentifier) {
        this.poolIdentifier = poolIdentifier;
    }

    public String getDbDriverClassName() {
        return dbDriverClassName;
    }

    public void setDbDriverClassName(String dbDriverClassName) {
        this.dbDriverClassName = dbDriverClassName;
    }

    public String getDbServer() {
        return dbServer;
    }

    public void setDbServer(String dbServer) {
        this.dbServer = dbServer;
    }

    public String getDbServerPort() {
        return dbServerPort;
    }

    public void setDbServerPort(String dbServerPort) {
        this.dbServerPort = dbServerPort;
    }

    public String getDbInstance() {
        return dbInstance;
    }

    public void setDbInstance(String dbInstance) {
        this.dbInstance = dbInstance;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getDbConnectionString() {
        return dbConnectionString;
    }

    public void setDbConnectionString(String dbConnectionString) {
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
}
