/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.app;

import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.*;

public interface DBPDataSourceRegistry {
    List<? extends DBPDataSourceContainer> getDataSources();
    DBPDataSourceContainer getDataSource(String id);
    DBPDataSourceContainer findDataSourceByName(String name);
    DBPDataSourceContainer createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration cfg);
    void addDataSource(DBPDataSourceContainer dataSource) throws DBException;
    void updateDataSource(DBPDataSourceContainer dataSource);
}
