/* Stand-in for the host workbench's table columns: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SimpleAttribute implements DBSEntityAttribute {

    private final DBSObject parent;
    private final String name;
    private final String typeName;
    private final String description;

    public SimpleAttribute(DBSObject parent, String name, String typeName, String description) {
        this.parent = parent;
        this.name = name;
        this.typeName = typeName;
        this.description = description;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(name = "Type", order = 2)
    @Override
    public String getTypeName() {
        return typeName;
    }

    @Property(order = 3)
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public DBSObject getParentObject() {
        return parent;
    }

    @Override
    public DBPDataSource getDataSource() {
        return parent.getDataSource();
    }

    @Override
    public String toString() {
        return name;
    }
}
