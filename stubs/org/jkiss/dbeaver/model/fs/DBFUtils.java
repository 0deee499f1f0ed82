/* Stand-in for the host workbench's DBFUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.fs;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.utils.CommonUtils;

public class DBFUtils {

    private static final Log log = Log.getLog(DBFUtils.class);

    public static String convertPathToString(Path path) {
        return path.toAbsolutePath().toString();
    }

    /**
     * A temporary connection in the project's registry: not saved, not listed, but known to the navigator model.
     * One for the same driver and database is reused (disconnected first, so that the file is read again).
     */
    public static DBPDataSourceContainer createTemporaryDataSourceContainer(String name, DBPProject project, DBPDriver driver,
                                                                            DBPConnectionConfiguration configuration) {
        DataSourceRegistry<?> registry = (DataSourceRegistry<?>) project.getDataSourceRegistry();
        for (DataSourceDescriptor ds : registry.getTemporaryDataSources()) {
            if (ds.getDriver() == driver && CommonUtils.equalObjects(ds.getConnectionConfiguration().getDatabaseName(), configuration.getDatabaseName())) {
                ds.disconnect();
                return ds;
            }
        }
        DataSourceDescriptor ds = registry.createDataSource(DataSourceDescriptor.generateNewId(driver), driver, configuration);
        ds.setName(name);
        ds.setTemporary(true);
        try {
            registry.addDataSource(ds);
        } catch (DBException e) {
            log.error("Cannot add temporary connection " + name, e);
            return null;
        }
        return ds;
    }
}
