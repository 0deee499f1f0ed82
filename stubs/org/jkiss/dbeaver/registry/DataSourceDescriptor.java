/* Host workbench stand-in: name and savePassword are connection settings. */
package org.jkiss.dbeaver.registry;

import java.util.UUID;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.model.connection.*;
import org.jkiss.dbeaver.model.impl.SimpleObject;
import org.jkiss.dbeaver.model.navigator.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DataSourceDescriptor implements DBPDataSourceContainer {
    private final DataSourceRegistry<?> registry;
    private final String id;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration cfg;
    private SimpleObject dataSource;

    DataSourceDescriptor(DataSourceRegistry<?> registry, String id, DBPDriver driver, DBPConnectionConfiguration cfg) {
        this.registry = registry;
        this.id = id;
        this.driver = driver;
        this.cfg = cfg;
    }

    public static String generateNewId(DBPDriver driver) { return driver.getId() + "-" + UUID.randomUUID().toString().substring(0, 13); }
    public String getId() { return id; }
    public String getName() { return cfg.values.getOrDefault("name", id); }
    public void setName(String name) { cfg.values.put("name", name); }
    public boolean isSavePassword() { return Boolean.parseBoolean(cfg.values.get("savePassword")); }
    public void setSavePassword(boolean save) { cfg.values.put("savePassword", "" + save); }
    /**
     * Temporary here means the registry holds no descriptor under this id, or holds a different
     * one; DBeaver's DataSourceDescriptor keeps an explicit temporary flag instead.
     */
    public boolean isTemporary() { return registry.getDataSource(id) != this; }
    public DBPDriver getDriver() { return driver; }
    public DBPConnectionConfiguration getConnectionConfiguration() { return cfg; }
    public DataSourceRegistry<?> getRegistry() { return registry; }
    public DBPProject getProject() { return registry.project; }
    public synchronized DBPDataSource getDataSource() { return (DBPDataSource) dataSource; }
    public synchronized boolean isConnected() { return dataSource != null; }

    public boolean connect(DBRProgressMonitor monitor) throws DBException {
        synchronized (this) {
            if (dataSource != null) return false;
            dataSource = SimpleObject.open(this);
        }
        DBNNode node = DBNUtils.getNodeByObject(this);
        node.getModel().fireNodeUpdate(this, node, DBNEvent.NodeChange.LOAD);
        return true;
    }
}
