/* Host workbench stand-in: workspace in system property host.workspace, default ~/.tableau-host-workspace. */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DBPPlatformDesktop {
    private static final DBPPlatformDesktop instance = new DBPPlatformDesktop();
    private final Path folder = Path.of(System.getProperty("host.workspace", System.getProperty("user.home") + "/.tableau-host-workspace")).toAbsolutePath();
    private final DBPPreferenceStore preferenceStore = new DBPPreferenceStore(folder.resolve(".metadata/preferences.properties"));
    private final DBPWorkspace workspace = new DBPWorkspace(folder, preferenceStore);
    private final DBNModel navigatorModel = new DBNModel();

    public static DBPPlatformDesktop getInstance() { return instance; }
    public DBPWorkspace getWorkspace() { return workspace; }
    public DBPPreferenceStore getPreferenceStore() { return preferenceStore; }
    public DBNModel getNavigatorModel() { return navigatorModel; }
}
