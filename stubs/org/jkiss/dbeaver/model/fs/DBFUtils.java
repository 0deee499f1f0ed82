/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.fs;

import java.nio.file.Path;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.*;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

public class DBFUtils {
    public static String convertPathToString(Path path) { return path.toAbsolutePath().toString(); }

    public static DBPDataSourceContainer createTemporaryDataSourceContainer(String name, DBPProject project, DBPDriver driver, DBPConnectionConfiguration cfg) {
        var ds = (DataSourceDescriptor) project.getDataSourceRegistry().createDataSource(DataSourceDescriptor.generateNewId(driver), driver, cfg);
        ds.setName(name);
        return ds;
    }
}
