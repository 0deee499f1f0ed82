package com.renritor.model.tableau.tds;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A table or custom SQL relation of a data source connection.
 */
public class TDSRelation implements TDSObject {

    private final TDSConnection connection;
    private final Element element;

    TDSRelation(TDSConnection connection, Element element) {
        this.connection = connection;
        this.element = element;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return element.getAttribute("name");
    }

    @Property(order = 2)
    public String getTable() {
        return element.getAttribute("table");
    }

    @Property(name = "Custom SQL", order = 3)
    public boolean isCustomSQL() {
        return "text".equals(element.getAttribute("type"));
    }

    @Property(name = "Query", order = 4)
    public String getCustomQueryText() {
        return isCustomSQL() ? element.getTextContent() : null;
    }

    /** Sets the query text in the data source's XML that this relation was read from. */
    public void setCustomQueryText(String text) {
        element.setTextContent(text);
    }

    public TDSConnection getConnection() {
        return connection;
    }
}
