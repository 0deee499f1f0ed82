/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;
import org.jkiss.dbeaver.registry.DataSourceRegistry;

public class DBPProject {
    private final String name;
    private final Path folder;
    private final DBPDataSourceRegistry registry;

    DBPProject(String name, Path folder) {
        this.name = name;
        this.folder = folder;
        registry = new DataSourceRegistry<>(this);
    }

    public String getName() { return name; }
    public Path getAbsolutePath() { return folder; }
    public DBPDataSourceRegistry getDataSourceRegistry() { return registry; }
}
