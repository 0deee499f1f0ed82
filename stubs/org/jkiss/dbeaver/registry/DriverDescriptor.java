/* Stand-in for the host workbench's driver descriptor: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DriverDescriptor implements DBPDriver {

    /** Opens the data source of a connection. */
    public interface Opener {
        DBPDataSource open(DBRProgressMonitor monitor, DataSourceDescriptor container) throws DBException;
    }

    private final String providerId;
    private final String id;
    private final String name;
    private final Opener opener;

    public DriverDescriptor(String providerId, String id, String name, Opener opener) {
        this.providerId = providerId;
        this.id = id;
        this.name = name;
        this.opener = opener;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFullId() {
        return providerId + ":" + id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public DBPImage getIcon() {
        return DBIcon.TREE_DATABASE;
    }

    public DBPDataSource openDataSource(DBRProgressMonitor monitor, DataSourceDescriptor container) throws DBException {
        return opener.open(monitor, container);
    }

    @Override
    public String toString() {
        return getFullId();
    }
}
