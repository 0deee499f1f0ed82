/* Stand-in for the host workbench's project: plain replacement so the plug-in runs outside the host (a folder in the workspace). */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;

public class DBPProject {

    private final DBPWorkspace workspace;
    private final String name;
    private final Path folder;
    private DataSourceRegistry<DataSourceDescriptor> registry;

    DBPProject(DBPWorkspace workspace, String name, Path folder) {
        this.workspace = workspace;
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public Path getAbsolutePath() {
        return folder;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    public synchronized DBPDataSourceRegistry getDataSourceRegistry() {
        if (registry == null) {
            registry = new DataSourceRegistry<>(this);
        }
        return registry;
    }

    @Override
    public String toString() {
        return name;
    }
}
