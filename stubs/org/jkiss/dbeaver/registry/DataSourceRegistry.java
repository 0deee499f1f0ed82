/* Stand-in for the host workbench's data source registry: plain replacement so the plug-in runs outside the host (connections of a project saved in <project>/.host/data-sources.properties). */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.utils.CommonUtils;

public class DataSourceRegistry<T extends DataSourceDescriptor> implements DBPDataSourceRegistry {

    private static final Log log = Log.getLog(DataSourceRegistry.class);
    private static final String PROP_PREFIX = "prop.";

    private final DBPProject project;
    private final Path configFile;
    private final Map<String, DataSourceDescriptor> dataSources = new LinkedHashMap<>();

    public DataSourceRegistry(DBPProject project) {
        this.project = project;
        this.configFile = project.getAbsolutePath().resolve(".host").resolve("data-sources.properties");
        load();
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    public Path getConfigFile() {
        return configFile;
    }

    @Override
    public synchronized List<DataSourceDescriptor> getDataSources() {
        return dataSources.values().stream().filter(ds -> !ds.isTemporary()).toList();
    }

    public synchronized List<DataSourceDescriptor> getTemporaryDataSources() {
        return dataSources.values().stream().filter(DataSourceDescriptor::isTemporary).toList();
    }

    @Override
    public synchronized DataSourceDescriptor getDataSource(String id) {
        return dataSources.get(id);
    }

    @Override
    public synchronized DataSourceDescriptor findDataSourceByName(String name) {
        return getDataSources().stream().filter(ds -> ds.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public DataSourceDescriptor createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        return new DataSourceDescriptor(this, id, driver, configuration);
    }

    @Override
    public void addDataSource(DBPDataSourceContainer dataSource) throws DBException {
        if (!(dataSource instanceof DataSourceDescriptor descriptor) || descriptor.getRegistry() != this) {
            throw new DBException("Data source " + dataSource.getName() + " does not belong to project " + project.getName());
        }
        synchronized (this) {
            if (dataSources.containsKey(descriptor.getId())) {
                throw new DBException("Data source " + descriptor.getId() + " already exists");
            }
            dataSources.put(descriptor.getId(), descriptor);
            if (!descriptor.isTemporary()) {
                try {
                    save();
                } catch (IOException e) {
                    dataSources.remove(descriptor.getId());
                    throw new DBException("Cannot save connections of project " + project.getName(), e);
                }
            }
        }
        if (!descriptor.isTemporary()) {
            fireEvent(DBNEvent.Action.ADD, DBNEvent.NodeChange.LOAD, descriptor);
        }
    }

    @Override
    public void removeDataSource(DBPDataSourceContainer dataSource) {
        dataSource.disconnect();
        synchronized (this) {
            if (dataSources.remove(dataSource.getId()) == null) {
                return;
            }
            flushConfig();
        }
        fireEvent(DBNEvent.Action.REMOVE, DBNEvent.NodeChange.UNLOAD, dataSource);
    }

    @Override
    public void updateDataSource(DBPDataSourceContainer dataSource) {
        flushConfig();
        fireEvent(DBNEvent.Action.UPDATE, DBNEvent.NodeChange.REFRESH, dataSource);
    }

    @Override
    public synchronized void flushConfig() {
        try {
            save();
        } catch (IOException e) {
            log.error("Cannot save connections of project " + project.getName(), e);
        }
    }

    public void flushDataSourceEvents() {
        // events are fired at once
    }

    private void fireEvent(DBNEvent.Action action, DBNEvent.NodeChange change, DBPDataSourceContainer dataSource) {
        DBPPlatformDesktop.getInstance().getNavigatorModel().fireDataSourceEvent(this, action, change, dataSource);
    }

    private void load() {
        if (!Files.exists(configFile)) {
            return;
        }
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            log.error("Cannot read connections of project " + project.getName(), e);
            return;
        }
        for (String id : CommonUtils.notEmpty(props.getProperty("ids")).split(",")) {
            if (id.isBlank()) {
                continue;
            }
            String p = id + ".";
            DBPDriver driver = DataSourceProviderRegistry.getInstance().findDriver(props.getProperty(p + "driver"));
            if (driver == null) {
                log.warn("Unknown driver '" + props.getProperty(p + "driver") + "' of connection " + id);
                continue;
            }
            DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
            cfg.setHostName(props.getProperty(p + "host"));
            cfg.setHostPort(props.getProperty(p + "port"));
            cfg.setDatabaseName(props.getProperty(p + "database"));
            cfg.setUserName(props.getProperty(p + "user"));
            cfg.setUserPassword(props.getProperty(p + "password"));
            cfg.setUrl(props.getProperty(p + "url"));
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(p + PROP_PREFIX)) {
                    cfg.setProviderProperty(key.substring(p.length() + PROP_PREFIX.length()), props.getProperty(key));
                }
            }
            DataSourceDescriptor ds = new DataSourceDescriptor(this, id, driver, cfg);
            ds.setName(props.getProperty(p + "name", id));
            ds.setDescription(props.getProperty(p + "description"));
            ds.setSavePassword(CommonUtils.toBoolean(props.getProperty(p + "savePassword")));
            dataSources.put(id, ds);
        }
    }

    private void save() throws IOException {
        Properties props = new Properties();
        List<String> ids = new ArrayList<>();
        for (DataSourceDescriptor ds : getDataSources()) {
            String p = ds.getId() + ".";
            DBPConnectionConfiguration cfg = ds.getConnectionConfiguration();
            ids.add(ds.getId());
            put(props, p + "name", ds.getName());
            put(props, p + "driver", ds.getDriver().getFullId());
            put(props, p + "host", cfg.getHostName());
            put(props, p + "port", cfg.getHostPort());
            put(props, p + "database", cfg.getDatabaseName());
            put(props, p + "user", cfg.getUserName());
            put(props, p + "url", cfg.getUrl());
            put(props, p + "description", ds.getDescription());
            put(props, p + "savePassword", String.valueOf(ds.isSavePassword()));
            if (ds.isSavePassword()) {
                put(props, p + "password", cfg.getUserPassword());
            }
            for (Map.Entry<String, String> entry : cfg.getProviderProperties().entrySet()) {
                put(props, p + PROP_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        props.setProperty("ids", String.join(",", ids));
        Files.createDirectories(configFile.getParent());
        try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
            props.store(writer, "Connections of project " + project.getName());
        }
    }

    private static void put(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
