/* Stand-in for the host workbench's project connections node: plain replacement so the plug-in runs outside the host (its children are the project's saved connections). */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBNProjectDatabases extends DBNNode {

    private final DBPProject project;

    public DBNProjectDatabases(DBNRoot parent, DBPProject project) {
        super(parent);
        this.project = project;
    }

    @Override
    public DBNRoot getParentNode() {
        return (DBNRoot) super.getParentNode();
    }

    public DBPProject getProject() {
        return project;
    }

    @Override
    public DBPProject getOwnerProject() {
        return project;
    }

    @Override
    public String getNodeDisplayName() {
        return project.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return DBIcon.PROJECT;
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return !project.getDataSourceRegistry().getDataSources().isEmpty();
    }

    @Override
    public DBNDataSource[] getChildren(DBRProgressMonitor monitor) {
        DBNModel model = getModel();
        return project.getDataSourceRegistry().getDataSources().stream()
            .map(model::getDataSourceNode)
            .toArray(DBNDataSource[]::new);
    }
}
