/* Stand-in for the host workbench's tables: plain replacement so the plug-in runs outside the host (columns loaded once by a loader). */
package org.jkiss.dbeaver.model.impl;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SimpleEntity implements DBSEntity {

    public interface Loader {
        List<SimpleAttribute> load(DBRProgressMonitor monitor, SimpleEntity owner) throws DBException;
    }

    private final DBSObject parent;
    private final String name;
    private final String tableType;
    private final String description;
    private final Loader loader;
    private List<SimpleAttribute> attributes;

    public SimpleEntity(DBSObject parent, String name, String tableType, String description, Loader loader) {
        this.parent = parent;
        this.name = name;
        this.tableType = tableType;
        this.description = description;
        this.loader = loader;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(name = "Type", order = 2)
    public String getTableType() {
        return tableType;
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
    public synchronized List<SimpleAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
        if (attributes == null) {
            attributes = loader.load(monitor, this);
        }
        return attributes;
    }

    @Override
    public String toString() {
        return name;
    }
}
