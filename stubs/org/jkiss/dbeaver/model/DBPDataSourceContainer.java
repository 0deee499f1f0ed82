/* Host workbench stand-in. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.model.connection.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceContainer extends DBPNamedObject {
    String getId();
    DBPDriver getDriver();
    DBPConnectionConfiguration getConnectionConfiguration();
    DBPDataSourceRegistry getRegistry();
    DBPProject getProject();
    DBPDataSource getDataSource();
    boolean isConnected();
    boolean connect(DBRProgressMonitor monitor) throws DBException;
    boolean isTemporary();
}
