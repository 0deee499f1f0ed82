/* Stand-in for the host workbench's DBPDataSourceContainer: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceContainer extends DBPNamedObject, DBPObject {

    String getId();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPDataSourceRegistry getRegistry();

    DBPProject getProject();

    DBPDataSource getDataSource();

    boolean isConnected();

    boolean connect(DBRProgressMonitor monitor) throws DBException;

    void disconnect();

    boolean isTemporary();

    String getDescription();
}
