/*
 * Parses a published data source's .tds XML into one or more connections. Each connection keeps
 * its connection element, so its class and attributes are read live from the XML.
 * readConnections() first builds the connections, then hands each table or custom SQL relation to
 * its connection. getConnectionDriver() maps the connection class to a host driver, and
 * isSupported() depends on that mapping.
 */
package com.renritor.model.tableau.tds;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A connection of a published data source: a named connection of its federated connection, or its only connection.
 */
public class TDSConnection implements TDSObject {

    private final TBDataSource dataSource;
    private final String name;
    private final String caption;
    /**
     * The element this object reads its class and attributes from; for a federated source it is
     * the named connection's inner connection element.
     */
    private final Element element;
    /**
     * Filled only by readConnections while parsing.
     */
    private final List<TDSRelation> relations = new ArrayList<>();

    private TDSConnection(TBDataSource dataSource, String name, String caption, Element element) {
        this.dataSource = dataSource;
        this.name = name;
        this.caption = caption;
        this.element = element;
    }

    /** The connections of a .tds root element, with their table and custom SQL relations (also inside joins and collections). */
    public static List<TDSConnection> readConnections(TBDataSource dataSource, Element root) {
        Element top = TBSession.child(root, "connection");
        String topClass = top.getAttribute("class");
        List<TDSConnection> connections = new ArrayList<>();
        if (topClass.equals("federated")) {
            for (Element named : TBSession.descendants(top, "named-connection")) {
                String name = named.getAttribute("name");
                String caption = named.getAttribute("caption");
                // The caption falls back to the name when the caption attribute is empty.
                connections.add(new TDSConnection(dataSource, name, caption.isEmpty() ? name : caption, TBSession.child(named, "connection")));
            }
        } else {
            // Takes the first non-empty value of server, filename and class; for example, an empty
            // server and a filename of sample.hyper give sample.hyper, and with both empty the
            // class is used.
            String caption = Stream.of(top.getAttribute("server"), top.getAttribute("filename"), topClass).filter(s -> !s.isEmpty()).findFirst().orElse("");
            // A non-federated source has one connection, named by its class.
            connections.add(new TDSConnection(dataSource, topClass, caption, top));
        }
        for (Element relation : TBSession.descendants(top, "relation")) {
            String type = relation.getAttribute("type");
            for (TDSConnection connection : connections) {
                // A single connection takes every table and text relation. With several
                // connections, a relation goes only to the connection named in its connection
                // attribute; for example, connection="b" goes to b alone.
                if ((type.equals("table") || type.equals("text")) &&
                    (connections.size() == 1 || connection.name.equals(relation.getAttribute("connection")))) {
                    connection.relations.add(new TDSRelation(connection, relation));
                }
            }
        }
        return connections;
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
        return element.getAttribute("class");
    }

    /** The attributes of the connection element (class, server, port, dbname, username, filename, ...). */
    public Map<String, String> getProperties() {
        // Keeps the attributes in the order the NamedNodeMap returns them.
        Map<String, String> properties = new LinkedHashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            properties.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return properties;
    }

    /** The host driver for this connection class, or null when there is none. */
    public DBPDriver getConnectionDriver() {
        // Only the postgres class maps to a driver; every other class gives null.
        return getConnectionClass().equals("postgres") ? DataSourceProviderRegistry.getInstance().findDriver("postgresql:postgres-jdbc") : null;
    }

    public boolean isSupported() {
        return getConnectionDriver() != null;
    }

    public TBDataSource getDataSource() {
        return dataSource;
    }

    public List<TDSRelation> getRelations() {
        return relations;
    }
}
