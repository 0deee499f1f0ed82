/* Stand-in for the host workbench's Log: plain replacement so the plug-in runs outside the host (prints to stderr). */
package org.jkiss.dbeaver;

public class Log {

    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public void debug(Object message) {
        // silent
    }

    public void info(Object message) {
        print("INFO", message, null);
    }

    public void warn(Object message) {
        print("WARN", message, null);
    }

    public void error(Object message) {
        print("ERROR", message, null);
    }

    public void error(Object message, Throwable error) {
        print("ERROR", message, error);
    }

    private void print(String level, Object message, Throwable error) {
        System.err.println("[" + level + "] " + name + ": " + message);
        if (error != null) {
            error.printStackTrace(System.err);
        }
    }
}
