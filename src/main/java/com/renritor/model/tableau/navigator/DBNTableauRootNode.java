/*
 * Top node of one project's Tableau tree. It lists a node for each profile of the workspace
 * configuration and reuses the node of any profile it has seen before. findConnectionNode() walks
 * this tree from a profile down to a connection, loading each level's children on the way.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBProject;
import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.tds.TDSConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The Tableau tree of one project: a node for each sign-in profile.
 */
public class DBNTableauRootNode extends DBNNode {

    private final DBPProject project;
    /**
     * Keeps each profile's node, and with it that node's cached children, across getChildren calls
     * until refreshNode clears the map.
     */
    private final Map<TBAuthProfile, DBNTableauProfileNode> profileNodes = new HashMap<>();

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

    /** The current profiles; nodes of known profiles are kept. */
    @Override
    public synchronized DBNTableauProfileNode[] getChildren(DBRProgressMonitor monitor) {
        return TBAuthConfiguration.getConfiguration().getGlobalProfiles().stream()
            .map(profile -> profileNodes.computeIfAbsent(profile, p -> new DBNTableauProfileNode(this, p))).toArray(DBNTableauProfileNode[]::new);
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) {
        // After a refresh, every profile gets a new node with nothing loaded.
        profileNodes.clear();
    }

    /** The node of a Tableau connection, found by profile, project, data source id and name; loads the nodes on the way. */
    public DBNTableauDataSourceConnectionNode findConnectionNode(DBRProgressMonitor monitor, TDSConnection connection) throws DBException {
        TBDataSource dataSource = connection.getDataSource();
        // The walk goes to the profile by id, then to the profile node's single child (the site),
        // then to the project by id, the data source by id, and finally the connection by name.
        DBNNode node = find(monitor, this, o -> ((TBAuthProfile) o).getId().equals(dataSource.getSession().getAuthProfile().getId()));
        node = find(monitor, find(monitor, node, o -> true), o -> ((TBProject) o).getId().equals(dataSource.getProject().getId()));
        // A project node also holds workbook nodes, so the test checks the type before comparing
        // ids.
        node = find(monitor, node, o -> o instanceof TBDataSource other && other.getId().equals(dataSource.getId()));
        // A step that finds nothing returns null, and that null passes through the remaining
        // steps, so the whole result is null.
        return (DBNTableauDataSourceConnectionNode) find(monitor, node, o -> ((TDSConnection) o).getName().equals(connection.getName()));
    }

    private static DBNNode find(DBRProgressMonitor monitor, DBNNode parent, Predicate<Object> test) throws DBException {
        // A null parent has no children, which lets a failed step end the search without an
        // exception.
        for (DBNNode node : parent == null ? new DBNNode[0] : parent.getChildren(monitor)) {
            if (test.test(((DBNObjectNode) node).getNodeObject())) {
                return node;
            }
        }
        return null;
    }
}
