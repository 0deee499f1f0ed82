/* Stand-in for the host workbench's navigator root: plain replacement so the plug-in runs outside the host (one child per project). */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBNRoot extends DBNNode {

    public DBNRoot(DBNModel model) {
        super(model);
    }

    @Override
    public String getNodeDisplayName() {
        return "Workspace";
    }

    @Override
    public DBNProjectDatabases[] getChildren(DBRProgressMonitor monitor) {
        DBNModel model = getModel();
        return model.getPlatform().getWorkspace().getProjects().stream()
            .map(model::getProjectNode)
            .toArray(DBNProjectDatabases[]::new);
    }
}
