/*
 * Checked, message-only exception the pool classes throw when connection setup fails.
 */
package net.selvoro.dbcp;

public class DBCPException extends Exception {
    public DBCPException(String message) {
        super(message);
    }
}
