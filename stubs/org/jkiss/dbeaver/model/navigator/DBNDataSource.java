/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNDataSource extends DBNDatabaseNode {
    private final DBPDataSourceContainer container;

    DBNDataSource(DBNNode parent, DBPDataSourceContainer container) { super(parent, null); this.container = container; }

    public DBPDataSourceContainer getDataSourceContainer() { return container; }
    public DBSObject getObject() { return (DBSObject) container.getDataSource(); }
    public Object getNodeObject() { return container; }
    public String getNodeDisplayName() { return container.getName(); }
    public DBPImage getNodeIcon() { return container.getDriver().getIcon(); }

    DBSObject loadObject(DBRProgressMonitor monitor) throws DBException { container.connect(monitor); return getObject(); }
}
