/*
 * Borrows one connection from the named pool when constructed and exposes statement preparation,
 * metadata and the raw Connection on it until the caller returns it with freeDBConnection or
 * freeDBConnectionLib. The pool is looked up, or created on first use, through
 * DBConnPool.getInstance. The borrowed DBConn is kept so the pool can take the connection back
 * under its own key. prepareStatement, prepareCall and getMetaData throw DBCPException with the
 * pool size, a UTC timestamp and the pool identifier when no connection was obtained.
 */
package net.selvoro.dbcp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import net.selvoro.util.common.DateUtil;

public class DBCPWrapper {
    
    //----- START ----- MEMBER VARIABLES -----
    private DBConnPool dbcp = null;
    /**
     * Pool handle whose unique key must go back to the pool when freeing, so the connection
     * returns under the same key.
     */
    private DBConn dbConn = null;
    private Connection conn = null;
    private String poolIdentifier = null;
    //----- END ----- MEMBER VARIABLES -----

    //----- START ---- ERROR MESSAGE CONSTANTS -----
    private static final String ERR_NO_AVAILABLE_CONNECTIONS = "Error getting connection from pool, possibly caused by too many active connections or loss of connectivity with Database Server.";
    private static final String COMMON_SIZE_INDICATOR_TEXT_FOR_LOG_MESSAGES = " (Size: ";
    private static final String COMMON_UTC_INDICATOR_TEXT_FOR_LOG_MESSAGES = " UTC [ ";
    //----- END ---- ERROR MESSAGE CONSTANTS -----
    
    public DBCPWrapper(String poolIdentifier) throws DBCPException, SQLException {
        this.poolIdentifier = poolIdentifier;
        // A pool whose construction fails surfaces here as DBCPException.
        dbcp = DBConnPool.getInstance(poolIdentifier);
        try {
            
            // getDBConnection gives null once its wait runs out, which becomes a DBCPException
            // here; on interruption the catch leaves conn null, so later prepare calls throw
            // instead.
            dbConn = dbcp.getDBConnection();
            if(dbConn != null) {
                conn = dbConn.getConnection();
            } else { //If null Connection is returned by DBCP without throwing Exception then something is wrong.
                throw new DBCPException(ERR_NO_AVAILABLE_CONNECTIONS + COMMON_SIZE_INDICATOR_TEXT_FOR_LOG_MESSAGES + dbcp.getSize() + ") @ " + DateUtil.getUTCTimestamp().toString() + COMMON_UTC_INDICATOR_TEXT_FOR_LOG_MESSAGES + poolIdentifier + " ]");
            }
        } catch(InterruptedException intex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + intex.getMessage());
            intex.printStackTrace();
            // Sets the interrupt flag again so callers can still see the interruption, since the
            // constructor does not rethrow it.
            Thread.currentThread().interrupt();
        }
       
    }
    
    public PreparedStatement prepareStatement(String sqlStatement) throws SQLException, DBCPException {
        PreparedStatement pstmt = null;
        if(conn != null) {
            pstmt = conn.prepareStatement(sqlStatement);
        } else {
            throw new DBCPException(ERR_NO_AVAILABLE_CONNECTIONS + COMMON_SIZE_INDICATOR_TEXT_FOR_LOG_MESSAGES + dbcp.getSize() + ") @ " + DateUtil.getUTCTimestamp().toString() + COMMON_UTC_INDICATOR_TEXT_FOR_LOG_MESSAGES + poolIdentifier + " ]");
        }
        return(pstmt);
    }
    
    public CallableStatement prepareCall(String sqlStatement) throws SQLException, DBCPException {
        CallableStatement cstmt = null;
        if(conn != null) {
            cstmt = conn.prepareCall(sqlStatement);
        } else {
            throw new DBCPException(ERR_NO_AVAILABLE_CONNECTIONS + COMMON_SIZE_INDICATOR_TEXT_FOR_LOG_MESSAGES + dbcp.getSize() + ") @ " + DateUtil.getUTCTimestamp().toString() + COMMON_UTC_INDICATOR_TEXT_FOR_LOG_MESSAGES + poolIdentifier + " ]");
        }
        return(cstmt);
    }
    
    public DatabaseMetaData getMetaData() throws SQLException, DBCPException {
        DatabaseMetaData metaData = null;
        if(conn != null) {
            metaData = conn.getMetaData();
        } else {
            throw new DBCPException(ERR_NO_AVAILABLE_CONNECTIONS + COMMON_SIZE_INDICATOR_TEXT_FOR_LOG_MESSAGES + dbcp.getSize() + ") @ " + DateUtil.getUTCTimestamp().toString() + COMMON_UTC_INDICATOR_TEXT_FOR_LOG_MESSAGES + poolIdentifier + " ]");
        }
        return(metaData);
    }
    
    public Connection getConnection() {
        return conn;
    }
    
    /**
     * Only logs failures; freeDBConnectionLib below does the same release but lets SQLException
     * reach the caller.
     */
    public void freeDBConnection() {
        if(dbcp != null) {
            try {
                dbcp.freeDBConnection(dbConn);
            } catch(Exception ex) {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
    
    public void freeDBConnectionLib() throws SQLException {
        if(dbcp != null) {
            dbcp.freeDBConnection(dbConn);
        }
    }
    
    /**
     * Idle connections in the pool, or 0 when dbcp is null.
     */
    public int getAvailableCount() {
        int availableCount = 0;
        if(dbcp !=  null) {
            availableCount = dbcp.getAvailableCount();
        }
        return availableCount;
    }
}
