package com.renritor.model.tableau.tds;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A connection of a published data source: a named connection of its federated connection, or its
 * only connection.
 */
public class TDSConnection implements TDSObject {

    private static final Log log = Log.getLog(TDSConnection.class);

    private final TBDataSource dataSource;
    private final String name;
    private final String caption;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<TDSRelation> relations = new ArrayList<>();

    private TDSConnection(TBDataSource dataSource, String name, String caption, Element connectionElement) {
        this.dataSource = dataSource;
        this.name = name;
        this.caption = caption;
        NamedNodeMap attributes = connectionElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            properties.put(attr.getNodeName(), attr.getNodeValue());
        }
    }

    /**
     * Reads the connections and their relations from the root element of a .tds.
     */
    @NotNull
    public static List<TDSConnection> readConnections(@NotNull TBDataSource dataSource, @NotNull Element root) {
        List<TDSConnection> connections = new ArrayList<>();
        Element topConnection = TBSession.getChild(root, "connection");
        if (topConnection == null) {
            return connections;
        }
        Element namedConnections = TBSession.getChild(topConnection, "named-connections");
        if ("federated".equals(topConnection.getAttribute("class")) && namedConnections != null) {
            for (Element named : TBSession.getChildren(namedConnections, "named-connection")) {
                Element connection = TBSession.getChild(named, "connection");
                if (connection != null) {
                    String caption = named.getAttribute("caption");
                    connections.add(new TDSConnection(dataSource, named.getAttribute("name"),
                        CommonUtils.isEmpty(caption) ? named.getAttribute("name") : caption, connection));
                }
            }
        } else {
            String conClass = topConnection.getAttribute("class");
            String caption = firstNotEmpty(topConnection.getAttribute("server"), topConnection.getAttribute("filename"), conClass);
            connections.add(new TDSConnection(dataSource, conClass, caption, topConnection));
        }
        // Relations anywhere below the top connection, joins and collections included
        Map<String, TDSRelation> seen = new LinkedHashMap<>();
        NodeList relationElements = topConnection.getElementsByTagName("relation");
        for (int i = 0; i < relationElements.getLength(); i++) {
            Element element = (Element) relationElements.item(i);
            String type = element.getAttribute("type");
            if (!"table".equals(type) && !"text".equals(type)) {
                continue;
            }
            TDSConnection owner = findOwner(connections, element.getAttribute("connection"));
            if (owner == null) {
                log.debug("No connection '" + element.getAttribute("connection") + "' for relation '" + element.getAttribute("name") + "'");
            } else {
                // A relation may be written twice (e.g. in a legacy copy); both copies are kept in step
                TDSRelation relation = seen.get(owner.name + "\n" + element.getAttribute("name"));
                if (relation != null) {
                    relation.addElement(element);
                } else {
                    relation = new TDSRelation(owner, element);
                    seen.put(owner.name + "\n" + element.getAttribute("name"), relation);
                    owner.relations.add(relation);
                }
            }
        }
        return connections;
    }

    private static TDSConnection findOwner(List<TDSConnection> connections, String connectionName) {
        for (TDSConnection connection : connections) {
            if (connection.name.equals(connectionName)) {
                return connection;
            }
        }
        return connections.size() == 1 ? connections.getFirst() : null;
    }

    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (!CommonUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(order = 2)
    public String getCaption() {
        return caption;
    }

    @Property(name = "Class", order = 3)
    public String getConnectionClass() {
        return properties.get("class");
    }

    /**
     * The attributes of the connection element (class, server, port, dbname, username, filename, ...).
     */
    @NotNull
    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * The host driver for this connection class, or null when there is none.
     */
    @Nullable
    public DBPDriver getConnectionDriver() {
        String driverId = switch (CommonUtils.notEmpty(getConnectionClass())) {
            case "postgres" -> "postgresql:postgres-jdbc";
            default -> null;
        };
        return driverId == null ? null : DataSourceProviderRegistry.getInstance().findDriver(driverId);
    }

    public boolean isSupported() {
        return getConnectionDriver() != null;
    }

    @NotNull
    public TBDataSource getDataSource() {
        return dataSource;
    }

    @NotNull
    public List<TDSRelation> getRelations() {
        return Collections.unmodifiableList(relations);
    }

    @Override
    public String toString() {
        return caption;
    }
}
