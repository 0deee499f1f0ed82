/* Stand-in for the host workbench's connection descriptor: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.registry;

import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSource;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final DataSourceRegistry<?> registry;
    private final String id;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration configuration;
    private String name;
    private String description;
    private boolean savePassword;
    private boolean temporary;
    private volatile DBPDataSource dataSource;

    public DataSourceDescriptor(DataSourceRegistry<?> registry, String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        this.registry = registry;
        this.id = id;
        this.driver = driver;
        this.configuration = configuration == null ? new DBPConnectionConfiguration() : configuration;
        this.name = id;
    }

    public static String generateNewId(DBPDriver driver) {
        return driver.getId() + "-" + UUID.randomUUID().toString().substring(0, 13);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public DBPDataSourceRegistry getRegistry() {
        return registry;
    }

    @Override
    public DBPProject getProject() {
        return registry.getProject();
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isConnected() {
        return dataSource != null;
    }

    @Override
    public boolean connect(DBRProgressMonitor monitor) throws DBException {
        synchronized (this) {
            if (dataSource != null) {
                return false;
            }
            if (!(driver instanceof DriverDescriptor descriptor)) {
                throw new DBException("No driver for connection " + name);
            }
            monitor.subTask("Connect to " + name);
            dataSource = descriptor.openDataSource(monitor, this);
        }
        DBPPlatformDesktop.getInstance().getNavigatorModel().fireDataSourceEvent(this, DBNEvent.Action.UPDATE, DBNEvent.NodeChange.LOAD, this);
        return true;
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            if (dataSource == null) {
                return;
            }
            if (dataSource instanceof AbstractDataSource ads) {
                ads.close();
            }
            dataSource = null;
        }
        DBPPlatformDesktop.getInstance().getNavigatorModel().fireDataSourceEvent(this, DBNEvent.Action.UPDATE, DBNEvent.NodeChange.UNLOAD, this);
    }

    @Override
    public String toString() {
        return name + " [" + id + "]";
    }
}
