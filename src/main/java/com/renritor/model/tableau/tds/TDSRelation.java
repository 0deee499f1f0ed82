package com.renritor.model.tableau.tds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table or custom SQL relation of a data source connection.
 */
public class TDSRelation implements TDSObject {

    private final TDSConnection connection;
    private final List<Element> elements = new ArrayList<>();
    private final String name;
    private final String table;
    private final boolean customQL;
    private String customQueryText;

    TDSRelation(TDSConnection connection, Element element) {
        this.connection = connection;
        this.elements.add(element);
        this.name = element.getAttribute("name");
        this.table = element.getAttribute("table");
        this.customQL = "text".equals(element.getAttribute("type"));
        this.customQueryText = customQL ? readText(element) : null;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(order = 2)
    public String getTable() {
        return table;
    }

    @Property(name = "Custom SQL", order = 3)
    public boolean isCustomQL() {
        return customQL;
    }

    @Property(name = "Query", order = 4)
    public String getCustomQueryText() {
        return customQueryText;
    }

    /**
     * Sets the query text, also in the data source's XML that this relation was read from.
     */
    public void setCustomQueryText(String text) {
        this.customQueryText = text;
        for (Element element : elements) {
            setText(element, text);
        }
    }

    void addElement(Element element) {
        elements.add(element);
    }

    public TDSConnection getConnection() {
        return connection;
    }

    private static void setText(Element element, String text) {
        for (Node child = element.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.removeChild(child);
            }
            child = next;
        }
        element.insertBefore(element.getOwnerDocument().createTextNode(text == null ? "" : text), element.getFirstChild());
    }

    private static String readText(Element element) {
        StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TDSRelation other
            && Objects.equals(connection.getDataSource().getId(), other.connection.getDataSource().getId())
            && Objects.equals(connection.getName(), other.connection.getName())
            && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection.getDataSource().getId(), connection.getName(), name);
    }

    @Override
    public String toString() {
        return name;
    }
}
