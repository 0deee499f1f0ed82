package com.renritor.model.tableau;

import com.renritor.model.tableau.navigator.DBNTableauRootNode;
import com.renritor.model.tableau.tds.TDSConnection;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * Links between Tableau connections and local connections, and the Tableau tree of a project.
 * A link is stored on the local connection (provider property {@value #PROP_LINKS}) as the
 * profile id, site, data source id and connection name of the Tableau connection.
 */
public class TBUtils {

    private static final Log log = Log.getLog(TBUtils.class);

    public static final String PROP_LINKS = "tableau.links";
    public static final String PREF_AUTO_ASSOCIATE = "tableau.autoAssociateConnections";

    private static final Map<DBNModel, Map<DBPProject, DBNTableauRootNode>> rootNodes = new HashMap<>();

    private TBUtils() {
    }

    private record Link(String profileId, String siteContentUrl, String dataSourceId, String connectionName) {

        static Link of(TDSConnection connection) {
            TBDataSource dataSource = connection.getDataSource();
            return new Link(dataSource.getSession().getAuthProfile().getId(), CommonUtils.notEmpty(dataSource.getSite().getContentUrl()),
                dataSource.getId(), connection.getName());
        }

        boolean sameConnection(Link other) {
            return profileId.equals(other.profileId) && dataSourceId.equals(other.dataSourceId) && connectionName.equals(other.connectionName);
        }
    }

    public static void linkDataSourceWithConnection(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer dataSource, @NotNull TDSConnection connection) throws DBException {
        Link link = Link.of(connection);
        List<Link> links = readLinks(dataSource);
        if (links.stream().noneMatch(link::sameConnection)) {
            links.add(link);
            saveLinks(dataSource, links);
        }
    }

    public static void unlinkDataSourceWithConnection(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer dataSource, @NotNull TDSConnection connection) throws DBException {
        Link link = Link.of(connection);
        List<Link> links = readLinks(dataSource);
        if (links.removeIf(link::sameConnection)) {
            saveLinks(dataSource, links);
        }
    }

    /**
     * Whether the local connection holds a link to some Tableau connection.
     */
    public static boolean isTableauLinked(@Nullable DBPDataSourceContainer dataSource) {
        return dataSource != null && !readLinks(dataSource).isEmpty();
    }

    /**
     * The local connections of the registry linked to the Tableau connection. With auto-association
     * on, a Tableau connection that no local connection links counts as linked to each local
     * connection with its server, port and database.
     */
    @NotNull
    public static List<DBPDataSourceContainer> getAssociatedDataSources(@Nullable DBPDataSourceRegistry registry, @Nullable TDSConnection connection) {
        List<DBPDataSourceContainer> result = new ArrayList<>();
        if (registry == null || connection == null) {
            return result;
        }
        Link link = Link.of(connection);
        for (DBPDataSourceContainer dataSource : registry.getDataSources()) {
            if (readLinks(dataSource).stream().anyMatch(link::sameConnection)) {
                result.add(dataSource);
            }
        }
        if (result.isEmpty() && isAutoAssociate()) {
            for (DBPDataSourceContainer dataSource : registry.getDataSources()) {
                if (sameServer(dataSource, connection)) {
                    result.add(dataSource);
                }
            }
        }
        return result;
    }

    /**
     * The Tableau tree of the active project (one root node per project and model).
     */
    @Nullable
    public static synchronized DBNTableauRootNode getTableauProjectNode(@Nullable DBNModel model) {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        if (model == null || project == null) {
            return null;
        }
        return rootNodes.computeIfAbsent(model, m -> new HashMap<>()).computeIfAbsent(project, p -> new DBNTableauRootNode(model, p));
    }

    private static boolean isAutoAssociate() {
        return DBWorkbench.getPlatform().getPreferenceStore().getBoolean(PREF_AUTO_ASSOCIATE);
    }

    private static boolean sameServer(DBPDataSourceContainer dataSource, TDSConnection connection) {
        DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
        Map<String, String> properties = connection.getProperties();
        String server = properties.get("server");
        return cfg != null && !CommonUtils.isEmpty(server) && server.equalsIgnoreCase(cfg.getHostName())
            && CommonUtils.notEmpty(properties.get("port")).equals(CommonUtils.notEmpty(cfg.getHostPort()))
            && CommonUtils.notEmpty(properties.get("dbname")).equals(CommonUtils.notEmpty(cfg.getDatabaseName()));
    }

    private static List<Link> readLinks(DBPDataSourceContainer dataSource) {
        List<Link> links = new ArrayList<>();
        DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
        String value = cfg == null ? null : cfg.getProviderProperty(PROP_LINKS);
        if (CommonUtils.isEmpty(value)) {
            return links;
        }
        for (String item : value.split(";")) {
            String[] parts = item.split("\\|", -1);
            if (parts.length == 4) {
                links.add(new Link(decode(parts[0]), decode(parts[1]), decode(parts[2]), decode(parts[3])));
            }
        }
        return links;
    }

    private static void saveLinks(DBPDataSourceContainer dataSource, List<Link> links) {
        StringBuilder value = new StringBuilder();
        for (Link link : links) {
            if (!value.isEmpty()) {
                value.append(';');
            }
            value.append(encode(link.profileId)).append('|').append(encode(link.siteContentUrl)).append('|')
                .append(encode(link.dataSourceId)).append('|').append(encode(link.connectionName));
        }
        dataSource.getConnectionConfiguration().setProviderProperty(PROP_LINKS, links.isEmpty() ? null : value.toString());
        if (dataSource.getRegistry() != null) {
            dataSource.getRegistry().updateDataSource(dataSource);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(CommonUtils.notEmpty(value), StandardCharsets.UTF_8);
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /**
     * The Tableau connections linked to a local connection, for one profile's session: its stored
     * links, and with auto-association on, the connections of the site that match it.
     */
    public static class DataSourceAssociation {

        private final List<TDSConnection> connectionList = new ArrayList<>();

        public DataSourceAssociation(DBRProgressMonitor monitor, @NotNull TBSession session, @NotNull DBPDataSourceContainer container) throws DBException {
            // The registry's own instance holds the saved links
            DBPDataSourceContainer registered = container.getRegistry() == null ? null : container.getRegistry().getDataSource(container.getId());
            DBPDataSourceContainer dataSource = registered != null ? registered : container;
            TBSite site = TBSite.load(monitor, session);
            String profileId = session.getAuthProfile().getId();
            for (Link link : readLinks(dataSource)) {
                if (!link.profileId.equals(profileId) || !link.siteContentUrl.equals(CommonUtils.notEmpty(site.getContentUrl()))) {
                    continue;
                }
                TBDataSource tbDataSource;
                try {
                    tbDataSource = site.getDataSource(monitor, link.dataSourceId);
                } catch (DBException e) {
                    log.warn("Linked Tableau data source " + link.dataSourceId + " not loaded: " + e.getMessage());
                    continue;
                }
                for (TDSConnection connection : tbDataSource.getConnections(monitor)) {
                    if (connection.getName().equals(link.connectionName)) {
                        addConnection(connection);
                    }
                }
            }
            if (isAutoAssociate() && dataSource.getRegistry() != null) {
                for (TBDataSource tbDataSource : site.getDataSources(monitor)) {
                    if (monitor != null && monitor.isCanceled()) {
                        break;
                    }
                    try {
                        for (TDSConnection connection : tbDataSource.getConnections(monitor)) {
                            if (sameServer(dataSource, connection) && isAssociated(dataSource, connection)) {
                                addConnection(connection);
                            }
                        }
                    } catch (DBException e) {
                        log.warn("Connections of Tableau data source '" + tbDataSource.getName() + "' not loaded: " + e.getMessage());
                    }
                }
            }
        }

        private static boolean isAssociated(DBPDataSourceContainer dataSource, TDSConnection connection) {
            return getAssociatedDataSources(dataSource.getRegistry(), connection).stream().anyMatch(c -> c.getId().equals(dataSource.getId()));
        }

        private void addConnection(TDSConnection connection) {
            for (TDSConnection known : connectionList) {
                if (Objects.equals(known.getDataSource().getId(), connection.getDataSource().getId()) && known.getName().equals(connection.getName())) {
                    return;
                }
            }
            connectionList.add(connection);
        }

        @NotNull
        public List<TDSConnection> getConnectionList() {
            return connectionList;
        }
    }
}
