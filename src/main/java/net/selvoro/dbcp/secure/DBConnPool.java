package net.selvoro.dbcp.secure;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import net.selvoro.security.CryptoUtil;
import net.selvoro.util.common.HashUtil;

/**
 * Database Connection Pool.
 */
public class DBConnPool {

    /**
     * Upper bound on maxPoolSize whatever the parameters say.
     */
    private static final int MAX_CONNECTIONS = 150;

    private String dbDriverClassName = null;
    private String dbServer = null;
    private String dbServerPort = null;
    private String dbName = null;
    
    private String dbUsername = null;
    private String dbPassword = null;
    private String dbConnectionString = null;
    private String kDString = null;

    /**
     * Charset used when hashing kDString into the decryption key.
     */
    public final static String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * Besides the number of connections opened at start, this sets the random part of each key:
     * nextInt(2 * 1000) gives 0 to 1999.
     */
    private int initPoolSize = 2;
    private int maxPoolSize = 40;
    private int maxWaitTime = 40000;
    
    /**
     * Milliseconds between polls while waiting; with a maxWait of 40000 that is at most 800 polls.
     */
    private int checkInterval = 50;

    /**
     * A key is either idle (in dbConnPool and availableConnectionKeys) or lent out (in
     * connectionsInUse); getSize counts both.
     */
    private Map<String, Connection> dbConnPool;
    private Map<String, Connection> connectionsInUse;
    private Queue<String> availableConnectionKeys;
    private Map<String, Long> lastUsedTimestamps;
    private DBConnParam dbParam = null;

    private String poolIdentifier = null;

    private static final Map<String, DBConnPool> poolOfPools = new LinkedHashMap<String, DBConnPool>();
    private final Object poolLock = new Object();

    /**
     * One instance per pool identifier, created through getInstance.
     */
    private DBConnPool(String poolIdentifier) throws DBCPException {
        // Parameters must already be set in DBConnParam, because they are copied only here.
        dbParam = DBConnParam.getInstance(poolIdentifier);
        dbDriverClassName = dbParam.getDBDriverClassName();
        dbServer = dbParam.getDBServer();
        dbServerPort = dbParam.getDBServerPort();
        dbName = dbParam.getDBName();
        
        dbUsername = dbParam.getDBUsername();
        dbPassword = dbParam.getDBPassword();
        dbConnectionString = dbParam.getDBConnectionString();
        kDString = dbParam.getKDString();
        // Placeholders are replaced only when all five values are set. "$dbserverport" must be
        // replaced before "$dbserver", which is its prefix; otherwise "$dbserverport" would become
        // the server name followed by "port". "$dbpassword" is replaced with the decrypted
        // password each time getConnection opens a connection.
        if ((dbServerPort != null) && (dbServer != null) && (dbName != null) && (dbUsername != null) && (dbPassword != null)){
            dbConnectionString = dbConnectionString.replace("$dbserverport", dbServerPort);
            dbConnectionString = dbConnectionString.replace("$dbserver", dbServer);
            dbConnectionString = dbConnectionString.replace("$dbname", dbName);
            dbConnectionString = dbConnectionString.replace("$dbusername", dbUsername);
        }
        
        // For example, 200 becomes 150 and 20 stays 20; zero or negative values pass through
        // unchanged.
        if (dbParam.getMaxPoolSize() < MAX_CONNECTIONS) {
            maxPoolSize = dbParam.getMaxPoolSize();
        } else {
            maxPoolSize = MAX_CONNECTIONS;
        }
        maxWaitTime = dbParam.getMaxWait();
        this.poolIdentifier = poolIdentifier;
        // By the time this is thrown, getConnection has already removed the pool from the
        // registry.
        try {
            initPool();
        } catch (SQLException sqlex) {
            // Connections opened before the failure are closed.
            for (Connection conn : dbConnPool.values()) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
                }
            }
            throw new DBCPException("Connection Failed ! " + poolIdentifier);
        }
    }

    /**
     * Get Database Instance by Application Pool Identifier
     *
     * @param poolIdentifier
     * @return Database Connection Pool Instance
     * @throws DBCPException
     */
    public static synchronized DBConnPool getInstance(String poolIdentifier) throws DBCPException {
        // A failing constructor leaves no entry, so the next call tries again. Synchronized, so
        // callers for a new identifier wait while the first one builds its pool.
        if (poolOfPools.get(poolIdentifier) == null) {
            DBConnPool dbcp = new DBConnPool(poolIdentifier);
            poolOfPools.put(poolIdentifier, dbcp);
        }
        return poolOfPools.get(poolIdentifier);
    }

    /**
     * Initialize Connection Pool
     */
    private void initPool() throws SQLException {
        dbConnPool = new LinkedHashMap<String, Connection>();
        connectionsInUse = new LinkedHashMap<String, Connection>();
        lastUsedTimestamps = new LinkedHashMap<String, Long>();
        availableConnectionKeys = new ArrayDeque<String>();
        // Opens initPoolSize connections eagerly; a connect failure aborts pool creation.
        loadConnections(initPoolSize);
        System.out.println("Initialized Database Connection Pool with " + dbConnPool.size() + " Connection object(s).");
    }

    /**
     * Remove the pool from the registry of pools.
     */
    private void destroyPool(String poolIdentifier) {
        // Removes only the registry entry; open connections are not closed.
        synchronized (DBConnPool.class) {
            poolOfPools.remove(poolIdentifier);
        }
    }

    /**
     * Open new connections and add them to the available pool.
     *
     * @param count number of connections to open
     * @throws SQLException
     */
    private void loadConnections(int count) throws SQLException {
        String uniqueKey = null;
        long ctms = System.currentTimeMillis();
        Random random = new Random(ctms);
        // Connections are opened outside the lock; a null result is skipped, so fewer than count
        // may be added.
        for (int i = 0; i < count; i++) {
            Connection conn = getConnection();
            if (conn != null) {
                String strCnNumber = null;
                // Two-digit sequence: i = 0 gives "01", i = 9 gives "10". A key looks like
                // "Infant*DBConn~01~1234*" followed by the millisecond timestamp.
                if (i < 9) {
                    strCnNumber = "0" + (i + 1);
                } else {
                    strCnNumber = Integer.toString(i + 1);
                }
                synchronized (poolLock) {
                    uniqueKey = "Infant*DBConn" + "~" + strCnNumber + "~" + random.nextInt(initPoolSize * 1000) + "*" + ctms;
                    dbConnPool.put(uniqueKey, conn);
                    availableConnectionKeys.add(uniqueKey);
                }
            }
        }
    }

    /**
     * Open a connection, decrypting the stored password with a key derived from kDString.
     *
     * @return the new connection, or null if the driver or charset is unavailable
     * @throws SQLException
     */
    private Connection getConnection() throws SQLException {
        Connection conn = null;
        try {
            // Loading the driver class registers it with DriverManager.
            Class.forName(dbDriverClassName);
            HashUtil hashUtil = new HashUtil("MD5");
            // The stored password is Base64 of ciphertext; the key is the HashUtil digest of
            // kDString.
            String key = hashUtil.getHash(kDString, DBConnPool.DEFAULT_CHARSET);
            byte[] pwdEncryptedBytes = Base64.getDecoder().decode(dbPassword);
            // Decoded in DEFAULT_CHARSET, the charset the password was encrypted in.
            String pwd = new String(CryptoUtil.decrypt3DES(pwdEncryptedBytes, key), DBConnPool.DEFAULT_CHARSET);

            conn = DriverManager.getConnection(dbConnectionString.replace("$dbpassword", pwd), dbUsername, pwd);
            // Drops the plaintext references once connected; System.gc() is only a request to the
            // JVM.
            pwd = null;
            key = null;
            System.gc();
            System.gc();
        } catch (ClassNotFoundException cnfe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + cnfe.getMessage());
            cnfe.printStackTrace();
        } catch (UnsupportedEncodingException ueex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ueex.getMessage());
            ueex.printStackTrace();
        } catch (SQLException sqlex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + sqlex.getMessage());
            sqlex.printStackTrace();
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => ERROR: Unable to connect to database. [SEVERITY LEVEL: CRITICAL]");
            // A failed connect removes the pool from the registry and rethrows. Driver and charset
            // errors are only logged and return null.
            destroyPool(poolIdentifier);
            throw sqlex;
        }
        return conn;
    }

    /**
     * Returns null when no idle connection exists after waiting.
     */
    public DBConn getDBConnection() throws SQLException {
        Connection conn = null;
        DBConn dbConn = null;

        // A caller that gets no connection polls every checkInterval ms until one is free or
        // maxWaitTime has passed. Elapsed time is counted in checkInterval steps rather than read
        // from the clock.
        int wtimeelapsed = 0;
        while (true) {
            synchronized (poolLock) {
                // The key and the connection are taken together under the lock, so two threads cannot
                // receive the same connection.
                String connectionKey = availableConnectionKeys.poll();
                if (connectionKey != null) {
                    conn = dbConnPool.remove(connectionKey);
                    if (conn != null) {
                        dbConn = new DBConn();
                        dbConn.setConnection(conn);
                        dbConn.setUniqueKey(connectionKey);
                        connectionsInUse.put(connectionKey, conn);
                    }
                }

                // Refills after taking the last idle connection while still holding poolLock, so other
                // callers block during the connect. Numbering of the new keys restarts at "01".
                if (dbConnPool.size() == 0) {
                    if (getSize() < maxPoolSize) {
                        // Adds 2, or fewer when that would pass maxPoolSize.
                        int connectionsToAdd = Math.min(2, maxPoolSize - getSize());
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning ! Pool empty, adding " + connectionsToAdd + " more Connections.");
                        try {
                            loadConnections(connectionsToAdd);
                        } catch (SQLException sqlex) {
                            // A connection taken above still goes to this caller.
                            if (dbConn == null) {
                                throw sqlex;
                            }
                        }
                    } else {
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning ! Pool empty, can't add more connections !");
                    }
                }
            }
            if (dbConn != null || wtimeelapsed >= maxWaitTime) {
                break;
            }
            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException intex) {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + intex.getMessage());
                intex.printStackTrace();
                // Restores the interrupt flag. Later sleeps then throw at once, so the loop
                // reaches maxWaitTime without actually waiting.
                Thread.currentThread().interrupt();
            }
            wtimeelapsed += checkInterval;
        }

        return dbConn;
    }

    public void freeDBConnection(DBConn dbConn) throws SQLException {

        // A null argument is ignored.
        if (dbConn == null) {
            return;
        }
        try {
            String uniqueKey = dbConn.getUniqueKey();
            Connection conn = dbConn.getConnection();
            // A null or closed connection is replaced by a new one under the same key.
            if (conn == null || conn.isClosed()) {
                if (uniqueKey != null){
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning: Replacing NULL Database Connection => " + uniqueKey);
                    conn = getConnection();
                    synchronized (poolLock) {
                        connectionsInUse.remove(uniqueKey);
                        dbConnPool.put(uniqueKey, conn);
                        availableConnectionKeys.add(uniqueKey);
                    }
                }
            } else {
                synchronized (poolLock) {
                    // The connection goes back only while fewer than maxPoolSize are idle;
                    // otherwise its key stays in connectionsInUse.
                    if (dbConnPool.size() < maxPoolSize) {
                        connectionsInUse.remove(uniqueKey);
                        dbConnPool.put(uniqueKey, conn);
                        availableConnectionKeys.add(uniqueKey);
                    }
                }
            }
            synchronized (poolLock) {
                lastUsedTimestamps.put(uniqueKey, System.currentTimeMillis());
            }
        } catch (SQLException sqlex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + sqlex.getMessage());
            throw sqlex;

        }
    }

    public int getAvailableCount() {
        return dbConnPool.size();
    }

    /**
     * Total connections, idle plus lent out.
     */
    public int getSize() {
        return dbConnPool.size() + connectionsInUse.size();
    }
}
