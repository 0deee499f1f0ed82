/* Stand-in for the host workbench's data source implementations: plain replacement so the plug-in runs outside the host (a connected data source is the root object container). */
package org.jkiss.dbeaver.model.impl;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public abstract class AbstractDataSource implements DBPDataSource, DBSObjectContainer {

    private static final SQLDialect DIALECT = new SQLDialect() {
        @Override
        public String[][] getIdentifierQuoteStrings() {
            return new String[][] {{"\"", "\""}};
        }

        @Override
        public char getStructSeparator() {
            return '.';
        }
    };

    private final DBPDataSourceContainer container;
    private List<? extends DBSObject> children;

    protected AbstractDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return DIALECT;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return container.getDescription();
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public synchronized List<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) {
            children = loadChildren(monitor);
        }
        return children;
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return DBUtils.findObject(getChildren(monitor), childName);
    }

    protected abstract List<? extends DBSObject> loadChildren(DBRProgressMonitor monitor) throws DBException;

    /** Releases the connection. */
    public void close() {
    }

    @Override
    public String toString() {
        return getName();
    }
}
