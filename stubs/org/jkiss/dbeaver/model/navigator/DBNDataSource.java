/* Stand-in for the host workbench's connection node: plain replacement so the plug-in runs outside the host (connects on first expansion). */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNDataSource extends DBNDatabaseNode {

    private final DBPDataSourceContainer dataSourceContainer;

    public DBNDataSource(DBNNode parent, DBPDataSourceContainer dataSourceContainer) {
        super(parent, null);
        this.dataSourceContainer = dataSourceContainer;
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }

    /** The connected data source (a DBSObjectContainer), or null. */
    @Override
    public DBSObject getObject() {
        return dataSourceContainer.getDataSource() instanceof DBSObject object ? object : null;
    }

    @Override
    public Object getNodeObject() {
        return dataSourceContainer;
    }

    @Override
    public String getNodeDisplayName() {
        return dataSourceContainer.getName();
    }

    @Override
    public String getNodeDescription() {
        return dataSourceContainer.getDescription();
    }

    @Override
    public DBPImage getNodeIcon() {
        return dataSourceContainer.getDriver() != null && dataSourceContainer.getDriver().getIcon() != null
            ? dataSourceContainer.getDriver().getIcon() : DBIcon.TREE_DATABASE;
    }

    @Override
    public DBPProject getOwnerProject() {
        return dataSourceContainer.getProject();
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return true;
    }

    @Override
    protected DBSObject loadObject(DBRProgressMonitor monitor) throws DBException {
        if (!dataSourceContainer.isConnected()) {
            dataSourceContainer.connect(monitor);
        }
        return getObject();
    }
}
