package com.renritor.model.tableau;

import com.renritor.model.tableau.navigator.DBNTableauRootNode;
import com.renritor.model.tableau.tds.TDSConnection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * Links between Tableau connections and local connections, and the Tableau tree of the active project.
 * A local connection stores its links in provider property {@value #PROP_LINKS}: ';'-separated
 * {@code profile|site|data source id|connection name}, each part URL-encoded.
 */
public class TBUtils {

    public static final String PROP_LINKS = "tableau.links";
    public static final String PREF_AUTO_ASSOCIATE = "tableau.autoAssociateConnections";

    private static final Map<List<Object>, DBNTableauRootNode> rootNodes = new HashMap<>();

    public static void linkDataSourceWithConnection(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, TDSConnection connection) throws DBException {
        setLinked(dataSource, connection, true);
    }

    public static void unlinkDataSourceWithConnection(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, TDSConnection connection) throws DBException {
        setLinked(dataSource, connection, false);
    }

    public static boolean isTableauLinked(DBPDataSourceContainer dataSource) {
        return dataSource != null && !getLinks(dataSource).isEmpty();
    }

    /**
     * The local connections linked to the Tableau connection. With auto-association on, a Tableau connection
     * that no local connection links counts as linked to each one with its server, port and database.
     */
    public static List<DBPDataSourceContainer> getAssociatedDataSources(DBPDataSourceRegistry registry, TDSConnection connection) {
        String link = getLink(connection.getDataSource(), connection.getName());
        List<DBPDataSourceContainer> result = new ArrayList<>(registry.getDataSources());
        result.removeIf(dataSource -> !getLinks(dataSource).contains(link));
        if (result.isEmpty() && isAutoAssociate()) {
            Map<String, String> properties = connection.getProperties();
            String server = properties.get("server");
            result.addAll(registry.getDataSources());
            result.removeIf(dataSource -> {
                DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
                return CommonUtils.isEmpty(server) || !server.equalsIgnoreCase(cfg.getHostName())
                    || !CommonUtils.notEmpty(properties.get("port")).equals(CommonUtils.notEmpty(cfg.getHostPort()))
                    || !CommonUtils.notEmpty(properties.get("dbname")).equals(CommonUtils.notEmpty(cfg.getDatabaseName()));
            });
        }
        return result;
    }

    /** The Tableau tree of the active project. */
    public static synchronized DBNTableauRootNode getTableauProjectNode(DBNModel model) {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        return model == null || project == null ? null : rootNodes.computeIfAbsent(List.of(model, project), key -> new DBNTableauRootNode(model, project));
    }

    private static boolean isAutoAssociate() {
        return DBWorkbench.getPlatform().getPreferenceStore().getBoolean(PREF_AUTO_ASSOCIATE);
    }

    private static void setLinked(DBPDataSourceContainer dataSource, TDSConnection connection, boolean linked) {
        String link = getLink(connection.getDataSource(), connection.getName());
        List<String> links = getLinks(dataSource);
        links.remove(link);
        if (linked) {
            links.add(link);
        }
        dataSource.getConnectionConfiguration().setProviderProperty(PROP_LINKS, links.isEmpty() ? null : String.join(";", links));
        dataSource.getRegistry().updateDataSource(dataSource);
    }

    private static List<String> getLinks(DBPDataSourceContainer dataSource) {
        String links = dataSource.getConnectionConfiguration().getProviderProperty(PROP_LINKS);
        return CommonUtils.isEmpty(links) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(links.split(";")));
    }

    private static String getLink(TBDataSource dataSource, String connectionName) {
        return Stream.of(dataSource.getSession().getAuthProfile().getId(), dataSource.getSite().getContentUrl(), dataSource.getId(), connectionName)
            .map(part -> URLEncoder.encode(part, StandardCharsets.UTF_8)).collect(Collectors.joining("|"));
    }

    /** The Tableau connections of a session's site linked to a local connection. */
    public static class DataSourceAssociation {

        private final List<TDSConnection> connectionList = new ArrayList<>();

        public DataSourceAssociation(DBRProgressMonitor monitor, TBSession session, DBPDataSourceContainer container) throws DBException {
            // The registry's instance holds the saved links
            DBPDataSourceContainer dataSource = container.getRegistry().getDataSource(container.getId());
            String links = String.join(";", getLinks(dataSource));
            for (TBDataSource tbDataSource : TBSite.load(session).getDataSources()) {
                if (isAutoAssociate() || links.contains(getLink(tbDataSource, ""))) {
                    for (TDSConnection connection : tbDataSource.getConnections(monitor)) {
                        if (getAssociatedDataSources(dataSource.getRegistry(), connection).contains(dataSource)) {
                            connectionList.add(connection);
                        }
                    }
                }
            }
        }

        public List<TDSConnection> getConnectionList() {
            return connectionList;
        }
    }
}
