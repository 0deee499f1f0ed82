/* Host workbench stand-in. */
package org.jkiss.dbeaver.registry;

import java.util.List;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class DataSourceProviderRegistry {
    private static final DataSourceProviderRegistry instance = new DataSourceProviderRegistry();
    /**
     * A fixed list of two drivers; DBeaver reads its providers and drivers from plugin extensions.
     */
    private final List<DBPDriver> drivers = List.of(new Driver("postgresql", "postgres-jdbc", "PostgreSQL"), new Driver("jdbc-files-ee", "xlsx", "Excel (xlsx)"));

    public static DataSourceProviderRegistry getInstance() { return instance; }

    public DBPDriver findDriver(String id) {
        return drivers.stream().filter(d -> d.getFullId().equals(id) || d.getId().equals(id)).findFirst().orElse(null);
    }

    private record Driver(String providerId, String id, String name) implements DBPDriver {
        public String getId() { return id; }
        public String getFullId() { return providerId + ":" + id; }
        public String getName() { return name; }
        public DBPImage getIcon() { return DBIcon.TREE_DATABASE; }
    }
}
