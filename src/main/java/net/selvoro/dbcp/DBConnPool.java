/*
 * Keeps, per identifier, a pool of JDBC connections built from that identifier's DBConnParam: two
 * are opened at creation and more are added two at a time when the idle map empties, up to
 * maxPoolSize. Idle connections sit in dbConnPool with their keys queued in FIFO order in
 * availableConnectionKeys; getDBConnection moves one into connectionsInUse and wraps it with its
 * key in a DBConn, and freeDBConnection moves it back by that key. Updates after construction take
 * poolLock, while the static registry uses the class monitor. A connect failure drops the pool
 * from the registry so a later getInstance builds a fresh one.
 */
package net.selvoro.dbcp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

public class DBConnPool {
    /**
     * Hard ceiling; a configured size of 150 or more is cut to this.
     */
    private static final int MAX_CONNECTIONS = 150;
    
    //--Member Variables--
    private String dbDriverClassName = null;
    private String dbServer = null;
    private String dbServerPort = null;
    private String dbName = null;
    private String dbUsername = null;
    private String dbPassword = null;
    private String dbConnectionString = null;
    private int initPoolSize = 2;
    private int maxPoolSize = MAX_CONNECTIONS;
    private int maxWaitTime = 15000; //In milliseconds
    /**
     * Sleep between polls in getDBConnection.
     */
    private int checkInterval = 50; //In milliseconds
    private Map<String,Connection> dbConnPool;
    private Map<String,Connection> connectionsInUse;
    private Queue<String> availableConnectionKeys;
    /**
     * Return time in ms per key, written by freeDBConnection.
     */
    private Map<String,Long> lastUsedTimestamps;
    private DBConnParam dbParam = null;
    private String poolIdentifier = null;
    //------------------
    
    private static final Map<String,DBConnPool> poolOfPools = new LinkedHashMap<String,DBConnPool>();
    private final Object poolLock = new Object();
    
    private DBConnPool(String poolIdentifier) throws DBCPException {
        dbParam = DBConnParam.getInstance(poolIdentifier);
        dbDriverClassName = dbParam.getDBDriverClassName();
        dbServer = dbParam.getDBServer();
        dbServerPort = dbParam.getDBServerPort();
        dbName = dbParam.getDBName();
        dbUsername = dbParam.getDBUsername();
        dbPassword = dbParam.getDBPassword();
        dbConnectionString = dbParam.getDBConnectionString();
        // Substitution happens only when all five values are non-null. $dbserverport is replaced
        // before $dbserver because the shorter token is a prefix of the longer one; the other
        // order would turn "$dbserverport" with server "host" into "hostport".
        if(dbServerPort != null && dbServer != null && dbName != null && dbUsername != null && dbPassword != null) {
            dbConnectionString = dbConnectionString.replace("$dbserverport", dbServerPort);
            dbConnectionString = dbConnectionString.replace("$dbserver", dbServer);
            dbConnectionString = dbConnectionString.replace("$dbname", dbName);
            dbConnectionString = dbConnectionString.replace("$dbusername", dbUsername);
            dbConnectionString = dbConnectionString.replace("$dbpassword", dbPassword);
        }
        // Configured pool size, capped at MAX_CONNECTIONS
        if(dbParam.getMaxPoolSize() < MAX_CONNECTIONS) {
            maxPoolSize = dbParam.getMaxPoolSize();
        } else {
            maxPoolSize = MAX_CONNECTIONS;
        }
        // Copied as given, with no cap.
        maxWaitTime = dbParam.getMaxWait();
        this.poolIdentifier = poolIdentifier;
        try {
            initPool();
        } catch(SQLException sqlex) {
            // The SQL error text is dropped here; it has already been printed by getConnection.
            // Connections opened before the failure are closed.
            for(Connection conn : dbConnPool.values()) {
                try {
                    conn.close();
                } catch(SQLException ex) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
                }
            }
            throw new DBCPException("Connection Failed ! " + poolIdentifier);
        }
    }
    
    /**
     * A failed construction is never stored, so the next call tries again. Callers for a new
     * identifier wait while the first one builds its pool.
     */
    public static synchronized DBConnPool getInstance(String poolIdentifier) throws DBCPException {
        if(poolOfPools.get(poolIdentifier) == null) {
            DBConnPool dbcp = new DBConnPool(poolIdentifier);
            poolOfPools.put(poolIdentifier, dbcp);
        }
        return(poolOfPools.get(poolIdentifier));
    }
    
    private void initPool() throws SQLException {
        dbConnPool = new LinkedHashMap<String,Connection>();
        connectionsInUse = new LinkedHashMap<String,Connection>();
        lastUsedTimestamps = new LinkedHashMap<String,Long>();
        availableConnectionKeys = new ArrayDeque<String>();
        loadConnections(initPoolSize);
        System.out.println("Initialized Database Connection Pool with " + dbConnPool.size() + " Connection object(s).");
    }
    
    /**
     * Uses the same class monitor as the static getInstance, so a removal cannot interleave with a
     * lookup or insert.
     */
    private void destroyPool(String poolIdentifier) {
        synchronized(DBConnPool.class) {
            poolOfPools.remove(poolIdentifier);
        }
    }
    
    /**
     * Keys join a two-digit sequence number, a random number below initPoolSize*1000 (2000 by
     * default) seeded from the current time, and that time; i=0 gives "~01~" and i=9 gives "~10~".
     * Numbering restarts at 01 on each call. A null connection is skipped, so fewer than count may
     * be added.
     */
    private void loadConnections(int count) throws SQLException {
        String uniqueKey = null;
        long ctms = System.currentTimeMillis();
        Random random = new Random(ctms);
        for(int i=0; i< count; i++) {
            Connection conn = getConnection();
            if(conn != null) {
                String strCnNumber = null;
                if(i < 9) {
                    strCnNumber = "0" + (i+1);
                } else {
                    strCnNumber = Integer.toString(i+1);
                }
                // The lock is reentrant, so this works both from initPool, which holds no lock,
                // and from getDBConnection, which already holds poolLock.
                synchronized(poolLock) {
                    uniqueKey = "Infant*DBConn~" + strCnNumber + "~" + (random.nextInt(initPoolSize * 1000)) + "*" + ctms;
                    dbConnPool.put(uniqueKey,conn);
                    availableConnectionKeys.add(uniqueKey);
                }
            }
        }
    }
    
    /**
     * A missing driver class is logged and yields null; an SQLException is logged, drops this pool
     * from the registry and is rethrown.
     */
    private Connection getConnection() throws SQLException {
        Connection conn = null;
        try {
            Class.forName(dbDriverClassName);
            conn = DriverManager.getConnection(dbConnectionString, dbUsername, dbPassword);
        } catch(ClassNotFoundException cnfe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + cnfe.getMessage());
            cnfe.printStackTrace();
        } catch(SQLException ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => ERROR: Unable to connect to database. [SEVERITY LEVEL: CRITICAL]");
            destroyPool(poolIdentifier);
            throw ex;
        }
        return conn;
    }
    
    /**
     * Returns a DBConn wrapping the connection at the head of the idle queue, or null if none
     * became free within maxWaitTime. Only the sleeps are counted as waiting, so time spent locked
     * or connecting adds to the real delay.
     */
    public DBConn getDBConnection() throws InterruptedException, SQLException {
    	Connection conn = null;
        DBConn dbConn = null;
        
        // A caller that gets no connection polls every checkInterval ms until one is free or
        // maxWaitTime has passed; with 50 and 15000 that is at most 300 checks.
        int wtimeelapsed = 0;
        while(true) {
            synchronized(poolLock) {
                // Polling the key and removing its connection in one locked step keeps two callers
                // from taking the same key.
                String connectionKey = availableConnectionKeys.poll();
                if(connectionKey != null) {
                    conn = dbConnPool.remove(connectionKey);
                    if(conn != null) {
                        dbConn = new DBConn();
                        dbConn.setConnection(conn);
                        dbConn.setUniqueKey(connectionKey);
                        connectionsInUse.put(connectionKey, conn);
                    }
                }
            
                // The check runs after taking, so the caller that takes the last idle connection
                // tops the pool up for the next one.
                if(dbConnPool.size() == 0) {
                    if(getSize() < maxPoolSize) {
                        // Adds 2, or fewer when that would pass maxPoolSize.
                        int connectionsToAdd = Math.min(2, maxPoolSize - getSize());
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning ! Pool empty, adding " + connectionsToAdd + " more Connections.");
                        try {
                            loadConnections(connectionsToAdd);
                        } catch(SQLException sqlex) {
                            // A connection taken above still goes to this caller.
                            if(dbConn == null) throw sqlex;
                        }
                    } else {
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning ! Pool empty, can't add more connections !");
                    }
                }
            }
            // Exits with a connection, or after the wait runs out with dbConn still null.
            if(dbConn != null || wtimeelapsed >= maxWaitTime) break;
            Thread.sleep(checkInterval);
            wtimeelapsed += checkInterval;
        }
        
        return(dbConn);
    }
    
    /**
     * An open connection goes back to the idle queue only while fewer than maxPoolSize are idle;
     * otherwise nothing moves and its key stays in connectionsInUse. A null or closed connection
     * is replaced by a new one under the same key. A null dbConn is ignored.
     */
    public void freeDBConnection(DBConn dbConn) throws SQLException {
        String uniqueKey = null;
        Connection conn = null;
        if(dbConn != null) {
            try{
                uniqueKey = dbConn.getUniqueKey();
                conn = dbConn.getConnection();
                // isClosed can itself throw, which reaches the catch below and is rethrown.
                if(conn != null && (!conn.isClosed())) {
                    synchronized(poolLock) {
                        //| Start: Handling surplus connections in pool
                        if(dbConnPool.size() < maxPoolSize) {
                            connectionsInUse.remove(uniqueKey);
                            dbConnPool.put(uniqueKey,conn);
                            availableConnectionKeys.add(uniqueKey);
                        }
                        //| End: Handling surplus connections in pool
                    }
                } else {
                    if(uniqueKey != null) {
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning: Replacing NULL Database Connection => " + uniqueKey);
                        // Get new connection object from the database.
                        conn = getConnection();
                        synchronized(poolLock) {
                            connectionsInUse.remove(uniqueKey);
                            dbConnPool.put(uniqueKey,conn);
                            availableConnectionKeys.add(uniqueKey);
                        }
                    }
                }
                synchronized(poolLock) {
                    lastUsedTimestamps.put(uniqueKey,System.currentTimeMillis());
                }
            } catch(SQLException sqlex) {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + sqlex.getMessage());
                throw sqlex;
            }
        }
    }
    
    /**
     * Idle connections only, read without taking poolLock.
     */
    public int getAvailableCount() {
        return dbConnPool.size();
    }
    
    /**
     * Idle plus borrowed; getDBConnection compares this with maxPoolSize before adding more.
     */
    public int getSize() {
        return dbConnPool.size() + connectionsInUse.size();
    }
}
