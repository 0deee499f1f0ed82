/* Stand-in for the host workbench's data source registry: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceRegistry {

    DBPProject getProject();

    /** Saved (non-temporary) data sources. */
    List<? extends DBPDataSourceContainer> getDataSources();

    DBPDataSourceContainer getDataSource(String id);

    DBPDataSourceContainer findDataSourceByName(String name);

    DBPDataSourceContainer createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration configuration);

    void addDataSource(DBPDataSourceContainer dataSource) throws DBException;

    void removeDataSource(DBPDataSourceContainer dataSource);

    void updateDataSource(DBPDataSourceContainer dataSource);

    void flushConfig();
}
