package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.tds.TDSConnection;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The Tableau tree of one project: a node for each sign-in profile.
 */
public class DBNTableauRootNode extends DBNTableauAbstractNode {

    private final DBPProject project;
    private List<DBNTableauProfileNode> profileNodes = new ArrayList<>();

    public DBNTableauRootNode(DBNModel model, DBPProject project) {
        super(model);
        this.project = project;
    }

    @Override
    public String getNodeDisplayName() {
        return "Tableau";
    }

    @Override
    public DBPProject getOwnerProject() {
        return project;
    }

    /**
     * The current profiles; nodes of unchanged profiles are kept.
     */
    @Override
    public synchronized DBNTableauProfileNode[] getChildren(DBRProgressMonitor monitor) {
        List<DBNTableauProfileNode> nodes = new ArrayList<>();
        for (TBAuthProfile profile : TBAuthConfiguration.getConfiguration().getGlobalProfiles()) {
            DBNTableauProfileNode node = null;
            for (DBNTableauProfileNode oldNode : profileNodes) {
                if (oldNode.getNodeObject() == profile) {
                    node = oldNode;
                }
            }
            nodes.add(node != null ? node : new DBNTableauProfileNode(this, profile));
        }
        profileNodes = nodes;
        return nodes.toArray(new DBNTableauProfileNode[0]);
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) {
        profileNodes = new ArrayList<>();
    }

    /**
     * The node of a Tableau connection (of any session of the same profile), found through its
     * profile, site, project, data source (by id) and name. Loads the nodes on the way.
     */
    @Nullable
    public DBNTableauDataSourceConnectionNode findConnectionNode(DBRProgressMonitor monitor, TDSConnection connection) throws DBException {
        TBDataSource dataSource = connection.getDataSource();
        String profileId = dataSource.getSession().getAuthProfile().getId();
        for (DBNTableauProfileNode profileNode : getChildren(monitor)) {
            if (!profileNode.getNodeObject().getId().equals(profileId)) {
                continue;
            }
            for (DBNTableauAbstractNode siteNode : profileNode.getChildren(monitor)) {
                List<DBNTableauAbstractNode> projectNodes = new ArrayList<>();
                for (DBNTableauAbstractNode node : siteNode.getChildren(monitor)) {
                    // The data source's own project first
                    boolean own = node instanceof DBNTableauProjectNode projectNode &&
                        projectNode.getNodeObject().getId().equals(dataSource.getProject().getId());
                    projectNodes.add(own ? 0 : projectNodes.size(), node);
                }
                for (DBNTableauAbstractNode projectNode : projectNodes) {
                    for (DBNTableauAbstractNode node : projectNode.getChildren(monitor)) {
                        if (node instanceof DBNTableauDataSourceNode dsNode && dsNode.getDataSource().getId().equals(dataSource.getId())) {
                            for (DBNTableauAbstractNode conNode : dsNode.getChildren(monitor)) {
                                if (conNode instanceof DBNTableauDataSourceConnectionNode found &&
                                    found.getConnection().getName().equals(connection.getName())) {
                                    return found;
                                }
                            }
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }
}
