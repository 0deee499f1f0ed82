/* Host workbench stand-in. */
package org.jkiss.dbeaver.runtime;

import java.util.*;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public class DBWorkbench {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    /**
     * Until setPlatformUI runs, errors are only logged, where the host's UI shows a dialog.
     */
    private static DBPPlatformUI platformUI = (title, message, error) -> Log.getLog(DBWorkbench.class).error(title + ": " + message, error);

    public static DBPPlatformDesktop getPlatform() { return DBPPlatformDesktop.getInstance(); }
    public static DBPPlatformUI getPlatformUI() { return platformUI; }
    public static void setPlatformUI(DBPPlatformUI ui) { platformUI = ui; }
    public static synchronized <T> T getService(Class<T> type) { return type.cast(services.get(type)); }
    public static synchronized <T> void registerService(Class<T> type, T service) { services.put(type, service); }
}
