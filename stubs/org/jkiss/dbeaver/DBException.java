/* Stand-in for the host workbench's DBException: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver;

public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
