/* Stand-in for the host workbench's DBWorkbench: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public class DBWorkbench {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static volatile DBPPlatformUI platformUI = new ConsolePlatformUI();

    public static DBPPlatformDesktop getPlatform() {
        return DBPPlatformDesktop.getInstance();
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static void setPlatformUI(DBPPlatformUI ui) {
        platformUI = ui == null ? new ConsolePlatformUI() : ui;
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static <T> void registerService(Class<T> type, T service) {
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    private static class ConsolePlatformUI implements DBPPlatformUI {
        @Override
        public void showError(String title, String message, Throwable error) {
            System.err.println("[ERROR] " + title + ": " + (message == null ? "" : message));
            if (error != null) {
                error.printStackTrace(System.err);
            }
        }

        @Override
        public void showError(String title, String message) {
            showError(title, message, null);
        }

        @Override
        public void showMessageBox(String title, String message, boolean error) {
            System.err.println((error ? "[ERROR] " : "[INFO] ") + title + ": " + message);
        }
    }
}
