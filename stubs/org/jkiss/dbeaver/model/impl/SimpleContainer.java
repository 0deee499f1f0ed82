/* Stand-in for the host workbench's catalogs and schemas: plain replacement so the plug-in runs outside the host (children loaded once by a loader). */
package org.jkiss.dbeaver.model.impl;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class SimpleContainer implements DBSObjectContainer {

    public interface Loader {
        List<? extends DBSObject> load(DBRProgressMonitor monitor, SimpleContainer owner) throws DBException;
    }

    private final DBSObject parent;
    private final String name;
    private final Loader loader;
    private List<? extends DBSObject> children;

    public SimpleContainer(DBSObject parent, String name, Loader loader) {
        this.parent = parent;
        this.name = name;
        this.loader = loader;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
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
    public synchronized List<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) {
            children = loader.load(monitor, this);
        }
        return children;
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return DBUtils.findObject(getChildren(monitor), childName);
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Catalog extends SimpleContainer implements DBSCatalog {
        public Catalog(DBSObject parent, String name, Loader loader) {
            super(parent, name, loader);
        }
    }

    public static class Schema extends SimpleContainer implements DBSSchema {
        public Schema(DBSObject parent, String name, Loader loader) {
            super(parent, name, loader);
        }
    }
}
