/*
 * Checked exception raised when a pooled connection cannot be obtained.
 */
package net.selvoro.dbcp.secure;

public class DBCPException extends Exception {

    public DBCPException(String message) {
        super(message);
    }

}
