/* Stand-in for the host workbench's PostgreSQL data source: plain replacement so the plug-in runs outside the host (JDBC; catalogs, schemas, tables and columns from DatabaseMetaData). */
package org.jkiss.dbeaver.model.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.utils.CommonUtils;

public class PostgreDataSource extends AbstractDataSource {

    private static final String[] TABLE_TYPES = {"TABLE", "VIEW", "MATERIALIZED VIEW", "PARTITIONED TABLE", "FOREIGN TABLE"};

    private final Connection connection;

    public PostgreDataSource(DBRProgressMonitor monitor, DataSourceDescriptor container) throws DBException {
        super(container);
        DBPConnectionConfiguration cfg = container.getConnectionConfiguration();
        String url = cfg.getUrl();
        if (CommonUtils.isEmpty(url)) {
            url = "jdbc:postgresql://" + (CommonUtils.isEmpty(cfg.getHostName()) ? "localhost" : cfg.getHostName())
                + ":" + (CommonUtils.isEmpty(cfg.getHostPort()) ? "5432" : cfg.getHostPort())
                + "/" + (CommonUtils.isEmpty(cfg.getDatabaseName()) ? "postgres" : cfg.getDatabaseName());
        }
        Properties props = new Properties();
        if (!CommonUtils.isEmpty(cfg.getUserName())) {
            props.setProperty("user", cfg.getUserName());
        }
        String password = CommonUtils.isEmpty(cfg.getUserPassword()) ? System.getenv("PGPASSWORD") : cfg.getUserPassword();
        if (!CommonUtils.isEmpty(password)) {
            props.setProperty("password", password);
        }
        try {
            Class.forName("org.postgresql.Driver");
            connection = DriverManager.getConnection(url, props);
        } catch (ClassNotFoundException | SQLException e) {
            throw new DBException("Cannot connect to " + url + ": " + e.getMessage(), e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    protected List<? extends DBSObject> loadChildren(DBRProgressMonitor monitor) throws DBException {
        return query("catalogs", meta -> meta.getCatalogs(), rs -> new SimpleContainer.Catalog(this, rs.getString("TABLE_CAT"), this::loadSchemas));
    }

    private List<? extends DBSObject> loadSchemas(DBRProgressMonitor monitor, SimpleContainer catalog) throws DBException {
        return query("schemas", meta -> meta.getSchemas(catalog.getName(), null),
            rs -> new SimpleContainer.Schema(catalog, rs.getString("TABLE_SCHEM"), this::loadTables));
    }

    private List<? extends DBSObject> loadTables(DBRProgressMonitor monitor, SimpleContainer schema) throws DBException {
        String catalog = schema.getParentObject().getName();
        return query("tables", meta -> meta.getTables(catalog, schema.getName(), "%", TABLE_TYPES),
            rs -> new SimpleEntity(schema, rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"), rs.getString("REMARKS"), this::loadColumns));
    }

    private List<SimpleAttribute> loadColumns(DBRProgressMonitor monitor, SimpleEntity table) throws DBException {
        DBSObject schema = table.getParentObject();
        String catalog = schema.getParentObject().getName();
        List<SimpleAttribute> columns = query("columns", meta -> meta.getColumns(catalog, schema.getName(), table.getName(), "%"),
            rs -> table.getName().equals(rs.getString("TABLE_NAME"))
                ? new SimpleAttribute(table, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getString("REMARKS"))
                : null);
        columns.removeIf(c -> c == null);
        return columns;
    }

    private interface MetaQuery {
        ResultSet run(DatabaseMetaData meta) throws SQLException;
    }

    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private <T> List<T> query(String what, MetaQuery metaQuery, RowReader<T> reader) throws DBException {
        synchronized (connection) {
            try (ResultSet rs = metaQuery.run(connection.getMetaData())) {
                List<T> result = new ArrayList<>();
                while (rs.next()) {
                    result.add(reader.read(rs));
                }
                return result;
            } catch (SQLException e) {
                throw new DBException("Cannot read " + what + " of " + getName() + ": " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            // ignore
        }
    }
}
