/*
 * Opens one JDBC connection held in static fields, using the driver class and URL named in the
 * text file dbconparamsecure. getInstance builds the object on first use. getConnection checks the
 * shared connection and rebuilds the object when it is null or closed, which replaces the static
 * connection for every holder.
 */
package net.selvoro.dbcp.secure;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

import net.selvoro.util.common.FileIO;

public class DBConnSecure {

    private static DBConnSecure dbconn = null;
    private static Connection connection = null;

    private DBConnSecure() throws ClassNotFoundException, SQLException, IOException {
        String filename = "dbconparamsecure";
        // Driver class and URL are read from the configuration file
        String driverClassName = null;
        String dburl = null;
        // A null list from FileIO is treated as a missing file and turned into an IOException.
        List<String> dbParamList = FileIO.readTextFileAsList(filename);
        if (dbParamList == null) {
            throw new IOException("Error reading file " + filename + ": Please make sure this file is available on the classpath !");
        }
        for (int i = 0; i < dbParamList.size(); i++) {
            String strLine = dbParamList.get(i);
            // Splits at the first '=' only, so "url=jdbc:x?a=b" gives key "url" and value
            // "jdbc:x?a=b". Keys match case-insensitively but are not trimmed, and a later line
            // for the same key wins.
            String[] nameValue = strLine.split("=", 2);
            if (nameValue.length == 2) {
                if (nameValue[0].equalsIgnoreCase("driver")) {
                    driverClassName = nameValue[1].trim();
                } else if (nameValue[0].equalsIgnoreCase("url")) {
                    dburl = nameValue[1].trim();
                }
            }
        }
        if ((driverClassName == null) || (dburl == null)) {
            throw new SQLException("Insufficient parameters in " + filename + " !");
        }
        Class.forName(driverClassName);
        connection = DriverManager.getConnection(dburl);
    }

    public static DBConnSecure getInstance() throws ClassNotFoundException, SQLException, IOException {
        if (dbconn == null) {
            dbconn = new DBConnSecure();
        }
        return dbconn;
    }

    public Connection getConnection() {
        try {
            if ((connection == null) || (connection.isClosed())) {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => Warning: DB Connection closed, re-initializing singleton object.");
                dbconn = new DBConnSecure();
            }
        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        // If the rebuild fails, the error is only logged and the previous connection is returned,
        // which may be closed or null.
        return connection;
    }
}
