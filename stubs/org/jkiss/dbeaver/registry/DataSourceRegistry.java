/* Host workbench stand-in: saved in <project>/.host/data-sources.properties. */
package org.jkiss.dbeaver.registry;

import java.util.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.model.connection.*;
import org.jkiss.dbeaver.model.navigator.*;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DataSourceRegistry<T extends DataSourceDescriptor> implements DBPDataSourceRegistry {
    final DBPProject project;
    private final DBPPreferenceStore file;
    private final Map<String, DataSourceDescriptor> dataSources = new LinkedHashMap<>();

    /** Keys: ids, <id>.driver and <id>.<connection setting>. */
    public DataSourceRegistry(DBPProject project) {
        this.project = project;
        file = new DBPPreferenceStore(project.getAbsolutePath().resolve(".host/data-sources.properties"));
        for (String id : file.getString("ids").split(",")) {
            DBPDriver driver = DataSourceProviderRegistry.getInstance().findDriver(file.getString(id + ".driver"));
            if (driver == null) continue;
            DataSourceDescriptor ds = createDataSource(id, driver, new DBPConnectionConfiguration());
            for (String key : file.stringPropertyNames()) {
                if (key.startsWith(id + ".")) ds.getConnectionConfiguration().values.put(key.substring(id.length() + 1), file.getString(key));
            }
            dataSources.put(id, ds);
        }
    }

    public synchronized List<DataSourceDescriptor> getDataSources() { return new ArrayList<>(dataSources.values()); }
    public synchronized DataSourceDescriptor getDataSource(String id) { return dataSources.get(id); }
    public DataSourceDescriptor findDataSourceByName(String name) { return getDataSources().stream().filter(ds -> ds.getName().equals(name)).findFirst().orElse(null); }
    public DataSourceDescriptor createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration cfg) { return new DataSourceDescriptor(this, id, driver, cfg); }
    public void updateDataSource(DBPDataSourceContainer ds) { save(DBNUtils.getNodeByObject(ds)); }
    /**
     * Empty here, since save fires its navigator refresh at once and nothing is queued; DBeaver's
     * registry uses this call to deliver the data source events it has queued.
     */
    public void flushDataSourceEvents() { }

    public synchronized void addDataSource(DBPDataSourceContainer ds) {
        dataSources.put(ds.getId(), (DataSourceDescriptor) ds);
        save(DBNUtils.getNodeByObject(ds).getParentNode());
    }

    private synchronized void save(DBNNode node) {
        file.clear();
        for (DataSourceDescriptor ds : dataSources.values()) {
            ds.getConnectionConfiguration().values.forEach((key, value) -> file.put(ds.getId() + "." + key, value));
            if (!ds.isSavePassword()) file.remove(ds.getId() + ".password");
            file.put(ds.getId() + ".driver", ds.getDriver().getFullId());
        }
        file.setValue("ids", String.join(",", dataSources.keySet()));
        node.getModel().fireNodeUpdate(this, node, DBNEvent.NodeChange.REFRESH);
    }
}
