/* Stand-in for the host workbench's desktop platform: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DBPPlatformDesktop {

    private static DBPPlatformDesktop instance;

    private final DBPPreferenceStore preferenceStore;
    private final DBPWorkspace workspace;
    private DBNModel navigatorModel;

    private DBPPlatformDesktop(Path workspaceFolder) {
        preferenceStore = new DBPPreferenceStore(workspaceFolder.resolve(".metadata").resolve("preferences.properties"));
        workspace = new DBPWorkspace(workspaceFolder, preferenceStore);
    }

    /** Workspace folder: system property {@code host.workspace}, default {@code ~/.tableau-host-workspace}. */
    public static synchronized DBPPlatformDesktop getInstance() {
        if (instance == null) {
            String folder = System.getProperty("host.workspace");
            Path path = folder == null || folder.isBlank()
                ? Path.of(System.getProperty("user.home"), ".tableau-host-workspace")
                : Path.of(folder);
            instance = new DBPPlatformDesktop(path.toAbsolutePath());
        }
        return instance;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public synchronized DBNModel getNavigatorModel() {
        if (navigatorModel == null) {
            navigatorModel = new DBNModel(this);
        }
        return navigatorModel;
    }
}
