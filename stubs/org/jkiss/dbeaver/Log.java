/* Host workbench stand-in. */
package org.jkiss.dbeaver;

public class Log {
    private final String name;

    private Log(String name) { this.name = name; }
    public static Log getLog(Class<?> type) { return new Log(type.getSimpleName()); }
    /**
     * Debug output is dropped here; other levels print to standard error.
     */
    public void debug(Object message) { }
    public void info(Object message) { System.err.println("[INFO] " + name + ": " + message); }
    public void warn(Object message) { System.err.println("[WARN] " + name + ": " + message); }
    public void error(Object message) { error(message, null); }

    public void error(Object message, Throwable error) {
        System.err.println("[ERROR] " + name + ": " + message);
        if (error != null) error.printStackTrace();
    }
}
