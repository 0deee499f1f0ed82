/* Stand-in for the host workbench's driver registry: plain replacement so the plug-in runs outside the host (PostgreSQL over JDBC and an .xlsx file driver). */
package org.jkiss.dbeaver.registry;

import java.util.List;

import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.PostgreDataSource;
import org.jkiss.dbeaver.model.impl.XlsxDataSource;

public class DataSourceProviderRegistry {

    private static final DataSourceProviderRegistry instance = new DataSourceProviderRegistry();

    private final List<DriverDescriptor> drivers = List.of(
        new DriverDescriptor("postgresql", "postgres-jdbc", "PostgreSQL", PostgreDataSource::new),
        new DriverDescriptor("jdbc-files-ee", "xlsx", "Excel (xlsx)", XlsxDataSource::new));

    public static DataSourceProviderRegistry getInstance() {
        return instance;
    }

    public List<? extends DBPDriver> getDrivers() {
        return drivers;
    }

    /** Accepts {@code provider:driver} or a bare driver id. */
    public DBPDriver findDriver(String id) {
        if (id == null) {
            return null;
        }
        for (DriverDescriptor driver : drivers) {
            if (id.equals(driver.getFullId()) || id.equals(driver.getId())) {
                return driver;
            }
        }
        return null;
    }
}
