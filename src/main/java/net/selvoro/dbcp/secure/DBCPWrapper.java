/*
 * Borrows one connection from the named DBConnPool when constructed and hands out statements and
 * metadata from it. The pool is created on the first request for an identifier. The borrowed
 * connection stays with this wrapper until freeDBConnection or freeDBConnectionLib returns it, and
 * the wrapper closes no statements itself.
 */
package net.selvoro.dbcp.secure;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class DBCPWrapper {
    private DBConnPool dbcp = null;
    private DBConn dbConn = null;
    private Connection conn = null;


    private final static String ERR_POOL_MAXED_OUT = "Error getting connection from pool, possibly caused by too many active connections.";

    /**
     * getInstance throws DBCPException if the pool's first connections cannot be opened.
     * getDBConnection polls until a connection is free or the pool's max wait runs out. A null
     * result means the wait ran out, and the message reports the pool's total size at that moment.
     */
    public DBCPWrapper(String poolIdentifier) throws DBCPException, SQLException {
        dbcp = DBConnPool.getInstance(poolIdentifier);
        dbConn = dbcp.getDBConnection();
        if (dbConn != null) {
            conn = dbConn.getConnection();
        } else {
            throw new DBCPException("Error getting connection from pool, possibly caused by too many active connections or loss of connectivity with Database Server. (Size: " + dbcp.getSize() + ") @ "+ new Date().toString() + " [ " + poolIdentifier + " ]");
        }
    }

    public PreparedStatement prepareStatement(String sqlStatement) throws SQLException, DBCPException {
        if (conn != null) {
            return conn.prepareStatement(sqlStatement);
        } else {
            throw new DBCPException(ERR_POOL_MAXED_OUT);
        }
    }

    public CallableStatement prepareCall(String sqlStatement) throws SQLException, DBCPException {
        if (conn != null) {
            return conn.prepareCall(sqlStatement);
        } else {
            throw new DBCPException(ERR_POOL_MAXED_OUT);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException, DBCPException {
        if (conn != null) {
            return conn.getMetaData();
        } else {
            throw new DBCPException(ERR_POOL_MAXED_OUT);
        }
    }

    public Connection getConnection() {
        return conn;
    }

    /**
     * Returns the connection to the pool, logging any error.
     */
    public void freeDBConnection() {
        // The pool opens a replacement under the same key when the returned connection is closed.
        // Any failure is logged and swallowed, so this call never throws.
        if (dbcp != null) {
            try {
                dbcp.freeDBConnection(dbConn);
            } catch (Exception ex) {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the connection to the pool, passing any SQLException to the caller.
     */
    public void freeDBConnectionLib() throws SQLException {
        // Same return path as freeDBConnection, except that an SQLException from opening a
        // replacement reaches the caller.
        if (dbcp != null) {
            try {
                dbcp.freeDBConnection(dbConn);
            } catch (SQLException sqlex) {
                throw sqlex;
            }
        }
    }

    public int getAvailableCount() {
        int availableCount = 0;
        if (dbcp != null) {
            // Counts the idle connections of the whole pool, which is shared with every wrapper
            // for the same identifier.
            availableCount = dbcp.getAvailableCount();
        }
        return availableCount;
    }

}
